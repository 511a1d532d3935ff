/*
 * Hub screen for a town block: a left column of buttons opens the policy, employee, residents and
 * force-load screens, each given this screen as its parent, or asks the server to open the
 * currency menu. A right panel summarises the menu's block entity each frame. Trade, production
 * and managed-block figures come from fields refreshed by refreshSummaryIfNeeded at most once per
 * 20 ticks of level time. Money, last mint, tax, offline days and force-load values are read
 * directly on every frame.
 */
package com.TallaRen.gui.townblock;

import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.townblock.TownOpenCurrencyMenuPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class TownManagementScreen extends AbstractContainerScreen<TownblockMenu> {
    private final Screen parent;
    /**
     * These cached figures are written only by refreshSummaryIfNeeded and read only by m_88315_.
     */
    private int cachedTradeValue;
    private int cachedTradeUnits;
    private int cachedProductionValue;
    private int cachedManagedBlocks;
    /**
     * The flag, not this value, forces the first read: now minus Long.MIN_VALUE overflows to a
     * negative number that would pass the under-20 test and skip the refresh.
     */
    private long lastSummaryRefreshTick = Long.MIN_VALUE;
    private boolean summaryCacheInitialized = false;

    public TownManagementScreen(TownblockMenu menu, Inventory playerInventory, Component title, Screen parent) {
        super(menu, playerInventory, title);
        this.parent = parent;
        // The 300x210 size sets the border fills in m_7286_ and the centring arithmetic in
        // m_7856_.
        this.f_97726_ = 300;
        this.f_97727_ = 210;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // For example, a 500x300 f_96543_ and f_96544_ place the corner at (100, 45).
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;

        // Push the default container labels off-screen; the title is drawn manually
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;

        // Returns to the screen given to the constructor, dropping this one.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.back"), button -> {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(parent);
            }
        }).m_252987_(this.f_97735_ + 14, this.f_97736_ + 178, 56, 20).m_253136_());

        // Sub-screens share this menu and get this screen as parent, so their back buttons return
        // here; the player is required because its inventory is passed along.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.townblock.policy_title"), button -> {
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.m_91152_(new TownPolicyScreen(this.f_97732_, this.f_96541_.f_91074_.m_150109_(), Component.m_237115_("gui.tallaren.townblock.policy_title"), this));
            }
        }).m_252987_(this.f_97735_ + 14, this.f_97736_ + 38, 112, 20).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.townblock.binding_title"), button -> {
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.m_91152_(new TownEmployeeManagementScreen(this.f_97732_, this.f_96541_.f_91074_.m_150109_(), Component.m_237115_("gui.tallaren.townblock.binding_title"), this));
            }
        }).m_252987_(this.f_97735_ + 14, this.f_97736_ + 64, 112, 20).m_253136_());

        // No screen change happens here; the client only sends the block position and true to the
        // server.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.townblock.currency_exchange"), button -> {
            if (this.f_96541_ != null) {
                TallaRenNetworking.sendToServer(new TownOpenCurrencyMenuPacket(this.f_97732_.getBlockEntity().m_58899_(), true));
            }
        }).m_252987_(this.f_97735_ + 14, this.f_97736_ + 90, 112, 20).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.townblock.residents"), button -> {
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.m_91152_(new TownResidentsScreen(this.f_97732_, this.f_96541_.f_91074_.m_150109_(), Component.m_237115_("gui.tallaren.townblock.residents_title"), this));
            }
        }).m_252987_(this.f_97735_ + 14, this.f_97736_ + 116, 112, 20).m_253136_());

        // TownForceLoadScreen comes back here through its cancel and after saving, so the
        // force-load line below then shows the block entity's current values.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.townblock.force_load"), button -> {
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.m_91152_(new TownForceLoadScreen(this.f_97732_, this.f_96541_.f_91074_.m_150109_(), Component.m_237115_("gui.tallaren.townblock.force_load_title"), this));
            }
        }).m_252987_(this.f_97735_ + 14, this.f_97736_ + 142, 112, 20).m_253136_());
    }

        @Override
        protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
            // A dark fill covers the full area, and a lighter fill inset by 4 pixels on each side
            // leaves it as a 4-pixel border.
            graphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFF202020);
            graphics.m_280509_(this.f_97735_ + 4, this.f_97736_ + 4, this.f_97735_ + this.f_97726_ - 4, this.f_97736_ + this.f_97727_ - 4, 0xFFE8E0C8);

            graphics.m_280509_(this.f_97735_ + 136, this.f_97736_ + 24, this.f_97735_ + 286, this.f_97736_ + 166, 0xFFF6F1E6);
            // The translucent white layer is drawn over the same rectangle as the opaque panel
            // fill before it.
            graphics.m_280509_(this.f_97735_ + 136, this.f_97736_ + 24, this.f_97735_ + 286, this.f_97736_ + 166, 0x22FFFFFF);
        }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        TownblockEntity town = this.f_97732_.getBlockEntity();
        // Refreshing before any text is drawn fills the cache on the very first frame.
        refreshSummaryIfNeeded(town);

        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97735_ + 14, this.f_97736_ + 14, 0x403020, false);

        graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.townblock.management_money", town.getMoney()),
            this.f_97735_ + 82, this.f_97736_ + 184, 0x303030, false);
            graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.townblock.management_trade_value", cachedTradeValue),
                this.f_97735_ + 146, this.f_97736_ + 44, 0x303030, false);
            graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.townblock.management_trade_units", cachedTradeUnits),
                this.f_97735_ + 146, this.f_97736_ + 62, 0x303030, false);
            graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.townblock.management_production_value", cachedProductionValue),
                this.f_97735_ + 146, this.f_97736_ + 80, 0x303030, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.townblock.management_last_mint", town.getLastMintedMoney()),
            this.f_97735_ + 146, this.f_97736_ + 98, 0x303030, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.townblock.management_managed_blocks", cachedManagedBlocks),
            this.f_97735_ + 146, this.f_97736_ + 116, 0x303030, false);
        // The resolved rate is shown as a whole percent: 0.125 becomes 12.5, which Math.round
        // turns into 13.
        graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.townblock.management_town_tax", (int) Math.round(town.getTaxRateResolved() * 100.0D)),
            this.f_97735_ + 146, this.f_97736_ + 134, 0x303030, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.townblock.management_offline_days", town.getOfflineSimulationMaxDaysResolved()),
            this.f_97735_ + 146, this.f_97736_ + 152, 0x303030, false);
        // getString flattens the component into plain text so it can be cut by pixel width; 136
        // pixels from x offset 146 ends at 282, inside the panel's right edge at 286.
        String forceLoadLine = Component.m_237110_("gui.tallaren.townblock.management_force_load",
            town.isForceLoadEnabled() ? Component.m_237115_("gui.tallaren.townblock.force_load_enabled") : Component.m_237115_("gui.tallaren.townblock.force_load_disabled"),
            town.getForceLoadRangeChunks(),
            town.getForceLoadChunkCount()).getString();
        // Truncate the line so it fits inside the summary panel
        graphics.m_280056_(this.f_96547_, this.f_96547_.m_92834_(forceLoadLine, 136), this.f_97735_ + 146, this.f_97736_ + 166, 0x303030, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.townblock.management_title"),
            this.f_97735_ + 146, this.f_97736_ + 32, 0x303030, false);

        m_280072_(graphics, mouseX, mouseY);
    }

    /**
     * Left empty; titles and summary text are drawn in m_88315_.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    // Re-reads the town summary at most once every 20 game ticks
    private void refreshSummaryIfNeeded(TownblockEntity town) {
        // With no level, now is 0, so after the first read the cache stays fixed until a level
        // supplies a later time.
        long now = this.f_96541_ != null && this.f_96541_.f_91073_ != null ? this.f_96541_.f_91073_.m_46467_() : 0L;
        // For example, after a read at tick 100 a frame at tick 115 gives 15 and is skipped, while
        // tick 120 gives 20 and refreshes.
        if (summaryCacheInitialized && now - lastSummaryRefreshTick < 20L) {
            return;
        }

        cachedTradeValue = town.getTodayTradeValue();
        cachedTradeUnits = town.getTodayTradeUnits();
        cachedProductionValue = town.getTodayProductionValue();
        // Only the count of managed block entries is kept, not the list itself.
        cachedManagedBlocks = town.getManagedBlockInfos().size();

        lastSummaryRefreshTick = now;
        summaryCacheInitialized = true;
    }
}
