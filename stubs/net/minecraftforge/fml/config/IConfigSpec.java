// Stand-in for Forge 47's IConfigSpec: only the members TallaRen uses.
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
}
