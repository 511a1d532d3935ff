/*
 * Edits the town block's currency rules, each pairing an item key with a money-per-item rate, on a
 * client screen backed by a menu with one input slot. Setup copies the block entity's sorted rules
 * into a draft list once, then builds the rate box, the action buttons and move/delete buttons for
 * the current page of two rules. Adding, reordering, deleting and paging all change the drafts or
 * the page, then rebuild every widget through refreshCurrencyWidgets. Save turns list order into
 * priority, sends the rules to the server, applies them to the local block entity and then leaves
 * the way cancel does.
 */
package com.TallaRen.gui.townblock;

import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.townblock.TownSaveCurrencyRulesPacket;
import com.TallaRen.utils.ItemStackKey;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class TownCurrencyScreen extends AbstractContainerScreen<TownCurrencyMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("tallaren:textures/gui/homeblock_gui.png");
    /**
     * Two rules per page; visibleRules, maxPage and the row buttons all find a rule at page *
     * PAGE_SIZE + row, so page 1 shows list indices 2 and 3.
     */
    private static final int PAGE_SIZE = 2;
    private static final int CURRENCY_SLOT_X = 20;
    private static final int CURRENCY_SLOT_Y = 35;
    private static final int RATE_BOX_X = 54;
    private static final int RATE_BOX_Y = 35;
    private static final int RULES_TITLE_Y = 86;
    private static final int RULES_FIRST_Y = 104;
    private static final int RULE_ROW_HEIGHT = 20;

    /**
     * Screen to return to on cancel or after saving; it is null when the three-argument
     * constructor is used, which changes both the cancel label and the return path in cancel.
     */
    private final Screen parent;
    /**
     * Working copy edited by this screen; the block entity changes only on save, so cancel throws
     * these edits away.
     */
    private final List<CurrencyDraft> draftRules = new ArrayList<>();
    private EditBox rateBox;
    private int page;
    private boolean initialized;

    public TownCurrencyScreen(TownCurrencyMenu menu, Inventory inventory, Component title) {
        this(menu, inventory, title, null);
    }

    public TownCurrencyScreen(TownCurrencyMenu menu, Inventory inventory, Component title, Screen parent) {
        super(menu, inventory, title);
        this.parent = parent;
        // Panel is 176 wide and 246 tall; setup centers it from these sizes.
        this.f_97726_ = 176;
        this.f_97727_ = 246;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centers the panel, e.g. a 400-wide window gives a left edge of (400 - 176) / 2 = 112.
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
        // Move the default title label off-screen; the title is drawn in render
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;

        // Copy the saved rules only once so edits survive widget rebuilds
        if (!initialized) {
            initialized = true;
            draftRules.clear();
            for (TownblockEntity.CurrencyRule rule : this.f_97732_.getBlockEntity().getCurrencyRulesSorted()) {
                draftRules.add(new CurrencyDraft(rule.itemKey(), rule.moneyPerItem()));
            }
        }

        rateBox = new EditBox(this.f_96547_, this.f_97735_ + RATE_BOX_X, this.f_97736_ + RATE_BOX_Y, 34, 18,
                Component.m_237115_("gui.tallaren.townblock.currency_rate"));
        // The rate box is recreated and reset to 1 on every rebuild, so a half-typed rate is lost
        // when paging or reordering.
        rateBox.m_94144_("1");
        // Only digit strings, including the empty one, pass the filter, and the length cap of 5
        // keeps any typed rate at or below 99999.
        rateBox.m_94153_(value -> value.matches("\\d*"));
        rateBox.m_94199_(5);
        this.m_142416_(rateBox);

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.townblock.currency_add"),
                        button -> addDraftRule())
                .m_252987_(this.f_97735_ + 108, this.f_97736_ + 34, 58, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.townblock.currency_save"),
                        button -> save())
                .m_252987_(this.f_97735_ + 46, this.f_97736_ + 142, 38, 18)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_(parent == null
                                ? "gui.tallaren.townblock.currency_cancel"
                                : "gui.tallaren.back"),
                        button -> cancel())
                .m_252987_(this.f_97735_ + 92, this.f_97736_ + 142, 38, 18)
                .m_253136_());
        // Both page buttons clamp to the range 0 to maxPage before rebuilding, so paging never
        // leaves the list.
        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), button -> {
                    page = Math.max(0, page - 1);
                    refreshCurrencyWidgets();
                })
                .m_252987_(this.f_97735_ + 132, this.f_97736_ + 142, 16, 18)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_(">"), button -> {
                    page = Math.min(maxPage(), page + 1);
                    refreshCurrencyWidgets();
                })
                .m_252987_(this.f_97735_ + 150, this.f_97736_ + 142, 16, 18)
                .m_253136_());

        // Row buttons are built last, from the page value the buttons above may have changed.
        addRuleButtons();
    }

    /**
     * Creates up, down and delete buttons for each visible rule, 4 pixels above the matching text
     * line drawn in render. Each lambda captures the rule's absolute index in draftRules; this
     * stays valid because every change rebuilds all buttons.
     */
    private void addRuleButtons() {
        List<CurrencyDraft> rules = visibleRules();
        int firstIndex = page * PAGE_SIZE;
        for (int i = 0; i < rules.size(); i++) {
            CurrencyDraft rule = rules.get(i);
            int actualIndex = firstIndex + i;
            int y = this.f_97736_ + RULES_FIRST_Y - 4 + i * RULE_ROW_HEIGHT;
            this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.townblock.currency_move_up"), button -> {
                        if (actualIndex > 0) {
                            // Swapping with the previous entry raises the rule's priority, since
                            // rulesWithPriority numbers rules by list position; the top rule
                            // cannot move up.
                            Collections.swap(draftRules, actualIndex, actualIndex - 1);
                            refreshCurrencyWidgets();
                        }
                    })
                    .m_252987_(this.f_97735_ + 104, y, 18, 16)
                    .m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.townblock.currency_move_down"), button -> {
                        if (actualIndex + 1 < draftRules.size()) {
                            Collections.swap(draftRules, actualIndex, actualIndex + 1);
                            refreshCurrencyWidgets();
                        }
                    })
                    .m_252987_(this.f_97735_ + 124, y, 18, 16)
                    .m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.workshopblock.delete_short"), button -> {
                        // Removes by record equality, i.e. the first draft with the same key and
                        // rate. The page is then pulled back if it became empty, e.g. deleting the
                        // only rule on page 1 of three rules returns to page 0.
                        draftRules.remove(rule);
                        page = Math.min(page, maxPage());
                        refreshCurrencyWidgets();
                    })
                    .m_252987_(this.f_97735_ + 144, y, 24, 16)
                    .m_253136_());
        }
    }

    /**
     * Reads the rate and the item in menu slot 0, and returns without change when the item gives a
     * blank key or the rate is not positive. An empty or unparsable rate throws and is swallowed
     * by the catch. A rule with the same key is replaced, and the new one goes to the end of the
     * list, i.e. lowest priority.
     */
    private void addDraftRule() {
        try {
            int rate = Integer.parseInt(rateBox.m_94155_());
            ItemStack stack = this.f_97732_.m_38853_(0).m_7993_();
            String itemKey = ItemStackKey.keyOf(stack);
            if (itemKey.isBlank() || rate <= 0) {
                return;
            }
            draftRules.removeIf(rule -> rule.itemKey.equals(itemKey));
            draftRules.add(new CurrencyDraft(itemKey, rate));
            // Empties the input slot and resets the rate so the next rule starts fresh.
            this.f_97732_.m_38853_(0).m_5852_(ItemStack.f_41583_);
            rateBox.m_94144_("1");
            // Jumps to the last page, where the new rule now sits.
            page = maxPage();
            refreshCurrencyWidgets();
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the rules to the server and writes the same list into the local block entity so it
     * shows them at once, then leaves through cancel.
     */
    private void save() {
        List<TownblockEntity.CurrencyRule> rules = rulesWithPriority();
        TallaRenNetworking.sendToServer(new TownSaveCurrencyRulesPacket(this.f_97732_.getBlockEntity().m_58899_(), rules));
        this.f_97732_.getBlockEntity().replaceCurrencyRules(rules);
        cancel();
    }

    /**
     * Returns to parent when one was given. Otherwise, if the menu asks to return to management
     * and a player exists, builds a fresh town block menu and screen and opens the management
     * screen with that screen as its parent; failing both, it closes the screen.
     */
    private void cancel() {
        if (this.f_96541_ != null) {
            if (parent != null) {
                this.f_96541_.m_91152_(parent);
            } else if (this.f_97732_.shouldReturnToManagement() && this.f_96541_.f_91074_ != null) {
                TownblockMenu townMenu = new TownblockMenu(0, this.f_96541_.f_91074_.m_150109_(), this.f_97732_.getBlockEntity(), this.f_97732_.getBlockEntity().getData());
                TownblockScreen townScreen = new TownblockScreen(townMenu, this.f_96541_.f_91074_.m_150109_(), Component.m_237115_("gui.tallaren.townblock.title"));
                this.f_96541_.m_91152_(new TownManagementScreen(townMenu, this.f_96541_.f_91074_.m_150109_(),
                        Component.m_237115_("gui.tallaren.townblock.management_title"), townScreen));
            } else {
                this.f_96541_.m_91152_(null);
            }
        }
    }

    // The list order becomes the rule priority
    private List<TownblockEntity.CurrencyRule> rulesWithPriority() {
        List<TownblockEntity.CurrencyRule> rules = new ArrayList<>();
        for (int i = 0; i < draftRules.size(); i++) {
            CurrencyDraft draft = draftRules.get(i);
            // Priority is the zero-based list position, so the top rule gets 0.
            rules.add(new TownblockEntity.CurrencyRule(draft.itemKey, draft.moneyPerItem, i));
        }
        return rules;
    }

    /**
     * Clears all widgets and reruns setup; the initialized flag keeps draftRules, and the current
     * page decides which row buttons appear.
     */
    private void refreshCurrencyWidgets() {
        this.m_169413_();
        this.m_7856_();
    }

    private List<CurrencyDraft> visibleRules() {
        // Both bounds clamp to the list size, so a page past the end yields an empty list instead
        // of throwing; e.g. 3 rules on page 1 gives from 2, to 3. The result is a view backed by
        // draftRules.
        int from = Math.min(page * PAGE_SIZE, draftRules.size());
        int to = Math.min(from + PAGE_SIZE, draftRules.size());
        return draftRules.subList(from, to);
    }

    private int maxPage() {
        // Last page index by integer division: 0 rules gives (-1) / 2 = 0, 3 or 4 rules give 1, 5
        // rules give 2.
        return Math.max(0, (draftRules.size() - 1) / PAGE_SIZE);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // Fills the panel with a flat light color, then draws an 18x18 region of the container
        // texture one pixel up and left of the currency slot position.
        graphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFFF7F7F7);
        graphics.m_280218_(AbstractContainerScreen.f_279548_, this.f_97735_ + CURRENCY_SLOT_X - 1, this.f_97736_ + CURRENCY_SLOT_Y - 1, 0, 0, 18, 18);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.townblock.currency_title"), this.f_97735_ + 8, this.f_97736_ + 8, 0x404040, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.townblock.currency_item"), this.f_97735_ + 10, this.f_97736_ + 22, 0x404040, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.townblock.currency_rate"), this.f_97735_ + 54, this.f_97736_ + 22, 0x404040, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.townblock.currency_formula_preview", previewRate()), this.f_97735_ + 20, this.f_97736_ + 60, 0x404040, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.townblock.currency_rules_title"), this.f_97735_ + 10, this.f_97736_ + RULES_TITLE_Y, 0x404040, false);

        ItemStack selected = this.f_97732_.m_38853_(0).m_7993_();
        if (!selected.m_41619_()) {
            graphics.m_280614_(this.f_96547_, selected.m_41786_(), this.f_97735_ + 20, this.f_97736_ + 72, 0x404040, false);
        }

        List<CurrencyDraft> rules = visibleRules();
        if (rules.isEmpty()) {
            graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.townblock.currency_no_rules"), this.f_97735_ + 10, this.f_97736_ + RULES_FIRST_Y, 0x606060, false);
        }
        int firstIndex = page * PAGE_SIZE;
        for (int i = 0; i < rules.size(); i++) {
            CurrencyDraft rule = rules.get(i);
            int y = this.f_97736_ + RULES_FIRST_Y + i * RULE_ROW_HEIGHT;
            // Rule numbers count from 1 across pages, so the first row on page 1 reads 3.
            graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.townblock.currency_rule_line",
                    firstIndex + i + 1,
                    itemName(rule.itemKey),
                    rule.moneyPerItem), this.f_97735_ + 10, y, 0x404040, false);
        }
        graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.steve_info.page", page + 1, maxPage() + 1),
                this.f_97735_ + 8, this.f_97736_ + 146, 0x404040, false);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    /**
     * Left empty so no default container labels are drawn; render draws its own.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    /**
     * Falls back to the raw key when it does not give a non-empty stack.
     */
    private Component itemName(String itemKey) {
        ItemStack stack = ItemStackKey.stackFromKey(itemKey);
        return stack.m_41619_() ? Component.m_237113_(itemKey) : stack.m_41786_();
    }

    private String previewRate() {
        // rateBox is null before the first setup; blank text previews as 0.
        String value = rateBox == null ? "" : rateBox.m_94155_();
        return value == null || value.isBlank() ? "0" : value;
    }

    private record CurrencyDraft(String itemKey, int moneyPerItem) {
    }
}
