/*
 * Shows the resource block's main panel, 200 by 240 and centred, on the client. Three boxes seeded
 * from the block entity's confirmed range feed Preview and Confirm, which send a
 * ResourceAreaPacket and at once mirror the change into the client's block entity; Clear does the
 * same with zeros. Bind and Unbind send a ResourceBindPacket with the block's position, and two
 * more buttons switch to worker management or to ResourceRuleScreen on the same menu. Each client
 * tick recomputes which of Confirm, Bind and Unbind are active, and rendering is done by hand so
 * text lies over the widgets.
 */
package com.TallaRen.gui.resourceblock;

import com.TallaRen.gui.common.BindingManagementScreen;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.resourceblock.ResourceAreaAction;
import com.TallaRen.network.resourceblock.ResourceAreaPacket;
import com.TallaRen.network.resourceblock.ResourceBindPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

/**
 * Main screen of a resource block: the work area (preview, confirm, clear), binding the worker
 * the server picks, worker management and the way to the production rules.
 */
public class ResourceblockScreen extends AbstractContainerScreen<ResourceblockMenu> {
    /**
     * Drawn from its top-left corner at the panel's full 200 by 240 size in m_7286_.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("tallaren:textures/gui/homeblock_gui.png");

    /**
     * Kept as fields because sendAreaAction reads their text when Preview or Confirm is pressed.
     */
    private EditBox xBox;
    private EditBox yBox;
    private EditBox zBox;
    /**
     * These three buttons are kept so m_181908_ can switch their active state each tick; the other
     * buttons never change state.
     */
    private Button confirmButton;
    private Button bindButton;
    private Button unbindButton;

