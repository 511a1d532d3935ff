/*
 * Keeps the state of a workshop block: a box-shaped work area measured from the block, the
 * entities bound to it, a recipe store, a crafting queue, a count-based inventory and two item
 * containers. Menus read and write the area ranges, the selected flag and the binding capacity
 * through a five-slot ContainerData. Binding and unbinding go through EntityBinder callbacks, and
 * a bound SteveEntity gets its profession and work position set. All of this state is written to
 * one tag that load reads back. The same tag is also sent to clients, and syncRender re-sends it
 * after changes that affect display.
 */
package com.TallaRen.block.entity.workshopblock;

import com.TallaRen.Config;
import com.TallaRen.block.entity.ModBlockEntities;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.workshopblock.WorkshopblockMenu;
import com.TallaRen.utils.EntityBinder;
import com.TallaRen.utils.FarmAreaScanner;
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
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Workshopblock block entity.
 */
public class WorkshopblockEntity extends BlockEntity implements MenuProvider {

    /**
     * Half-extents of the confirmed work area on each axis. confirmArea and scanArea measure them
     * outward from the block position in both directions.
     */
    private int rangeX = 0;  // Real range X
    private int rangeY = 0;  // Real range Y
    private int rangeZ = 0;  // Real range Z

    /**
     * Separate ranges kept for the preview. They are saved and loaded, but confirmArea and
     * scanArea never read them.
     */
    private int previewRangeX = 0;
    private int previewRangeY = 0;
    private int previewRangeZ = 0;

    private boolean areaSelected = false;
    private boolean previewing = false;

    /**
     * Single-entity copy of the first binding, refreshed from boundEntities by
     * syncLegacyBoundFields. It is saved under its own keys next to the full binding list.
     */
    private UUID boundEntityUUID = null;
    private String boundEntityName = "None";
    /**
     * The full set of bindings, with a capacity limit. add returns false when it refuses an
     * entity, and bindEntity then stops without changing anything.
     */
    private final MultiEntityBinding boundEntities = new MultiEntityBinding();

    private BlockPos townPos = null;
    /**
     * Containers found by the last scanArea call. The list is replaced on each scan and on load.
     */
    private final List<BlockPos> containerPositions = new ArrayList<>();
    
    /**
     * Corners of the confirmed area. They stay at the origin until confirmArea computes them or
     * load reads them.
     */
    private BlockPos minPos = BlockPos.f_121853_;
    private BlockPos maxPos = BlockPos.f_121853_;

    private final ContainerData data;

    /**
     * Both containers report their changes to this block entity, so an item change marks it for
     * saving.
     */
    private final SimpleContainer inputContainer = createTrackedContainer(9);
    private final SimpleContainer outputContainer = createTrackedContainer(1);

    private final WorkshopRecipe.Storage recipeStorage = new WorkshopRecipe.Storage();

    /**
     * Maps recipe id to the number of crafts still queued. An entry is removed once its count
     * reaches zero.
     */
    private final java.util.Map<String, Integer> craftingQueue = new java.util.HashMap<>();

    /**
     * Maps item id to a stored amount, kept apart from the two slot containers.
     */
    private final java.util.Map<String, Integer> workshopInventory = new java.util.HashMap<>();

    /**
     * Does nothing without a level. It scans with the range fields, not with minPos and maxPos, so
     * it reflects the current ranges even if the area was not confirmed again.
     */
    private void scanArea() {
        if (f_58857_ == null) return;

        FarmAreaScanner scanner = new FarmAreaScanner(f_58857_, m_58899_(), rangeX, rangeY, rangeZ);
        FarmAreaScanner.ScanResult result = scanner.scan();
        
        // Clears the list first, so containers outside a smaller new area are dropped.
        containerPositions.clear();
        containerPositions.addAll(result.getContainerPositions());
        
        m_6596_();
    }

