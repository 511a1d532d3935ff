package com.TallaRen.gui.workshopblock;

import com.TallaRen.block.entity.workshopblock.WorkshopRecipe;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.workshopblock.WorkshopDeleteRecipePacket;
import com.TallaRen.utils.ItemStackKey;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Screen listing a workshop's recipes, default and custom, three per page; each row can be
 * deleted.
 */
public class WorkshopRecipeListScreen extends AbstractContainerScreen<WorkshopblockMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("tallaren:textures/gui/workshopblock_gui.png");
    /**
     * Three rows of 54 pixels starting at y=24 end at y=186, above the buttons at y=210.
     */
    private static final int PAGE_SIZE = 3;
    private static final int ROWS_FIRST_Y = 24;
    /**
     * Each recipe takes five 10-pixel text lines: its id, then the product and count, the
     * ingredients, and time and description, wrapped.
     */
    private static final int ROW_HEIGHT = 54;
    /**
     * The id line plus four wrapped lines fill 50 of the 54 pixels, leaving a 4-pixel gap between
     * rows.
     */
    private static final int LINE_HEIGHT = 10;
    // The id line is cut short of its delete button; the others use the full width.
    private static final int FIRST_LINE_WIDTH = 138;
    /**
     * Text starts at x=10, so 180 pixels end at x=190, inside the 200-wide panel.
     */
    private static final int LINE_WIDTH = 180;

    /**
     * Zero-based. As a field it survives the init calls that rebuild the widgets.
     */
    private int page;

    public WorkshopRecipeListScreen(WorkshopblockMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 200;
        this.f_97727_ = 240;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;

        // The same menu goes back to the main workshop screen, so no new menu is opened from the
        // server.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.back"), b -> {
            if (f_96541_ != null && f_96541_.f_91074_ != null)
                f_96541_.m_91152_(new WorkshopblockScreen(f_97732_, f_96541_.f_91074_.m_150109_(), Component.m_237115_("gui.tallaren.workshopblock.title")));
        }).m_252987_(this.f_97735_ + 8, this.f_97736_ + 210, 48, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
            // The page never goes below 0.
            page = Math.max(0, page - 1);
            rebuildRecipeWidgets();
        }).m_252987_(this.f_97735_ + 112, this.f_97736_ + 210, 24, 20).m_253136_());
        // Clamped at maxPage, so pressing it on the last page only rebuilds the same page.
        this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
            page = Math.min(maxPage(), page + 1);
            rebuildRecipeWidgets();
        }).m_252987_(this.f_97735_ + 168, this.f_97736_ + 210, 24, 20).m_253136_());
        // Added after the navigation buttons; which buttons appear depends on the current page.
        addRecipeButtons();
    }

    /**
     * Clearing every widget and running init again rebuilds the delete buttons for the current
     * page.
     */
    private void rebuildRecipeWidgets() {
        // Without the clear, each page change would lay another set of buttons over the old ones.
        this.m_169413_();
        this.m_7856_();
    }

    private void addRecipeButtons() {
        List<WorkshopRecipe> recipes = visibleRecipes();
        for (int i = 0; i < recipes.size(); i++) {
            WorkshopRecipe recipe = recipes.get(i);
            // Must match the text rows drawn in render so each button lines up with its recipe.
            int y = this.f_97736_ + ROWS_FIRST_Y + i * ROW_HEIGHT;
            // Each lambda captures its own recipe, so deleting uses that recipe's id even after the
            // list shifts.
            this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.workshopblock.delete_short"), b -> {
                // The packet names the recipe by its id together with the block position.
                TallaRenNetworking.sendToServer(new WorkshopDeleteRecipePacket(f_97732_.getBlockEntity().m_58899_(), recipe.getId()));
                // The recipe is removed locally at once so the list updates before the server
                // answers; the page is pulled back if its last recipe went.
                f_97732_.getBlockEntity().removeRecipe(recipe.getId());
                page = Math.min(page, maxPage());
                rebuildRecipeWidgets();
            }).m_252987_(this.f_97735_ + 154, y, 38, 18).m_253136_());
        }
    }

    /**
     * Start and end are both capped at the list size, so a page past the end yields an empty list
     * instead of throwing.
     */
    private List<WorkshopRecipe> visibleRecipes() {
        // Because of the copy, the returned sublist is a view of this list and not of the block
        // entity's.
        List<WorkshopRecipe> all = new ArrayList<>(f_97732_.getBlockEntity().getRecipesSorted());
        // For example 7 recipes on page 2 give start 6 and end 7, so one recipe is shown.
        int start = Math.min(page * PAGE_SIZE, all.size());
        int end = Math.min(start + PAGE_SIZE, all.size());
        return all.subList(start, end);
    }

    private int maxPage() {
        int size = f_97732_.getBlockEntity().getRecipeCount();
        // With 0 recipes this gives page 0; with 3 it gives 0, and with 4 it gives 1.
        return Math.max(0, (size - 1) / PAGE_SIZE);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Resets the colour so an earlier tint does not carry into the texture.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        // The texture covers only the top 220 pixels; the rest of the panel is a flat colour.
        guiGraphics.m_280218_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, 220);
        guiGraphics.m_280509_(this.f_97735_, this.f_97736_ + 220, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFFE8E0C8);
    }

    /**
     * Draws the panel and widgets only; the slots of the menu belong to the process screen and are
     * not shown here.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        this.m_7286_(guiGraphics, partialTick, mouseX, mouseY);
        // The widgets are drawn by hand because the base render, which would also draw them, is
        // not called.
        for (Renderable widget : this.f_169369_) {
            widget.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
        guiGraphics.m_280614_(f_96547_, Component.m_237115_("gui.tallaren.workshopblock.recipe_title"), f_97735_ + 8, f_97736_ + 6, 0x000000, false);
        List<WorkshopRecipe> recipes = visibleRecipes();
        // An empty list shows this note instead of rows.
        if (recipes.isEmpty()) {
            guiGraphics.m_280614_(f_96547_, Component.m_237115_("gui.tallaren.workshopblock.no_recipes"), f_97735_ + 10, f_97736_ + ROWS_FIRST_Y + 4, 0x606060, false);
        }
        for (int i = 0; i < recipes.size(); i++) {
            WorkshopRecipe recipe = recipes.get(i);
            // Text rows sit 2 pixels below the button rows.
            int y = f_97736_ + ROWS_FIRST_Y + 2 + i * ROW_HEIGHT;
            // Text starts at x=10, so 138 pixels end at x=148, before the delete button at x=154.
            drawLine(guiGraphics, Component.m_237113_(recipe.getId()), y, FIRST_LINE_WIDTH, 0x404040);
            // The other lines wrap rather than being cut, so a count is never shown shortened (x24
            // as x2); lines past the row's five are left out.
            List<FormattedCharSequence> lines = new ArrayList<>();
            lines.addAll(f_96547_.m_92923_(Component.m_237110_("gui.tallaren.workshopblock.output_line",
                    itemName(recipe.getOutput()), recipe.getOutputCount()), LINE_WIDTH));
            lines.addAll(f_96547_.m_92923_(Component.m_237110_("gui.tallaren.workshopblock.recipe_ingredients",
                    ingredientsText(recipe.getIngredients())), LINE_WIDTH));
            lines.addAll(f_96547_.m_92923_(Component.m_237110_("gui.tallaren.workshopblock.recipe_time",
                    recipe.getCraftingTime(), recipe.getDescription()), LINE_WIDTH));
            // At most four lines follow the id; the first goes 10 pixels under it and the fourth
            // 40 pixels under it.
            for (int line = 0; line < Math.min(4, lines.size()); line++) {
                guiGraphics.m_280649_(f_96547_, lines.get(line), f_97735_ + 10, y + (1 + line) * LINE_HEIGHT, 0x404040, false);
            }
        }
        // The page display is one-based, so page 0 is shown as 1 of maxPage+1.
        guiGraphics.m_280614_(f_96547_, Component.m_237110_("gui.tallaren.steve_info.page", page + 1, maxPage() + 1), f_97735_ + 138, f_97736_ + 216, 0x404040, false);
        // Tooltips come last so they are drawn over the rows.
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    private void drawLine(GuiGraphics guiGraphics, Component text, int y, int width, int color) {
        // getString drops any styling of the component, and the plain text is then cut to the
        // given width.
        guiGraphics.m_280056_(f_96547_, f_96547_.m_92834_(text.getString(), width), f_97735_ + 10, y, color, false);
    }

    /**
     * Joins the ingredients as "name xcount", e.g. "Wheat x3, Sugar x1".
     */
    private String ingredientsText(Map<String, Integer> ingredients) {
        List<String> parts = new ArrayList<>();
        // The order follows the map's iteration order; an empty map gives an empty string.
        for (Map.Entry<String, Integer> entry : ingredients.entrySet()) {
            parts.add(itemName(entry.getKey()).getString() + " x" + entry.getValue());
        }
        return String.join(", ", parts);
    }

    /**
     * Recipe items are stored as item keys; a key that does not resolve is shown as its raw text.
     */
    private Component itemName(String itemKey) {
        ItemStack stack = ItemStackKey.stackFromKey(itemKey);
        return stack.m_41619_() ? Component.m_237113_(itemKey) : stack.m_41786_();
    }

    /**
     * Left empty so the default title and inventory labels are never drawn.
     */
    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    /**
     * Left empty because the slots of the menu are not shown here, so clicks never act on them.
     */
    @Override
    protected void m_6597_(Slot slot, int slotId, int mouseButton, ClickType type) {
    }
}
