/*
 * Drives the farmblock screen: three edit boxes hold X/Y/Z ranges, and the buttons send
 * FarmAreaPacket, HomeBindPacket or binding packets to the server. Most handlers also write the
 * same change straight into the client's block entity, so the screen shows it before any server
 * reply. The tick method turns the bind and unbind buttons on or off from the entity's bound count
 * and capacity. Background drawing reads the block entity directly for the selected flag, crop
 * count, owner name and capacity. The worker-management button hands off to
 * BindingManagementScreen with suppliers that keep reading this same entity.
 */
package com.TallaRen.gui.farmblock;

import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.common.BindingManagementScreen;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.BindingCapacityPacket;
import com.TallaRen.network.BindingUnbindPacket;
import com.TallaRen.network.farmblock.FarmAreaAction;
import com.TallaRen.network.farmblock.FarmAreaPacket;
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

/**
 * Screen for configuring a farmblock's working area. Lets players set farming
 * ranges/preview areas, bind workers, and adjust binding capacity.
 */
public class FarmblockScreen extends AbstractContainerScreen<FarmblockMenu> {
    private EditBox xBox;
    private EditBox yBox;
    private EditBox zBox;
    private Button previewButton;
    private Button confirmButton;
    private Button bindButton;
    private Button unbindButton;
    private Button prevWorkerButton;
    private Button nextWorkerButton;
    /**
     * Added to the button index in unbindWorker; with offset 3, index 0 maps to list position 4.
     */
    private int workerListOffset = 0;
    private final Button[] workerUnbindButtons = new Button[3];

