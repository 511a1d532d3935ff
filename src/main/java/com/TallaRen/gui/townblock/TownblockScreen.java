/*
 * Client screen for a townblock that lets the player size the town area, bind or unbind a
 * SteveEntity, and open the management, residents and employee screens. m_7856_ centres the panel,
 * fills the three coordinate boxes from the block entity's real range, and wires each button. The
 * area buttons send a TownAreaPacket to the server and then set the same preview, real-range and
 * selected values on the client-side block entity, so the panel shows the change at once. m_7286_
 * redraws the labels, the selected flag and the bound name from that block entity on every frame.
 */
package com.TallaRen.gui.townblock;

import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.homeblock.HomeBindPacket;
import com.TallaRen.network.townblock.TownAreaAction;
import com.TallaRen.network.townblock.TownAreaPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.phys.AABB;

public class TownblockScreen extends AbstractContainerScreen<TownblockMenu> {
    private EditBox xBox, yBox, zBox;
    private Button previewButton, confirmButton, bindButton, unbindButton, managementButton, residentsButton, employeesButton;
    private static final ResourceLocation TEXTURE = new ResourceLocation("tallaren:textures/gui/homeblock_gui.png"); // Use existing homeblock_gui.png

    public TownblockScreen(TownblockMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The panel is 176 by 190. Init centres it from these values, so changing them moves every
        // widget, since each one is placed relative to f_97735_ and f_97736_.
        this.f_97726_ = 176;
        this.f_97727_ = 190; // Room for management button, coordinates, etc.
        System.out.println("[DEBUG] TownblockScreen constructor called");
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centring example: with f_96543_ = 400 the left edge is (400 - 176) / 2 = 112. These two
        // offsets must be set before any widget below is created, because every widget position is
        // computed from them.
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;

        // Ensure label positions - avoid clipping at left side
        this.f_97730_ = 10000; // Move title far off-screen
        this.f_97731_ = 10000; // Move inventory label far off-screen

        // Add coordinate input fields
        xBox = new EditBox(f_96547_, f_97735_ + 72, f_97736_ + 30, 28, 18, Component.m_237115_("gui.tallaren.townblock.x"));
        yBox = new EditBox(f_96547_, f_97735_ + 72, f_97736_ + 55, 28, 18, Component.m_237115_("gui.tallaren.townblock.y"));
        zBox = new EditBox(f_96547_, f_97735_ + 72, f_97736_ + 80, 28, 18, Component.m_237115_("gui.tallaren.townblock.z"));

        // Use real range coordinates for input fields
        xBox.m_94144_(String.valueOf(f_97732_.getBlockEntity().getRealRangeX()));
        yBox.m_94144_(String.valueOf(f_97732_.getBlockEntity().getRealRangeY()));
        zBox.m_94144_(String.valueOf(f_97732_.getBlockEntity().getRealRangeZ()));

        this.m_142416_(xBox);
        this.m_142416_(yBox);
        this.m_142416_(zBox);

        // Preview button (creates preview render without saving to real range)
        previewButton = Button.m_253074_(
            Component.m_237115_("gui.tallaren.townblock.preview"),
            button -> {
                try {
                    // All three boxes must parse as integers. One bad value throws before anything
                    // is sent or changed, so the whole preview is skipped.
                    int x = Integer.parseInt(xBox.m_94155_());
                    int y = Integer.parseInt(yBox.m_94155_());
                    int z = Integer.parseInt(zBox.m_94155_());
                    // The server is told first. The local block entity is then given the same
                    // preview range and flags, so the client shows the preview without waiting for
                    // a sync.
                    TallaRenNetworking.sendToServer(new TownAreaPacket(f_97732_.getBlockEntity().m_58899_(), x, y, z, TownAreaAction.PREVIEW));
                    f_97732_.getBlockEntity().setPreviewRange(x, y, z);
                    f_97732_.getBlockEntity().setAreaSelected(false); // Not truly selected until confirm
                    f_97732_.getBlockEntity().setPreviewing(true);
                } catch (NumberFormatException ex) {
                    // Invalid input is ignored
                }
            }
        ).m_252987_(f_97735_ + 105, f_97736_ + 30, 60, 20).m_253136_();

        // Confirm button (saves to real range and selects area)
        confirmButton = Button.m_253074_(
            Component.m_237115_("gui.tallaren.townblock.confirm"),
            button -> {
                try {
                    int x = Integer.parseInt(xBox.m_94155_());
                    int y = Integer.parseInt(yBox.m_94155_());
                    int z = Integer.parseInt(zBox.m_94155_());
                    // Confirm uses the same parse rule as preview. On success it writes the real
                    // range locally, marks the area selected and resets the preview range to
                    // 0,0,0.
                    TallaRenNetworking.sendToServer(new TownAreaPacket(f_97732_.getBlockEntity().m_58899_(), x, y, z, TownAreaAction.CONFIRM));
                    f_97732_.getBlockEntity().setRealRange(x, y, z);
                    f_97732_.getBlockEntity().setAreaSelected(true);
                    f_97732_.getBlockEntity().setPreviewing(false);
                    f_97732_.getBlockEntity().setPreviewRange(0, 0, 0);
                } catch (NumberFormatException ex) {
                    // Invalid input is ignored
                }
            }
        ).m_252987_(f_97735_ + 105, f_97736_ + 60, 60, 20).m_253136_();

        this.m_142416_(previewButton);
        this.m_142416_(confirmButton);

        // Bind button: bind to nearest SteveEntity inside the town area that is not bound yet
        bindButton = Button.m_253074_(
            Component.m_237115_("gui.tallaren.townblock.bind"),
            button -> {
                // The local player is needed both to reach its level and as the entity passed to
                // m_45933_ together with the search box.
                if (f_96541_ == null || f_96541_.f_91074_ == null) return;

                Entity target = null;
                double bestDist = Double.MAX_VALUE;
                int rx = f_97732_.getBlockEntity().getRealRangeX();
                int ry = f_97732_.getBlockEntity().getRealRangeY();
                int rz = f_97732_.getBlockEntity().getRealRangeZ();
                BlockPos pos = f_97732_.getBlockEntity().m_58899_();
                // The box covers the block at pos plus the range on each side, and the +1 on the
                // upper corner takes in the whole last block. For example, pos x 10 with rx 5
                // gives x from 5 to 16, which is blocks 5 through 15.
                AABB area = new AABB(
                        pos.m_123341_() - rx, pos.m_123342_() - ry, pos.m_123343_() - rz,
                        pos.m_123341_() + rx + 1, pos.m_123342_() + ry + 1, pos.m_123343_() + rz + 1);

                for (Entity e : f_96541_.f_91074_.m_9236_().m_45933_(f_96541_.f_91074_, area)) {
                    // Only SteveEntity instances whose UUID is not already in the bound list count
                    // as candidates.
                    if (e instanceof SteveEntity && !f_97732_.getBlockEntity().getBoundEntityUUIDs().contains(e.m_20148_())) {
                        // The value is measured to the centre of the townblock. The strict < keeps
                        // the first entity found when two values tie.
                        double d = e.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
                        if (d < bestDist) {
                            bestDist = d;
                            target = e;
                        }
                    }
                }
                // With no candidate the press does nothing. Otherwise only the chosen UUID and
                // true are sent, and no local bound list is changed here.
                if (target != null) {
                    TallaRenNetworking.sendToServer(new HomeBindPacket(f_97732_.getBlockEntity().m_58899_(), target.m_20148_(), true));
                }
            }
        ).m_252987_(f_97735_ + 105, f_97736_ + 90, 60, 20).m_253136_();
        // Unbind button: send packet to server to clear binding
        unbindButton = Button.m_253074_(
            Component.m_237115_("gui.tallaren.townblock.unbind"),
            button -> {
                // Sends a null UUID with false. Unlike the area buttons, this changes nothing on
                // the client-side block entity.
                TallaRenNetworking.sendToServer(new HomeBindPacket(f_97732_.getBlockEntity().m_58899_(), null, false));
            }
        ).m_252987_(f_97735_ + 105, f_97736_ + 115, 60, 20).m_253136_();
        this.m_142416_(bindButton);
        this.m_142416_(unbindButton);

        // Management button to open peer management screen
        managementButton = Button.m_253074_(
            Component.m_237115_("gui.tallaren.townblock.management"),
            button -> {
                // The press is skipped when there is no client or local player. Otherwise this
                // screen is handed to the new one as its parent.
                if (f_96541_ != null && f_96541_.f_91074_ != null) {
                    f_96541_.m_91152_(new TownManagementScreen(
                            f_97732_,
                            f_96541_.f_91074_.m_150109_(),
                            Component.m_237115_("gui.tallaren.townblock.management_title"),
                            this // Pass this screen as parent
                    ));
                }
            }
        ).m_252987_(f_97735_ + 15, f_97736_ + 162, 86, 20).m_253136_();
        this.m_142416_(managementButton);

        residentsButton = Button.m_253074_(
            Component.m_237115_("gui.tallaren.townblock.residents"),
            button -> {
                if (f_96541_ != null && f_96541_.f_91074_ != null) {
                    f_96541_.m_91152_(new TownResidentsScreen(
                            f_97732_,
                            f_96541_.f_91074_.m_150109_(),
                            Component.m_237115_("gui.tallaren.townblock.residents_title"),
                            this
                    ));
                }
            }
        ).m_252987_(f_97735_ + 105, f_97736_ + 162, 60, 20).m_253136_();
        this.m_142416_(residentsButton);

        employeesButton = Button.m_253074_(
            Component.m_237115_("gui.tallaren.townblock.employees"),
            button -> {
                if (f_96541_ != null && f_96541_.f_91074_ != null) {
                    f_96541_.m_91152_(new TownEmployeeManagementScreen(
                            f_97732_,
                            f_96541_.f_91074_.m_150109_(),
                            Component.m_237115_("gui.tallaren.townblock.employees_title"),
                            this
                    ));
                }
            }
        ).m_252987_(f_97735_ + 15, f_97736_ + 140, 86, 20).m_253136_();
        this.m_142416_(employeesButton);

        // Add "Clear Preview" button
        Button clearPreviewButton = Button.m_253074_(
                Component.m_237115_("gui.tallaren.townblock.clear_preview"),
                button -> {
                    // The range fields are sent as 0,0,0. Locally, previewing, the preview range
                    // and the selected flag are all reset, so a confirmed area also shows as not
                    // selected afterwards.
                    TallaRenNetworking.sendToServer(new TownAreaPacket(f_97732_.getBlockEntity().m_58899_(), 0, 0, 0, TownAreaAction.CLEAR_PREVIEW));
                    f_97732_.getBlockEntity().setPreviewing(false);
                    f_97732_.getBlockEntity().setPreviewRange(0, 0, 0);
                    f_97732_.getBlockEntity().setAreaSelected(false);
                }
        ).m_252987_(f_97735_ + 105, f_97736_ + 140, 60, 20).m_253136_();
        this.m_142416_(clearPreviewButton);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShaderTexture(0, TEXTURE);
        // Copies a 176x190 region from the texture's top-left corner to the panel origin.
        guiGraphics.m_280218_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);
        // Draw custom labels with safe positioning
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.townblock.title"), this.f_97735_ + 8, this.f_97736_ + 6, 0x000000, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.townblock.x_label"), this.f_97735_ + 15, this.f_97736_ + 35, 0x000000, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.townblock.y_label"), this.f_97735_ + 15, this.f_97736_ + 60, 0x000000, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.townblock.z_label"), this.f_97735_ + 15, this.f_97736_ + 85, 0x000000, false);

        // Show area selection status
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.townblock.selected",
            f_97732_.getBlockEntity().isAreaSelected() ? Component.m_237115_("gui.tallaren.townblock.yes") : Component.m_237115_("gui.tallaren.townblock.no")),
            this.f_97735_ + 15, this.f_97736_ + 115, 0x000000, false);

        // Don't draw inventory labels to prevent clipping issues
        // The player inventory text will be omitted intentionally

        // Draw bound entity info, cut to the available width
        String boundText = Component.m_237110_("gui.tallaren.townblock.bound", f_97732_.getBlockEntity().getBoundEntityName()).getString();
        // m_92834_ cuts the string to 150 pixels. Starting at offset 15, the text ends by offset
        // 165, inside the 176-wide panel.
        int maxWidth = 150;
        guiGraphics.m_280056_(this.f_96547_, this.f_96547_.m_92834_(boundText, maxWidth), this.f_97735_ + 15, this.f_97736_ + 128, 0x000000, false);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Order matters here. m_280273_ is drawn first, super then draws the panel and widgets
        // over it, and m_280072_ comes last so it sits on top.
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        m_280072_(guiGraphics, mouseX, mouseY);
    }
}
