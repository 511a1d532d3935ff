// Stand-in for Forge 47's FMLCommonSetupEvent: only the members TallaRen uses.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
