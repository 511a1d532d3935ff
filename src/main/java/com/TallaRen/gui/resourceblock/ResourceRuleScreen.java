/*
 * Client screen for managing a resource block's production rules. The item in menu slot 0,
 * together with the amount and interval boxes, makes a new rule; existing rules are listed three
 * per page with a delete button beside each. Adding or deleting sends a packet to the server,
 * applies the same change to the client block entity, and then rebuilds every widget so the
 * buttons match the rules. The page index is the only screen state kept across rebuilds, because
 * m_7856_ recreates the edit boxes with their defaults each time.
 */
package com.TallaRen.gui.resourceblock;

import com.TallaRen.block.entity.resourceblock.ResourceProductionRule;
import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.resourceblock.ResourceDeleteRulePacket;
import com.TallaRen.network.resourceblock.ResourceSaveRulePacket;
import com.TallaRen.utils.ItemStackKey;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ResourceRuleScreen extends AbstractContainerScreen<ResourceblockMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("tallaren:textures/gui/homeblock_gui.png");
    /**
     * Rules per page; visibleRules, maxPage and the 24-pixel row spacing all depend on it.
     */
    private static final int PAGE_SIZE = 3;

    private EditBox amountBox;
    private EditBox intervalBox;
    /**
     * Zero-based page index, starting at 0 whenever the screen is constructed.
     */
    private int page;

    public ResourceRuleScreen(ResourceblockMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 220;
        this.f_97727_ = 250;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;

        amountBox = new EditBox(this.f_96547_, this.f_97735_ + 64, this.f_97736_ + 48, 40, 18, Component.m_237115_("gui.tallaren.resourceblock.amount"));
        // The defaults of 1 and 30 are set again on every rebuild, so typed values are lost after
        // adding, deleting or paging.
        amountBox.m_94144_("1");
        intervalBox = new EditBox(this.f_96547_, this.f_97735_ + 126, this.f_97736_ + 48, 40, 18, Component.m_237115_("gui.tallaren.resourceblock.interval"));
        intervalBox.m_94144_("30");
        this.m_142416_(amountBox);
        this.m_142416_(intervalBox);

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.resourceblock.add_rule"), b -> saveRule())
            .m_252987_(this.f_97735_ + 170, this.f_97736_ + 35, 42, 20).m_253136_());
        // Back opens a ResourceblockScreen on the same menu; the click is skipped if the client or
        // player is null.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.merchantblock.back"), b -> {
            if (f_96541_ != null && f_96541_.f_91074_ != null)
                f_96541_.m_91152_(new ResourceblockScreen(f_97732_, f_96541_.f_91074_.m_150109_(), Component.m_237115_("gui.tallaren.resourceblock.title")));
        }).m_252987_(this.f_97735_ + 8, this.f_97736_ + 148, 48, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
            // The page is clamped at both ends, and maxPage is recomputed from the current rule
            // count on each click.
            page = Math.max(0, page - 1);
            rebuildResourceWidgets();
        }).m_252987_(this.f_97735_ + 126, this.f_97736_ + 148, 24, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
            page = Math.min(maxPage(), page + 1);
            rebuildResourceWidgets();
        }).m_252987_(this.f_97735_ + 188, this.f_97736_ + 148, 24, 20).m_253136_());
        addRuleButtons();
    }

    private void rebuildResourceWidgets() {
        // Calls m_169413_ and then reruns m_7856_, which adds the fixed widgets again plus delete
        // buttons for the current page.
        this.m_169413_();
        this.m_7856_();
    }

    private void addRuleButtons() {
        var rules = visibleRules();
        for (int i = 0; i < rules.size(); i++) {
            var rule = rules.get(i);
            // Buttons at 82 plus 24 per row sit two pixels above the text rows drawn from 84 in
            // m_88315_. Both use the same visibleRules order.
            int y = this.f_97736_ + 82 + i * 24;
            this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.workshopblock.delete_short"), b -> {
                // Each button captures its own rule's id. The local removal lets the rebuilt list
                // update without waiting for the server.
                TallaRenNetworking.sendToServer(new ResourceDeleteRulePacket(f_97732_.getBlockEntity().m_58899_(), rule.getId()));
                f_97732_.getBlockEntity().removeRule(rule.getId());
                rebuildResourceWidgets();
            }).m_252987_(this.f_97735_ + 174, y, 38, 18).m_253136_());
        }
    }

    private void saveRule() {
        try {
            // Any exception, including NumberFormatException from either box, is swallowed and no
            // rule is added.
            int amount = Integer.parseInt(amountBox.m_94155_());
            int interval = Integer.parseInt(intervalBox.m_94155_());
            ItemStack selected = f_97732_.m_38853_(0).m_7993_();
            // An empty slot 0 ends the method here, before any packet is sent.
            if (selected.m_41619_()) return;
            TallaRenNetworking.sendToServer(new ResourceSaveRulePacket(f_97732_.getBlockEntity().m_58899_(), selected, amount, interval));
            // The local rule stores the ItemStackKey string, which itemName later turns back into
            // a display name.
            String itemId = ItemStackKey.keyOf(selected);
            f_97732_.getBlockEntity().addRule(itemId, amount, interval);
            rebuildResourceWidgets();
        } catch (Exception ignored) {
        }
    }

    private List<ResourceProductionRule> visibleRules() {
        // The sorted rules are copied, so subList gives a view of this new list.
        var all = new ArrayList<ResourceProductionRule>(f_97732_.getBlockEntity().getRulesSorted());
        // Both bounds are clamped to the size. With 7 rules, page 2 gives 6 to 7, one rule; a page
        // past the end, as after deleting the last rule on it, gives an empty list.
        int start = Math.min(page * PAGE_SIZE, all.size());
        int end = Math.min(start + PAGE_SIZE, all.size());
        return all.subList(start, end);
    }

    private int maxPage() {
        int size = f_97732_.getBlockEntity().getRuleCount();
        // (size - 1) / 3 gives page 2 for 7 rules and page 0 for 3 rules. For zero rules, -1 / 3
        // truncates to 0 in Java, so there is still one page.
        return Math.max(0, (size - 1) / PAGE_SIZE);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Resets the shader colour to opaque white before the blits.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        guiGraphics.m_280218_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);
        guiGraphics.m_280218_(AbstractContainerScreen.f_279548_, this.f_97735_ + 63, this.f_97736_ + 22, 0, 0, 18, 18);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // m_280273_ is called before super and the labels after it, so the text is drawn on top.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.m_280614_(f_96547_, Component.m_237115_("gui.tallaren.resourceblock.item"), f_97735_ + 10, f_97736_ + 28, 0x404040, false);
        guiGraphics.m_280614_(f_96547_, Component.m_237115_("gui.tallaren.resourceblock.amount"), f_97735_ + 10, f_97736_ + 52, 0x404040, false);
        guiGraphics.m_280614_(f_96547_, Component.m_237115_("gui.tallaren.resourceblock.interval"), f_97735_ + 108, f_97736_ + 52, 0x404040, false);
        var selected = f_97732_.m_38853_(0).m_7993_();
        if (!selected.m_41619_()) {
            guiGraphics.m_280614_(f_96547_, selected.m_41786_(), f_97735_ + 86, f_97736_ + 28, 0x404040, false);
        }
        var rules = visibleRules();
        // An empty page, whether because no rules exist or because the page is past the end, shows
        // the no_rules line.
        if (rules.isEmpty()) {
            guiGraphics.m_280614_(f_96547_, Component.m_237115_("gui.tallaren.resourceblock.no_rules"), f_97735_ + 10, f_97736_ + 86, 0x606060, false);
        }
        for (int i = 0; i < rules.size(); i++) {
            var rule = rules.get(i);
            int y = f_97736_ + 84 + i * 24;
            guiGraphics.m_280614_(f_96547_, Component.m_237110_("gui.tallaren.resourceblock.rule_line",
                itemName(rule.getItemId()), rule.getAmount(), rule.getIntervalTicks(), rule.getProgressTicks()), f_97735_ + 10, y, 0x404040, false);
        }
        // The page is shown one-based; for example, page 0 with maxPage 2 reads as 1 of 3.
        guiGraphics.m_280614_(f_96547_, Component.m_237110_("gui.tallaren.steve_info.page", page + 1, maxPage() + 1), f_97735_ + 154, f_97736_ + 154, 0x404040, false);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    private Component itemName(String itemId) {
        // The full stack key is tried first so the stack's own name is used. It falls back to
        // itemFromId, and to the raw id text when that returns Items.f_41852_.
        ItemStack stack = ItemStackKey.stackFromKey(itemId);
        if (!stack.m_41619_()) {
            return stack.m_41786_();
        }
        Item item = ResourceblockEntity.itemFromId(itemId);
        return item == Items.f_41852_ ? Component.m_237113_(itemId) : item.m_41466_();
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Default title and inventory labels are not drawn
    }
}
