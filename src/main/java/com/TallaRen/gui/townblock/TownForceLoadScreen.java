/*
 * Lets the player change a town block's force-load settings, an on/off flag and a chunk radius,
 * and send them to the server. m_7856_ seeds a local flag and a two-digit numeric field from the
 * menu's block entity, then adds a toggle and save, cancel and back buttons. save() parses the
 * radius once, sends it in a TownSaveForceLoadPacket, applies the same values to the local block
 * entity and returns to the parent screen, while cancel and back only return. m_88315_ re-parses
 * the field every frame to preview the square of chunks it would cover, beside the block entity's
 * stored values.
 */
package com.TallaRen.gui.townblock;

import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.townblock.TownSaveForceLoadPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class TownForceLoadScreen extends AbstractContainerScreen<TownblockMenu> {
    /**
     * Drawn from texture origin 0,0 at the full 240x176 size set in the constructor.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("tallaren:textures/gui/homeblock_gui.png");

    /**
     * Screen restored by cancel(), which save() also ends with.
     */
    private final Screen parent;
    private EditBox rangeBox;
    private Button toggleButton;
    /**
     * Pending flag, changed only by the toggle; it reaches the block entity only through save(),
     * and each m_7856_ call resets it and the range field to the stored values.
     */
    private boolean enabled;

    public TownForceLoadScreen(TownblockMenu menu, Inventory playerInventory, Component title, Screen parent) {
        super(menu, playerInventory, title);
        this.parent = parent;
        // 240x176 matches the texture area drawn in m_7286_ and feeds the position arithmetic in
        // m_7856_.
        this.f_97726_ = 240;
        this.f_97727_ = 176;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // For example, with f_96543_ at 480, f_97735_ becomes (480 - 240) / 2 = 120, and every
        // widget offset below is added to it.
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
        // Push the default container labels off-screen; the title is drawn manually
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;

        // The block entity supplies both starting values, the flag here and the radius for the
        // field below.
        TownblockEntity town = this.f_97732_.getBlockEntity();
        this.enabled = town.isForceLoadEnabled();

        // The toggle only flips the local flag and relabels itself; nothing is sent until save().
        this.toggleButton = m_142416_(Button.m_253074_(toggleText(), button -> {
            this.enabled = !this.enabled;
            this.toggleButton.m_93666_(toggleText());
        }).m_252987_(this.f_97735_ + 12, this.f_97736_ + 34, 96, 20).m_253136_());

        this.rangeBox = new EditBox(this.f_96547_, this.f_97735_ + 12, this.f_97736_ + 78, 56, 18,
            Component.m_237115_("gui.tallaren.townblock.force_load_range"));
        // Two characters and a digits-only filter allow 0 to 99, which parseRange then clamps to
        // 8.
        this.rangeBox.m_94199_(2);
        // The pattern also accepts an empty string, so the field can be cleared; empty then reads
        // as radius 0.
        this.rangeBox.m_94153_(text -> text.matches("\\d*"));
        this.rangeBox.m_94144_(String.valueOf(town.getForceLoadRangeChunks()));
        m_142416_(this.rangeBox);

        m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.townblock.force_load_save"), button -> save())
            .m_252987_(this.f_97735_ + 162, this.f_97736_ + 140, 30, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.townblock.force_load_cancel"), button -> cancel())
            .m_252987_(this.f_97735_ + 196, this.f_97736_ + 140, 32, 20).m_253136_());
        // Back behaves the same as cancel and discards pending changes.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.back"), button -> cancel())
            .m_252987_(this.f_97735_ + 12, this.f_97736_ + 140, 48, 20).m_253136_());
    }

    private Component toggleText() {
        return Component.m_237115_(this.enabled
            ? "gui.tallaren.townblock.force_load_on"
            : "gui.tallaren.townblock.force_load_off");
    }

    /**
     * Parsing once keeps the packet and the local block entity on the same radius.
     */
    private void save() {
        int range = parseRange();
        TallaRenNetworking.sendToServer(new TownSaveForceLoadPacket(this.f_97732_.getBlockEntity().m_58899_(), this.enabled, range));
        this.f_97732_.getBlockEntity().setForceLoadSettings(this.enabled, range);
        cancel();
    }

    // Reads the range field, clamped to 0..8 chunks; invalid or empty input yields 0
    private int parseRange() {
        // rangeBox is null until m_7856_ has run, so a frame drawn before then previews radius 0.
        if (this.rangeBox == null || this.rangeBox.m_94155_().isBlank()) {
            return 0;
        }
        try {
            int parsed = Integer.parseInt(this.rangeBox.m_94155_());
            // For example "42" becomes min(8, 42) = 8 and "5" stays 5; the lower bound of 0
            // applies only if parsing ever yields a negative.
            return Math.max(0, Math.min(8, parsed));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    private void cancel() {
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(this.parent);
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Resets the shader colour to opaque white so the texture is not tinted by a colour set
        // earlier.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        graphics.m_280218_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);
        // Fills a 122x112 panel behind the status text, which starts at x offset 112 inside it.
        graphics.m_280509_(this.f_97735_ + 106, this.f_97736_ + 16, this.f_97735_ + 228, this.f_97736_ + 128, 0xFFF6F1E6);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: background, then the widgets from super, then text on top.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        int range = parseRange();
        // A radius r covers a square 2r + 1 chunks wide; r = 3 gives 7 wide, 49 chunks and 7 * 16
        // = 112 blocks, and r = 0 gives 1 chunk and 16 blocks.
        int width = range * 2 + 1;
        int chunks = width * width;
        int blocks = width * 16;

        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97735_ + 12, this.f_97736_ + 12, 0x403020, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.townblock.force_load_status"),
            this.f_97735_ + 12, this.f_97736_ + 24, 0x303030, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.townblock.force_load_range"),
            this.f_97735_ + 12, this.f_97736_ + 68, 0x303030, false);

        // This line reads the stored block entity values, not the pending ones, so it differs from
        // the preview until save().
        graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.townblock.force_load_current",
                this.f_97732_.getBlockEntity().isForceLoadEnabled()
                    ? Component.m_237115_("gui.tallaren.townblock.force_load_enabled")
                    : Component.m_237115_("gui.tallaren.townblock.force_load_disabled"),
                this.f_97732_.getBlockEntity().getForceLoadRangeChunks(),
                this.f_97732_.getBlockEntity().getForceLoadChunkCount()),
            this.f_97735_ + 112, this.f_97736_ + 28, 0x303030, false);

        graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.townblock.force_load_preview", range, chunks),
            this.f_97735_ + 112, this.f_97736_ + 52, 0x303030, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.townblock.force_load_blocks", blocks),
            this.f_97735_ + 112, this.f_97736_ + 76, 0x303030, false);
        // The 8 shown here duplicates the upper clamp in parseRange; both must change together.
        graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.townblock.force_load_cap", 8),
            this.f_97735_ + 12, this.f_97736_ + 104, 0x606060, false);

        m_280072_(graphics, mouseX, mouseY);
    }

    /**
     * Left empty; all text on this screen is drawn in m_88315_.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }
}
