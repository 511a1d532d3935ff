/*
 * Lets a player edit a town's two policy values: a tax-rate override chosen on a slider, and a cap
 * on offline-simulation days typed into a three-digit box. Either value can be put back on the
 * global value from AIConfig. Setup reads the current overrides from the menu's TownblockEntity
 * and builds the widgets to match; a negative tax or a day count below 1 means the global value is
 * in use. Saving sends a TownSavePolicyPacket with -1 for each field left on global, writes the
 * same values into the local block entity, and then returns to the parent screen. Cancel and back
 * only return to the parent.
 */
package com.TallaRen.gui.townblock;

import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.townblock.TownSavePolicyPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class TownPolicyScreen extends AbstractContainerScreen<TownblockMenu> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("tallaren:textures/gui/homeblock_gui.png");

    /**
     * Upper bound applied only when the days box is parsed; the box accepts up to 999, so an entry
     * of 999 is saved as 180.
     */
    private static final int MAX_OFFLINE_DAYS = 180;

    /**
     * The screen that save, cancel and back all reopen.
     */
    private final Screen parent;

    private TaxSlider taxSlider;
    private EditBox offlineDaysBox;
    private Button taxGlobalButton;
    private Button daysGlobalButton;
    /**
     * Set at setup and by the tax reset button, but save reads the slider's own flag instead,
     * which dragging the slider also clears.
     */
    private boolean taxUseGlobal;
    /**
     * Decides whether save sends -1 or the parsed box; the reset button sets it and typing
     * non-blank text clears it.
     */
    private boolean daysUseGlobal;

    public TownPolicyScreen(TownblockMenu menu, Inventory inventory, Component title, Screen parent) {
        super(menu, inventory, title);
        this.parent = parent;
        this.f_97726_ = 240;
        this.f_97727_ = 176;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centers the panel, e.g. a 480-wide window gives a left edge of (480 - 240) / 2 = 120.
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
        // Move the inventory label off-screen
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;

        TownblockEntity town = this.f_97732_.getBlockEntity();

        // Any negative stored tax override counts as "use global", so 0.0 is a valid custom rate
        // of zero.
        this.taxUseGlobal = town.getTaxRateOverride() < 0;
        // Day overrides of 0 or below mean global, matching parseOfflineDays, which maps anything
        // under 1 to -1.
        this.daysUseGlobal = town.getOfflineSimulationMaxDaysOverride() < 1;

        // In global mode the slider starts at the global rate, so its label shows the value that
        // is actually in force.
        double taxValue = this.taxUseGlobal ? AIConfig.TRADE_TAX_RATE : town.getTaxRateOverride();
        this.taxSlider = new TaxSlider(this.f_97735_ + 12, this.f_97736_ + 34, 154, 20, taxValue);
        // Must follow construction so that the label is rebuilt with the global wording.
        this.taxSlider.setUseGlobal(this.taxUseGlobal);
        this.m_142416_(this.taxSlider);

        this.taxGlobalButton = Button.m_253074_(
                Component.m_237115_("gui.tallaren.townblock.policy_use_global"),
                b -> {
                    this.taxUseGlobal = true;
                    // TaxSlider's override clamps the value and refreshes the label, and it leaves
                    // the global flag as it is, so the flag is set on the next line.
                    this.taxSlider.m_93611_(AIConfig.TRADE_TAX_RATE);
                    this.taxSlider.setUseGlobal(true);
                }
        ).m_252987_(this.f_97735_ + 170, this.f_97736_ + 34, 58, 20).m_253136_();
        this.m_142416_(this.taxGlobalButton);

        this.offlineDaysBox = new EditBox(
                this.f_96547_,
                this.f_97735_ + 12,
                this.f_97736_ + 78,
                72,
                18,
                Component.m_237115_("gui.tallaren.townblock.policy_offline_days")
        );
        // At most three characters, so typed values range from 0 to 999 before parseOfflineDays
        // clamps them.
        this.offlineDaysBox.m_94199_(3);
        // Digits only, and an empty string passes, which lets the reset button clear the box.
        this.offlineDaysBox.m_94153_(s -> s.matches("\\d*"));
        // Typing any digit leaves global mode, but clearing the box by hand does not return to it;
        // save still sends -1 because a blank parse fails.
        this.offlineDaysBox.m_94151_(s -> {
            if (s != null && !s.isBlank()) {
                this.daysUseGlobal = false;
            }
        });

        if (this.daysUseGlobal) {
            this.offlineDaysBox.m_94144_("");
        } else {
            // Only reached when the override is 1 or more, so the box never starts at 0.
            this.offlineDaysBox.m_94144_(String.valueOf(town.getOfflineSimulationMaxDaysOverride()));
        }
        this.m_142416_(this.offlineDaysBox);

        this.daysGlobalButton = Button.m_253074_(
                Component.m_237115_("gui.tallaren.townblock.policy_use_global"),
                b -> {
                    this.daysUseGlobal = true;
                    // Clearing the box keeps what is shown in line with global mode; save ignores
                    // the text while daysUseGlobal is true.
                    this.offlineDaysBox.m_94144_("");
                }
        ).m_252987_(this.f_97735_ + 90, this.f_97736_ + 76, 66, 20).m_253136_();
        this.m_142416_(this.daysGlobalButton);

        Button saveButton = Button.m_253074_(
                Component.m_237115_("gui.tallaren.townblock.policy_save"),
                b -> save()
        ).m_252987_(this.f_97735_ + 162, this.f_97736_ + 140, 30, 20).m_253136_();
        this.m_142416_(saveButton);

        Button cancelButton = Button.m_253074_(
                Component.m_237115_("gui.tallaren.townblock.policy_cancel"),
                b -> cancel()
        ).m_252987_(this.f_97735_ + 196, this.f_97736_ + 140, 32, 20).m_253136_();
        this.m_142416_(cancelButton);

        // Does the same as cancel, placed at the bottom left.
        Button backButton = Button.m_253074_(
                Component.m_237115_("gui.tallaren.back"),
                b -> cancel()
        ).m_252987_(this.f_97735_ + 12, this.f_97736_ + 140, 48, 20).m_253136_();
        this.m_142416_(backButton);
    }

    private void save() {
        // -1.0 marks "use global" on the wire; a custom slider at 0.25 sends 0.25.
        double taxRate = this.taxSlider.isGlobal() ? -1.0D : this.taxSlider.getValue();
        // Either -1 for global or a value from 1 to 180 from the parser.
        int offlineDays = this.daysUseGlobal ? -1 : parseOfflineDays();

        TallaRenNetworking.sendToServer(new TownSavePolicyPacket(
                this.f_97732_.getBlockEntity().m_58899_(),
                taxRate,
                offlineDays
        ));

        // The values are also applied to the menu's block entity after the packet is sent, so this
        // client copy holds them too.
        this.f_97732_.getBlockEntity().setTaxRateOverride(taxRate);
        this.f_97732_.getBlockEntity().setOfflineSimulationMaxDaysOverride(offlineDays);
        cancel();
    }

    /**
     * Turns the box text into a day count: "45" gives 45, "999" gives 180, and "0" or "" gives -1,
     * the global marker.
     */
    private int parseOfflineDays() {
        if (this.offlineDaysBox == null) {
            return -1;
        }

        try {
            int parsed = Integer.parseInt(this.offlineDaysBox.m_94155_());
            // Zero is treated as global rather than as a zero-day cap.
            if (parsed < 1) {
                return -1;
            }
            return Math.min(MAX_OFFLINE_DAYS, parsed);
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    private void cancel() {
        // The screen has no client reference before it is set up, so nothing happens then.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(this.parent);
        }
    }

    /**
     * Left empty; the title and every label are drawn in the render method, at positions relative
     * to the panel.
     */
    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        guiGraphics.m_280218_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);
        // Light panel on the right side, from 106 to 228 across and 16 to 128 down, under the
        // "current" value texts.
        guiGraphics.m_280509_(this.f_97735_ + 106, this.f_97736_ + 16, this.f_97735_ + 228, this.f_97736_ + 128, 0xFFF6F1E6);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop first, then the container and widgets, then the text on top so the panel
        // does not cover it.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        TownblockEntity town = this.f_97732_.getBlockEntity();

        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97735_ + 12, this.f_97736_ + 12, 0x403020, false);

        guiGraphics.m_280614_(
                this.f_96547_,
                Component.m_237115_("gui.tallaren.townblock.policy_tax_label"),
                this.f_97735_ + 12,
                this.f_97736_ + 24,
                0x303030,
                false
        );
        guiGraphics.m_280614_(
                this.f_96547_,
                Component.m_237115_("gui.tallaren.townblock.policy_days_label"),
                this.f_97735_ + 12,
                this.f_97736_ + 68,
                0x303030,
                false
        );

        // Shown as a whole percent, e.g. a resolved rate of 0.125 rounds to 13.
        guiGraphics.m_280614_(
                this.f_96547_,
                Component.m_237110_("gui.tallaren.townblock.policy_current_tax",
                        (int) Math.round(town.getTaxRateResolved() * 100.0D)),
                this.f_97735_ + 106,
                this.f_97736_ + 24,
                0x303030,
                false
        );

        guiGraphics.m_280614_(
                this.f_96547_,
                Component.m_237110_("gui.tallaren.townblock.policy_current_days",
                        town.getOfflineSimulationMaxDaysResolved()),
                this.f_97735_ + 106,
                this.f_97736_ + 68,
                0x303030,
                false
        );

        guiGraphics.m_280614_(
                this.f_96547_,
                Component.m_237110_("gui.tallaren.townblock.policy_global_defaults",
                        (int) Math.round(AIConfig.TRADE_TAX_RATE * 100.0D),
                        AIConfig.TOWN_OFFLINE_SIMULATION_MAX_DAYS),
                this.f_97735_ + 12,
                this.f_97736_ + 110,
                0x606060,
                false
        );

        // Last call, after all text has been drawn.
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    /**
     * Slider over the range 0 to 1 that holds the tax rate as a fraction. The global flag changes
     * only the label wording and what save sends.
     */
    private static final class TaxSlider extends AbstractSliderButton {

        private boolean global;

        private TaxSlider(int x, int y, int width, int height, double value) {
            // The initial value is clamped, e.g. 1.4 becomes 1.0, and the label is built at once
            // so it is correct before any drag.
            super(x, y, width, height, Component.m_237119_(), clamp(value));
            m_5695_();
        }

        public double getValue() {
            return this.f_93577_;
        }

        /**
         * Lets the screen set the value directly, kept in range, without touching the global flag.
         */
        public void m_93611_(double value) {
            this.f_93577_ = clamp(value);
            m_5695_();
        }

        public void setUseGlobal(boolean useGlobal) {
            this.global = useGlobal;
            m_5695_();
        }

        public boolean isGlobal() {
            return this.global;
        }

        /**
         * Both label forms show the rounded percent, e.g. 0.3 becomes 30; only the translation key
         * differs between global and custom.
         */
        @Override
        protected void m_5695_() {
            if (this.global) {
                this.m_93666_(Component.m_237110_(
                        "gui.tallaren.townblock.policy_tax_global",
                        (int) Math.round(this.f_93577_ * 100.0D)
                ));
                return;
            }

            this.m_93666_(Component.m_237110_(
                    "gui.tallaren.townblock.policy_tax_percent",
                    (int) Math.round(this.f_93577_ * 100.0D)
            ));
        }

        // Dragging the slider switches from the global rate to a custom one
        @Override
        protected void m_5697_() {
            this.global = false;
            m_5695_();
        }

        /**
         * Limits to 0 to 1, e.g. -0.2 becomes 0.0 and 1.7 becomes 1.0.
         */
        private static double clamp(double value) {
            return Math.max(0.0D, Math.min(1.0D, value));
        }
    }
}
