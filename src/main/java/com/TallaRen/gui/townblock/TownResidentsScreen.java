/*
 * Lists a town's residents seven per page, with a detail button and a remove button on each row
 * and previous/next paging. Residents come from the UUIDs bound to each home block the town
 * records, then from the town's manual residents. Excluded UUIDs are skipped, and an entry from a
 * home block wins over a manual one with the same UUID. The list is cached and rebuilt from the
 * block entity and nearby SteveEntity instances at most every 20 game ticks, and the tick update,
 * both button handlers and rendering all read through that cache. Row buttons map to the list
 * index offset plus row, so the tick update clamps the offset and enables or disables buttons as
 * the list changes size.
 */
package com.TallaRen.gui.townblock;

import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.steveinfo.SteveInfoScreen;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.SteveInfoOpenPacket;
import com.TallaRen.network.townblock.TownResidentRemovePacket;
import com.TallaRen.utils.TallaRenText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public class TownResidentsScreen extends AbstractContainerScreen<TownblockMenu> {

    /**
     * Page size and also the number of detail/remove button pairs.
     */
    private static final int ROWS = 7;

    private final Screen parent;
    /**
     * A fixed set of buttons reused for every page; only their enabled state changes.
     */
    private final Button[] detailButtons = new Button[ROWS];
    private final Button[] removeButtons = new Button[ROWS];

    private Button previousButton;
    private Button nextButton;
    /**
     * Index of the first row shown. It stays a multiple of ROWS because paging moves by ROWS and
     * the clamp rounds down to a page start.
     */
    private int offset = 0;
    private List<ResidentRow> cachedRows = List.of();
    /**
     * Starts at Long.MIN_VALUE, where now minus this would overflow, so the flag below forces the
     * first build instead.
     */
    private long lastResidentRefreshTick = Long.MIN_VALUE;
    private boolean residentsCacheInitialized = false;

    /**
     * manual is true only for rows from the manual list, and those have a null homePos; entity is
     * null when no matching SteveEntity was found near the town.
     */
    private record ResidentRow(
            UUID uuid,
            String name,
            String profession,
            BlockPos homePos,
            boolean manual,
            SteveEntity entity
    ) {
    }

    public TownResidentsScreen(TownblockMenu menu, Inventory inventory, Component title, Screen parent) {
        super(menu, inventory, title);
        this.parent = parent;
        this.f_97726_ = 210;
        this.f_97727_ = 220;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
        // Move the inventory label off-screen
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;

        Button backButton = Button.m_253074_(
                Component.m_237115_("gui.tallaren.back"),
                b -> {
                    if (this.f_96541_ != null) {
                        this.f_96541_.m_91152_(this.parent);
                    }
                }
        ).m_252987_(this.f_97735_ + 12, this.f_97736_ + 192, 52, 20).m_253136_();
        this.m_142416_(backButton);

        for (int row = 0; row < ROWS; row++) {
            // The index is computed at click time from the current offset, so each button acts on
            // whatever row is shown in its slot.
            final int localRow = row;
            this.detailButtons[row] = Button.m_253074_(
                    Component.m_237115_("gui.tallaren.detail"),
                    b -> openDetails(this.offset + localRow)
            ).m_252987_(this.f_97735_ + 128, this.f_97736_ + 36 + row * 18, 38, 16).m_253136_();
            this.removeButtons[row] = Button.m_253074_(
                    Component.m_237113_("X"),
                    b -> removeResident(this.offset + localRow)
            ).m_252987_(this.f_97735_ + 170, this.f_97736_ + 36 + row * 18, 18, 16).m_253136_();
            this.m_142416_(this.detailButtons[row]);
            this.m_142416_(this.removeButtons[row]);
        }

        this.previousButton = Button.m_253074_(
                Component.m_237113_("<"),
                b -> this.offset = Math.max(0, this.offset - ROWS)
        ).m_252987_(this.f_97735_ + 134, this.f_97736_ + 192, 22, 18).m_253136_();
        // Can overshoot past the end for a moment; the next tick update clamps it.
        this.nextButton = Button.m_253074_(
                Component.m_237113_(">"),
                b -> this.offset += ROWS
        ).m_252987_(this.f_97735_ + 160, this.f_97736_ + 192, 22, 18).m_253136_();
        this.m_142416_(this.previousButton);
        this.m_142416_(this.nextButton);
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        List<ResidentRow> rows = getCachedResidents();
        // Start of the last page, e.g. 15 rows give (14 / 7) * 7 = 14 and 14 rows give 7. With no
        // rows, -1 / 7 truncates to 0.
        int maxOffset = Math.max(0, ((rows.size() - 1) / ROWS) * ROWS);
        this.offset = Math.min(this.offset, maxOffset);

        for (int row = 0; row < ROWS; row++) {
            // Buttons on empty rows are disabled, so their handlers' bounds checks only catch a
            // list that shrank between ticks.
            boolean active = this.offset + row < rows.size();
            this.detailButtons[row].f_93623_ = active;
            this.removeButtons[row].f_93623_ = active;
        }
        this.previousButton.f_93623_ = this.offset > 0;
        this.nextButton.f_93623_ = this.offset + ROWS < rows.size();
    }

    /**
     * Only asks the server to remove the resident; the row stays listed until a later cache
     * rebuild no longer finds it.
     */
    private void removeResident(int index) {
        List<ResidentRow> rows = getCachedResidents();
        if (index < 0 || index >= rows.size()) {
            return;
        }
        TallaRenNetworking.sendToServer(new TownResidentRemovePacket(
                this.f_97732_.getBlockEntity().m_58899_(),
                rows.get(index).uuid()
        ));
    }

    private void openDetails(int index) {
        List<ResidentRow> rows = getCachedResidents();
        if (index < 0 || index >= rows.size()) {
            return;
        }
        // Registered before the request is sent, so the info screen the server opens can come back
        // here.
        SteveInfoScreen.setPendingReturnScreen(this);
        TallaRenNetworking.sendToServer(new SteveInfoOpenPacket(rows.get(index).uuid()));
    }

    // Rebuilds the resident list at most once every 20 game ticks
    private List<ResidentRow> getCachedResidents() {
        // With no level loaded the time is 0, so after the first build the cache is only rebuilt
        // again once the level clock moves on.
        long now = this.f_96541_ != null && this.f_96541_.f_91073_ != null
                ? this.f_96541_.f_91073_.m_46467_()
                : 0L;
        if (!this.residentsCacheInitialized || now - this.lastResidentRefreshTick >= 20L) {
            this.cachedRows = collectResidents();
            this.lastResidentRefreshTick = now;
            this.residentsCacheInitialized = true;
        }
        return this.cachedRows;
    }

    /**
     * Builds a fresh list with home-bound residents first, in home-block order, then the manual
     * ones. The LinkedHashMap keeps that order and one row per UUID.
     */
    private List<ResidentRow> collectResidents() {
        TownblockEntity town = this.f_97732_.getBlockEntity();
        Map<UUID, ResidentRow> rows = new LinkedHashMap<>();
        Map<UUID, SteveEntity> stevesById = findSteves();

        for (TownblockEntity.BlockInfo block : town.getBlockInfosByType("home_block")) {
            // Positions that are not a HomeblockEntity in the level, or any position when the town
            // has no level, add no rows.
            BlockEntity blockEntity = town.m_58904_() != null ? town.m_58904_().m_7702_(block.getPos()) : null;
            if (blockEntity instanceof HomeblockEntity home) {
                List<UUID> uuids = home.getBoundEntityUUIDs();
                List<String> names = home.getBoundEntityNames();
                for (int i = 0; i < uuids.size(); i++) {
                    UUID uuid = uuids.get(i);
                    if (town.isResidentExcluded(uuid)) {
                        continue;
                    }
                    SteveEntity entity = stevesById.get(uuid);
                    // The UUIDs and names lists are matched by index; a missing name falls back to
                    // the UUID text.
                    String name = i < names.size() ? names.get(i) : uuid.toString();
                    String profession = entity != null ? entity.getProfession() : "";
                    // A UUID bound in two homes keeps its first list position, but its row data
                    // comes from the last home.
                    rows.put(uuid, new ResidentRow(uuid, name, profession, block.getPos(), false, entity));
                }
            }
        }

        for (Map.Entry<UUID, String> entry : town.getManualResidents().entrySet()) {
            if (town.isResidentExcluded(entry.getKey())) {
                continue;
            }
            SteveEntity entity = stevesById.get(entry.getKey());
            String profession = entity != null ? entity.getProfession() : "";
            // putIfAbsent keeps a home-bound row over a manual entry for the same UUID.
            rows.putIfAbsent(entry.getKey(), new ResidentRow(entry.getKey(), entry.getValue(), profession, null, true, entity));
        }

        return new ArrayList<>(rows.values());
    }

    /**
     * Maps UUID to SteveEntity for every SteveEntity in a box around the town block. The margin is
     * range plus 16, but at least 32 across and 16 up, e.g. an X range of 10 gives 32 and 40 gives
     * 56.
     */
    private Map<UUID, SteveEntity> findSteves() {
        Map<UUID, SteveEntity> result = new HashMap<>();
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null) {
            return result;
        }
        BlockPos center = this.f_97732_.getBlockEntity().m_58899_();
        int rx = Math.max(32, this.f_97732_.getBlockEntity().getRealRangeX() + 16);
        int ry = Math.max(16, this.f_97732_.getBlockEntity().getRealRangeY() + 16);
        int rz = Math.max(32, this.f_97732_.getBlockEntity().getRealRangeZ() + 16);
        // The +1 on the upper corner takes in the whole block at the far edge.
        AABB search = new AABB(
                center.m_123341_() - rx, center.m_123342_() - ry, center.m_123343_() - rz,
                center.m_123341_() + rx + 1, center.m_123342_() + ry + 1, center.m_123343_() + rz + 1
        );
        for (Entity entity : this.f_96541_.f_91073_.m_45933_(null, search)) {
            if (entity instanceof SteveEntity steve) {
                result.put(steve.m_20148_(), steve);
            }
        }
        return result;
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Dark frame with a lighter fill inset 4 pixels on every side.
        guiGraphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFF202020);
        guiGraphics.m_280509_(this.f_97735_ + 4, this.f_97736_ + 4,
                this.f_97735_ + this.f_97726_ - 4, this.f_97736_ + this.f_97727_ - 4, 0xFFE8E0C8);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The render is done by hand here: backdrop, panel, every widget, then the row text, which
        // therefore sits on top of the buttons.
        this.m_280273_(guiGraphics);
        this.m_7286_(guiGraphics, partialTick, mouseX, mouseY);
        for (Renderable widget : this.f_169369_) {
            widget.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }

        List<ResidentRow> rows = getCachedResidents();

        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97735_ + 12, this.f_97736_ + 12, 0x303030, false);
        // Counts every resident, not just those on this page.
        guiGraphics.m_280614_(
                this.f_96547_,
                Component.m_237110_("gui.tallaren.townblock.resident_count", rows.size()),
                this.f_97735_ + 128,
                this.f_97736_ + 12,
                0x303030,
                false
        );

        // Stops at the end of the list, so the last page can hold fewer than ROWS rows.
        for (int row = 0; row < ROWS && this.offset + row < rows.size(); row++) {
            ResidentRow resident = rows.get(this.offset + row);
            int y = this.f_97736_ + 38 + row * 18;
            // Square marker with one color for manual residents and another for home-bound ones.
            guiGraphics.m_280509_(this.f_97735_ + 14, y - 2, this.f_97735_ + 24, y + 8,
                    resident.manual() ? 0xFF6078A8 : 0xFF78A860);
            guiGraphics.m_280056_(this.f_96547_, resident.name(), this.f_97735_ + 28, y - 4, 0x303030, false);
            guiGraphics.m_280614_(this.f_96547_, resident.profession().isBlank() ? Component.m_237113_("-") : TallaRenText.profession(resident.profession()),
                    this.f_97735_ + 28, y + 6, 0x606060, false);
            // Residents with no home position show "No home"; otherwise the position is shown as
            // text.
            guiGraphics.m_280614_(this.f_96547_,
                    Component.m_237113_(resident.homePos() == null ? "No home" : resident.homePos().m_123344_()),
                    this.f_97735_ + 64, y + 6, 0x606060, false);
        }

        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
