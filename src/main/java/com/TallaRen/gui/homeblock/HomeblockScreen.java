/*
 * Client screen for a home block, drawn as a centred 176x190 panel. X, Y and Z edit boxes start
 * from the block entity's confirmed range. Buttons send HomeAreaPacket (preview, confirm, clear
 * preview) or HomeBindPacket (bind nearest, unbind) through TallaRenNetworking, and most of them
 * also change the client-side block entity at once for immediate feedback. Everything shown is
 * read straight from the block entity reached through the menu, not from the menu's data entries.
 * The manage-residents button opens BindingManagementScreen with suppliers that read the same
 * block entity on each call.
 */
package com.TallaRen.gui.homeblock;

import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.common.BindingManagementScreen;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.BindingCapacityPacket;
import com.TallaRen.network.BindingUnbindPacket;
import com.TallaRen.network.homeblock.HomeAreaAction;
import com.TallaRen.network.homeblock.HomeAreaPacket;
import com.TallaRen.network.homeblock.HomeBindPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.UUID;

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

public class HomeblockScreen extends AbstractContainerScreen<HomeblockMenu> {
    private EditBox xBox, yBox, zBox;
    private Button previewButton, confirmButton, bindButton, unbindButton;
    private Button prevResidentButton, nextResidentButton;
    /**
     * Added to the row index in unbindResident; nothing shown here changes it from 0.
     */
    private int residentListOffset = 0;
    private final Button[] residentUnbindButtons = new Button[3];

    private static final ResourceLocation TEXTURE = new ResourceLocation("tallaren:textures/gui/homeblock_gui.png");
    
    // Create a new HomeblockScreen with the given menu, inventory, and title
    public HomeblockScreen(HomeblockMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Width and height of the panel. init and the background pass both subtract these from the
        // window size to centre it.
        this.f_97726_ = 176;
        this.f_97727_ = 190;
        System.out.println("[DEBUG] HomeblockScreen constructor called");
    }
    
    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        // Centres the panel; for a window 400 wide, (400 - 176) / 2 = 112.
        int startX = (this.f_96543_ - this.f_97726_) / 2;
        int startY = (this.f_96544_ - this.f_97727_) / 2;
        
        // Stores the same centred origin in the inherited fields, so they agree with the positions
        // used for the widgets and in m_7286_.
        this.f_97735_ = startX;
        this.f_97736_ = startY;
        this.f_97730_ = 10000; // Hide inventory label
        this.f_97731_ = 10000; // Hide inventory label
        
        // X input box
        xBox = new EditBox(this.f_96547_, startX + 72, startY + 30, 28, 18, Component.m_237115_("gui.tallaren.homeblock.x"));
        // Y input box
        yBox = new EditBox(this.f_96547_, startX + 72, startY + 55, 28, 18, Component.m_237115_("gui.tallaren.homeblock.y"));
        // Z input box
        zBox = new EditBox(this.f_96547_, startX + 72, startY + 80, 28, 18, Component.m_237115_("gui.tallaren.homeblock.z"));

        // Seeds the boxes with the confirmed range, not the preview range, so reopening the screen
        // shows what was last confirmed.
        xBox.m_94144_(String.valueOf(this.f_97732_.getBlockEntity().getRealRangeX()));
        yBox.m_94144_(String.valueOf(this.f_97732_.getBlockEntity().getRealRangeY()));
        zBox.m_94144_(String.valueOf(this.f_97732_.getBlockEntity().getRealRangeZ()));
        
        this.m_142416_(xBox);
        this.m_142416_(yBox);
        this.m_142416_(zBox);
        
