/*
 * Client screen for the bank block, drawn as a fixed 176 by 190 panel centred in the window. It
 * edits the area range through three text boxes and sends preview, confirm and clear requests,
 * binds the nearest unbound SteveEntity around the block, unbinds, and opens the shared binding
 * management screen. All reads and local writes go to the block entity held by the menu; each
 * action sends a packet to the server, and the area actions also change the local copy at once so
 * the panel shows the change right away. The tick method keeps the bind and unbind buttons enabled
 * only when they can act.
 */
package com.TallaRen.gui.bankblock;

import com.TallaRen.gui.common.BindingManagementScreen;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.bankblock.BankAreaAction;
import com.TallaRen.network.bankblock.BankAreaPacket;
import com.TallaRen.network.bankblock.BankBindPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class BankblockScreen extends AbstractContainerScreen<BankblockMenu> {
    /**
     * Points at the home block's texture path; it is drawn from its top-left corner at the panel's
     * width and height.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("tallaren:textures/gui/homeblock_gui.png");

    private EditBox xBox;
    private EditBox yBox;
    private EditBox zBox;
    private Button bindButton;
    private Button unbindButton;

    public BankblockScreen(BankblockMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The panel size is set here because init centres the panel using these two values.
        this.f_97726_ = 176;
        this.f_97727_ = 190;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centres the panel; in a 480 by 270 window it sits at left 152 and top 40.
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;

        // Coordinate input box (vertical layout)
        this.xBox = new EditBox(this.f_96547_, this.f_97735_ + 72, this.f_97736_ + 30, 28, 18, Component.m_237115_("gui.tallaren.bankblock.x"));
        // The three boxes share the column at 72 and stand 25 pixels apart, in step with the
        // labels drawn at 35, 60 and 85 in the background method.
        this.yBox = new EditBox(this.f_96547_, this.f_97735_ + 72, this.f_97736_ + 55, 28, 18, Component.m_237115_("gui.tallaren.bankblock.y"));
        this.zBox = new EditBox(this.f_96547_, this.f_97735_ + 72, this.f_97736_ + 80, 28, 18, Component.m_237115_("gui.tallaren.bankblock.z"));

        // Sync with real range values, not preview range
        this.xBox.m_94144_(String.valueOf(this.f_97732_.getBlockEntity().getRealRangeX()));
        // The boxes are filled only when init runs, so a range changed elsewhere while the screen
        // stays open is not reloaded into them.
        this.yBox.m_94144_(String.valueOf(this.f_97732_.getBlockEntity().getRealRangeY()));
        this.zBox.m_94144_(String.valueOf(this.f_97732_.getBlockEntity().getRealRangeZ()));

        this.m_142416_(xBox);
        this.m_142416_(yBox);
        this.m_142416_(zBox);

        // Preview button (right column, top)
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.bankblock.preview"), button -> {
            // Preview and confirm both go through sendAreaAction, which reads the box text at the
            // moment of the click.
            sendAreaAction(BankAreaAction.PREVIEW);
        }).m_252987_(this.f_97735_ + 105, this.f_97736_ + 30, 60, 20).m_253136_());

        // Confirm button (right column, middle)
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.bankblock.confirm"), button -> {
            sendAreaAction(BankAreaAction.CONFIRM);
        }).m_252987_(this.f_97735_ + 105, this.f_97736_ + 60, 60, 20).m_253136_());

        // Clear preview button (right column, bottom)
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.bankblock.clear_preview"), button -> {
            // Send clear preview packet
            net.minecraft.core.BlockPos pos = this.f_97732_.getBlockEntity().m_58899_();
            // Clearing needs no box values, so it sends zeros and still works when a box holds
            // text that is not a number.
            TallaRenNetworking.sendToServer(new BankAreaPacket(pos, 0, 0, 0, BankAreaAction.CLEAR_PREVIEW));
            // Update local state immediately
            this.f_97732_.getBlockEntity().setPreviewing(false);
            this.f_97732_.getBlockEntity().setPreviewRange(0, 0, 0);
            this.f_97732_.getBlockEntity().setAreaSelected(false);
        }).m_252987_(this.f_97735_ + 105, this.f_97736_ + 90, 60, 20).m_253136_());

        // Bind button - aligned with clear preview button
        bindButton = Button.m_253074_(Component.m_237115_("gui.tallaren.bankblock.bind"), button -> {
            bindNearestSteve();
        }).m_252987_(this.f_97735_ + 105, this.f_97736_ + 115, 60, 20).m_253136_();
        this.m_142416_(bindButton);

        // Unbind button
        unbindButton = Button.m_253074_(Component.m_237115_("gui.tallaren.bankblock.unbind"), button -> {
            // Sends no UUID along with the unbind flag, leaving the choice of what to unbind to
            // the server's handling of the packet; the Manage Residents screen sends this same
            // packet.
            TallaRenNetworking.sendToServer(new BankBindPacket(this.f_97732_.getBlockEntity().m_58899_(), null, false));
        }).m_252987_(this.f_97735_ + 105, this.f_97736_ + 140, 60, 20).m_253136_();
        this.m_142416_(unbindButton);

        // Manage Residents button (left side)
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.manage_residents"), button -> {
            openBindingManagement();
        }).m_252987_(this.f_97735_ + 15, this.f_97736_ + 165, 90, 20).m_253136_());
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Recomputed every tick from the client copy: with 2 of 3 slots used bind is active, with
        // 3 of 3 it is not; unbind is active whenever at least one entity is bound.
        bindButton.f_93623_ = this.f_97732_.getBlockEntity().getBoundEntityCount() < this.f_97732_.getBlockEntity().getBindingCapacity();
        unbindButton.f_93623_ = this.f_97732_.getBlockEntity().getBoundEntityCount() > 0;
    }

    private void sendAreaAction(BankAreaAction action) {
        try {
            // A box that is not a whole number, or that is out of int range, throws here before
            // the packet is built, so nothing is sent and no local state changes; negative numbers
            // pass.
            int x = Integer.parseInt(xBox.m_94155_());
            int y = Integer.parseInt(yBox.m_94155_());
            int z = Integer.parseInt(zBox.m_94155_());

            net.minecraft.core.BlockPos pos = this.f_97732_.getBlockEntity().m_58899_();
            TallaRenNetworking.sendToServer(new BankAreaPacket(pos, x, y, z, action));

            // Update local state immediately
            if (action == BankAreaAction.PREVIEW) {
                this.f_97732_.getBlockEntity().setPreviewRange(x, y, z);
                this.f_97732_.getBlockEntity().setAreaSelected(false);
                this.f_97732_.getBlockEntity().setPreviewing(true);
            } else if (action == BankAreaAction.CONFIRM) {
                // Update real range
                this.f_97732_.getBlockEntity().setRealRange(x, y, z);
                this.f_97732_.getBlockEntity().setAreaSelected(true);
                this.f_97732_.getBlockEntity().setPreviewing(false);
                this.f_97732_.getBlockEntity().setPreviewRange(0, 0, 0); // Clear preview
            }
        } catch (NumberFormatException e) {
            // Ignore invalid input
        }
    }

    private void bindNearestSteve() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
            return;
        }

        // Find nearest unbound SteveEntity in the specified range
        net.minecraft.core.BlockPos bankPos = this.f_97732_.getBlockEntity().m_58899_();
        // The search uses the confirmed range, not the box text, so unconfirmed edits neither
        // widen nor narrow it.
        int x = this.f_97732_.getBlockEntity().getRealRangeX();
        int y = this.f_97732_.getBlockEntity().getRealRangeY();
        int z = this.f_97732_.getBlockEntity().getRealRangeZ();
        // The box spans whole blocks: a bank at 10, 64, -5 with ranges 3, 2, 3 covers 7 to 14, 62
        // to 67 and -8 to -1, with the +1 reaching the far edge of the last block.
        net.minecraft.world.phys.AABB searchBox = new net.minecraft.world.phys.AABB(
                bankPos.m_123341_() - x, bankPos.m_123342_() - y, bankPos.m_123343_() - z,
                bankPos.m_123341_() + x + 1, bankPos.m_123342_() + y + 1, bankPos.m_123343_() + z + 1);

        // The query runs on the client player's level, so it sees only entities present on the
        // client.
        List<net.minecraft.world.entity.Entity> entities = this.f_96541_.f_91074_.m_9236_()
                .m_45933_(this.f_96541_.f_91074_, searchBox);

        net.minecraft.world.entity.Entity nearestSteve = null;
        double nearestDistance = Double.MAX_VALUE;

        for (net.minecraft.world.entity.Entity entity : entities) {
            if (entity instanceof com.TallaRen.entity.custom.SteveEntity) {
                // Entities already bound are skipped by checking the client copy of the bound UUID
                // list.
                if (!this.f_97732_.getBlockEntity().getBoundEntityUUIDs().contains(entity.m_20148_())) {
                    double distance = entity.m_20275_(bankPos.m_123341_() + 0.5, bankPos.m_123342_() + 0.5, bankPos.m_123343_() + 0.5);
                    // The strict comparison keeps the first entity found when two lie at the same
                    // distance.
                    if (distance < nearestDistance) {
                        nearestDistance = distance;
                        nearestSteve = entity;
                    }
                }
            }
        }

        // When no candidate is found, nothing is sent and the screen gives no feedback.
        if (nearestSteve != null) {
            TallaRenNetworking.sendToServer(new BankBindPacket(this.f_97732_.getBlockEntity().m_58899_(), nearestSteve.m_20148_(), true));
        }
    }

    private void openBindingManagement() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
            return;
        }

        // Passes this screen as the parent, and suppliers rather than values, so the management
        // screen reads live names and counts each time; the capacity setter writes only to the
        // client copy, and the last callback sends the same packet as the unbind button.
        this.f_96541_.m_91152_(new BindingManagementScreen<>(
                this.f_97732_,
                this.f_96541_.f_91074_.m_150109_(),
                Component.m_237115_("gui.tallaren.manage_residents"),
                this,
                this.f_97732_.getBlockEntity().m_58899_(),
                Component.m_237115_("gui.tallaren.residents"),
                () -> this.f_97732_.getBlockEntity().getBoundEntityUUIDs(),
                () -> this.f_97732_.getBlockEntity().getBoundEntityNames(),
                () -> this.f_97732_.getBlockEntity().getBoundEntityCount(),
                () -> this.f_97732_.getBlockEntity().getBindingCapacity(),
                capacity -> this.f_97732_.getBlockEntity().setBindingCapacity(capacity),
                () -> TallaRenNetworking.sendToServer(new BankBindPacket(this.f_97732_.getBlockEntity().m_58899_(), null, false))
        ));
    }

    /**
     * All panel text, including the title, is drawn in the background method below instead.
     */
    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Don't render inventory labels
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        guiGraphics.m_280218_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);

        // Draw title
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.bankblock.title"),
                this.f_97735_ + 8, this.f_97736_ + 6, 0, false);

        // Draw coordinate labels
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.bankblock.x_label"),
                this.f_97735_ + 15, this.f_97736_ + 35, 0, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.bankblock.y_label"),
                this.f_97735_ + 15, this.f_97736_ + 60, 0, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.bankblock.z_label"),
                this.f_97735_ + 15, this.f_97736_ + 85, 0, false);

        // Draw money display
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.bankblock.money",
                        this.f_97732_.getBlockEntity().getMoney()),
                this.f_97735_ + 15, this.f_97736_ + 115, 0, false);

        // Get first bound entity (owner)
        List<String> entityNames = this.f_97732_.getBlockEntity().getBoundEntityNames();
        // The first name in the bound list is shown as the owner; the fallback "None" is a literal
        // string, not a translation key.
        String ownerName = entityNames.isEmpty() ? "None" : entityNames.get(0);

        // Draw owner display
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.owner", ownerName),
                this.f_97735_ + 15, this.f_97736_ + 140, 0, false);

        // Draw binding capacity display
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.binding_capacity",
                        this.f_97732_.getBlockEntity().getBoundEntityCount(),
                        this.f_97732_.getBlockEntity().getBindingCapacity()),
                this.f_97735_ + 108, this.f_97736_ + 170, 0, false);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // m_280273_ runs before the superclass render and m_280072_ after it, so each later call
        // draws over what came before.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
