// Stand-in for Minecraft 1.20.1's LevelAccessor: only the members TallaRen uses.
package net.minecraft.world.level;

public interface LevelAccessor extends EntityGetter, BlockGetter, LevelWriter {
}
