// Stand-in for Minecraft 1.20.1's SpawnEggItem: only the members TallaRen uses.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class SpawnEggItem extends Item {
    @Nullable
    private final EntityType<?> defaultType;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(@Nullable EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    public EntityType<?> getType(@Nullable CompoundTag tag) {
        // The tag is ignored here; Minecraft takes the entity type from EntityTag.id when the tag
        // has one.
        return defaultType;
    }

    /**
     * Spawns the egg's entity on the clicked face (inside the clicked block if it has no
     * collision), centred on the block; the egg is used up unless the player is in creative mode.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) { // useOn
        Level level = context.m_43725_();
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.m_43722_();
        BlockPos pos = context.m_8083_();
        if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
            pos = pos.m_121945_(context.getClickedFace());
        }
        Entity entity = getType(stack.m_41783_()).create(level);
        if (entity != null) {
            entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
            level.m_7967_(entity);
            Player player = context.m_43723_();
            if (player == null || !player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }
        return InteractionResult.CONSUME;
    }
}