        // Preview button
        previewButton = Button.m_253074_(Component.m_237115_("gui.tallaren.homeblock.preview"), button -> {
            // Any text that is not an integer, including an empty box, throws here, so no packet
            // is sent and no local state changes. Negative numbers are passed on unchecked.
            try {
                int x = Integer.parseInt(xBox.m_94155_());
                int y = Integer.parseInt(yBox.m_94155_());
                int z = Integer.parseInt(zBox.m_94155_());

                // Send preview action packet
                TallaRenNetworking.sendToServer(new HomeAreaPacket(
                    this.f_97732_.getBlockEntity().m_58899_(),
                    x, y, z,
                    HomeAreaAction.PREVIEW
                ));

                // Update local state for immediate visual feedback
                this.f_97732_.getBlockEntity().setPreviewRange(x, y, z);
                // Shows the range as a preview only: the area becomes unselected while previewing
                // is switched on.
                this.f_97732_.getBlockEntity().setAreaSelected(false);
                this.f_97732_.getBlockEntity().setPreviewing(true);

            } catch (NumberFormatException e) {
                // Invalid input, ignore
            }
        }).m_252987_(startX + 105, startY + 30, 60, 20).m_253136_();
        
        // Confirm button
        confirmButton = Button.m_253074_(Component.m_237115_("gui.tallaren.homeblock.confirm"), button -> {
            try {
                // Parsed the same way as in preview; one bad box cancels the whole confirm.
                int x = Integer.parseInt(xBox.m_94155_());
                int y = Integer.parseInt(yBox.m_94155_());
                int z = Integer.parseInt(zBox.m_94155_());
                
                // Send confirm action packet
                TallaRenNetworking.sendToServer(new HomeAreaPacket(
                    this.f_97732_.getBlockEntity().m_58899_(),
                    x, y, z,
                    HomeAreaAction.CONFIRM
                ));
                
                // Update local state for immediate visual feedback
                this.f_97732_.getBlockEntity().setRealRange(x, y, z);
                // The typed values become the real range, and the preview is then cleared to 0,0,0
                // so only the confirmed area remains.
                this.f_97732_.getBlockEntity().setAreaSelected(true);
                this.f_97732_.getBlockEntity().setPreviewing(false);
                this.f_97732_.getBlockEntity().setPreviewRange(0, 0, 0);
                
            } catch (NumberFormatException e) {
                // Invalid input, ignore
            }
        }).m_252987_(startX + 105, startY + 60, 60, 20).m_253136_();
        
        this.m_142416_(previewButton);
        this.m_142416_(confirmButton);
        
        // Bind button
        bindButton = Button.m_253074_(Component.m_237115_("gui.tallaren.homeblock.bind"), button -> {
            // Without a client or a local player there is no level to search, so the press does
            // nothing.
            if (f_96541_ == null || f_96541_.f_91074_ == null) return;
            Entity nearest = null;
            double bestDist = Double.MAX_VALUE;
            // Searches the confirmed range, not the preview.
            int rangeX = this.f_97732_.getBlockEntity().getRealRangeX();
            int rangeY = this.f_97732_.getBlockEntity().getRealRangeY();
            int rangeZ = this.f_97732_.getBlockEntity().getRealRangeZ();
            BlockPos center = this.f_97732_.getBlockEntity().m_58899_();
            // The +1 on the upper corner makes the box cover the last block in full. For centre x
            // = 10 and rangeX = 3 it spans 7 to 14, which covers blocks 7 through 13.
            AABB aabb = new AABB(
                center.m_123341_() - rangeX, center.m_123342_() - rangeY, center.m_123343_() - rangeZ,
                center.m_123341_() + rangeX + 1, center.m_123342_() + rangeY + 1, center.m_123343_() + rangeZ + 1
            );
            
            // The local player is passed to the level query along with the box.
            for (Entity entity : f_96541_.f_91074_.m_9236_().m_45933_(f_96541_.f_91074_, aabb)) {
                // Only consider SteveEntity instances not already bound to this block
                if (entity instanceof SteveEntity steveEntity) {
                    // Entities this block has already bound are skipped, so pressing bind again
                    // picks the next nearest resident rather than re-binding the same one.
                    if (!this.f_97732_.getBlockEntity().getBoundEntityUUIDs().contains(steveEntity.m_20148_())) {
                        // Distance is measured to the centre of the home block. The strict < keeps
                        // the first entity found when two are tied.
                        double dist = entity.m_20275_(center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5);
                        if (dist < bestDist) {
                            bestDist = dist;
                            nearest = entity;
                        }
                    }
                }
            }
            
            // When no unbound SteveEntity is inside the box, nothing is sent.
            if (nearest != null) {
                // Send bind action packet
                TallaRenNetworking.sendToServer(new HomeBindPacket(
                    this.f_97732_.getBlockEntity().m_58899_(),
                    nearest.m_20148_(),
                    true
                ));
            }
        }).m_252987_(startX + 105, startY + 90, 60, 20).m_253136_();
        
