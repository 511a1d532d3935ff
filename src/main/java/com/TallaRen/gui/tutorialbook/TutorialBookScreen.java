/*
 * Client screen for a sixteen-page tutorial book drawn on the homeblock texture, with < and >
 * buttons that step through the pages. The page index is the only state. The button handlers clamp
 * it to 0..15 and call updateButtons, and m_280003_ reads the current page each frame to draw its
 * title, its wrapped lines and a page counter that starts at 1.
 */
package com.TallaRen.gui.tutorialbook;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

public class TutorialBookScreen extends AbstractContainerScreen<TutorialBookMenu> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("tallaren:textures/gui/homeblock_gui.png");
    private static final int TEXT_LEFT = 22;
    private static final int TEXT_TOP = 34;
    private static final int TEXT_WIDTH = 176;
    private static final int LINE_HEIGHT = 11;

    /**
     * Each page's text comes from translation keys built by page(n), so adding a page means adding
     * an entry here and its keys.
     */
    private static final List<TutorialPage> PAGES = List.of(
            page(1), page(2), page(3), page(4),
            page(5), page(6), page(7), page(8),
            page(9), page(10), page(11), page(12),
            page(13), page(14), page(15), page(16)
    );

    /**
     * The index is not reset in m_7856_, so the current page survives a re-init. The updateButtons
     * call at the end of m_7856_ brings the buttons back in line.
     */
    private int page;
    private Button previousButton;
    private Button nextButton;

    public TutorialBookScreen(TutorialBookMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 220;
        this.f_97727_ = 220;
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        previousButton = Button.m_253074_(Component.m_237113_("<"), button -> {
            // Clamping keeps the index within 0..15 even if a button is pressed at either end.
            page = Math.max(0, page - 1);
            updateButtons();
        }).m_252987_(f_97735_ + 58, f_97736_ + 190, 24, 20).m_253136_();
        nextButton = Button.m_253074_(Component.m_237113_(">"), button -> {
            page = Math.min(PAGES.size() - 1, page + 1);
            updateButtons();
        }).m_252987_(f_97735_ + 138, f_97736_ + 190, 24, 20).m_253136_();
        m_142416_(previousButton);
        m_142416_(nextButton);
        updateButtons();
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280218_(TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        TutorialPage current = PAGES.get(page);
        graphics.m_280614_(f_96547_, current.title(), 12, 12, 0x404040, false);

        int y = TEXT_TOP;
        for (Component paragraph : current.lines()) {
            // m_92923_ splits the paragraph into lines no wider than 176 pixels. Starting at 22,
            // the text stays inside the 220-wide panel.
            for (FormattedCharSequence line : f_96547_.m_92923_(paragraph, TEXT_WIDTH)) {
                graphics.m_280649_(f_96547_, line, TEXT_LEFT, y, 0x404040, false);
                y += LINE_HEIGHT;
                // Each wrapped line takes 11 px, and each paragraph adds 4 more. From 34, a
                // two-line paragraph leaves y at 34 + 22 + 4 = 60. Once y passes 178, the inner
                // break ends the paragraph, and the outer check, still true after the +4, ends the
                // page.
                if (y > 178) {
                    break;
                }
            }
            y += 4;
            if (y > 178) {
                break;
            }
        }
        // The counter is centred at half the panel width, which is 110, and shows page + 1, so
        // index 0 reads as page 1 of 16.
        graphics.m_280653_(
                f_96547_,
                Component.m_237110_("gui.tallaren.steve_info.page", page + 1, PAGES.size()),
                f_97726_ / 2,
                196,
                0x606060
        );
    }

    private void updateButtons() {
        // The null checks cover calls made before m_7856_ has built the buttons. Each button's
        // f_93623_ is set by whether a step in its direction is still possible.
        if (previousButton != null) {
            previousButton.f_93623_ = page > 0;
        }
        if (nextButton != null) {
            nextButton.f_93623_ = page < PAGES.size() - 1;
        }
    }

    /**
     * Builds the keys gui.tallaren.tutorial_book.page_N.title and .line_1 to .line_4, so every
     * page has exactly four paragraphs.
     */
    private static TutorialPage page(int number) {
        String prefix = "gui.tallaren.tutorial_book.page_" + number;
        return new TutorialPage(
                Component.m_237115_(prefix + ".title"),
                List.of(
                        Component.m_237115_(prefix + ".line_1"),
                        Component.m_237115_(prefix + ".line_2"),
                        Component.m_237115_(prefix + ".line_3"),
                        Component.m_237115_(prefix + ".line_4")
                )
        );
    }

    private record TutorialPage(Component title, List<Component> lines) {
    }
}
