// Stand-in for Minecraft 1.20.1's BlockBehaviour: only the members TallaRen uses.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    public BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { // use
        return InteractionResult.PASS;
    }

    public RenderShape m_7514_(BlockState state) { // getRenderShape
        return RenderShape.MODEL;
    }

    /** Runs when the block at pos changes to newState; a block entity stays only while the block is the same. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) { // onRemove
        if (state.m_60734_() instanceof EntityBlock && state.m_60734_() != newState.m_60734_()) {
            level.m_46747_(pos);
        }
    }

    /** Host: the block's collision shape; full cube unless the properties say no collision. */
    public VoxelShape getCollisionShape(BlockState state) {
        // Any colliding block gets a full cube here, while the game returns the block's own shape,
        // so chests or slabs come out smaller there.
        return properties.hasCollision ? Shapes.block() : Shapes.empty();
    }

    /** Host: a face is sturdy when the collision shape is the full cube. */
    public boolean isFaceSturdy(BlockState state, Direction face) {
        // The face argument is ignored, so a block here has either all faces sturdy or none,
        // unlike the game's per-face test.
        AABB box = getCollisionShape(state).bounds();
        return box != null && box.minX <= 0 && box.minY <= 0 && box.minZ <= 0 && box.maxX >= 1 && box.maxY >= 1 && box.maxZ >= 1;
    }

    public static class Properties {
        private MapColor mapColor = MapColor.NONE;
        private float destroyTime;
        private float explosionResistance;
        private boolean requiresCorrectToolForDrops;
        private boolean hasCollision = true;
        private boolean isAir;

        public static Properties m_284310_() { // of
            return new Properties();
        }

        public Properties m_284180_(MapColor color) { // mapColor
            this.mapColor = color;
            return this;
        }

        public Properties m_60978_(float strength) { // strength
            this.destroyTime = strength;
            this.explosionResistance = strength;
            return this;
        }

        public Properties m_60999_() { // requiresCorrectToolForDrops
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        /** Host: entities pass through (crops, air). */
        public Properties noCollission() {
            this.hasCollision = false;
            return this;
        }

        /** Host: the block is air. */
        public Properties air() {
            this.isAir = true;
            // Also turns collision off, which the game's air() leaves to noCollission().
            this.hasCollision = false;
            return this;
        }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        public Block m_60734_() { // getBlock
            return owner;
        }

        public boolean m_60795_() { // isAir
            return owner.properties.isAir;
        }

        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { // isFaceSturdy
            return owner.isFaceSturdy(asState(), face);
        }

        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { // getCollisionShape
            return owner.getCollisionShape(asState());
        }

        public List<ItemStack> m_287290_(LootParams.Builder builder) { // getDrops
            BlockState state = asState();
            return owner.getDrops(state, builder.m_287286_(LootContextParams.BLOCK_STATE, state).create());
        }

        private BlockState asState() {
            return (BlockState) this;
        }
    }
}