        // Unbind button
        unbindButton = Button.m_253074_(Component.m_237115_("gui.tallaren.homeblock.unbind"), button -> {
            // Send unbind action packet
            TallaRenNetworking.sendToServer(new HomeBindPacket(
                this.f_97732_.getBlockEntity().m_58899_(),
                null,
                false
            ));
        }).m_252987_(startX + 105, startY + 115, 60, 20).m_253136_();
        
        // Enabled only while there is room to bind, as set in m_181908_.
        this.m_142416_(bindButton);
        this.m_142416_(unbindButton);

        // Clear Preview button
        Button clearPreviewButton = Button.m_253074_(Component.m_237115_("gui.tallaren.homeblock.clear_preview"), button -> {
            // Send clear preview packet
            TallaRenNetworking.sendToServer(new HomeAreaPacket(
                this.f_97732_.getBlockEntity().m_58899_(),
                0, 0, 0,
                HomeAreaAction.CLEAR_PREVIEW
            ));
            
            // Update local state for immediate visual feedback
            this.f_97732_.getBlockEntity().setPreviewing(false);
            this.f_97732_.getBlockEntity().setPreviewRange(0, 0, 0);
            this.f_97732_.getBlockEntity().setAreaSelected(false);
        }).m_252987_(startX + 105, startY + 140, 60, 20).m_253136_();
        
        this.m_142416_(clearPreviewButton);
        
        // Button below resident panel
        Button manageResidentsButton = Button.m_253074_(Component.m_237115_("gui.tallaren.manage_residents"), btn -> openBindingManagement()).m_252987_(startX + 15, startY + 165, 90, 20).m_253136_();
        // Opens BindingManagementScreen through openBindingManagement.
        this.m_142416_(manageResidentsButton);
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Recomputed every time this override runs, so the buttons follow the count and capacity.
        // With 2 bound and capacity 3, bind is active; at 3 of 3 it is not.
        this.bindButton.f_93623_ = this.f_97732_.getBlockEntity().getBoundEntityCount() < this.f_97732_.getBlockEntity().getBindingCapacity();
        