    /**
     * Drawn as the whole 176x190 background in the background pass.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("tallaren:textures/gui/homeblock_gui.png");

    public FarmblockScreen(FarmblockMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // These sizes drive the centring in init: on a 427-wide screen the left edge is (427 -
        // 176) / 2 = 125 after integer division.
        this.f_97726_ = 176;
        this.f_97727_ = 190;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;

        // Move the inventory label off-screen
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;

        // Add numerical range input boxes
        this.xBox = new EditBox(this.f_96547_, this.f_97735_ + 72, this.f_97736_ + 30, 28, 18, Component.m_237115_("gui.tallaren.farmblock.x"));
        this.yBox = new EditBox(this.f_96547_, this.f_97735_ + 72, this.f_97736_ + 55, 28, 18, Component.m_237115_("gui.tallaren.farmblock.y"));
        this.zBox = new EditBox(this.f_96547_, this.f_97735_ + 72, this.f_97736_ + 80, 28, 18, Component.m_237115_("gui.tallaren.farmblock.z"));

        // Initialize with current ranges
        this.xBox.m_94144_(String.valueOf(this.f_97732_.getBlockEntity().getRealRangeX()));
        this.yBox.m_94144_(String.valueOf(this.f_97732_.getBlockEntity().getRealRangeY()));
        this.zBox.m_94144_(String.valueOf(this.f_97732_.getBlockEntity().getRealRangeZ()));

        this.m_142416_(this.xBox);
        this.m_142416_(this.yBox);
        this.m_142416_(this.zBox);

        // Add buttons
        this.previewButton = Button.m_253074_(Component.m_237115_("gui.tallaren.farmblock.preview"), button -> {
            // All three boxes must parse; text such as "" or "a" in any one of them throws, and
            // nothing is sent or changed even if the other two are valid. Negative numbers such as
            // "-2" parse and are sent as they are.
            try {
                int x = Integer.parseInt(this.xBox.m_94155_());
                int y = Integer.parseInt(this.yBox.m_94155_());
                int z = Integer.parseInt(this.zBox.m_94155_());

                // Send packet to preview the area but not save the range yet
                TallaRenNetworking.sendToServer(new FarmAreaPacket(
                    this.f_97732_.getBlockEntity().m_58899_(), x, y, z, FarmAreaAction.PREVIEW
                ));

                // Update client-side values for immediate visual feedback
                this.f_97732_.getBlockEntity().setPreviewRange(x, y, z);
                this.f_97732_.getBlockEntity().setAreaSelected(false); // Area selection is not confirmed yet
                this.f_97732_.getBlockEntity().setPreviewing(true);
            } catch (NumberFormatException e) {
                // Ignore invalid input
            }
        }).m_252987_(this.f_97735_ + 105, this.f_97736_ + 30, 60, 20).m_253136_();

        this.confirmButton = Button.m_253074_(Component.m_237115_("gui.tallaren.farmblock.confirm"), button -> {
            // Uses the same all-or-nothing parsing as preview, but stores the values as the real
            // range and clears the preview state.
            try {
                int x = Integer.parseInt(this.xBox.m_94155_());
                int y = Integer.parseInt(this.yBox.m_94155_());
                int z = Integer.parseInt(this.zBox.m_94155_());

                // Send packet to confirm and save the area range
                TallaRenNetworking.sendToServer(new FarmAreaPacket(
                    this.f_97732_.getBlockEntity().m_58899_(), x, y, z, FarmAreaAction.CONFIRM
                ));

                // Update client-side values
                this.f_97732_.getBlockEntity().setRealRange(x, y, z);
                this.f_97732_.getBlockEntity().setAreaSelected(true); // Area selection is confirmed
                this.f_97732_.getBlockEntity().setPreviewing(false);
                this.f_97732_.getBlockEntity().setPreviewRange(0, 0, 0); // Clear preview range
            } catch (NumberFormatException e) {
                // Ignore invalid input
            }
        }).m_252987_(this.f_97735_ + 105, this.f_97736_ + 60, 60, 20).m_253136_();

        this.m_142416_(this.previewButton);
        this.m_142416_(this.confirmButton);

        // Bind/Unbind button
        this.bindButton = Button.m_253074_(Component.m_237115_("gui.tallaren.farmblock.bind"), button -> {
            // Without a client and local player there is no level to search, so the click does
            // nothing.
            if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
                return;
            }

            // Find the nearest Steve entity within the farmblock's range, excluding those already assigned to this farmblock
            Entity nearestEntity = null;
            // Starting at Double.MAX_VALUE lets the first eligible entity always become the
            // nearest.
            double nearestDistance = Double.MAX_VALUE;

            // Get the farmblock's position and range
            int rangeX = this.f_97732_.getBlockEntity().getRealRangeX();
            int rangeY = this.f_97732_.getBlockEntity().getRealRangeY();
            int rangeZ = this.f_97732_.getBlockEntity().getRealRangeZ();
            BlockPos farmblockPos = this.f_97732_.getBlockEntity().m_58899_();

            // Create a bounding box for the search area
            AABB searchBox = new AABB(
                farmblockPos.m_123341_() - rangeX, farmblockPos.m_123342_() - rangeY, farmblockPos.m_123343_() - rangeZ,
                farmblockPos.m_123341_() + rangeX + 1, farmblockPos.m_123342_() + rangeY + 1, farmblockPos.m_123343_() + rangeZ + 1
            );

            for (Entity entity : this.f_96541_.f_91074_.m_9236_().m_45933_(this.f_96541_.f_91074_, searchBox)) {
                if (entity instanceof SteveEntity) {
                    // Check if it's assigned to this farmblock
                    SteveEntity steve = (SteveEntity) entity;
                    // A SteveEntity is skipped only when workPos has at least three entries that
                    // match this block's position exactly; a null or shorter array leaves it a
                    // candidate.
                    int[] workPos = steve.getWorkPos();
                    if (workPos != null && workPos.length >= 3 &&
                        workPos[0] == farmblockPos.m_123341_() &&
                        workPos[1] == farmblockPos.m_123342_() &&
                        workPos[2] == farmblockPos.m_123343_()) {
                        // Skip entities that are already assigned to this farmblock
                        continue;
                    }

                    // Keep the closest candidate
                    double distance = entity.m_20275_(farmblockPos.m_123341_() + 0.5, farmblockPos.m_123342_() + 0.5, farmblockPos.m_123343_() + 0.5);
                    // The strict comparison keeps the earlier entity when two are equally far.
                    if (distance < nearestDistance) {
                        nearestDistance = distance;
                        nearestEntity = entity;
                    }
                }
            }

            // If no eligible entity is found, no packet is sent.
            if (nearestEntity != null) {
                // Send a packet to server to bind the entity
                TallaRenNetworking.sendToServer(new HomeBindPacket(
                    this.f_97732_.getBlockEntity().m_58899_(), nearestEntity.m_20148_(), true
                ));
            }
        }).m_252987_(this.f_97735_ + 105, this.f_97736_ + 90, 60, 20).m_253136_();

        this.unbindButton = Button.m_253074_(Component.m_237115_("gui.tallaren.farmblock.unbind"), button -> {
            // Send an unbind packet to server
            TallaRenNetworking.sendToServer(new HomeBindPacket(
                this.f_97732_.getBlockEntity().m_58899_(), null, false
            ));
        }).m_252987_(this.f_97735_ + 105, this.f_97736_ + 115, 60, 20).m_253136_();

        this.m_142416_(this.bindButton);
        this.m_142416_(this.unbindButton);

        // Add clear preview button
        Button clearPreviewButton = Button.m_253074_(Component.m_237115_("gui.tallaren.farmblock.clear_preview"), button -> {
            // Send a packet to server to clear preview
            TallaRenNetworking.sendToServer(new FarmAreaPacket(
                this.f_97732_.getBlockEntity().m_58899_(), 0, 0, 0, FarmAreaAction.CLEAR_PREVIEW
            ));

            // Update client-side values for immediate visual feedback
            this.f_97732_.getBlockEntity().setPreviewing(false);
            this.f_97732_.getBlockEntity().setPreviewRange(0, 0, 0);
            this.f_97732_.getBlockEntity().setAreaSelected(false); // Area selection is cleared
        }).m_252987_(this.f_97735_ + 105, this.f_97736_ + 140, 60, 20).m_253136_();
        this.m_142416_(clearPreviewButton);

        // Add manage workers button
        Button manageWorkersButton = Button.m_253074_(Component.m_237115_("gui.tallaren.manage_workers"), button -> {
            this.openBindingManagement();
        }).m_252987_(this.f_97735_ + 15, this.f_97736_ + 165, 90, 20).m_253136_();
        this.m_142416_(manageWorkersButton);


    }



    @Override
    protected void m_181908_() {
        // The tick runs every frame and reads bindButton and unbindButton, which are assigned only
        // in the init method.
        super.m_181908_();

        // Update button states
        this.bindButton.f_93623_ = this.f_97732_.getBlockEntity().getBoundEntityCount() < this.f_97732_.getBlockEntity().getBindingCapacity();
        this.unbindButton.f_93623_ = this.f_97732_.getBlockEntity().getBoundEntityCount() > 0;


    }

    /**
     * Maps a visible row to a list position, skipping index 0: offset 0 and index 0 give position
     * 1, the second UUID. A result outside the list sends nothing.
     */
    private void unbindWorker(int index) {
        List<UUID> workerUUIDs = this.f_97732_.getBlockEntity().getBoundEntityUUIDs();
        int actualIndex = workerListOffset + (index + 1); // +1 because we skip the owner

        if (actualIndex >= 0 && actualIndex < workerUUIDs.size()) {
            // Send a packet to server to unbind this specific worker
            TallaRenNetworking.sendToServer(new BindingUnbindPacket(
                this.f_97732_.getBlockEntity().m_58899_(), workerUUIDs.get(actualIndex)
            ));
        }
    }

