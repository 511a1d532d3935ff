/*
 * Shows a panel for one binding at blockPos with its owner, a count-over-capacity line and a paged
 * list of members, each row having a detail and an unbind button. All list data is read through
 * the suppliers given to the constructor. In those lists index 0 of uuids and names is the owner
 * and members start at 1, so every row maps to list index offset + row + 1. m_7856_ builds the
 * buttons, m_181908_ clamps offset and enables only the rows that hold a member, and m_88315_
 * draws the text and the visible names. Presses send capacity, unbind or info-open packets to the
 * server.
 */
package com.TallaRen.gui.common;

import com.TallaRen.gui.steveinfo.SteveInfoScreen;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.BindingCapacityPacket;
import com.TallaRen.network.BindingUnbindPacket;
import com.TallaRen.network.SteveInfoOpenPacket;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

/**
 * The screen keeps no copy of the binding data; offset is its only paging state, and each
 * m_181908_ pass brings it back to at most the last page.
 */
public class BindingManagementScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    /**
     * Rows per page: it sizes both button arrays and is the step of the < and > buttons, so pages
     * start at member offsets 0, 6, 12 and so on.
     */
    private static final int ROWS = 6;

    private final Screen parent;
    private final BlockPos blockPos;
    private final Component memberLabel;
    /**
     * Both lists are fetched again on every use instead of being cached, and they are indexed in
     * parallel: uuids picks the target of a button while names gives the text drawn on the same
     * row.
     */
    private final Supplier<List<UUID>> uuids;
    private final Supplier<List<String>> names;
    /**
     * count and capacity are shown as count/capacity, and changeCapacity never sends a capacity
     * below count.
     */
    private final IntSupplier count;
    private final IntSupplier capacity;
    /**
     * Receives the new capacity right after it is sent to the server, so the local value follows
     * the request.
     */
    private final Consumer<Integer> setLocalCapacity;
    private final Runnable unbindOwner;
    private final Button[] unbindButtons = new Button[ROWS];
    private final Button[] detailButtons = new Button[ROWS];
    private Button ownerDetailButton;
    private Button previousButton;
    private Button nextButton;
    /**
     * First shown member, counted without the owner; it starts at 0, moves only by ROWS and is
     * clamped to a multiple of ROWS, so it always stays a multiple of ROWS.
     */
    private int offset = 0;

    public BindingManagementScreen(T menu, Inventory inventory, Component title, Screen parent, BlockPos blockPos,
                                   Component memberLabel, Supplier<List<UUID>> uuids, Supplier<List<String>> names,
                                   IntSupplier count, IntSupplier capacity, Consumer<Integer> setLocalCapacity,
                                   Runnable unbindOwner) {
        super(menu, inventory, title);
        this.parent = parent;
        this.blockPos = blockPos;
        this.memberLabel = memberLabel;
        this.uuids = uuids;
        this.names = names;
        this.count = count;
        this.capacity = capacity;
        this.setLocalCapacity = setLocalCapacity;
        this.unbindOwner = unbindOwner;
        // Panel size, used to centre the panel in m_7856_ and for the background rectangles in
        // m_7286_.
        this.f_97726_ = 200;
        this.f_97727_ = 180;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centres the panel: with f_96543_ at 480 and f_97726_ at 200, f_97735_ becomes (480 -
        // 200) / 2 = 140.
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
        // Move the default inventory label off screen
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;

        // Passes parent to f_96541_.m_91152_; when f_96541_ is null the press does nothing.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.back"), b -> {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(parent);
            }
        }).m_252987_(this.f_97735_ + 12, this.f_97736_ + 150, 48, 20).m_253136_());

        // The owner is always list index 0, so this button opens index 0; it is stored so
        // m_181908_ can disable it when the list is empty.
        this.ownerDetailButton = this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.detail"),
                b -> openDetails(0)).m_252987_(this.f_97735_ + 118, this.f_97736_ + 10, 70, 18).m_253136_());
        // Owner unbinding goes through the unbindOwner callback, while member unbinding sends its
        // packet from this class.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.unbind_owner"),
                b -> unbindOwner.run()).m_252987_(this.f_97735_ + 118, this.f_97736_ + 32, 70, 20).m_253136_());

        // Capacity moves by one per press, and changeCapacity refuses any step that would go below
        // count.
        this.m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> changeCapacity(-1))
                .m_252987_(this.f_97735_ + 118, this.f_97736_ + 58, 20, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> changeCapacity(1))
                .m_252987_(this.f_97735_ + 142, this.f_97736_ + 58, 20, 18).m_253136_());

        for (int i = 0; i < ROWS; i++) {
            // Copying i into an effectively final local gives each lambda its own row number.
            int row = i;
            // Index 0 of the lists is the owner, members start at 1
            this.detailButtons[i] = this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.detail"),
                    b -> openDetails(this.offset + row + 1))
                    .m_252987_(this.f_97735_ + 126, this.f_97736_ + 84 + i * 10, 38, 10).m_253136_());
            // Only the row is captured; unbindMember adds the offset at press time, so the target
            // follows the page currently shown.
            this.unbindButtons[i] = this.m_142416_(Button.m_253074_(Component.m_237113_("X"),
                    b -> unbindMember(row)).m_252987_(this.f_97735_ + 168, this.f_97736_ + 84 + i * 10, 16, 10).m_253136_());
        }

        // Going back clamps at 0; going forward may overshoot, and the next m_181908_ pass pulls
        // offset back to the last page.
        this.previousButton = this.m_142416_(Button.m_253074_(Component.m_237113_("<"),
                b -> this.offset = Math.max(0, this.offset - ROWS)).m_252987_(this.f_97735_ + 118, this.f_97736_ + 150, 20, 18).m_253136_());
        this.nextButton = this.m_142416_(Button.m_253074_(Component.m_237113_(">"),
                b -> this.offset += ROWS).m_252987_(this.f_97735_ + 142, this.f_97736_ + 150, 20, 18).m_253136_());
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // The owner entry is excluded, and the max keeps an empty list at 0 members instead of -1.
        int memberCount = Math.max(0, this.uuids.get().size() - 1);
        // Start of the last page: 13 members give (12 / 6) * 6 = 12, 12 members give (11 / 6) * 6
        // = 6, and 0 members give -1 / 6, which truncates to 0.
        int maxOffset = Math.max(0, ((memberCount - 1) / ROWS) * ROWS);
        // Pulls offset back when members were removed or > overshot, so the view never starts
        // after the last page.
        this.offset = Math.min(this.offset, maxOffset);

        this.ownerDetailButton.f_93623_ = !this.uuids.get().isEmpty();
        for (int i = 0; i < ROWS; i++) {
            // A row is live when list index offset + i + 1 exists: with 8 entries (owner plus 7
            // members) and offset 6, row 0 reaches index 7 and is live, row 1 reaches index 8 and
            // is not.
            boolean hasMember = this.offset + i + 1 < this.uuids.get().size();
            this.detailButtons[i].f_93623_ = hasMember;
            this.unbindButtons[i].f_93623_ = hasMember;
        }
        this.previousButton.f_93623_ = this.offset > 0;
        // Another page exists when its start lies below memberCount: offset 6 with 13 members
        // gives 12 < 13, so > stays on.
        this.nextButton.f_93623_ = this.offset + ROWS < memberCount;
    }

    /**
     * Adds delta to the current capacity and rejects any result below count with a message,
     * sending nothing; otherwise the server is told first and the local value updated second.
     * Example: capacity 5, count 5, delta -1 gives 4, which is below 5 and so rejected.
     */
    private void changeCapacity(int delta) {
        int next = this.capacity.getAsInt() + delta;
        if (next < this.count.getAsInt()) {
            // Both f_96541_ and its f_91074_ may be null, and then the rejection shows nothing.
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.m_5661_(Component.m_237115_("message.tallaren.binding_capacity_minimum"), true);
            }
            return;
        }
        TallaRenNetworking.sendToServer(new BindingCapacityPacket(this.blockPos, next));
        this.setLocalCapacity.accept(next);
    }

    /**
     * Turns a visible row back into list index offset + row + 1 and sends that entry's UUID; if
     * the list has shrunk below that index since the last m_181908_ pass, nothing is sent.
     */
    private void unbindMember(int row) {
        int index = this.offset + row + 1;
        List<UUID> ids = this.uuids.get();
        if (index >= 0 && index < ids.size()) {
            TallaRenNetworking.sendToServer(new BindingUnbindPacket(this.blockPos, ids.get(index)));
        }
    }

    /**
     * Works for any list index, 0 being the owner; an index outside the list sends nothing and
     * leaves the pending return screen unchanged.
     */
    private void openDetails(int index) {
        List<UUID> ids = this.uuids.get();
        if (index >= 0 && index < ids.size()) {
            SteveInfoScreen.setPendingReturnScreen(this);
            TallaRenNetworking.sendToServer(new SteveInfoOpenPacket(ids.get(index)));
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Draws a rectangle over the whole panel, then a second one inset by 4 on every side over
        // it, leaving a 4-wide border of the first colour.
        graphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFF202020);
        graphics.m_280509_(this.f_97735_ + 4, this.f_97736_ + 4, this.f_97735_ + this.f_97726_ - 4, this.f_97736_ + this.f_97727_ - 4, 0xFFE8E0C8);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order is fixed: background, panel, every widget in f_169369_, the text, then
        // m_280072_ last so its output lies above everything else.
        this.m_280273_(graphics);
        this.m_7286_(graphics, partialTick, mouseX, mouseY);
        for (Renderable widget : this.f_169369_) {
            widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
        List<String> currentNames = this.names.get();
        // Shows "None" when names has no owner entry.
        String owner = currentNames.isEmpty() ? "None" : currentNames.get(0);
        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97735_ + 12, this.f_97736_ + 12, 0x303030, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.owner", owner), this.f_97735_ + 12, this.f_97736_ + 36, 0x303030, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.binding_capacity", this.count.getAsInt(), this.capacity.getAsInt()), this.f_97735_ + 12, this.f_97736_ + 62, 0x303030, false);
        graphics.m_280614_(this.f_96547_, this.memberLabel, this.f_97735_ + 12, this.f_97736_ + 78, 0x303030, false);
        // Draws up to ROWS names from list index offset + 1 at y 86 + i * 10, two pixels below the
        // row buttons at 84 + i * 10; the loop also stops at the end of names, which is checked
        // separately from uuids.
        for (int i = 0; i < ROWS && this.offset + i + 1 < currentNames.size(); i++) {
            graphics.m_280056_(this.f_96547_, currentNames.get(this.offset + i + 1), this.f_97735_ + 20, this.f_97736_ + 86 + i * 10, 0x303030, false);
        }
        this.m_280072_(graphics, mouseX, mouseY);
    }

    /**
     * Left empty; all text of this screen is drawn in m_88315_.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    /**
     * Left empty so the menu's slots, which are not drawn here, cannot be clicked from this screen.
     */
    @Override
    protected void m_6597_(Slot slot, int slotId, int mouseButton, ClickType type) {
    }
}
