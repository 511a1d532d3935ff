/*
 * Takes up to maxCount of one item from a chosen storage in a single tick and logs the result. The
 * Source fixed at construction picks which ContainerUtils take method receives the stored stack
 * and the limit, and tick runs that call once and finishes.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.ai.core.AIDebug;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.ContainerUtils;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class TakeItemTask implements AITask {
    /**
     * Names the storage a take draws from; each constant maps to one ContainerUtils call in tick.
     */
    public enum Source {
        HOME,
        MERCHANT,
        WORKSHOP,
        RESOURCE
    }

    private final Source source;
    private final ItemStack stack;
    private final int maxCount;
    private boolean done;

    public TakeItemTask(Source source, Item item, int maxCount) {
        // A null item becomes ItemStack.f_41583_, so the stack field is never null.
        this(source, item == null ? ItemStack.f_41583_ : new ItemStack(item), maxCount);
    }

    public TakeItemTask(Source source, ItemStack stack, int maxCount) {
        this.source = source;
        // A null stack also falls back to ItemStack.f_41583_. Otherwise the m_41777_ result is
        // kept and, unless m_41619_ is true, given m_41764_(1).
        this.stack = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
        if (!this.stack.m_41619_()) {
            this.stack.m_41764_(1);
        }
        this.maxCount = maxCount;
    }

    @Override
    public void start(SteveEntity steve) {
        done = false;
        steve.setStatusKey("taking_item");
    }

    @Override
    public void tick(SteveEntity steve) {
        // The switch expression covers every Source with no default, so a new constant won't
        // compile until it gets a case here.
        int taken = switch (source) {
            case MERCHANT -> ContainerUtils.takeItemsFromMerchant(steve, stack, maxCount);
            case WORKSHOP -> ContainerUtils.takeItemsFromWorkshop(steve, stack, maxCount);
            case RESOURCE -> ContainerUtils.takeItemsFromResource(steve, stack, maxCount);
            case HOME -> ContainerUtils.takeItemsFromHome(steve, stack, maxCount);
        };
        AIDebug.log(steve, "take item source=" + AIDebug.sourceName(source.name())
                + " item=" + AIDebug.itemName(stack.m_41720_())
                + " target=" + maxCount
                + " taken=" + taken);
        done = true;
    }

    @Override
    public boolean isDone() {
        return done;
    }

}
