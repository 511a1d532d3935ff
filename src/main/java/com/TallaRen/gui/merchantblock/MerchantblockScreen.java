/*
 * Client screen for a merchant block's menu. Three edit boxes, filled from the block entity's
 * confirmed range, let the player preview, confirm or clear a box-shaped area around the block.
 * Other buttons bind the nearest SteveEntity inside that area, unbind, or switch to the price and
 * economy screens. Each area button sends a MerchantAreaPacket to the server and also updates the
 * client copy of the block entity at once, so the status text drawn in m_7286_ changes without
 * waiting for a reply. Bind and unbind only send a MerchantBindPacket, and the bound name shown is
 * read from getBoundEntityName.
 */
package com.TallaRen.gui.merchantblock;

import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.merchantblock.MerchantAreaAction;
import com.TallaRen.network.merchantblock.MerchantAreaPacket;
import com.TallaRen.network.merchantblock.MerchantBindPacket;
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

public class MerchantblockScreen extends AbstractContainerScreen<MerchantblockMenu> {

    /**
     * These are created anew each time m_7856_ runs; their text is parsed only when a button is
     * pressed.
     */
    private EditBox xBox, yBox, zBox;
    private Button previewButton, confirmButton, bindButton, unbindButton;
    private Button setPricesButton, viewPricesButton, economyButton;
    private static final ResourceLocation TEXTURE = new ResourceLocation("tallaren:textures/gui/homeblock_gui.png");