    /**
     * Adds delta to the capacity known on the client (3 and -1 give 2), then sends that value and
     * writes it to the local entity.
     */
    private void changeCapacity(int delta) {
        int currentCapacity = this.f_97732_.getBlockEntity().getBindingCapacity();
        int newCapacity = currentCapacity + delta;

        // Send a packet to server to change the capacity
        TallaRenNetworking.sendToServer(new BindingCapacityPacket(
            this.f_97732_.getBlockEntity().m_58899_(), newCapacity
        ));

        // Update client-side value for immediate visual feedback
        this.f_97732_.getBlockEntity().setBindingCapacity(newCapacity);
    }

    /**
     * Does nothing without a client and player. The suppliers read the block entity each time they
     * are called, so the child screen sees updates made after it opens. This screen is passed as
     * the parent, and the unbind action sends the same null-UUID HomeBindPacket as the unbind
     * button.
     */
    private void openBindingManagement() {
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            this.f_96541_.m_91152_(new BindingManagementScreen<>(
                this.f_97732_,
                this.f_96541_.f_91074_.m_150109_(),
                Component.m_237115_("gui.tallaren.manage_workers"),
                this, // parent screen
                this.f_97732_.getBlockEntity().m_58899_(),
                Component.m_237115_("gui.tallaren.workers"),
                () -> this.f_97732_.getBlockEntity().getBoundEntityUUIDs(),
                () -> this.f_97732_.getBlockEntity().getBoundEntityNames(),
                () -> this.f_97732_.getBlockEntity().getBoundEntityCount(),
                () -> this.f_97732_.getBlockEntity().getBindingCapacity(),
                capacity -> this.f_97732_.getBlockEntity().setBindingCapacity(capacity),
                () -> TallaRenNetworking.sendToServer(new HomeBindPacket(
                    this.f_97732_.getBlockEntity().m_58899_(), null, false
                ))
            ));
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShaderTexture(0, TEXTURE);
        // Copies a region the size of the screen from texture coordinate (0, 0) to the screen's
        // top-left corner.
        graphics.m_280218_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);

