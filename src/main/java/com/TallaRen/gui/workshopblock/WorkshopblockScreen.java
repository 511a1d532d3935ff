/*
 * Client screen for a workshop block that lets the player set a work area, manage bound workers
 * and reach its process and recipe screens. Every button handler and draw call reads the block
 * entity through f_97732_.getBlockEntity(). Handlers send a packet to the server and, for most
 * actions, apply the same change to that block entity at once so the screen reflects it before any
 * reply. m_181908_ enables or disables the bind, unbind and confirm buttons from that state,
 * m_88315_ draws the panel, widgets and status text, and slot clicks are ignored.
 */
package com.TallaRen.gui.workshopblock;

import com.TallaRen.gui.common.BindingManagementScreen;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.BindingCapacityPacket;
import com.TallaRen.network.BindingUnbindPacket;
import com.TallaRen.network.workshopblock.WorkshopAreaAction;
import com.TallaRen.network.workshopblock.WorkshopAreaPacket;
import com.TallaRen.network.workshopblock.WorkshopBindPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.UUID;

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
 * Screen over a WorkshopblockMenu whose own slots are neither drawn nor clickable.
 */
public class WorkshopblockScreen extends AbstractContainerScreen<WorkshopblockMenu> {
    /**
     * Only the top 220 pixel rows of this texture are drawn; the rest of the panel is a solid
     * fill.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("tallaren:textures/gui/workshopblock_gui.png");

    private EditBox xBox;
    private EditBox yBox;
    private EditBox zBox;
    private Button confirmButton;
    private Button bindButton;
    private Button unbindButton;
    private Button prevArtisanButton;
    private Button nextArtisanButton;
    /**
     * Added, together with one, to the row index in unbindArtisan.
     */
    private int artisanListOffset = 0;

    private final Button[] artisanUnbindButtons = new Button[3];