    public MerchantblockScreen(MerchantblockMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // 240 by 210 is used for centering in m_7856_ and is also the width and height of the
        // background blit in m_7286_.
        this.f_97726_ = 240;
        this.f_97727_ = 210;
        System.out.println("[DEBUG] MerchantblockScreen constructor called");
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The offset is half the difference on each axis; for example, f_96543_ of 480 less 240
        // gives 120. Every widget and label below is placed relative to these two offsets.
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;

        // Range fields
        xBox = new EditBox(this.f_96547_, this.f_97735_ + 72, this.f_97736_ + 30, 28, 18, Component.m_237115_("gui.tallaren.merchantblock.x"));
        yBox = new EditBox(this.f_96547_, this.f_97735_ + 72, this.f_97736_ + 55, 28, 18, Component.m_237115_("gui.tallaren.merchantblock.y"));
        zBox = new EditBox(this.f_96547_, this.f_97735_ + 72, this.f_97736_ + 80, 28, 18, Component.m_237115_("gui.tallaren.merchantblock.z"));

        // The boxes are filled from the confirmed range, not the preview range, so reopening the
        // screen shows the last confirmed values.
        xBox.m_94144_(String.valueOf(f_97732_.getBlockEntity().getRealRangeX()));
        yBox.m_94144_(String.valueOf(f_97732_.getBlockEntity().getRealRangeY()));
        zBox.m_94144_(String.valueOf(f_97732_.getBlockEntity().getRealRangeZ()));

        this.m_142416_(xBox);
        this.m_142416_(yBox);
        this.m_142416_(zBox);

        // This is the x position of the column of area and bind buttons. Each of the five is 60
        // wide, stacked at 30, 60, 90, 115 and 140 down.
        int right = this.f_97735_ + 166;

        // Buttons
        previewButton = Button.m_253074_(Component.m_237115_("gui.tallaren.merchantblock.preview"), btn -> {
            // Integer.parseInt throws NumberFormatException on empty or non-numeric text such as
            // "" or "3a". The catch then skips both the packet and the local update.
            try {
                int x = Integer.parseInt(xBox.m_94155_());
                int y = Integer.parseInt(yBox.m_94155_());
                int z = Integer.parseInt(zBox.m_94155_());
                TallaRenNetworking.sendToServer(
                        new MerchantAreaPacket(f_97732_.getBlockEntity().m_58899_(), x, y, z, MerchantAreaAction.PREVIEW)
                );
                // Show the preview locally as well
                f_97732_.getBlockEntity().setPreviewRange(x, y, z);
                // Previewing clears the selected flag, so the status line shows the no text until
                // a confirm.
                f_97732_.getBlockEntity().setAreaSelected(false);
                f_97732_.getBlockEntity().setPreviewing(true);
            } catch (NumberFormatException ignore) {}
        }).m_252987_(right, this.f_97736_ + 30, 60, 20).m_253136_();

        confirmButton = Button.m_253074_(Component.m_237115_("gui.tallaren.merchantblock.confirm"), btn -> {
            try {
                int x = Integer.parseInt(xBox.m_94155_());
                int y = Integer.parseInt(yBox.m_94155_());
                int z = Integer.parseInt(zBox.m_94155_());
                TallaRenNetworking.sendToServer(
                        new MerchantAreaPacket(f_97732_.getBlockEntity().m_58899_(), x, y, z, MerchantAreaAction.CONFIRM)
                );
                // Apply the confirmed range client-side right away
                f_97732_.getBlockEntity().setRealRange(x, y, z);
                f_97732_.getBlockEntity().setAreaSelected(true);
                f_97732_.getBlockEntity().setPreviewing(false);
                // Zeroing the preview range after a confirm matches the clear button, leaving only
                // the real range set.
                f_97732_.getBlockEntity().setPreviewRange(0, 0, 0);
            } catch (NumberFormatException ignore) {}
        }).m_252987_(right, this.f_97736_ + 60, 60, 20).m_253136_();

        this.m_142416_(previewButton);
        this.m_142416_(confirmButton);

        bindButton = Button.m_253074_(Component.m_237115_("gui.tallaren.merchantblock.bind"), btn -> {
            // The search needs the client and its player to reach the level; without them the
            // click does nothing.
            if (f_96541_ == null || f_96541_.f_91074_ == null) return;
            Entity nearest = null;
            double bestDist = Double.MAX_VALUE;
            // The search area comes from the confirmed range, not from whatever is typed in the
            // boxes.
            int rx = f_97732_.getBlockEntity().getRealRangeX();
            int ry = f_97732_.getBlockEntity().getRealRangeY();
            int rz = f_97732_.getBlockEntity().getRealRangeZ();
            BlockPos pos = f_97732_.getBlockEntity().m_58899_();
            // The box runs from pos minus the range to pos plus the range plus one, so it covers
            // whole blocks. For example, pos (10,64,10) with range (2,1,2) gives x and z from 8 to
            // 13 and y from 63 to 66.
            AABB box = new AABB(
                pos.m_123341_() - rx, pos.m_123342_() - ry, pos.m_123343_() - rz,
                pos.m_123341_() + rx + 1, pos.m_123342_() + ry + 1, pos.m_123343_() + rz + 1
            );
            for (Entity e : f_96541_.f_91074_.m_9236_().m_45933_(f_96541_.f_91074_, box)) {
                if (e instanceof SteveEntity) {
                    // Distance is measured to the centre of the block, hence the 0.5 offsets.
                    double d = e.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
                    // Strict less-than keeps the first entity found when two are equally far.
                    if (d < bestDist) {
                        bestDist = d;
                        nearest = e;
                    }
                }
            }
            // With no SteveEntity in the box, nothing is sent and no feedback appears.
            if (nearest != null) {
                // Send bind request to server
                TallaRenNetworking.sendToServer(
                        new MerchantBindPacket(f_97732_.getBlockEntity().m_58899_(), nearest.m_20148_(), true)
                );
            }
        }).m_252987_(right, this.f_97736_ + 90, 60, 20).m_253136_();

        // Unbind sends a null entity id and a false flag; which binding is cleared is decided
        // where the packet is handled.
        unbindButton = Button.m_253074_(Component.m_237115_("gui.tallaren.merchantblock.unbind"), btn -> {
            // Send unbind request to server
            TallaRenNetworking.sendToServer(
                    new MerchantBindPacket(f_97732_.getBlockEntity().m_58899_(), null, false)
            );
        }).m_252987_(right, this.f_97736_ + 115, 60, 20).m_253136_();

        this.m_142416_(bindButton);
        this.m_142416_(unbindButton);

        Button clearPreviewButton = Button.m_253074_(Component.m_237115_("gui.tallaren.merchantblock.clear_preview"), btn -> {
            // The range values sent are 0,0,0 because only the action matters here. Locally, all
            // three preview-related fields are reset.
            TallaRenNetworking.sendToServer(new MerchantAreaPacket(f_97732_.getBlockEntity().m_58899_(), 0, 0, 0, MerchantAreaAction.CLEAR_PREVIEW));
            f_97732_.getBlockEntity().setPreviewing(false);
            f_97732_.getBlockEntity().setPreviewRange(0, 0, 0);
            f_97732_.getBlockEntity().setAreaSelected(false);
        }).m_252987_(right, this.f_97736_ + 140, 60, 20).m_253136_();
        this.m_142416_(clearPreviewButton);

        // Price and economy buttons
        setPricesButton = Button.m_253074_(Component.m_237115_("gui.tallaren.merchantblock.set_prices"), btn -> {
            // Each of the three lower buttons opens another screen built on the same f_97732_, so
            // it works on the same block entity.
            this.f_96541_.m_91152_(new MerchantPriceScreen(f_97732_, this.f_96541_.f_91074_.m_150109_(), Component.m_237115_("gui.tallaren.merchantblock.set_prices")));
        }).m_252987_(this.f_97735_ + 160, this.f_97736_ + 180, 72, 20).m_253136_();
        this.m_142416_(setPricesButton);

        viewPricesButton = Button.m_253074_(Component.m_237115_("gui.tallaren.merchantblock.view_prices"), btn -> {
            this.f_96541_.m_91152_(new MerchantPriceListScreen(f_97732_, this.f_96541_.f_91074_.m_150109_(), Component.m_237115_("gui.tallaren.merchantblock.view_prices")));
        }).m_252987_(this.f_97735_ + 8, this.f_97736_ + 180, 72, 20).m_253136_();
        this.m_142416_(viewPricesButton);

        economyButton = Button.m_253074_(Component.m_237115_("gui.tallaren.merchantblock.economy"), btn -> {
            this.f_96541_.m_91152_(new MerchantEconomyScreen(f_97732_, this.f_96541_.f_91074_.m_150109_(), Component.m_237115_("gui.tallaren.merchantblock.economy")));
        }).m_252987_(this.f_97735_ + 84, this.f_97736_ + 180, 72, 20).m_253136_();
        this.m_142416_(economyButton);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        // TEXTURE is bound before the blit, and its region from the top-left corner, 240 by 210,
        // becomes the background.
        RenderSystem.setShaderTexture(0, TEXTURE);
        guiGraphics.m_280218_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);
        // The text is black without shadow and is drawn after the background. The status lines at
        // 115 and 140 read the block entity every frame, so button changes show at once.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.merchantblock.title"), this.f_97735_ + 8, this.f_97736_ + 6, 0x000000, false);
        // Axis labels at 35, 60 and 85 sit five pixels below the boxes at 30, 55 and 80 so each
        // lines up with its box.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.merchantblock.x_label"), this.f_97735_ + 15, this.f_97736_ + 35, 0x000000, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.merchantblock.y_label"), this.f_97735_ + 15, this.f_97736_ + 60, 0x000000, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.merchantblock.z_label"), this.f_97735_ + 15, this.f_97736_ + 85, 0x000000, false);
        // Show selection status
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.merchantblock.selected",
            f_97732_.getBlockEntity().isAreaSelected() ? Component.m_237115_("gui.tallaren.merchantblock.yes") : Component.m_237115_("gui.tallaren.merchantblock.no")),
            this.f_97735_ + 15, this.f_97736_ + 115, 0x000000, false);
        // Show bound entity
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.merchantblock.bound", f_97732_.getBlockEntity().getBoundEntityName()),
            this.f_97735_ + 15, this.f_97736_ + 140, 0x000000, false);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        // m_280072_ runs after super, so anything it draws goes over the rest of the screen.
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