        // Render labels
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.farmblock.title"), this.f_97735_ + 8, this.f_97736_ + 6, 0, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.farmblock.x_label"), this.f_97735_ + 15, this.f_97736_ + 35, 0, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.farmblock.y_label"), this.f_97735_ + 15, this.f_97736_ + 60, 0, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.farmblock.z_label"), this.f_97735_ + 15, this.f_97736_ + 85, 0, false);

        // Area selected status
        graphics.m_280614_(this.f_96547_,
            Component.m_237110_("gui.tallaren.farmblock.selected",
                this.f_97732_.getBlockEntity().isAreaSelected() ? Component.m_237115_("gui.tallaren.farmblock.yes") : Component.m_237115_("gui.tallaren.farmblock.no")),
            this.f_97735_ + 15, this.f_97736_ + 115, 0, false);

        // Crop count
        graphics.m_280614_(this.f_96547_,
            Component.m_237110_("gui.tallaren.farmblock.crops",
                this.f_97732_.getBlockEntity().getCropPositions().size()),
            this.f_97735_ + 15, this.f_97736_ + 127, 0, false);

        // Draw master name (first in list) at bottom-left
        List<String> names = this.f_97732_.getBlockEntity().getBoundEntityNames();
        String masterName = names.isEmpty() ? "None" : names.get(0);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.owner", masterName), this.f_97735_ + 15, this.f_97736_ + 140, 0, false);

        // Shows bound count against capacity, the same two values the tick method compares to
        // enable bind.
        graphics.m_280614_(this.f_96547_,
            Component.m_237110_("gui.tallaren.binding_capacity",
                this.f_97732_.getBlockEntity().getBoundEntityCount(),
                this.f_97732_.getBlockEntity().getBindingCapacity()),
            this.f_97735_ + 108, this.f_97736_ + 170, 0, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // m_280273_ is drawn first so the super call's output sits on top of it; m_280072_ runs
        // last with the mouse position.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

}
