// Stand-in for Minecraft 1.20.1's LootContextParams: only the members TallaRen uses.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class LootContextParams {
    public static final LootContextParam<Entity> f_81455_ = new LootContextParam<>("this_entity"); // THIS_ENTITY
    public static final LootContextParam<Vec3> f_81460_ = new LootContextParam<>("origin"); // ORIGIN
    public static final LootContextParam<ItemStack> f_81463_ = new LootContextParam<>("tool"); // TOOL
    public static final LootContextParam<BlockState> BLOCK_STATE = new LootContextParam<>("block_state");
}
