/*
 * Manages the entities bound to a town block: the owner at list index 0, the binding capacity, and
 * each member's official wage, six rows at a time. Setup builds fixed widgets; the tick method
 * rereads the bound UUID list each tick, clamps the page offset and shows, enables or refills the
 * row widgets. Button actions send packets to the server, and capacity and wage changes also
 * update the local block entity, while unbinds only send. Detail registers this screen as a
 * pending return screen before requesting another screen over the network.
 */
package com.TallaRen.gui.townblock;

import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.gui.steveinfo.SteveInfoScreen;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.BindingCapacityPacket;
import com.TallaRen.network.BindingUnbindPacket;
import com.TallaRen.network.SteveInfoOpenPacket;
import com.TallaRen.network.townblock.TownSetOfficialWagePacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class TownEmployeeManagementScreen extends AbstractContainerScreen<TownblockMenu> {
    /**
     * Rows per page; offset only moves in steps of this, so it stays a multiple of 6, which lets
     * saveWage turn an absolute index back into a row with index - offset.
     */
    private static final int ROWS = 6;

    private final Screen parent;
    /**
     * Row widgets are indexed by on-screen row; the member each one acts on is offset + row, read
     * when clicked.
     */
    private final EditBox[] wageBoxes = new EditBox[ROWS];
    private final Button[] detailButtons = new Button[ROWS];
    private final Button[] unbindButtons = new Button[ROWS];
    private final Button[] saveButtons = new Button[ROWS];
    private Button ownerDetailButton;
    private Button ownerUnbindButton;
    private Button previousButton;
    private Button nextButton;
    /**
     * Index in the bound list of the first shown row.
     */
    private int offset = 0;

    public TownEmployeeManagementScreen(TownblockMenu menu, Inventory inventory, Component title, Screen parent) {
        super(menu, inventory, title);
        this.parent = parent;
        this.f_97726_ = 278;
        this.f_97727_ = 240;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
        // Move the default title label off-screen; the title is drawn in render
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.back"), button -> {
                    if (this.f_96541_ != null) {
                        this.f_96541_.m_91152_(parent);
                    }
                })
                .m_252987_(this.f_97735_ + 12, this.f_97736_ + 212, 50, 20)
                .m_253136_());
        ownerDetailButton = this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.detail"), button -> openDetails(0))
                .m_252987_(this.f_97735_ + 172, this.f_97736_ + 12, 46, 18)
                .m_253136_());
        // Unbinds the first UUID in the list, which is the owner; nothing is sent when the list is
        // empty.
        ownerUnbindButton = this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.townblock.unbind"), button -> {
                    List<UUID> ids = this.f_97732_.getBlockEntity().getBoundEntityUUIDs();
                    if (!ids.isEmpty()) {
                        TallaRenNetworking.sendToServer(new BindingUnbindPacket(this.f_97732_.getBlockEntity().m_58899_(), ids.get(0)));
                    }
                })
                .m_252987_(this.f_97735_ + 222, this.f_97736_ + 12, 44, 18)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("-"), button -> changeCapacity(-1))
                .m_252987_(this.f_97735_ + 172, this.f_97736_ + 34, 20, 18)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("+"), button -> changeCapacity(1))
                .m_252987_(this.f_97735_ + 196, this.f_97736_ + 34, 20, 18)
                .m_253136_());

        for (int i = 0; i < ROWS; i++) {
            // Copy of i for the lambdas; offset is read at click time, so rows follow paging
            // without rebuilding.
            int row = i;
            wageBoxes[i] = new EditBox(this.f_96547_, this.f_97735_ + 112, this.f_97736_ + 82 + i * 20, 48, 18,
                    Component.m_237115_("gui.tallaren.townblock.employee_wage"));
            // At most 7 digits, so the parsed wage stays within int range.
            wageBoxes[i].m_94199_(7);
            wageBoxes[i].m_94153_(value -> value.matches("\\d*"));
            this.m_142416_(wageBoxes[i]);
            detailButtons[i] = this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.detail"),
                            button -> openDetails(offset + row))
                    .m_252987_(this.f_97735_ + 166, this.f_97736_ + 82 + i * 20, 34, 18)
                    .m_253136_());
            unbindButtons[i] = this.m_142416_(Button.m_253074_(Component.m_237113_("X"),
                            button -> unbindMember(offset + row))
                    .m_252987_(this.f_97735_ + 204, this.f_97736_ + 82 + i * 20, 16, 18)
                    .m_253136_());
            saveButtons[i] = this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.townblock.employee_save"),
                            button -> saveWage(offset + row))
                    .m_252987_(this.f_97735_ + 224, this.f_97736_ + 82 + i * 20, 42, 18)
                    .m_253136_());
        }

        // Next has no upper bound here; the tick method clamps offset and disables next when no
        // later page exists.
        previousButton = Button.m_253074_(Component.m_237113_("<"), button -> offset = Math.max(0, offset - ROWS))
                .m_252987_(this.f_97735_ + 222, this.f_97736_ + 212, 20, 18)
                .m_253136_();
        nextButton = Button.m_253074_(Component.m_237113_(">"), button -> offset += ROWS)
                .m_252987_(this.f_97735_ + 246, this.f_97736_ + 212, 20, 18)
                .m_253136_();
        this.m_142416_(previousButton);
        this.m_142416_(nextButton);
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        TownblockEntity town = this.f_97732_.getBlockEntity();
        List<UUID> ids = town.getBoundEntityUUIDs();
        int memberCount = ids.size();
        // Start of the last page: 13 members give (12 / 6) * 6 = 12, and 0 members give 0.
        // Clamping here pulls offset back when members leave.
        int maxOffset = Math.max(0, ((memberCount - 1) / ROWS) * ROWS);
        offset = Math.min(offset, maxOffset);

        ownerDetailButton.f_93623_ = memberCount > 0;
        ownerUnbindButton.f_93623_ = memberCount > 0;
        previousButton.f_93623_ = offset > 0;
        // E.g. offset 6 with 12 members: 6 + 6 < 12 is false, so next is off.
        nextButton.f_93623_ = offset + ROWS < memberCount;

        // The owner (index 0) cannot be unbound from a row
        for (int i = 0; i < ROWS; i++) {
            int index = offset + i;
            boolean active = index < memberCount;
            detailButtons[i].f_93623_ = active;
            unbindButtons[i].f_93623_ = active && index > 0;
            saveButtons[i].f_93623_ = active;
            detailButtons[i].f_93624_ = active;
            unbindButtons[i].f_93624_ = active && index > 0;
            saveButtons[i].f_93624_ = active;
            wageBoxes[i].f_93623_ = active;
            wageBoxes[i].f_93624_ = active;

            // Keep the box in sync with the town unless the player is editing it
            if (active && !wageBoxes[i].m_93696_()) {
                wageBoxes[i].m_94144_(String.valueOf(town.getOfficialWage(ids.get(index))));
            }
        }
    }

    /**
     * Refuses to drop capacity below the current bound count and shows a message to the player
     * instead; e.g. capacity 5 with 5 bound, minus 1 gives 4 and is refused. Otherwise it sends
     * the new value and sets it locally at once; no upper limit is checked here.
     */
    private void changeCapacity(int delta) {
        TownblockEntity town = this.f_97732_.getBlockEntity();
        int rawNext = town.getBindingCapacity() + delta;
        if (rawNext < town.getBoundEntityCount()) {
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.m_5661_(Component.m_237115_("message.tallaren.binding_capacity_minimum"), true);
            }
            return;
        }
        TallaRenNetworking.sendToServer(new BindingCapacityPacket(town.m_58899_(), rawNext));
        town.setBindingCapacity(rawNext);
    }

    /**
     * Uses the text in the row's box, with the stored wage as fallback for blank or unparsable
     * text; index - offset is the row because clicks only come from active rows on the current
     * page.
     */
    private void saveWage(int index) {
        TownblockEntity town = this.f_97732_.getBlockEntity();
        List<UUID> ids = town.getBoundEntityUUIDs();
        if (index < 0 || index >= ids.size()) {
            return;
        }
        int wage = parseWage(wageBoxes[index - offset].m_94155_(), town.getOfficialWage(ids.get(index)));
        TallaRenNetworking.sendToServer(new TownSetOfficialWagePacket(town.m_58899_(), ids.get(index), wage));
        town.setOfficialWage(ids.get(index), wage);
    }

    private int parseWage(String text, int fallback) {
        try {
            if (text == null || text.isBlank()) {
                return fallback;
            }
            // Negative values clamp to 0.
            return Math.max(0, Integer.parseInt(text));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Index 0, the owner, is refused, matching the hidden X on that row; only the packet is sent,
     * with no local change.
     */
    private void unbindMember(int index) {
        TownblockEntity town = this.f_97732_.getBlockEntity();
        List<UUID> ids = town.getBoundEntityUUIDs();
        if (index <= 0 || index >= ids.size()) {
            return;
        }
        TallaRenNetworking.sendToServer(new BindingUnbindPacket(town.m_58899_(), ids.get(index)));
    }

    /**
     * Registers this screen as the pending return screen, then asks the server to open the info
     * view for the chosen UUID.
     */
    private void openDetails(int index) {
        TownblockEntity town = this.f_97732_.getBlockEntity();
        List<UUID> ids = town.getBoundEntityUUIDs();
        if (index < 0 || index >= ids.size()) {
            return;
        }
        SteveInfoScreen.setPendingReturnScreen(this);
        TallaRenNetworking.sendToServer(new SteveInfoOpenPacket(ids.get(index)));
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFF202020);
        graphics.m_280509_(this.f_97735_ + 4, this.f_97736_ + 4, this.f_97735_ + this.f_97726_ - 4, this.f_97736_ + this.f_97727_ - 4, 0xFFE8E0C8);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        m_7286_(graphics, partialTick, mouseX, mouseY);
        for (Renderable widget : this.f_169369_) {
            widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        }

        TownblockEntity town = this.f_97732_.getBlockEntity();
        List<UUID> ids = town.getBoundEntityUUIDs();
        List<String> names = town.getBoundEntityNames();

        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97735_ + 12, this.f_97736_ + 12, 0x303030, false);
        // Owner is the first bound name, shown as None when no one is bound.
        String ownerLine = Component.m_237110_("gui.tallaren.owner", names.isEmpty() ? "None" : names.get(0)).getString();
        // Owner line is cut to 150 pixels and member names to 94, so text stops short of the
        // buttons to its right.
        graphics.m_280056_(this.f_96547_, this.f_96547_.m_92834_(ownerLine, 150), this.f_97735_ + 12, this.f_97736_ + 34, 0x303030, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.binding_capacity",
                town.getBoundEntityCount(), town.getBindingCapacity()), this.f_97735_ + 12, this.f_97736_ + 52, 0x303030, false);

        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.townblock.employee_name"), this.f_97735_ + 12, this.f_97736_ + 72, 0x303030, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.townblock.employee_wage"), this.f_97735_ + 116, this.f_97736_ + 72, 0x303030, false);
        // Names start at offset and stop at the end of the list, so a short last page leaves its
        // lower rows blank.
        for (int i = 0; i < ROWS && offset + i < ids.size(); i++) {
            int index = offset + i;
            int y = this.f_97736_ + 86 + i * 20;
            graphics.m_280056_(this.f_96547_, this.f_96547_.m_92834_(names.get(index), 94), this.f_97735_ + 12, y + 5, 0x303030, false);
        }

        this.m_280072_(graphics, mouseX, mouseY);
    }

    /**
     * Left empty so no default container labels are drawn over the custom text.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }
}
