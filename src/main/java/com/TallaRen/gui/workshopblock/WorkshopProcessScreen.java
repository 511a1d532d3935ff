package com.TallaRen.gui.workshopblock;

import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.workshopblock.WorkshopSaveRecipePacket;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Sub-screen of the workshop for defining a custom recipe: the player lays the ingredients in the
 * 3x3 input grid and the product in the output slot, and saving turns them into a recipe on the
 * server.
 */
public class WorkshopProcessScreen extends AbstractContainerScreen<WorkshopblockMenu> {
    /**
     * Same texture as the recipe list screen; only its top 220 rows are drawn.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("tallaren:textures/gui/workshopblock_gui.png");

    public WorkshopProcessScreen(WorkshopblockMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 200 by 240 is taller than the 220 textured rows, which is why the background fills the
        // last 20 pixels with a flat colour.
        this.f_97726_ = 200;
        this.f_97727_ = 240;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centres the panel; on a 427-wide window the left edge is (427 - 200) / 2 = 113, rounded
        // down.
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
        // Move the default title label off-screen; the title is drawn in the background instead
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;

        // The packet carries only the position: the server reads its own input and output
        // containers, so what the player sees in the slots is what gets saved. An empty grid or
        // output slot is refused there.
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.tallaren.workshopblock.save_recipe"),
                button -> TallaRenNetworking.sendToServer(new WorkshopSaveRecipePacket(
                        this.f_97732_.getBlockEntity().m_58899_())))
                .m_252987_(this.f_97735_ + 20, this.f_97736_ + 112, 90, 20)
                .m_253136_());

        // The same menu is handed back to the main workshop screen, so switching screens needs no
        // new menu from the server.
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.tallaren.back"),
                button -> {
                    // If either is null the click does nothing.
                    if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                        this.f_96541_.m_91152_(new WorkshopblockScreen(
                                this.f_97732_,
                                this.f_96541_.f_91074_.m_150109_(),
                                Component.m_237115_("gui.tallaren.workshopblock.title")));
                    }
                })
                .m_252987_(this.f_97735_ + 120, this.f_97736_ + 112, 60, 20)
                .m_253136_());
    }

    private ItemStack outputStack() {
        // Menu slot 9 is the output slot.
        return this.f_97732_.m_38853_(9).m_7993_();
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Resets the colour so a tint left by earlier drawing does not carry into the texture.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        // The texture covers only the top 220 pixels; the rest of the panel is a flat colour.
        guiGraphics.m_280218_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, 220);
        // The colour has full alpha (0xFF), so the strip is opaque.
        guiGraphics.m_280509_(this.f_97735_, this.f_97736_ + 220, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFFE8E0C8);
        // Slot frames sit one pixel outside the slot positions set in WorkshopblockMenu.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // For example column 2, row 1 puts the frame at (leftPos + 65, topPos + 49), one
                // pixel before its slot at (66, 50).
                guiGraphics.m_280218_(AbstractContainerScreen.f_279548_,
                        this.f_97735_ + WorkshopblockMenu.INPUT_X + col * 18 - 1,
                        this.f_97736_ + WorkshopblockMenu.INPUT_Y + row * 18 - 1, 0, 0, 18, 18);
            }
        }
        // With the output slot at (134, 50), its frame starts at (133, 49).
        guiGraphics.m_280218_(AbstractContainerScreen.f_279548_,
                this.f_97735_ + WorkshopblockMenu.OUTPUT_X - 1,
                this.f_97736_ + WorkshopblockMenu.OUTPUT_Y - 1, 0, 0, 18, 18);

        // Drawn here because init moves the default title label off-screen.
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.tallaren.workshopblock.process_title"),
                this.f_97735_ + 8, this.f_97736_ + 6, 0x000000, false);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Background first, then the base render draws the panel, slots and widgets, then the text
        // on top.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        // The input label sits 12 pixels above the grid, which starts at y=32.
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.tallaren.workshopblock.input"),
                this.f_97735_ + WorkshopblockMenu.INPUT_X, this.f_97736_ + 20, 0x000000, false);
        // The output label sits 12 pixels above the output slot at y=50 and starts 8 pixels to its
        // left.
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.tallaren.workshopblock.output"),
                this.f_97735_ + WorkshopblockMenu.OUTPUT_X - 8, this.f_97736_ + 38, 0x000000, false);
        // The arrow at x=100 falls between the grid, which ends at x=84, and the output slot at
        // x=134.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("->"),
                this.f_97735_ + 100, this.f_97736_ + 54, 0x000000, false);

        // The product line tells the player what the recipe will make before they save it.
        ItemStack output = outputStack();
        // With the output slot empty, no product line is drawn.
        if (!output.m_41619_()) {
            guiGraphics.m_280614_(this.f_96547_,
                    Component.m_237110_("gui.tallaren.workshopblock.output_line", output.m_41786_(), output.m_41613_()),
                    this.f_97735_ + 20, this.f_97736_ + 96, 0x000000, false);
        }
        // Tooltips come last so they are drawn over the labels.
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    /**
     * Left empty so the default title and inventory labels are not drawn.
     */
    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }
}
