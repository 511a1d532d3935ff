/*
 * Draws a SteveEntity on the client in one of three modes picked by two flags. The main page shows
 * stats and a grid of inventory items, and the other two show paged activity logs or paged
 * relationships. Button callbacks change the flags and page counters, then call updatePageButtons
 * to reset button state. Each frame reads the entity through the menu's getSteveEntity and shows a
 * loading line until it resolves. setPendingReturnScreen hands a screen to the next instance that
 * is built, and that instance reopens it when it closes.
 */
package com.TallaRen.gui.steveinfo;

import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.TallaRenText;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class SteveInfoScreen extends AbstractContainerScreen<SteveInfoMenu> {
    private static final ResourceLocation BACKGROUND = new ResourceLocation("tallaren", "textures/gui/steve_info.png");
    private static final int BACKGROUND_WIDTH = 256;
    private static final int BACKGROUND_HEIGHT = 256;
    private static final int LOG_TEXT_WIDTH = 210;
    /**
     * Line budget per log page used by logPages, where each entry costs its wrapped lines plus one
     * for the gap after it.
     */
    private static final int LOG_MAX_LINES_PER_PAGE = 10;
    private static final int RELATIONSHIPS_PER_PAGE = 7;

    /**
     * The button callbacks never set both flags true; both false means the main page.
     */
    private boolean showingLogs;
    private boolean showingRelationships;
    private int logPage;
    private int relationshipPage;
    private Button logButton;
    private Button relationshipButton;
    private Button backButton;
    private Button previousButton;
    private Button nextButton;
    /**
     * Static, so it must be set before the constructor runs; the constructor takes it and clears
     * it, so it affects only one instance.
     */
    private static Screen pendingReturnScreen;
    // Screen to reopen when this one is closed, taken from pendingReturnScreen at construction
    private final Screen returnScreen;

    public SteveInfoScreen(SteveInfoMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.returnScreen = pendingReturnScreen;
        // Cleared so screens opened later don't also reopen the same screen.
        pendingReturnScreen = null;
        this.f_97726_ = BACKGROUND_WIDTH;
        this.f_97727_ = BACKGROUND_HEIGHT;
        this.f_97731_ = this.f_97727_ - 94;
    }

    public static void setPendingReturnScreen(Screen screen) {
        pendingReturnScreen = screen;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Opening a list mode always starts at its first page.
        this.logButton = Button.m_253074_(Component.m_237115_("gui.tallaren.steve_info.logs_button"), button -> {
            this.showingLogs = true;
            this.showingRelationships = false;
            this.logPage = 0;
            updatePageButtons();
        }).m_252987_(this.f_97735_ + 178, this.f_97736_ + 28, 50, 18).m_253136_();
        this.relationshipButton = Button.m_253074_(Component.m_237115_("gui.tallaren.steve_info.relationships_button"), button -> {
            this.showingLogs = false;
            this.showingRelationships = true;
            this.relationshipPage = 0;
            updatePageButtons();
        }).m_252987_(this.f_97735_ + 178, this.f_97736_ + 50, 50, 18).m_253136_();
        this.backButton = Button.m_253074_(Component.m_237115_("gui.tallaren.merchantblock.back"), button -> {
            this.showingLogs = false;
            this.showingRelationships = false;
            updatePageButtons();
        }).m_252987_(this.f_97735_ + 150, this.f_97736_ + 6, 46, 18).m_253136_();
        this.previousButton = Button.m_253074_(Component.m_237113_("<"), button -> {
            // Only the counter of the active mode changes, and it never goes below zero.
            if (this.showingLogs && this.logPage > 0) {
                this.logPage--;
            } else if (this.showingRelationships && this.relationshipPage > 0) {
                this.relationshipPage--;
            }
            updatePageButtons();
        }).m_252987_(this.f_97735_ + 198, this.f_97736_ + 6, 20, 18).m_253136_();
        this.nextButton = Button.m_253074_(Component.m_237113_(">"), button -> {
            // The upper bound is worked out again from the entity's current data on each click.
            if (this.showingLogs && this.logPage < maxLogPage()) {
                this.logPage++;
            } else if (this.showingRelationships && this.relationshipPage < maxRelationshipPage()) {
                this.relationshipPage++;
            }
            updatePageButtons();
        }).m_252987_(this.f_97735_ + 220, this.f_97736_ + 6, 20, 18).m_253136_();
        this.m_142416_(this.logButton);
        this.m_142416_(this.relationshipButton);
        this.m_142416_(this.backButton);
        this.m_142416_(this.previousButton);
        this.m_142416_(this.nextButton);
        // The fields are not reset here, so a second run of m_7856_ keeps the current mode and
        // page and syncs the new buttons to them.
        updatePageButtons();
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, BACKGROUND);
        guiGraphics.m_280218_(BACKGROUND, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);
    }

    @Override
    public void m_7379_() {
        // Falls back to the default close when there is no screen to return to or f_96541_ is
        // null.
        if (this.returnScreen == null || this.f_96541_ == null) {
            super.m_7379_();
            return;
        }
        if (this.f_96541_.f_91074_ != null) {
            this.f_96541_.f_91074_.m_6915_();
        }
        // Switches to the saved screen in place of the default close, after calling m_6915_ on
        // f_91074_ when it is present.
        this.f_96541_.m_91152_(this.returnScreen);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        SteveEntity steve = this.f_97732_.getSteveEntity();
        // The entity is not resolved yet or has been dropped by the menu, so only the title and a
        // loading line are drawn.
        if (steve == null) {
            guiGraphics.m_280614_(this.f_96547_, this.f_96539_, 8, 6, 0x404040, false);
            guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.steve_info.loading"), 16, 28, 0x606060, false);
            return;
        }

        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, 8, 6, 0x404040, false);

        if (this.showingLogs) {
            // Page numbers are shown one-based, so logPage 0 with three pages reads as 1 of 3.
            guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.steve_info.page", this.logPage + 1, maxLogPage() + 1), 224, 28, 0x606060, false);
            renderLogPage(guiGraphics, steve, this.logPage);
            return;
        }

        if (this.showingRelationships) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.steve_info.page", this.relationshipPage + 1, maxRelationshipPage() + 1), 224, 28, 0x606060, false);
            renderRelationshipsPage(guiGraphics, steve);
            return;
        }

        // Stat lines sit 12 pixels apart from y 24, with a 20 pixel gap before the inventory
        // heading.
        int yOffset = 24;
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.steve_info.name", steve.getSteveName()), 16, yOffset, 0x404040, false);
        yOffset += 12;
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.steve_info.age", steve.getAgeDays()), 16, yOffset, 0x404040, false);
        yOffset += 12;
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.steve_info.profession", TallaRenText.profession(steve.getProfession())), 16, yOffset, 0x404040, false);
        yOffset += 12;
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.steve_info.personality", TallaRenText.personalitySummary(steve.getPersonalityType())), 16, yOffset, 0x404040, false);
        yOffset += 12;
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.steve_info.status", TallaRenText.status(steve.getStatus())), 16, yOffset, 0x404040, false);
        yOffset += 12;
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.steve_info.health", (int) steve.m_21223_(), (int) steve.m_21233_()), 16, yOffset, 0x404040, false);
        yOffset += 12;
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.steve_info.hunger", steve.getHunger()), 16, yOffset, 0x404040, false);
        yOffset += 12;
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.steve_info.money", steve.getMoney()), 16, yOffset, 0x404040, false);
        yOffset += 20;

        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.steve_info.inventory"), 16, yOffset, 0x404040, false);
        yOffset += 12;

        List<ItemStack> inventory = steve.getInventory();
        int itemX = 16;
        int itemY = yOffset;
        int itemsPerRow = 8;
        int drawn = 0;

        // Non-empty stacks are drawn 18 pixels apart, eight to a row, starting at x 16.
        for (int i = 0; i < inventory.size(); i++) {
            ItemStack stack = inventory.get(i);
            if (!stack.m_41619_()) {
                guiGraphics.m_280480_(stack, itemX, itemY);
                guiGraphics.m_280370_(this.f_96547_, stack, itemX, itemY);
                itemX += 18;

                // Wraps on the count of drawn stacks, since empty slots take no place in the row.
                if (++drawn % itemsPerRow == 0) {
                    itemX = 16;
                    itemY += 18;
                }
            }
        }
    }

    private void renderLogPage(GuiGraphics guiGraphics, SteveEntity steve, int logPage) {
        // The offline summary goes first, and the y it returns is where the log text starts.
        int y = renderOfflineSummary(guiGraphics, steve);
        List<LogPage> pages = logPages(steve);
        if (pages.isEmpty()) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.steve_info.no_logs"), 16, y, 0x606060, false);
            return;
        }

        // Clamps only for drawing, since the log may have shrunk since logPage was set; logPage 4
        // with 3 pages shows the last page, and the field keeps 4.
        LogPage page = pages.get(Math.min(logPage, pages.size() - 1));
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.steve_info.day_title", steve.getSteveName(), page.day()), 16, y, 0x404040, false);
        y += 16;

        for (SteveEntity.ActivityLogEntry entry : page.entries()) {
            // Each entry is wrapped to LOG_TEXT_WIDTH with a "- " prefix, 10 pixels per line;
            // drawing stops once y passes 216, cutting off the rest of the page.
            for (FormattedCharSequence line : this.f_96547_.m_92923_(Component.m_237113_("- ").m_7220_(entry.text()), LOG_TEXT_WIDTH)) {
                guiGraphics.m_280649_(this.f_96547_, line, 18, y, 0x404040, false);
                y += 10;
                if (y > 216) {
                    return;
                }
            }
            // This 2 pixel gap is the extra line that logPages charges for each entry.
            y += 2;
        }
    }

    private int renderOfflineSummary(GuiGraphics guiGraphics, SteveEntity steve) {
        int y = 28;
        // With no summary, logs start at y 28.
        if (!steve.hasOfflineSummary()) {
            return y;
        }

        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.steve_info.offline_summary_title"), 16, y, 0x7A5A22, false);
        y += 12;
        for (FormattedCharSequence line : this.f_96547_.m_92923_(steve.getOfflineSummary(), LOG_TEXT_WIDTH)) {
            guiGraphics.m_280649_(this.f_96547_, line, 18, y, 0x7A5A22, false);
            y += 10;
            // The title moves y to 40, so lines are drawn at 40, 50, 60 and 70; y then reaches 80,
            // which passes 72, so at most four lines show.
            if (y > 72) {
                break;
            }
        }
        // A one-pixel rule two pixels under the last line; with four lines y is 80, the rule is at
        // 82 and the log starts at 90.
        guiGraphics.m_280509_(16, y + 2, 226, y + 3, 0xFFB7A06A);
        return y + 10;
    }

    private void renderRelationshipsPage(GuiGraphics guiGraphics, SteveEntity steve) {
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.steve_info.relationships_title"), 16, 28, 0x404040, false);
        List<SteveEntity.RelationshipEntry> entries = steve.getRelationshipEntries();
        if (entries.isEmpty()) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.steve_info.no_relationships"), 16, 44, 0x606060, false);
            return;
        }

        // Unlike the log page, the clamp is written back to the field, so a list that shrank also
        // moves the stored page.
        this.relationshipPage = Math.min(this.relationshipPage, maxRelationshipPage());
        // Page 1 with seven per page covers entries 7 to 13, and end is capped at the list size.
        int start = this.relationshipPage * RELATIONSHIPS_PER_PAGE;
        int end = Math.min(start + RELATIONSHIPS_PER_PAGE, entries.size());
        int y = 44;
        for (int i = start; i < end; i++) {
            SteveEntity.RelationshipEntry entry = entries.get(i);
            guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.steve_info.relationship_entry", entry.name(), TallaRenText.relationshipTier(entry.tier()), entry.value()), 18, y, relationshipColor(entry.value()), false);
            y += 10;
            guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.steve_info.relationship_type_line", TallaRenText.relationshipType(entry.type())), 26, y, relationshipColor(entry.value()), false);
            // Each entry takes 24 pixels over two lines from y 44, so seven entries end at 212 and
            // all fit under the 216 cutoff.
            y += 14;
            if (y > 216) {
                return;
            }
        }
    }

    private int relationshipColor(int value) {
        // Exactly 30 and exactly -30 stay grey; only values beyond them get the green or red.
        if (value > 30) {
            return 0x206020;
        }
        if (value < -30) {
            return 0x902020;
        }
        return 0x404040;
    }

    private List<Map.Entry<Integer, List<SteveEntity.ActivityLogEntry>>> groupedLogs(SteveEntity steve) {
        // Reverse key order lists the highest day number first.
        Map<Integer, List<SteveEntity.ActivityLogEntry>> byDay = new TreeMap<>(Comparator.reverseOrder());
        List<SteveEntity.ActivityLogEntry> entries = steve.getActivityLogEntries();
        for (int i = 0; i < entries.size(); i++) {
            SteveEntity.ActivityLogEntry entry = entries.get(i);
            // Inserting at index 0 reverses, within each day, the order that getActivityLogEntries
            // returns.
            byDay.computeIfAbsent(entry.day(), ignored -> new java.util.ArrayList<>()).add(0, entry);
        }
        return new java.util.ArrayList<>(byDay.entrySet());
    }

    private List<LogPage> logPages(SteveEntity steve) {
        List<LogPage> pages = new java.util.ArrayList<>();
        for (Map.Entry<Integer, List<SteveEntity.ActivityLogEntry>> day : groupedLogs(steve)) {
            List<SteveEntity.ActivityLogEntry> current = new java.util.ArrayList<>();
            int usedLines = 0;
            for (SteveEntity.ActivityLogEntry entry : day.getValue()) {
                // Counts at least one line even when the text wraps to nothing, and caps an entry
                // at the page budget; the extra one pays for the gap.
                int entryLines = Math.max(1, this.f_96547_.m_92923_(Component.m_237113_("- ").m_7220_(entry.text()), LOG_TEXT_WIDTH).size());
                entryLines = Math.min(entryLines, LOG_MAX_LINES_PER_PAGE);
                int requiredLines = entryLines + 1;
                // Entries needing 3, 4 and 2 lines cost 4, 5 and 3: 4+5 is 9, which fits in 10,
                // but 9+3 is 12, so the third entry starts a new page. The non-empty check lets an
                // 11-line entry sit alone on a page instead of making an empty one. Pages never
                // span two days.
                if (!current.isEmpty() && usedLines + requiredLines > LOG_MAX_LINES_PER_PAGE) {
                    pages.add(new LogPage(day.getKey(), current));
                    current = new java.util.ArrayList<>();
                    usedLines = 0;
                }
                current.add(entry);
                usedLines += requiredLines;
            }
            if (!current.isEmpty()) {
                pages.add(new LogPage(day.getKey(), current));
            }
        }
        return pages;
    }

    private record LogPage(int day, List<SteveEntity.ActivityLogEntry> entries) {
    }

    private int maxLogPage() {
        SteveEntity steve = this.f_97732_.getSteveEntity();
        if (steve == null) {
            return 0;
        }
        // Stays at least 0 with no logs, so the label reads 1 of 1 and the next arrow's check is
        // false.
        return Math.max(0, logPages(steve).size() - 1);
    }

    private int maxRelationshipPage() {
        SteveEntity steve = this.f_97732_.getSteveEntity();
        if (steve == null) {
            return 0;
        }
        int size = steve.getRelationshipEntries().size();
        // Integer division: size 0 gives -1/7, which is 0; size 7 gives 0, and size 8 gives 1.
        return Math.max(0, (Math.max(0, size) - 1) / RELATIONSHIPS_PER_PAGE);
    }

    private void updatePageButtons() {
        if (this.logButton != null) {
            // f_93624_ is true on the two mode buttons only on the main page.
            this.logButton.f_93624_ = !this.showingLogs && !this.showingRelationships;
        }
        if (this.relationshipButton != null) {
            this.relationshipButton.f_93624_ = !this.showingLogs && !this.showingRelationships;
        }
        if (this.backButton != null) {
            // Back and both arrows get f_93624_ true only in a list mode.
            this.backButton.f_93624_ = this.showingLogs || this.showingRelationships;
        }
        if (this.previousButton != null) {
            this.previousButton.f_93624_ = this.showingLogs || this.showingRelationships;
            // On the main page this falls to the relationship counter, since showingLogs is false.
            this.previousButton.f_93623_ = this.showingLogs ? this.logPage > 0 : this.relationshipPage > 0;
        }
        if (this.nextButton != null) {
            this.nextButton.f_93624_ = this.showingLogs || this.showingRelationships;
            // Calls maxLogPage or maxRelationshipPage, so the result follows the entity's data at
            // the moment it is called.
            this.nextButton.f_93623_ = this.showingLogs ? this.logPage < maxLogPage() : this.relationshipPage < maxRelationshipPage();
        }
    }
}
