// Stand-in for Forge 47's FMLClientSetupEvent: only the members TallaRen uses.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
