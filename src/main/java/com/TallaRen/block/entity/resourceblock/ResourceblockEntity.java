/*
 * Generates items from configurable production rules and places them into scanned containers or a
 * bound worker's inventory, with a menu and client sync around that. A static tick entry drives
 * serverTick, which advances each rule and routes output first to the next bound SteveEntity
 * during a daytime window, otherwise into containerPositions. simulateOfflineProduction catches up
 * a tick count in bulk, using the same container storage, and splits the output across the worker
 * logs. confirmArea or setAreaSelected(true) must run first, because only scanArea fills
 * containerPositions; with no positions the container paths store nothing. Every state change goes
 * through syncRender so the saved tag and the client copy stay in step.
 */
package com.TallaRen.block.entity.resourceblock;

import com.TallaRen.block.entity.ModBlockEntities;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.entity.ai.profession.Profession;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.resourceblock.ResourceblockMenu;
import com.TallaRen.utils.EntityBinder;
import com.TallaRen.utils.FarmAreaScanner;
import com.TallaRen.utils.InventoryUtils;
import com.TallaRen.utils.ItemStackKey;
import com.TallaRen.utils.MultiEntityBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block entity that owns the rules, the bound workers, the selected area and the container
 * list, and also serves as its own menu provider.
 */
public class ResourceblockEntity extends BlockEntity implements MenuProvider {
    private int rangeX = 0;
    private int rangeY = 0;
    private int rangeZ = 0;
    /**
     * Preview ranges are stored, saved and synced separately from rangeX/Y/Z; no logic in this
     * class reads them.
     */
    private int previewRangeX = 0;
    private int previewRangeY = 0;
    private int previewRangeZ = 0;
    private boolean areaSelected = false;
    private boolean previewing = false;
    /**
     * Mirrors of the first entry in boundEntities, refreshed by syncLegacyBoundFields and written
     * under the single BoundEntity keys.
     */
    private UUID boundEntityUUID = null;
    private String boundEntityName = "None";
    private final MultiEntityBinding boundEntities = new MultiEntityBinding();

    private BlockPos townPos = null;
    /**
     * Filled only by scanArea and read by canStoreProducedItem and storeProducedItem as the
     * storage targets, in list order.
     */
    private final List<BlockPos> containerPositions = new ArrayList<>();

    /**
     * Set from rangeX/Y/Z by confirmArea and saved, but not used to decide storage.
     */
    private BlockPos minPos = BlockPos.f_121853_;
    private BlockPos maxPos = BlockPos.f_121853_;

    private final ContainerData data;
    private final ResourceProductionRule.Storage ruleStorage = new ResourceProductionRule.Storage();