    /**
     * Recipes are seeded before the data view is built. Load later replaces them if the saved tag
     * has a recipe store.
     */
    public WorkshopblockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WORKSHOPBLOCK_ENTITY.get(), pos, state);
        initializeDefaultRecipes();
        // Index order is a contract with the menu: 0 to 2 are the ranges, 3 is the selected flag
        // as 1 or 0, and 4 is the binding capacity. Other indexes read as 0.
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
                    // Only the value 1 selects the area. Any other value, such as 2, clears the
                    // flag.
                    case 3 -> areaSelected = value == 1;
                    case 4 -> {
                        // Changing the capacity can change which binding comes first, so the
                        // single-entity copy is refreshed.
                        boundEntities.setCapacity(value);
                        syncLegacyBoundFields();
                    }
                }
                // The entity is marked changed for every write, including writes to an index the
                // switch ignores.
                m_6596_();
            }

            @Override
            public int m_6499_() {
                return 5;
            }
        };
    }

    /**
     * Recipes from the config replace the built-in ones completely. Only an empty config list
     * falls back to the two wheat recipes below.
     */
    private void initializeDefaultRecipes() {
        if (!Config.defaultWorkshopRecipes.isEmpty()) {
            for (WorkshopRecipe recipe : Config.defaultWorkshopRecipes) {
                recipeStorage.addRecipe(recipe);
            }
            return;
        }
        java.util.Map<String, Integer> wheatBreadRecipe = new java.util.HashMap<>();
        wheatBreadRecipe.put("minecraft:wheat", 3);
        recipeStorage.addRecipe(new WorkshopRecipe("recipe_1", wheatBreadRecipe, "minecraft:bread", 1, "30秒", "小麦面包 - 需要3个小麦"));

        java.util.Map<String, Integer> wheatSeedsRecipe = new java.util.HashMap<>();
        wheatSeedsRecipe.put("minecraft:wheat", 1);
        recipeStorage.addRecipe(new WorkshopRecipe("recipe_2", wheatSeedsRecipe, "minecraft:wheat_seeds", 2, "10秒", "小麦种子 - 1个小麦可制作2个种子"));
    }
    
    // 绑定实体
    public void bindEntity(Entity entity) {
        // The binder reports its result through the callback, so any state change happens in
        // onSuccess.
        if (entity == null || f_58857_ == null) return;

        EntityBinder binder = new EntityBinder(f_58857_, m_58899_());
        binder.bindEntity(entity, new EntityBinder.BindCallback() {
            @Override
            public void onSuccess(UUID entityUUID, String entityName) {
                // A refused add, for example when the binding is full or the UUID is already
                // bound, leaves the entity and its profession untouched.
                if (!boundEntities.add(entityUUID, entityName)) {
                    return;
                }
                syncLegacyBoundFields();

                // Only a SteveEntity gets a profession and a work position, which is this block's
                // coordinates. Other entities are bound without either.
                if (entity instanceof SteveEntity steve) {
                    steve.setProfession("工匠");
                    BlockPos workshopPos = m_58899_();
                    steve.setWorkPos(workshopPos.m_123341_(), workshopPos.m_123342_(), workshopPos.m_123343_());
                }

                m_6596_();
                syncRender();
            }

            @Override
            public void onError(String message) {
                // Failures are only printed, and the bindings stay as they were.
                System.out.println("Failed to bind entity: " + message);
            }
        });
    }

    // 解绑实体
    public void unbindEntity() {
        // Unbinds whichever entity is first in the binding list. It does nothing when the list is
        // empty.
        if (f_58857_ == null || boundEntities.isEmpty()) return;
        unbindEntity(boundEntities.firstUuid());
    }

    public void unbindEntity(UUID unbindUuid) {
        // Unknown UUIDs are ignored, so the binder is never asked to unbind something this block
        // does not hold.
        if (f_58857_ == null || unbindUuid == null || !boundEntities.contains(unbindUuid)) return;

        EntityBinder binder = new EntityBinder(f_58857_, m_58899_());
        binder.unbindEntity(unbindUuid, new EntityBinder.UnbindCallback() {
            @Override
            public void onSuccess() {
                // The entity is looked up again by UUID. If it cannot be found, its profession is
                // not reset, but the binding is still removed below.
                EntityBinder binder = new EntityBinder(f_58857_, m_58899_());
                Entity entity = binder.findEntityByUUID(unbindUuid);
                if (entity instanceof SteveEntity steve) {
                    steve.setProfession("无");
                    // A y of -1 together with the profession reset marks the entity as having no
                    // workshop.
                    steve.setWorkPos(0, -1, 0);
                }

                // The UUID is removed only after the binder succeeds, so a failed unbind keeps the
                // binding.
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

    // GUI 标题
    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.tallaren.workshop_block");
    }

    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        try {
            WorkshopblockMenu menu = new WorkshopblockMenu(id, inventory, this, this.data);
            return menu;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Missing integer and boolean keys read back as zero or false, so a tag without ranges
        // loads as an empty, unselected area.
        rangeX = tag.m_128451_("RangeX");
        rangeY = tag.m_128451_("RangeY");
        rangeZ = tag.m_128451_("RangeZ");
        
        previewRangeX = tag.m_128451_("PreviewRangeX");
        previewRangeY = tag.m_128451_("PreviewRangeY");
        previewRangeZ = tag.m_128451_("PreviewRangeZ");
        
        areaSelected = tag.m_128471_("AreaSelected");
        previewing = tag.m_128471_("Previewing");
        
        // The presence of the X key decides the whole corner. If it is missing, the corner is
        // reset to the origin instead of keeping an old value.
        if (tag.m_128441_("MinPosX")) {
            minPos = new BlockPos(
                tag.m_128451_("MinPosX"),
                tag.m_128451_("MinPosY"),
                tag.m_128451_("MinPosZ")
            );
        } else {
            minPos = BlockPos.f_121853_;
        }
        
        if (tag.m_128441_("MaxPosX")) {
            maxPos = new BlockPos(
                tag.m_128451_("MaxPosX"),
                tag.m_128451_("MaxPosY"),
                tag.m_128451_("MaxPosZ")
            );
        } else {
            maxPos = BlockPos.f_121853_;
        }
        
        // Clears the UUID when the key is missing. The name keeps its current value instead.
        if (tag.m_128403_("BoundEntity")) {
            boundEntityUUID = tag.m_128342_("BoundEntity");
        } else {
            boundEntityUUID = null;
        }

        if (tag.m_128441_("BoundEntityName")) {
            boundEntityName = tag.m_128461_("BoundEntityName");
        }
        boundEntities.load(tag, "BoundEntities", "BindingCapacity");
        // A tag that has only the single-entity keys still produces one binding, loaded from those
        // keys.
        if (boundEntities.isEmpty() && boundEntityUUID != null) {
            boundEntities.addLoaded(boundEntityUUID, boundEntityName);
        }
        syncLegacyBoundFields();
        
        if (tag.m_128441_("TownX")) {
            townPos = new BlockPos(
                tag.m_128451_("TownX"),
                tag.m_128451_("TownY"),
                tag.m_128451_("TownZ")
            );
        } else {
            townPos = null;
        }
        
        // The list is rebuilt from the tag each time, so stale positions never survive a load or a
        // client update.
        containerPositions.clear();
        if (tag.m_128425_("Containers", 9)) {
            ListTag containerList = tag.m_128437_("Containers", 10);
            for (int i = 0; i < containerList.size(); i++) {
                CompoundTag containerTag = containerList.m_128728_(i);
                containerPositions.add(new BlockPos(
                    containerTag.m_128451_("X"),
                    containerTag.m_128451_("Y"),
                    containerTag.m_128451_("Z")
                ));
            }
        }

        // Without a saved store, the recipes seeded in the constructor remain.
        if (tag.m_128441_("RecipeStorage")) {
            recipeStorage.load(tag.m_128469_("RecipeStorage"));
        }

        // The queue and the inventory are cleared before reading, so keys absent from the tag
        // disappear.
        craftingQueue.clear();
        if (tag.m_128425_("CraftingQueue", 10)) {
            CompoundTag queueTag = tag.m_128469_("CraftingQueue");
            for (String key : queueTag.m_128431_()) {
                craftingQueue.put(key, queueTag.m_128451_(key));
            }
        }

        workshopInventory.clear();
        if (tag.m_128425_("WorkshopInventory", 10)) {
            CompoundTag inventoryTag = tag.m_128469_("WorkshopInventory");
            for (String key : inventoryTag.m_128431_()) {
                workshopInventory.put(key, inventoryTag.m_128451_(key));
            }
        }

        loadContainer(tag, "InputItems", inputContainer);
        loadContainer(tag, "OutputItems", outputContainer);
    }
    
    /**
     * Computes the corners from the current ranges around the block. For example, a block at
     * (10,64,10) with ranges (5,2,5) gives min (5,62,5) and max (15,66,15). It then selects the
     * area and scans it for containers.
     */
    public void confirmArea() {
        BlockPos center = m_58899_();
        minPos = center.m_7918_(-rangeX, -rangeY, -rangeZ);
        maxPos = center.m_7918_(rangeX, rangeY, rangeZ);
        areaSelected = true;
        // Scan area for containers
        scanArea();
        m_6596_();
        // Sends a block update so clients receive the new corners and container list.
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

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

        // Refreshed before writing, so the single-entity keys always match the first entry of the
        // binding list.
        syncLegacyBoundFields();
        if (boundEntityUUID != null) {
            tag.m_128362_("BoundEntity", boundEntityUUID);
        } else {
            // Removes the key explicitly, so no BoundEntity value stays behind in the tag.
            tag.m_128473_("BoundEntity");
        }
        if (boundEntityName != null) {
            tag.m_128359_("BoundEntityName", boundEntityName);
        }
        boundEntities.save(tag, "BoundEntities", "BindingCapacity");
        
        // The town keys are written only when a town is set. Load treats a missing TownX as no
        // town.
        if (townPos != null) {
            tag.m_128405_("TownX", townPos.m_123341_());
            tag.m_128405_("TownY", townPos.m_123342_());
            tag.m_128405_("TownZ", townPos.m_123343_());
        }

        ListTag containerList = new ListTag();
        for (BlockPos pos : containerPositions) {
            CompoundTag containerTag = new CompoundTag();
            containerTag.m_128405_("X", pos.m_123341_());
            containerTag.m_128405_("Y", pos.m_123342_());
            containerTag.m_128405_("Z", pos.m_123343_());
            containerList.add(containerTag);
        }
        tag.m_128365_("Containers", containerList);

        tag.m_128365_("RecipeStorage", recipeStorage.save());

        // Each queue entry becomes an integer under its recipe id. The inventory below uses the
        // same layout, so recipe or item ids are used directly as keys.
        CompoundTag queueTag = new CompoundTag();
        for (java.util.Map.Entry<String, Integer> entry : craftingQueue.entrySet()) {
            queueTag.m_128405_(entry.getKey(), entry.getValue());
        }
        tag.m_128365_("CraftingQueue", queueTag);

        CompoundTag inventoryTag = new CompoundTag();
        for (java.util.Map.Entry<String, Integer> entry : workshopInventory.entrySet()) {
            inventoryTag.m_128405_(entry.getKey(), entry.getValue());
        }
        tag.m_128365_("WorkshopInventory", inventoryTag);

        tag.m_128365_("InputItems", saveContainer(inputContainer));
        tag.m_128365_("OutputItems", saveContainer(outputContainer));
    }
    
    public int getRangeX() { return rangeX; }
    /**
     * These setters change the ranges without rescanning. The container list updates only after
     * confirmArea or setAreaSelected(true).
     */
    public void setRangeX(int rangeX) { this.rangeX = rangeX; syncRender(); }
    public int getRangeY() { return rangeY; }
    public void setRangeY(int rangeY) { this.rangeY = rangeY; syncRender(); }
    public int getRangeZ() { return rangeZ; }
    public void setRangeZ(int rangeZ) { this.rangeZ = rangeZ; syncRender(); }
    
    public int getRealRangeX() { return rangeX; }
    public int getRealRangeY() { return rangeY; }
    public int getRealRangeZ() { return rangeZ; }
    
    public void setRealRange(int x, int y, int z) {
        this.rangeX = x;
        this.rangeY = y;
        this.rangeZ = z;
        syncRender();
    }
    
    public int getPreviewRangeX() { return previewRangeX; }
    public int getPreviewRangeY() { return previewRangeY; }
    public int getPreviewRangeZ() { return previewRangeZ; }
    
    public void setPreviewRange(int x, int y, int z) {
        this.previewRangeX = x;
        this.previewRangeY = y;
        this.previewRangeZ = z;
        syncRender();
    }
    
    public boolean isAreaSelected() { return areaSelected; }
    /**
     * Selecting the area triggers a scan. Deselecting keeps the last scanned container list.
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
    /**
     * Searches only inside the render bounding box grown by 256, so bound entities farther away
     * are not returned.
     */
    public Entity getBoundEntity() {
        return boundEntities.getFirstEntity(f_58857_, getRenderBoundingBox().m_82400_(256));
    }

    public String getBoundEntityName() { return boundEntities.displayName(); }
    public List<Entity> getBoundEntities() {
        return boundEntities.getEntities(f_58857_, getRenderBoundingBox().m_82400_(256));
    }
    public List<UUID> getBoundEntityUUIDs() { return boundEntities.uuids(); }
    public List<String> getBoundEntityNames() { return boundEntities.names(); }
    public List<SteveEntity> getBoundSteves() {
        return boundEntities.getSteves(f_58857_, getRenderBoundingBox().m_82400_(256));
    }
    public int getBindingCapacity() { return boundEntities.getCapacity(); }
    public int getBoundEntityCount() { return boundEntities.size(); }
    /**
     * Refreshes the single-entity copy, because a new capacity can change the first binding.
     */
    public void setBindingCapacity(int capacity) { boundEntities.setCapacity(capacity); syncLegacyBoundFields(); syncRender(); }
    public BlockPos getTownPos() { return townPos; }
    public void setTownPos(BlockPos townPos) { this.townPos = townPos; m_6596_(); syncRender(); }
    
    /**
     * Returns the live list. Changes made through it are not marked for saving.
     */
    public List<BlockPos> getContainerPositions() {
        return containerPositions;
    }

    public WorkshopRecipe.Storage getRecipeStorage() {
        return recipeStorage;
    }

    public void addRecipe(WorkshopRecipe recipe) {
        recipeStorage.addRecipe(recipe);
        m_6596_();
    }

    public void addOrReplaceRecipe(WorkshopRecipe recipe) {
        recipeStorage.addOrReplaceRecipe(recipe);
        m_6596_();
    }

    public void removeRecipe(String recipeId) {
        recipeStorage.removeRecipe(recipeId);
        m_6596_();
    }

    public WorkshopRecipe getRecipe(String recipeId) {
        return recipeStorage.getRecipe(recipeId);
    }

    public java.util.Map<String, WorkshopRecipe> getAllRecipes() {
        return recipeStorage.getAllRecipes();
    }

    public java.util.List<WorkshopRecipe> getRecipesSorted() {
        return recipeStorage.getRecipesSorted();
    }

    public int getRecipeCount() {
        return recipeStorage.getRecipeCount();
    }

    public int getNextRecipeId() {
        return recipeStorage.getNextRecipeId();
    }

    /**
     * Returns the live map. Callers should use the add and remove methods, which mark the entity
     * changed.
     */
    public java.util.Map<String, Integer> getCraftingQueue() {
        return craftingQueue;
    }

    public void addToCraftingQueue(String recipeId, int count) {
        // Adds to any existing count. For example, 2 queued plus 3 gives 5.
        craftingQueue.put(recipeId, craftingQueue.getOrDefault(recipeId, 0) + count);
        m_6596_();
    }

    /**
     * Only removes when enough is queued. With 3 queued, removing 2 leaves 1, and removing 5
     * leaves 3. Either way the entity is still marked changed.
     */
    public void removeFromCraftingQueue(String recipeId, int count) {
        int current = craftingQueue.getOrDefault(recipeId, 0);
        if (current >= count) {
            craftingQueue.put(recipeId, current - count);
            if (craftingQueue.get(recipeId) == 0) {
                craftingQueue.remove(recipeId);
            }
        }
        m_6596_();
    }

    public java.util.Map<String, Integer> getWorkshopInventory() {
        return workshopInventory;
    }

    public SimpleContainer getInputContainer() {
        return inputContainer;
    }

    public SimpleContainer getOutputContainer() {
        return outputContainer;
    }

    public void addToWorkshopInventory(String itemId, int amount) {
        workshopInventory.put(itemId, workshopInventory.getOrDefault(itemId, 0) + amount);
        m_6596_();
    }

    public void removeFromWorkshopInventory(String itemId, int amount) {
        int currentAmount = workshopInventory.getOrDefault(itemId, 0);
        // Like the queue, an amount larger than the stock changes nothing. Unlike the queue, the
        // entity is marked changed only when something was removed.
        if (currentAmount >= amount) {
            workshopInventory.put(itemId, currentAmount - amount);
            if (workshopInventory.get(itemId) == 0) {
                workshopInventory.remove(itemId);
            }
            m_6596_();
        }
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // The client applies updates with the same load code, so any key that load clears or
        // resets does the same on the client.
        m_142466_(tag);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Marks the entity for saving and sends a block update, so clients also see the change.
     */
    private void syncRender() {
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    private void syncLegacyBoundFields() {
        boundEntityUUID = boundEntities.firstUuid();
        boundEntityName = boundEntities.firstName();
    }

    public ContainerData getData() {
        return data;
    }

    private SimpleContainer createTrackedContainer(int size) {
        // The override chains to the outer entity, so slot edits made by menus or code are saved
        // with the block.
        return new SimpleContainer(size) {
            @Override
            public void m_6596_() {
                super.m_6596_();
                WorkshopblockEntity.this.m_6596_();
            }
        };
    }

    /**
     * Only non-empty stacks are written, each with its slot index, so an empty container saves as
     * an empty list.
     */
    private ListTag saveContainer(SimpleContainer container) {
        ListTag items = new ListTag();
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (!stack.m_41619_()) {
                CompoundTag itemTag = new CompoundTag();
                itemTag.m_128405_("Slot", slot);
                stack.m_41739_(itemTag);
                items.add(itemTag);
            }
        }
        return items;
    }

    private void loadContainer(CompoundTag tag, String key, SimpleContainer container) {
        // The container is cleared first, so slots missing from the tag end up empty. Indexes
        // outside the container size are skipped; for example, slot 9 is ignored for the nine-slot
        // input container.
        container.m_6211_();
        if (!tag.m_128425_(key, 9)) {
            return;
        }
        ListTag items = tag.m_128437_(key, 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag itemTag = items.m_128728_(i);
            int slot = itemTag.m_128451_("Slot");
            if (slot >= 0 && slot < container.m_6643_()) {
                container.m_6836_(slot, ItemStack.m_41712_(itemTag));
            }
        }
    }

}