        // Unbind stays active while at least one entity is bound.
        this.unbindButton.f_93623_ = this.f_97732_.getBlockEntity().getBoundEntityCount() > 0;
    }

    private void unbindResident(int index) {
        List<UUID> residents = this.f_97732_.getBlockEntity().getBoundEntityUUIDs();
        // Entry 0 of the bound list is the owner, the same one drawn as owner below, so row 0 maps
        // to entry offset + 1. With offset 0, row 1 maps to entry 2; an index outside the list
        // sends nothing.
        index = index + residentListOffset + 1; // +1 to skip owner
        if (index >= 0 && index < residents.size()) {
            TallaRenNetworking.sendToServer(new BindingUnbindPacket(this.f_97732_.getBlockEntity().m_58899_(), residents.get(index)));
        }
    }

    private void changeCapacity(int delta) {
        int current = this.f_97732_.getBlockEntity().getBindingCapacity();
        // The new capacity is sent unchecked against the bound count or zero. It is also written
        // locally at once, before the server answers.
        int next = current + delta;
        TallaRenNetworking.sendToServer(new BindingCapacityPacket(this.f_97732_.getBlockEntity().m_58899_(), next));
        // Update locally for instant feedback
        this.f_97732_.getBlockEntity().setBindingCapacity(next);
    }

    private void openBindingManagement() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        // Passes this screen as the parent. The lambdas read the block entity each time they run,
        // so the management screen sees current values. The last one sends the same unbind packet
        // as the unbind button.
        f_96541_.m_91152_(new BindingManagementScreen<>(
            this.f_97732_,
            f_96541_.f_91074_.m_150109_(),
            Component.m_237115_("gui.tallaren.manage_residents"),
            this,
            this.f_97732_.getBlockEntity().m_58899_(),
            Component.m_237115_("gui.tallaren.residents"),
            () -> this.f_97732_.getBlockEntity().getBoundEntityUUIDs(),
            () -> this.f_97732_.getBlockEntity().getBoundEntityNames(),
            () -> this.f_97732_.getBlockEntity().getBoundEntityCount(),
            () -> this.f_97732_.getBlockEntity().getBindingCapacity(),
            (cap) -> this.f_97732_.getBlockEntity().setBindingCapacity(cap),
            () -> TallaRenNetworking.sendToServer(new HomeBindPacket(this.f_97732_.getBlockEntity().m_58899_(), null, false))
        ));
    }
    
    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        RenderSystem.setShaderTexture(0, TEXTURE);
        
        // Same centring as in init, so the drawn labels line up with the widgets.
        int startX = (this.f_96543_ - this.f_97726_) / 2;
        int startY = (this.f_96544_ - this.f_97727_) / 2;
        
        // Draw the background texture
        guiGraphics.m_280218_(TEXTURE, startX, startY, 0, 0, this.f_97726_, this.f_97727_);
        
        // Title
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.homeblock.title"), 
                             startX + 8, startY + 6, 0x000000, false);
        
        // Range labels
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.homeblock.x_label"), 
                             startX + 15, startY + 35, 0x000000, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.homeblock.y_label"), 
                             startX + 15, startY + 60, 0x000000, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.homeblock.z_label"), 
                             startX + 15, startY + 85, 0x000000, false);
        
        // The flag comes from the block entity, not from the menu's entry 3, so the local change
        // made by preview, confirm or clear shows at once.
        guiGraphics.m_280614_(this.f_96547_, 
                             Component.m_237110_("gui.tallaren.homeblock.selected", 
                                                  this.f_97732_.getBlockEntity().isAreaSelected() ? 
                                                  Component.m_237115_("gui.tallaren.homeblock.yes") : 
                                                  Component.m_237115_("gui.tallaren.homeblock.no")), 
                             startX + 15, startY + 115, 0x000000, false);

        // Draw owner name and binding capacity
        List<String> residents = this.f_97732_.getBlockEntity().getBoundEntityNames();
        // The first name is shown as owner; an empty list shows the literal "None".
        String ownerName = residents.isEmpty() ? "None" : residents.get(0);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.owner", ownerName), startX + 15, startY + 140, 0x000000, false);
        // Shows the number of bed positions against the number of bound entities.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.homeblock.beds", this.f_97732_.getBlockEntity().getBedPositions().size(), this.f_97732_.getBlockEntity().getBoundEntityCount()), startX + 15, startY + 153, 0x000000, false);
        guiGraphics.m_280614_(this.f_96547_, 
            Component.m_237110_("gui.tallaren.binding_capacity", this.f_97732_.getBlockEntity().getBoundEntityCount(), this.f_97732_.getBlockEntity().getBindingCapacity()), 
            startX + 108, startY + 170, 0x000000, false);
    }
    
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // m_280273_ runs before the inherited render and m_280072_ after it, so whatever they draw
        // lies below and above the panel respectively.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
