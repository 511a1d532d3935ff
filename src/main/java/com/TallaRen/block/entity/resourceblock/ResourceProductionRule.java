/*
 * Holds one production rule: an item id, an amount per cycle and a tick interval, plus a progress
 * counter that advance() steps once per call and resets when a cycle completes. Rules are written
 * to and read from compound tags field by field. The nested Storage keeps rules keyed by id, saves
 * them as a list sorted by id, and hands out numeric suffixes for new ids, raising its counter
 * past any loaded id of the form rule_N.
 */
package com.TallaRen.block.entity.resourceblock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class ResourceProductionRule {
    private final String id;
    private final String itemId;
    private final int amount;
    private final int intervalTicks;
    private int progressTicks;

    /**
     * Amount and interval are floored at 1 and progress is clamped into 0..interval, so zero or
     * out-of-range values still give a working rule; e.g. interval 0 with progress 50 becomes
     * interval 1, progress 1.
     */
    public ResourceProductionRule(String id, String itemId, int amount, int intervalTicks, int progressTicks) {
        this.id = id;
        this.itemId = itemId;
        this.amount = Math.max(1, amount);
        this.intervalTicks = Math.max(1, intervalTicks);
        this.progressTicks = Math.max(0, Math.min(progressTicks, this.intervalTicks));
    }

    public String getId() {
        return id;
    }

    public String getItemId() {
        return itemId;
    }

    public int getAmount() {
        return amount;
    }

    public int getIntervalTicks() {
        return intervalTicks;
    }

    public int getProgressTicks() {
        return progressTicks;
    }

    public void setProgressTicks(int progressTicks) {
        this.progressTicks = Math.max(0, Math.min(progressTicks, intervalTicks));
    }

    /**
     * Returns true once every intervalTicks calls: with interval 3 and progress 0, calls give
     * false, false, true, and progress returns to 0. A progress equal to the interval fires on the
     * next call.
     */
    public boolean advance() {
        progressTicks++;
        if (progressTicks >= intervalTicks) {
            progressTicks = 0;
            return true;
        }
        return false;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", id);
        tag.m_128359_("ItemId", itemId);
        tag.m_128405_("Amount", amount);
        tag.m_128405_("IntervalTicks", intervalTicks);
        tag.m_128405_("ProgressTicks", progressTicks);
        return tag;
    }

    /**
     * Values pass through the constructor, so numbers read from the tag get the same clamping.
     */
    public static ResourceProductionRule load(CompoundTag tag) {
        return new ResourceProductionRule(
                tag.m_128461_("Id"),
                tag.m_128461_("ItemId"),
                tag.m_128451_("Amount"),
                tag.m_128451_("IntervalTicks"),
                tag.m_128451_("ProgressTicks")
        );
    }

    public static class Storage {
        private final Map<String, ResourceProductionRule> rules = new LinkedHashMap<>();
        /**
         * Suffix counter for new ids; nextId() returns the current value and then increments it.
         */
        private int nextId = 1;

        /**
         * An existing id is replaced in place and keeps its map position.
         */
        public void addOrReplace(ResourceProductionRule rule) {
            rules.put(rule.getId(), rule);
            updateNextId(rule.getId());
        }

        public void remove(String id) {
            rules.remove(id);
        }

        /**
         * Sorting compares id strings, so rule_10 comes before rule_2.
         */
        public List<ResourceProductionRule> getRulesSorted() {
            List<ResourceProductionRule> sorted = new ArrayList<>(rules.values());
            sorted.sort(Comparator.comparing(ResourceProductionRule::getId));
            return sorted;
        }

        public int size() {
            return rules.size();
        }

        public int nextId() {
            return nextId++;
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            ListTag list = new ListTag();
            for (ResourceProductionRule rule : getRulesSorted()) {
                list.add(rule.save());
            }
            tag.m_128365_("Rules", list);
            tag.m_128405_("NextId", nextId);
            return tag;
        }

        public void load(CompoundTag tag) {
            rules.clear();
            // NextId is read before the rules, and each added rule can only raise it, so the
            // counter ends above every rule_N id that was loaded.
            nextId = Math.max(1, tag.m_128451_("NextId"));
            // 9 = list tag, 10 = compound tag
            if (!tag.m_128425_("Rules", 9)) {
                return;
            }
            ListTag list = tag.m_128437_("Rules", 10);
            for (int i = 0; i < list.size(); i++) {
                ResourceProductionRule rule = ResourceProductionRule.load(list.m_128728_(i));
                addOrReplace(rule);
            }
        }

        /**
         * Only rule_ followed by an integer moves the counter: rule_7 raises it to at least 8,
         * while rule_x or other ids are ignored.
         */
        private void updateNextId(String id) {
            if (!id.startsWith("rule_")) {
                return;
            }
            try {
                int value = Integer.parseInt(id.substring("rule_".length()));
                nextId = Math.max(nextId, value + 1);
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