    public ResourceblockScreen(ResourceblockMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // This 200 by 240 size is what m_7856_ centres and what m_7286_ draws.
        this.f_97726_ = 200;
        this.f_97727_ = 240;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Centres the panel in the window. A 427-wide window gives a left edge of (427 - 200) / 2
        // = 113, since integer division drops the half pixel.
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;

        // Move the default title label off-screen; the title is drawn in the background instead
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;

        // There are two columns. The boxes start 72 from the left edge and, being 28 wide, end at
        // 100; the buttons start at 105 and, being 70 wide, end at 175 inside the 200-wide panel.
        int xRow1 = 72;
        int xRow2 = 105;

        // The boxes sit at y 25, 50 and 75, level with the Preview, Confirm and Clear buttons.
        xBox = new EditBox(this.f_96547_, this.f_97735_ + xRow1, this.f_97736_ + 25, 28, 18,
                Component.m_237115_("gui.tallaren.resourceblock.x"));
        yBox = new EditBox(this.f_96547_, this.f_97735_ + xRow1, this.f_97736_ + 50, 28, 18,
                Component.m_237115_("gui.tallaren.resourceblock.y"));
        zBox = new EditBox(this.f_96547_, this.f_97735_ + xRow1, this.f_97736_ + 75, 28, 18,
                Component.m_237115_("gui.tallaren.resourceblock.z"));

        // The boxes are seeded from the confirmed range, not the preview range, so reopening the
        // screen shows the area last confirmed.
        xBox.m_94144_(String.valueOf(this.f_97732_.getBlockEntity().getRealRangeX()));
        yBox.m_94144_(String.valueOf(this.f_97732_.getBlockEntity().getRealRangeY()));
        zBox.m_94144_(String.valueOf(this.f_97732_.getBlockEntity().getRealRangeZ()));

        this.m_142416_(xBox);
        this.m_142416_(yBox);
        this.m_142416_(zBox);

        // Preview and Confirm both read the three boxes through sendAreaAction.
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.tallaren.resourceblock.preview"),
                button -> sendAreaAction(ResourceAreaAction.PREVIEW))
                .m_252987_(this.f_97735_ + xRow2, this.f_97736_ + 25, 70, 20)
                .m_253136_());

        confirmButton = Button.m_253074_(
                Component.m_237115_("gui.tallaren.resourceblock.confirm"),
                button -> sendAreaAction(ResourceAreaAction.CONFIRM))
                .m_252987_(this.f_97735_ + xRow2, this.f_97736_ + 50, 70, 20)
                .m_253136_();
        this.m_142416_(confirmButton);

        // Clear sends zeros whatever the boxes hold, then switches previewing off, zeroes the
        // preview range and clears the selection locally. The boxes keep their text.
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.tallaren.resourceblock.clear_preview"),
                button -> {
                    TallaRenNetworking.sendToServer(new ResourceAreaPacket(
                            this.f_97732_.getBlockEntity().m_58899_(),
                            0, 0, 0, ResourceAreaAction.CLEAR_PREVIEW));
                    this.f_97732_.getBlockEntity().setPreviewing(false);
                    this.f_97732_.getBlockEntity().setPreviewRange(0, 0, 0);
                    this.f_97732_.getBlockEntity().setAreaSelected(false);
                })
                .m_252987_(this.f_97735_ + xRow2, this.f_97736_ + 75, 70, 20)
                .m_253136_());

        // The server picks the nearest Steve in the area that does not already work here.
        bindButton = Button.m_253074_(
                Component.m_237115_("gui.tallaren.resourceblock.bind"),
                button -> TallaRenNetworking.sendToServer(new ResourceBindPacket(
                        this.f_97732_.getBlockEntity().m_58899_(), ResourceBindPacket.Action.BIND)))
                .m_252987_(this.f_97735_ + xRow2, this.f_97736_ + 105, 70, 20)
                .m_253136_();
        this.m_142416_(bindButton);

        // Unbind sends only the block position and the action; which worker is released is left to
        // the server.
        unbindButton = Button.m_253074_(
                Component.m_237115_("gui.tallaren.resourceblock.unbind"),
                button -> TallaRenNetworking.sendToServer(new ResourceBindPacket(
                        this.f_97732_.getBlockEntity().m_58899_(), ResourceBindPacket.Action.UNBIND)))
                .m_252987_(this.f_97735_ + xRow2, this.f_97736_ + 130, 70, 20)
                .m_253136_();
        this.m_142416_(unbindButton);

        // Opens the management screen with this screen passed as the one to return to.
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.tallaren.manage_workers"),
                button -> openBindingManagement())
                .m_252987_(this.f_97735_ + xRow2, this.f_97736_ + 155, 70, 20)
                .m_253136_());

        // This button sits at y 182, 27 below Manage workers, while the buttons above it are
        // spaced 25 apart.
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.tallaren.resourceblock.rules"),
                button -> {
                    // The rule screen needs the player's inventory for its sample slot, so nothing
                    // opens without a player.
                    if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                        // The same menu object is handed over, so the rule screen works on this
                        // menu's sample slot, inventory slots and block entity.
                        this.f_96541_.m_91152_(new ResourceRuleScreen(
                                this.f_97732_,
                                this.f_96541_.f_91074_.m_150109_(),
                                Component.m_237115_("gui.tallaren.resourceblock.rules_title")));
                    }
                })
                .m_252987_(this.f_97735_ + xRow2, this.f_97736_ + 182, 70, 20)
                .m_253136_());
    }

    /**
     * Runs on each client tick. Bind and Unbind are recomputed only while getBoundEntityName
     * returns non-null; otherwise they keep their last state, which starts as active.
     */
    @Override
    protected void m_181908_() {
        super.m_181908_();
        String ownerName = this.f_97732_.getBlockEntity().getBoundEntityName();
        if (ownerName != null) {
            // Bind stays active only while the bound count is below capacity.
            bindButton.f_93623_ = this.f_97732_.getBlockEntity().getBoundEntityCount() < this.f_97732_.getBlockEntity().getBindingCapacity();
            // Unbind is active only while at least one worker is bound.
            unbindButton.f_93623_ = this.f_97732_.getBlockEntity().getBoundEntityCount() > 0;
        }
        // Confirm stays inactive once an area is selected. Preview and Clear both set the local
        // flag back to false, which makes Confirm active again on the next tick.
        confirmButton.f_93623_ = !this.f_97732_.getBlockEntity().isAreaSelected();
    }

    /**
     * Values are passed as suppliers, so the management screen reads the block entity's current
     * names, UUIDs, count and capacity whenever it asks. Its capacity setter calls
     * setBindingCapacity on the client's block entity, and its unbind action sends the same UNBIND
     * packet as the Unbind button.
     */
    private void openBindingManagement() {
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            this.f_96541_.m_91152_(new BindingManagementScreen<>(
                    this.f_97732_,
                    this.f_96541_.f_91074_.m_150109_(),
                    Component.m_237115_("gui.tallaren.manage_workers"),
                    this,
                    this.f_97732_.getBlockEntity().m_58899_(),
                    Component.m_237115_("gui.tallaren.workers"),
                    () -> this.f_97732_.getBlockEntity().getBoundEntityUUIDs(),
                    () -> this.f_97732_.getBlockEntity().getBoundEntityNames(),
                    () -> this.f_97732_.getBlockEntity().getBoundEntityCount(),
                    () -> this.f_97732_.getBlockEntity().getBindingCapacity(),
                    capacity -> this.f_97732_.getBlockEntity().setBindingCapacity(capacity),
                    () -> TallaRenNetworking.sendToServer(new ResourceBindPacket(
                            this.f_97732_.getBlockEntity().m_58899_(), ResourceBindPacket.Action.UNBIND))
            ));
        }
    }

    /**
     * All three boxes must parse before anything happens. An empty or non-numeric box throws
     * NumberFormatException, which skips both the packet and the local update: "5", "3", "x" sends
     * nothing, while "-2" parses and is sent as is.
     */
    private void sendAreaAction(ResourceAreaAction action) {
        try {
            int x = Integer.parseInt(xBox.m_94155_());
            int y = Integer.parseInt(yBox.m_94155_());
            int z = Integer.parseInt(zBox.m_94155_());
            TallaRenNetworking.sendToServer(new ResourceAreaPacket(
                    this.f_97732_.getBlockEntity().m_58899_(), x, y, z, action));

            // The local block entity is updated right after sending, so the screen and preview
            // reflect the new range without waiting for a server sync.
            if (action == ResourceAreaAction.PREVIEW) {
                // On Preview, the range goes into the preview fields, the area is marked not
                // selected, and previewing starts, so Confirm becomes usable again.
                this.f_97732_.getBlockEntity().setPreviewRange(x, y, z);
                this.f_97732_.getBlockEntity().setAreaSelected(false);
                this.f_97732_.getBlockEntity().setPreviewing(true);
            } else if (action == ResourceAreaAction.CONFIRM) {
                // On Confirm, the range becomes the real range, the area is marked selected, and
                // the preview is switched off and zeroed; Confirm then goes inactive on the next
                // tick.
                this.f_97732_.getBlockEntity().setRealRange(x, y, z);
                this.f_97732_.getBlockEntity().setAreaSelected(true);
                this.f_97732_.getBlockEntity().setPreviewing(false);
                this.f_97732_.getBlockEntity().setPreviewRange(0, 0, 0);
            }
        } catch (NumberFormatException ignored) {
        }
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Resets to opaque white so the panel texture is not tinted by a colour left over from
        // earlier drawing.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        // Copies the texture from u 0, v 0 at panel size to the panel's top-left corner.
        guiGraphics.m_280218_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);

        // The title is drawn at (8, 6) in black without shadow, since the default title position
        // was moved off-screen in m_7856_.
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.tallaren.resourceblock.title"),
                this.f_97735_ + 8, this.f_97736_ + 6, 0x000000, false);
    }

    /**
     * Rendering is done in full here so the labels and status text are drawn after the widgets and
     * sit on top of them; tooltips come last. The menu's sample and inventory slots belong to the
     * rule screen and are not drawn here.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // super is not called here, so this order is the whole draw: dimmed background, panel,
        // each registered widget, the text, then tooltips.
        this.m_280273_(guiGraphics);
        this.m_7286_(guiGraphics, partialTick, mouseX, mouseY);
        for (Renderable widget : this.f_169369_) {
            widget.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
        // The X, Y and Z labels sit in the left column at x 10, five pixels above the tops of
        // their boxes.
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.tallaren.resourceblock.x_label"),
                this.f_97735_ + 10, this.f_97736_ + 20, 0x000000, false);
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.tallaren.resourceblock.y_label"),
                this.f_97735_ + 10, this.f_97736_ + 45, 0x000000, false);
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.tallaren.resourceblock.z_label"),
                this.f_97735_ + 10, this.f_97736_ + 70, 0x000000, false);

        // The worker status text runs down the left column from y 118 to y 160, beside the Bind,
        // Unbind and Manage buttons.
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.tallaren.resourceblock.bind_status"),
                this.f_97735_ + 10, this.f_97736_ + 118, 0x000000, false);
        List<String> workers = this.f_97732_.getBlockEntity().getBoundEntityNames();
        // Shows the first bound name, or "None" when the list is empty; with several workers, only
        // the first name appears here.
        String ownerName = workers.isEmpty() ? "None" : workers.get(0);
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237110_("gui.tallaren.owner", ownerName),
                this.f_97735_ + 10, this.f_97736_ + 132, 0x000000, false);

        // Passes the bound count and the capacity as the two arguments of the translated text,
        // e.g. 2 and 3.
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237110_("gui.tallaren.binding_capacity", this.f_97732_.getBlockEntity().getBoundEntityCount(), this.f_97732_.getBlockEntity().getBindingCapacity()),
                this.f_97735_ + 10, this.f_97736_ + 145, 0x000000, false);

        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237110_("gui.tallaren.resourceblock.rule_count", this.f_97732_.getBlockEntity().getRuleCount()),
                this.f_97735_ + 10, this.f_97736_ + 160, 0x000000, false);

        // Tooltips are drawn last, so they cover the labels and status text.
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    /**
     * Left empty; this screen's text is drawn in m_7286_ and m_88315_.
     */
    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    /**
     * Left empty so the menu's slots, which are not drawn here, cannot be clicked from this screen.
     */
    @Override
    protected void m_6597_(Slot slot, int slotId, int mouseButton, ClickType type) {
    }
}
