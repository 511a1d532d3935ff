// Stand-in for Minecraft 1.20.1's UseOnContext: only the members TallaRen uses.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** A right-click of a held item on a block. */
public class UseOnContext {
    @Nullable
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hitResult;
    private final Level level;
    private final ItemStack itemStack;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this(player.m_9236_(), player, hand, player.m_21120_(hand), hitResult);
    }

    public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this.player = player;
        this.hand = hand;
        this.hitResult = hitResult;
        this.itemStack = itemStack;
        this.level = level;
    }

    public BlockPos m_8083_() { // getClickedPos
        return hitResult.m_82425_();
    }

    public Direction getClickedFace() {
        return hitResult.getDirection();
    }

    public ItemStack m_43722_() { // getItemInHand
        return itemStack;
    }

    @Nullable
    public Player m_43723_() { // getPlayer
        return player;
    }

    public InteractionHand m_43724_() { // getHand
        return hand;
    }

    public Level m_43725_() { // getLevel
        return level;
    }
}