    public WorkshopblockScreen(WorkshopblockMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // These two values set the panel size, 200 by 240, which m_7856_ uses to center it and
        // m_7286_ uses to size the background.
        this.f_97726_ = 200;
        this.f_97727_ = 240;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Centers the panel; for example, if f_96543_ is 480, the left edge is (480 - 200) / 2 =
        // 140.
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;

        // Move the default title label off-screen; the title is drawn in the background instead
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;

        // Horizontal offsets from the panel's left edge: edit boxes go at 72 and buttons at 105.
        int xRow1 = 72;
        int xRow2 = 105;

        xBox = new EditBox(this.f_96547_, this.f_97735_ + xRow1, this.f_97736_ + 25, 28, 18,
                Component.m_237115_("gui.tallaren.workshopblock.x"));
        yBox = new EditBox(this.f_96547_, this.f_97735_ + xRow1, this.f_97736_ + 50, 28, 18,
                Component.m_237115_("gui.tallaren.workshopblock.y"));
        zBox = new EditBox(this.f_96547_, this.f_97735_ + xRow1, this.f_97736_ + 75, 28, 18,
                Component.m_237115_("gui.tallaren.workshopblock.z"));

        // Each box starts with the stored real range, so pressing Confirm without editing resends
        // the current range.
        xBox.m_94144_(String.valueOf(this.f_97732_.getBlockEntity().getRealRangeX()));
        yBox.m_94144_(String.valueOf(this.f_97732_.getBlockEntity().getRealRangeY()));
        zBox.m_94144_(String.valueOf(this.f_97732_.getBlockEntity().getRealRangeZ()));

        this.m_142416_(xBox);
        this.m_142416_(yBox);
        this.m_142416_(zBox);

        // Preview uses the values typed into the boxes; see sendAreaAction.
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.tallaren.workshopblock.preview"),
                button -> sendAreaAction(WorkshopAreaAction.PREVIEW))
                .m_252987_(this.f_97735_ + xRow2, this.f_97736_ + 25, 70, 20)
                .m_253136_());

        // Kept in a field so m_181908_ can turn it on or off.
        confirmButton = Button.m_253074_(
                Component.m_237115_("gui.tallaren.workshopblock.confirm"),
                button -> sendAreaAction(WorkshopAreaAction.CONFIRM))
                .m_252987_(this.f_97735_ + xRow2, this.f_97736_ + 50, 70, 20)
                .m_253136_();
        this.m_142416_(confirmButton);

        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.tallaren.workshopblock.clear_preview"),
                button -> {
                    // Clearing sends zeros and does not read the boxes, so it works even when they
                    // hold text that is not a number.
                    TallaRenNetworking.sendToServer(new WorkshopAreaPacket(
                            this.f_97732_.getBlockEntity().m_58899_(),
                            0, 0, 0, WorkshopAreaAction.CLEAR_PREVIEW));
                    // Resets the local preview and selection flags to match the cleared state
                    // without waiting for the server.
                    this.f_97732_.getBlockEntity().setPreviewing(false);
                    this.f_97732_.getBlockEntity().setPreviewRange(0, 0, 0);
                    this.f_97732_.getBlockEntity().setAreaSelected(false);
                })
                .m_252987_(this.f_97735_ + xRow2, this.f_97736_ + 75, 70, 20)
                .m_253136_());

        // Bind and unbind are kept in fields so m_181908_ can enable them based on the bound count
        // and capacity.
        bindButton = Button.m_253074_(
                Component.m_237115_("gui.tallaren.workshopblock.bind"),
                button -> TallaRenNetworking.sendToServer(new WorkshopBindPacket(
                        this.f_97732_.getBlockEntity().m_58899_(), WorkshopBindPacket.Action.BIND)))
                .m_252987_(this.f_97735_ + xRow2, this.f_97736_ + 105, 70, 20)
                .m_253136_();
        this.m_142416_(bindButton);

        unbindButton = Button.m_253074_(
                Component.m_237115_("gui.tallaren.workshopblock.unbind"),
                button -> TallaRenNetworking.sendToServer(new WorkshopBindPacket(
                        this.f_97732_.getBlockEntity().m_58899_(), WorkshopBindPacket.Action.UNBIND)))
                .m_252987_(this.f_97735_ + xRow2, this.f_97736_ + 130, 70, 20)
                .m_253136_();
        this.m_142416_(unbindButton);

        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.tallaren.manage_workers"),
                button -> openBindingManagement())
                .m_252987_(this.f_97735_ + xRow2, this.f_97736_ + 155, 70, 20)
                .m_253136_());

        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.tallaren.workshopblock.process"),
                button -> {
                    // Switching screens needs both the client and its player, whose inventory the
                    // new screen takes.
                    if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                        this.f_96541_.m_91152_(new WorkshopProcessScreen(
                                this.f_97732_,
                                this.f_96541_.f_91074_.m_150109_(),
                                Component.m_237115_("gui.tallaren.workshopblock.process_title")));
                    }
                })
                .m_252987_(this.f_97735_ + xRow2, this.f_97736_ + 182, 70, 20)
                .m_253136_());

        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.tallaren.workshopblock.recipe_list"),
                button -> {
                    if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                        this.f_96541_.m_91152_(new WorkshopRecipeListScreen(
                                this.f_97732_,
                                this.f_96541_.f_91074_.m_150109_(),
                                Component.m_237115_("gui.tallaren.workshopblock.recipe_title")));
                    }
                })
                .m_252987_(this.f_97735_ + xRow2, this.f_97736_ + 207, 70, 20)
                .m_253136_());
    }

    @Override
    protected void m_181908_() {
        // Refreshes button states from the block entity each time it runs.
        super.m_181908_();
        String ownerName = this.f_97732_.getBlockEntity().getBoundEntityName();
        // When getBoundEntityName returns null, bind and unbind keep whatever active state they
        // last had.
        if (ownerName != null) {
            // Bind is active only while there is room; with 2 bound and capacity 3 it is on, and
            // with 3 of 3 it is off.
            bindButton.f_93623_ = this.f_97732_.getBlockEntity().getBoundEntityCount() < this.f_97732_.getBlockEntity().getBindingCapacity();
            unbindButton.f_93623_ = this.f_97732_.getBlockEntity().getBoundEntityCount() > 0;
        }
        // Confirm stays disabled once an area is selected, until Preview or Clear resets the flag.
        confirmButton.f_93623_ = !this.f_97732_.getBlockEntity().isAreaSelected();
    }

    /**
     * Sends an unbind for one worker chosen by row index.
     */
    private void unbindArtisan(int index) {
        List<UUID> artisans = this.f_97732_.getBlockEntity().getBoundEntityUUIDs();
        // The index is shifted by the offset plus one; with offset 0, row 0 maps to list element
        // 1, so element 0 is never reached here.
        index += artisanListOffset + 1;
        // Out-of-range indices return without sending anything.
        if (index < 0 || index >= artisans.size()) return;
        UUID artisanUUID = artisans.get(index);
        TallaRenNetworking.sendToServer(new BindingUnbindPacket(
                this.f_97732_.getBlockEntity().m_58899_(), artisanUUID));
    }

    /**
     * Sends current capacity plus delta and stores it locally at once; no bounds are applied to
     * the new value here.
     */
    private void changeCapacity(int delta) {
        int current = this.f_97732_.getBlockEntity().getBindingCapacity();
        int next = current + delta;
        TallaRenNetworking.sendToServer(new BindingCapacityPacket(
                this.f_97732_.getBlockEntity().m_58899_(), next));
        this.f_97732_.getBlockEntity().setBindingCapacity(next);
    }

    /**
     * Opens the shared worker management screen with this screen as its parent.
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
                    () -> TallaRenNetworking.sendToServer(new WorkshopBindPacket(
                            this.f_97732_.getBlockEntity().m_58899_(), WorkshopBindPacket.Action.UNBIND))
            ));
        }
    }

    /**
     * All three boxes are parsed before anything is sent, so if any one is not a whole number the
     * catch block swallows the error and no packet goes out and no local state changes.
     */
    private void sendAreaAction(WorkshopAreaAction action) {
        try {
            int x = Integer.parseInt(xBox.m_94155_());
            int y = Integer.parseInt(yBox.m_94155_());
            int z = Integer.parseInt(zBox.m_94155_());
            TallaRenNetworking.sendToServer(new WorkshopAreaPacket(
                    this.f_97732_.getBlockEntity().m_58899_(), x, y, z, action));

            // Preview stores the typed range as the preview, clears the selected flag and turns
            // previewing on.
            if (action == WorkshopAreaAction.PREVIEW) {
                this.f_97732_.getBlockEntity().setPreviewRange(x, y, z);
                this.f_97732_.getBlockEntity().setAreaSelected(false);
                this.f_97732_.getBlockEntity().setPreviewing(true);
            } else if (action == WorkshopAreaAction.CONFIRM) {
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
        // Resets the shader tint to opaque white so the texture is drawn in its own colors.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        // Draws texture rows 0 to 220; the fill below covers the remaining 240 - 220 = 20 rows.
        guiGraphics.m_280218_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, 220);
        guiGraphics.m_280509_(this.f_97735_, this.f_97736_ + 220, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFFE8E0C8);

        // The title is drawn here because the default title position was moved off-screen in
        // m_7856_.
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.tallaren.workshopblock.title"),
                this.f_97735_ + 8, this.f_97736_ + 6, 0x000000, false);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draw order matters: m_280273_ first, then the panel, then widgets, then the labels on
        // top of them, and m_280072_ last.
        this.m_280273_(guiGraphics);
        this.m_7286_(guiGraphics, partialTick, mouseX, mouseY);
        // Draws every widget added through m_142416_ in m_7856_.
        for (Renderable widget : this.f_169369_) {
            widget.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.tallaren.workshopblock.x_label"),
                this.f_97735_ + 10, this.f_97736_ + 20, 0x000000, false);
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.tallaren.workshopblock.y_label"),
                this.f_97735_ + 10, this.f_97736_ + 45, 0x000000, false);
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.tallaren.workshopblock.z_label"),
                this.f_97735_ + 10, this.f_97736_ + 70, 0x000000, false);

        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.tallaren.workshopblock.bind_status"),
                this.f_97735_ + 10, this.f_97736_ + 118, 0x000000, false);
        // The owner shown is the first bound name, or "None" when the list is empty.
        List<String> artisans = this.f_97732_.getBlockEntity().getBoundEntityNames();
        String ownerName = artisans.isEmpty() ? "None" : artisans.get(0);
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237110_("gui.tallaren.owner", ownerName),
                this.f_97735_ + 10, this.f_97736_ + 132, 0x000000, false);

        // Shows the bound count beside the capacity, the same two values m_181908_ compares for
        // the bind button.
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237110_("gui.tallaren.binding_capacity", this.f_97732_.getBlockEntity().getBoundEntityCount(), this.f_97732_.getBlockEntity().getBindingCapacity()),
                this.f_97735_ + 10, this.f_97736_ + 145, 0x000000, false);

        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237110_("gui.tallaren.workshopblock.recipe_count", this.f_97732_.getBlockEntity().getRecipeCount()),
                this.f_97735_ + 10, this.f_97736_ + 160, 0x000000, false);

        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    /**
     * Left empty, since all text on this screen is drawn by m_7286_ and m_88315_.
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