    public ResourceblockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RESOURCEBLOCK_ENTITY.get(), pos, state);
        addDefaultRule();

        // Five synced slots for the menu: indices 0 to 2 are the ranges, 3 is areaSelected as 1 or
        // 0, and 4 is the binding capacity; other indices read as 0 and writes to them are
        // ignored.
        this.data = new SimpleContainerData(5) {
            @Override
            public int m_6413_(int index) {
                return switch (index) {
                    case 0 -> rangeX;
                    case 1 -> rangeY;
                    case 2 -> rangeZ;
                    case 3 -> areaSelected ? 1 : 0;
                    case 4 -> boundEntities.getCapacity();
                    default -> 0;
                };
            }
            @Override
            public void m_8050_(int index, int value) {
                switch (index) {
                    case 0 -> rangeX = value;
                    case 1 -> rangeY = value;
                    case 2 -> rangeZ = value;
                    case 3 -> areaSelected = value == 1;
                    // A capacity change can drop bindings, so the legacy mirror fields are
                    // refreshed right after.
                    case 4 -> {
                        boundEntities.setCapacity(value);
                        syncLegacyBoundFields();
                    }
                }
                m_6596_();
            }
            @Override
            public int m_6499_() { return 5; }
        };
    }

    /**
     * Starts every new block with one rule, the cobblestone rule rule_1 with amount 1 and interval
     * 30; load keeps it when the tag has no RuleStorage compound.
     */
    private void addDefaultRule() {
        ruleStorage.addOrReplace(new ResourceProductionRule("rule_1", "minecraft:cobblestone", 1, 30, 0));
    }


    /**
     * Returns early when level.f_46443_ is set, and also while the linked town reports no active
     * players; progress during those ticks is handled only by simulateOfflineProduction, which
     * takes an explicit tick count.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, ResourceblockEntity blockEntity) {
        if (level.f_46443_) return;
        if (blockEntity.isTownOffline()) return;
        blockEntity.serverTick();
    }

    /**
     * Converts elapsed ticks into whole cycles per rule. Example: progress 10, ticks 100, interval
     * 30 gives total 110, 3 cycles and new progress 20, so 3 × amount items are requested. If the
     * containers take fewer, progress is pinned at the full interval instead of carrying the
     * remainder.
     */
    public void simulateOfflineProduction(long ticks) {
        if (f_58857_ == null || f_58857_.f_46443_ || ticks <= 0L) {
            return;
        }

        boolean changed = false;
        for (ResourceProductionRule rule : ruleStorage.getRulesSorted()) {
            long totalProgress = rule.getProgressTicks() + ticks;
            long producedCycles = totalProgress / rule.getIntervalTicks();
            int newProgress = (int) (totalProgress % rule.getIntervalTicks());

            // Fewer ticks than one interval only move progress forward.
            if (producedCycles <= 0L) {
                rule.setProgressTicks(newProgress);
                changed = true;
                continue;
            }

            // Offline output goes only to containers, and the count actually stored is what the
            // town and the worker logs receive.
            long requested = producedCycles * rule.getAmount();
            int stored = storeProducedItems(rule.getItemId(), requested);
            recordTownProduction(rule.getItemId(), stored);
            logProducedToWorkers(rule.getItemId(), stored);
            if (stored >= requested) {
                rule.setProgressTicks(newProgress);
            } else {
                rule.setProgressTicks(rule.getIntervalTicks());
            }
            changed = true;
        }

        if (changed) {
            syncRender();
        }
    }

    /**
     * Splits a possibly huge request into stack-sized chunks. Example: 130 requested with a
     * per-stack value of 64 gives chunks of 64, 64 and 2. The first chunk that is only partly
     * stored ends the loop, since the containers are then full.
     */
    private int storeProducedItems(String itemId, long requested) {
        if (itemId == null || itemId.isBlank() || requested <= 0L) {
            return 0;
        }
        ItemStack template = ItemStackKey.stackFromKey(itemId);
        if (template.m_41619_()) {
            return 0;
        }

        // Caps at Integer.MAX_VALUE so the int counters cannot overflow.
        long remaining = Math.min(requested, Integer.MAX_VALUE);
        int stored = 0;
        // Math.max(1, …) keeps each chunk at least one item, so the loop always progresses.
        int maxStack = Math.max(1, template.m_41741_());
        while (remaining > 0L) {
            ItemStack stack = template.m_41777_();
            stack.m_41764_((int) Math.min(maxStack, remaining));
            int added = storeProducedItem(stack);
            if (added <= 0) {
                break;
            }
            stored += added;
            remaining -= added;
            if (added < stack.m_41613_()) {
                break;
            }
        }
        return stored;
    }

    /**
     * Spreads a total over the bound workers as evenly as whole numbers allow, giving the extra
     * units to the first workers. Example: 7 items and 3 workers gives base 2 and extra 1, so the
     * shares are 3, 2 and 2.
     */
    private void logProducedToWorkers(String itemId, int amount) {
        if (amount <= 0) {
            return;
        }
        List<SteveEntity> workers = getBoundSteves();
        if (workers.isEmpty()) {
            return;
        }

        int base = amount / workers.size();
        int extra = amount % workers.size();
        for (int i = 0; i < workers.size(); i++) {
            int share = base + (i < extra ? 1 : 0);
            // With fewer items than workers, the later workers get 0 and no log entry.
            if (share <= 0) continue;
            workers.get(i).addActivityLog("resource_produced", itemId, share);
        }
    }

    /**
     * Reports offline only when townPos holds a TownblockEntity with no active players; with no
     * town linked, or another block at that position, ticking goes on.
     */
    private boolean isTownOffline() {
        if (f_58857_ == null || townPos == null) {
            return false;
        }
        BlockEntity blockEntity = f_58857_.m_7702_(townPos);
        return blockEntity instanceof TownblockEntity town && !town.hasActivePlayers();
    }

    /**
     * Adds the quantity to the linked town's tally; zero or negative amounts and a missing town
     * are ignored.
     */
    private void recordTownProduction(String itemId, int quantity) {
        if (f_58857_ == null || townPos == null || quantity <= 0) {
            return;
        }
        BlockEntity blockEntity = f_58857_.m_7702_(townPos);
        if (blockEntity instanceof TownblockEntity town) {
            town.recordProduction(itemId, quantity);
        }
    }

    /**
     * Runs every server tick. A rule whose advance() returns true produces one stack of its
     * amount, and the stack goes to the next bound Steve when shouldDeliverToWorker allows,
     * otherwise to the containers if they can hold all of it. If the output cannot be fully
     * placed, the rule's progress is held at the interval.
     */
    private void serverTick() {
        boolean producedChanged = false;
        boolean progressChanged = false;
        for (ResourceProductionRule rule : ruleStorage.getRulesSorted()) {
            // Only progress changed here, which is persisted on a throttled schedule below rather
            // than every tick.
            if (!rule.advance()) {
                progressChanged = true;
                continue;
            }

            ItemStack produced = ItemStackKey.stackFromKey(rule.getItemId());
            if (produced.m_41619_()) {
                continue;
            }

            produced.m_41764_(rule.getAmount());

            // Asked once per produced rule, so several rules firing in one tick may each get a
            // different bound worker from MultiEntityBinding.
            SteveEntity steve = getNextBoundSteve();
            int producedAmount = 0;
            if (shouldDeliverToWorker(steve)) {
                int delivered = deliverProducedItem(steve, produced);
                int stored = 0;
                // Anything the worker's inventory rejects falls back to the containers, so one
                // cycle can be split between the two.
                int remaining = produced.m_41613_() - delivered;
                if (remaining > 0) {
                    ItemStack leftover = produced.m_41777_();
                    leftover.m_41764_(remaining);
                    stored = storeProducedItem(leftover);
                }
                if (delivered > 0 || stored > 0) {
                    producedAmount = delivered + stored;
                    steve.addActivityLog("resource_produced", rule.getItemId(), delivered + stored);
                }
                if (delivered + stored < produced.m_41613_()) {
                    rule.setProgressTicks(rule.getIntervalTicks());
                }
            } else if (canStoreProducedItem(produced)) {
                int stored = storeProducedItem(produced);
                producedAmount = stored;
                if (stored > 0 && steve != null) {
                    steve.addActivityLog("resource_produced", rule.getItemId(), stored);
                }
            } else {
                rule.setProgressTicks(rule.getIntervalTicks());
            }

            recordTownProduction(rule.getItemId(), producedAmount);
            producedChanged = true;
        }

        // Progress-only changes are marked and synced only when f_58857_.m_46467_() is a multiple
        // of 20, while any production syncs at once.
        boolean shouldSaveProgress = progressChanged && f_58857_.m_46467_() % 20L == 0L;
        if (producedChanged || shouldSaveProgress) {
            m_6596_();
            if (producedChanged || shouldSaveProgress) {
                syncRender();
            }
        }
    }

    /**
     * Delivery needs a bound Steve for which m_5803_() is false, a day time between 2000 inclusive
     * and 12000 exclusive, and the RESOURCE_WORKER profession.
     */
    private boolean shouldDeliverToWorker(SteveEntity steve) {
        if (f_58857_ == null || steve == null || steve.m_5803_()) return false;
        // floorMod keeps the value in 0 to 23999 even for negative or multi-day times. Example:
        // 25000 becomes 1000, which is outside the window.
        long dayTime = Math.floorMod(f_58857_.m_46468_(), 24000L);
        return dayTime >= 2000L && dayTime < 12000L
                && Profession.fromString(steve.getProfession()) == Profession.RESOURCE_WORKER;
    }

    /**
     * Returns how many items InventoryUtils.addItemSafe accepted, counted as the size before minus
     * the size of the returned remainder.
     */
    private int deliverProducedItem(SteveEntity steve, ItemStack stack) {
        if (stack.m_41619_()) return 0;
        int before = stack.m_41613_();
        ItemStack remaining = InventoryUtils.addItemSafe(steve, stack);
        return before - remaining.m_41613_();
    }

    /**
     * Estimates free room without changing anything: each empty slot counts as the stack's
     * m_41741_() value and each matching slot as its m_41741_() minus m_41613_() gap. The total is
     * checked after each container, so room across several containers adds up.
     */
    private boolean canStoreProducedItem(ItemStack stack) {
        if (f_58857_ == null || stack.m_41619_() || containerPositions.isEmpty()) return false;
        int remaining = stack.m_41613_();
        for (BlockPos containerPos : containerPositions) {
            BlockEntity containerEntity = f_58857_.m_7702_(containerPos);
            if (!(containerEntity instanceof RandomizableContainerBlockEntity container)) continue;
            for (int i = 0; i < container.m_6643_() && remaining > 0; i++) {
                ItemStack existing = container.m_8020_(i);
                if (existing.m_41619_()) {
                    remaining -= stack.m_41741_();
                } else if (ItemStack.m_150942_(existing, stack)) {
                    remaining -= Math.max(0, existing.m_41741_() - existing.m_41613_());
                }
            }
            if (remaining <= 0) return true;
        }
        return false;
    }

    /**
     * Places items in containerPositions order, and only into RandomizableContainerBlockEntity
     * blocks. Returns how many items were placed; the caller's stack is copied and never changed.
     */
    private int storeProducedItem(ItemStack stack) {
        if (f_58857_ == null || stack.m_41619_()) return 0;
        int stored = 0;
        ItemStack remaining = stack.m_41777_();
        for (BlockPos containerPos : containerPositions) {
            BlockEntity containerEntity = f_58857_.m_7702_(containerPos);
            if (!(containerEntity instanceof RandomizableContainerBlockEntity container)) continue;
            // First pass tops up matching partial stacks, so existing piles fill before new slots
            // are taken.
            for (int i = 0; i < container.m_6643_() && !remaining.m_41619_(); i++) {
                ItemStack existing = container.m_8020_(i);
                if (existing.m_41619_() || !ItemStack.m_150942_(existing, remaining)) continue;
                int transfer = Math.min(existing.m_41741_() - existing.m_41613_(), remaining.m_41613_());
                if (transfer <= 0) continue;
                existing.m_41769_(transfer);
                remaining.m_41774_(transfer);
                stored += transfer;
            }
            // Second pass puts the rest into empty slots, at most one m_41741_() amount per slot.
            for (int i = 0; i < container.m_6643_() && !remaining.m_41619_(); i++) {
                ItemStack existing = container.m_8020_(i);
                if (!existing.m_41619_()) continue;
                int transfer = Math.min(remaining.m_41741_(), remaining.m_41613_());
                ItemStack placed = remaining.m_41777_();
                placed.m_41764_(transfer);
                container.m_6836_(i, placed);
                remaining.m_41774_(transfer);
                stored += transfer;
            }
            if (stored > 0) {
                container.m_6596_();
            }
            if (remaining.m_41619_()) break;
        }
        return stored;
    }

    /**
     * Binding is resolved through EntityBinder's callback; the local state changes only on
     * onSuccess.
     */
    public void bindEntity(Entity entity) {
        if (f_58857_ == null || entity == null) return;

        EntityBinder binder = new EntityBinder(f_58857_, m_58899_());
        binder.bindEntity(entity, new EntityBinder.BindCallback() {
            @Override
            public void onSuccess(UUID entityUUID, String entityName) {
                // When boundEntities.add returns false, nothing changes and the entity is not
                // given a job.
                if (!boundEntities.add(entityUUID, entityName)) {
                    return;
                }
                syncLegacyBoundFields();
                if (entity instanceof SteveEntity steve) {
                    // A bound Steve gets this profession string and its work position set to this
                    // block's coordinates; unbindEntity undoes both.
                    steve.setProfession("资源工");
                    BlockPos resourcePos = m_58899_();
                    steve.setWorkPos(resourcePos.m_123341_(), resourcePos.m_123342_(), resourcePos.m_123343_());
                }
                m_6596_();
                syncRender();
            }

            @Override
            public void onError(String message) {
                System.out.println("Failed to bind entity: " + message);
            }
        });
    }

    /**
     * Unbinds the first UUID held by boundEntities; it does nothing when no entity is bound.
     */
    public void unbindEntity() {
        if (f_58857_ == null || boundEntities.isEmpty()) return;
        unbindEntity(boundEntities.firstUuid());
    }

    /**
     * UUIDs that are not in boundEntities are ignored before EntityBinder is called.
     */
    public void unbindEntity(UUID unbindUuid) {
        if (f_58857_ == null || unbindUuid == null || !boundEntities.contains(unbindUuid)) return;

        EntityBinder binder = new EntityBinder(f_58857_, m_58899_());
        binder.unbindEntity(unbindUuid, new EntityBinder.UnbindCallback() {
            @Override
            public void onSuccess() {
                // Looks the entity up again by UUID so its profession and work position can be
                // reset; an entity not found is still removed from the bindings.
                Entity entity = new EntityBinder(f_58857_, m_58899_()).findEntityByUUID(unbindUuid);
                if (entity instanceof SteveEntity steve) {
                    steve.setProfession("无");
                    steve.setWorkPos(0, -1, 0);
                }
                boundEntities.remove(unbindUuid);
                syncLegacyBoundFields();
                m_6596_();
                syncRender();
            }

            @Override
            public void onError(String message) {
                System.out.println("Failed to unbind entity: " + message);
            }
        });
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.tallaren.resource_block");
    }

    /**
     * The menu shares this entity and the data slots, so writes from the menu land directly in the
     * fields above.
     */
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        return new ResourceblockMenu(id, inventory, this, this.data);
    }

    /**
     * Reads every field back, with defaults for missing keys. It also serves as the client update
     * path through handleUpdateTag.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        rangeX = tag.m_128451_("RangeX");
        rangeY = tag.m_128451_("RangeY");
        rangeZ = tag.m_128451_("RangeZ");
        previewRangeX = tag.m_128451_("PreviewRangeX");
        previewRangeY = tag.m_128451_("PreviewRangeY");
        previewRangeZ = tag.m_128451_("PreviewRangeZ");
        areaSelected = tag.m_128471_("AreaSelected");
        previewing = tag.m_128471_("Previewing");

        minPos = tag.m_128441_("MinPosX") ? new BlockPos(tag.m_128451_("MinPosX"), tag.m_128451_("MinPosY"), tag.m_128451_("MinPosZ")) : BlockPos.f_121853_;
        maxPos = tag.m_128441_("MaxPosX") ? new BlockPos(tag.m_128451_("MaxPosX"), tag.m_128451_("MaxPosY"), tag.m_128451_("MaxPosZ")) : BlockPos.f_121853_;

        // Older saves with only the single BoundEntity key are moved into boundEntities when the
        // loaded list is empty.
        boundEntityUUID = tag.m_128403_("BoundEntity") ? tag.m_128342_("BoundEntity") : null;
        boundEntityName = tag.m_128441_("BoundEntityName") ? tag.m_128461_("BoundEntityName") : "None";
        boundEntities.load(tag, "BoundEntities", "BindingCapacity");
        if (boundEntities.isEmpty() && boundEntityUUID != null) {
            boundEntities.addLoaded(boundEntityUUID, boundEntityName);
        }
        syncLegacyBoundFields();

        // A missing TownX key means no town link, so isTownOffline and recordTownProduction return
        // early.
        townPos = tag.m_128441_("TownX") ? new BlockPos(tag.m_128451_("TownX"), tag.m_128451_("TownY"), tag.m_128451_("TownZ")) : null;

        // Cleared first so a repeated load, such as a client update, replaces the list instead of
        // adding to it.
        containerPositions.clear();
        // 9 = list tag, 10 = compound tag
        if (tag.m_128425_("Containers", 9)) {
            ListTag containerList = tag.m_128437_("Containers", 10);
            for (int i = 0; i < containerList.size(); i++) {
                CompoundTag containerTag = containerList.m_128728_(i);
                containerPositions.add(new BlockPos(containerTag.m_128451_("X"), containerTag.m_128451_("Y"), containerTag.m_128451_("Z")));
            }
        }

        if (tag.m_128425_("RuleStorage", 10)) {
            ruleStorage.load(tag.m_128469_("RuleStorage"));
        }
    }

    /**
     * Writes the same keys that load reads, so a save and load round trip keeps the ranges, flags,
     * bindings, town, containers and rules.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("RangeX", rangeX);
        tag.m_128405_("RangeY", rangeY);
        tag.m_128405_("RangeZ", rangeZ);
        tag.m_128405_("PreviewRangeX", previewRangeX);
        tag.m_128405_("PreviewRangeY", previewRangeY);
        tag.m_128405_("PreviewRangeZ", previewRangeZ);
        tag.m_128379_("AreaSelected", areaSelected);
        tag.m_128379_("Previewing", previewing);

        tag.m_128405_("MinPosX", minPos.m_123341_());
        tag.m_128405_("MinPosY", minPos.m_123342_());
        tag.m_128405_("MinPosZ", minPos.m_123343_());

        tag.m_128405_("MaxPosX", maxPos.m_123341_());
        tag.m_128405_("MaxPosY", maxPos.m_123342_());
        tag.m_128405_("MaxPosZ", maxPos.m_123343_());

        // Refreshed before writing so the single BoundEntity keys match the first entry of the
        // saved list.
        syncLegacyBoundFields();
        if (boundEntityUUID != null) {
            tag.m_128362_("BoundEntity", boundEntityUUID);
        } else {
            tag.m_128473_("BoundEntity");
        }
        if (boundEntityName != null) {
            tag.m_128359_("BoundEntityName", boundEntityName);
        }
        boundEntities.save(tag, "BoundEntities", "BindingCapacity");

        if (townPos != null) {
            tag.m_128405_("TownX", townPos.m_123341_());
            tag.m_128405_("TownY", townPos.m_123342_());
            tag.m_128405_("TownZ", townPos.m_123343_());
        }

        // The container list is written even when empty, so a load clears any stale positions.
        ListTag containerList = new ListTag();
        for (BlockPos pos : containerPositions) {
            CompoundTag containerTag = new CompoundTag();
            containerTag.m_128405_("X", pos.m_123341_());
            containerTag.m_128405_("Y", pos.m_123342_());
            containerTag.m_128405_("Z", pos.m_123343_());
            containerList.add(containerTag);
        }
        tag.m_128365_("Containers", containerList);

        tag.m_128365_("RuleStorage", ruleStorage.save());
    }

    /**
     * Builds a box centred on this block. Example: ranges 5, 2, 5 at (100, 64, 100) give min (95,
     * 62, 95) and max (105, 66, 105). It then rescans for containers before syncing.
     */
    public void confirmArea() {
        BlockPos center = m_58899_();
        minPos = center.m_7918_(-rangeX, -rangeY, -rangeZ);
        maxPos = center.m_7918_(rangeX, rangeY, rangeZ);
        areaSelected = true;
        scanArea();
        m_6596_();
        syncRender();
    }

    /**
     * Replaces containerPositions with the FarmAreaScanner result for the current ranges; scanning
     * happens only on explicit confirmation, not every tick.
     */
    private void scanArea() {
        if (f_58857_ == null) return;

        FarmAreaScanner scanner = new FarmAreaScanner(f_58857_, m_58899_(), rangeX, rangeY, rangeZ);
        FarmAreaScanner.ScanResult result = scanner.scan();

        containerPositions.clear();
        containerPositions.addAll(result.getContainerPositions());
    }

    public List<ResourceProductionRule> getRulesSorted() {
        return ruleStorage.getRulesSorted();
    }

    public int getRuleCount() {
        return ruleStorage.size();
    }

    /**
     * New rules get the id "rule_" plus ruleStorage.nextId() and start with 0 progress.
     */
    public void addRule(String itemId, int amount, int intervalTicks) {
        ruleStorage.addOrReplace(new ResourceProductionRule("rule_" + ruleStorage.nextId(), itemId, amount, intervalTicks, 0));
        m_6596_();
        syncRender();
    }

    public void removeRule(String ruleId) {
        ruleStorage.remove(ruleId);
        m_6596_();
        syncRender();
    }

    /**
     * Matches by Item identity, so stacks that differ only in other data count as the same
     * product.
     */
    public boolean producesItem(Item item) {
        return getRulesSorted().stream().anyMatch(rule -> ItemStackKey.itemFromKey(rule.getItemId()) == item);
    }

    /**
     * Returns null when ItemStackKey yields Items.f_41852_, so callers can test for null.
     */
    public static Item itemFromId(String itemId) {
        Item item = ItemStackKey.itemFromKey(itemId);
        return item == Items.f_41852_ ? null : item;
    }

    public SteveEntity getBoundSteve() {
        Entity entity = getBoundEntity();
        return entity instanceof SteveEntity steve ? steve : null;
    }

    /**
     * The binding lookups search a box from getRenderBoundingBox().m_82400_(256.0), so bound
     * entities outside that box do not appear.
     */
    public List<SteveEntity> getBoundSteves() {
        return boundEntities.getSteves(f_58857_, getRenderBoundingBox().m_82400_(256.0));
    }

    /**
     * Unlike getBoundSteve, the result comes from MultiEntityBinding.nextSteve, which serverTick
     * calls once per produced rule.
     */
    private SteveEntity getNextBoundSteve() {
        return boundEntities.nextSteve(f_58857_, getRenderBoundingBox().m_82400_(256.0));
    }

    public Entity getBoundEntity() {
        return boundEntities.getFirstEntity(f_58857_, getRenderBoundingBox().m_82400_(256.0));
    }

    public List<Entity> getBoundEntities() {
        return boundEntities.getEntities(f_58857_, getRenderBoundingBox().m_82400_(256.0));
    }

    public List<UUID> getBoundEntityUUIDs() {
        return boundEntities.uuids();
    }

    public List<String> getBoundEntityNames() {
        return boundEntities.names();
    }

    public int getRangeX() { return rangeX; }
    public void setRangeX(int rangeX) { this.rangeX = rangeX; syncRender(); }
    public int getRangeY() { return rangeY; }
    public void setRangeY(int rangeY) { this.rangeY = rangeY; syncRender(); }
    public int getRangeZ() { return rangeZ; }
    public void setRangeZ(int rangeZ) { this.rangeZ = rangeZ; syncRender(); }

    /**
     * The "Real" accessors read and write the same fields as getRangeX and the other plain
     * accessors.
     */
    public int getRealRangeX() { return rangeX; }
    public int getRealRangeY() { return rangeY; }
    public int getRealRangeZ() { return rangeZ; }
    public void setRealRange(int x, int y, int z) { this.rangeX = x; this.rangeY = y; this.rangeZ = z; syncRender(); }

    public int getPreviewRangeX() { return previewRangeX; }
    public int getPreviewRangeY() { return previewRangeY; }
    public int getPreviewRangeZ() { return previewRangeZ; }
    public void setPreviewRange(int x, int y, int z) { this.previewRangeX = x; this.previewRangeY = y; this.previewRangeZ = z; syncRender(); }

    public boolean isAreaSelected() { return areaSelected; }
    /**
     * Setting true rescans containers but leaves minPos and maxPos as they were, unlike
     * confirmArea.
     */
    public void setAreaSelected(boolean areaSelected) {
        this.areaSelected = areaSelected;
        if (areaSelected) {
            scanArea();
        }
        syncRender();
    }

    public boolean isPreviewing() { return previewing; }
    public void setPreviewing(boolean previewing) { this.previewing = previewing; syncRender(); }

    public String getBoundEntityName() {
        return boundEntities.displayName();
    }

    public int getBindingCapacity() {
        return boundEntities.getCapacity();
    }

    public int getBoundEntityCount() {
        return boundEntities.size();
    }

    /**
     * Applies the new capacity, refreshes the legacy first-entry mirrors and syncs.
     */
    public void setBindingCapacity(int capacity) {
        boundEntities.setCapacity(capacity);
        syncLegacyBoundFields();
        syncRender();
    }

    public BlockPos getTownPos() {
        return townPos;
    }

    public void setTownPos(BlockPos townPos) {
        this.townPos = townPos;
        m_6596_();
        syncRender();
    }

    /**
     * Returns the live list, so changes made by a caller change where output is stored.
     */
    public List<BlockPos> getContainerPositions() {
        return containerPositions;
    }

    public ContainerData getData() {
        return data;
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    /**
     * Reuses the full load, so the client copy gets every saved field.
     */
    @Override
    public void handleUpdateTag(CompoundTag tag) {
        this.m_142466_(tag);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Marks the entity with m_6596_() and sends a block update whose old and new state are both
     * the current state, which carries the update packet to clients.
     */
    private void syncRender() {
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    /**
     * The mirrors become the first entry of boundEntities.
     */
    private void syncLegacyBoundFields() {
        boundEntityUUID = boundEntities.firstUuid();
        boundEntityName = boundEntities.firstName();
    }
}
