/*
 * Draws a panel for the SteveEntity held by EntityInteractionMenu, showing its name, profession,
 * money and status, with chat and trade buttons. Both buttons send only the menu's entity id to
 * the server, in EntityChatPacket or EntityOpenTradePacket. Button states are set when the buttons
 * are created in m_7856_ and refreshed on each m_181908_ pass from getSteve, so they switch off
 * once the entity is gone. Every text field falls back to a placeholder when no entity is held.
 */
package com.TallaRen.gui.entityinteraction;

import com.TallaRen.entity.ai.profession.Profession;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.entityinteraction.EntityChatPacket;
import com.TallaRen.network.entityinteraction.EntityOpenTradePacket;
import com.TallaRen.utils.TallaRenText;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class EntityInteractionScreen extends AbstractContainerScreen<EntityInteractionMenu> {
    private Button chatButton;
    private Button tradeButton;

    public EntityInteractionScreen(EntityInteractionMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 126;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centres the panel: with f_96543_ at 480 and f_97726_ at 176, f_97735_ becomes (480 -
        // 176) / 2 = 152.
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
        // Move the default inventory label off screen
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;

        // The id is read from the menu when the button is pressed, not when it is built.
        this.chatButton = this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.tallaren.entity_interaction.chat"),
                b -> TallaRenNetworking.sendToServer(new EntityChatPacket(this.f_97732_.getEntityId())))
                .m_252987_(this.f_97735_ + 18, this.f_97736_ + 86, 64, 20).m_253136_());

        this.tradeButton = this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.tallaren.entity_interaction.trade"),
                b -> TallaRenNetworking.sendToServer(new EntityOpenTradePacket(this.f_97732_.getEntityId())))
                .m_252987_(this.f_97735_ + 94, this.f_97736_ + 86, 64, 20).m_253136_());

        // Runs once here so the states are set as soon as the buttons exist, not only from the
        // first m_181908_ pass on.
        this.updateButtonStates();
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        this.updateButtonStates();
    }

    private void updateButtonStates() {
        // getSteve may clear a stale reference, so a vanished entity disables chat and hides
        // trade.
        SteveEntity steve = this.f_97732_.getSteve();
        boolean valid = steve != null;
        this.chatButton.f_93623_ = valid;
        // Trading is only offered by merchants that have a work position
        this.tradeButton.f_93624_ = valid && Profession.fromString(steve.getProfession()) == Profession.MERCHANT && hasWorkPos(steve);
        // Enabled state copies visibility, so the trade button is never active while hidden.
        this.tradeButton.f_93623_ = this.tradeButton.f_93624_;
    }

    /**
     * Counts a work position as set only for an array of exactly three values whose middle value
     * is not -1; {10, -1, 5} counts as unset.
     */
    private boolean hasWorkPos(SteveEntity steve) {
        int[] workPos = steve.getWorkPos();
        return workPos != null && workPos.length == 3 && workPos[1] != -1;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFF202020);
        graphics.m_280509_(this.f_97735_ + 4, this.f_97736_ + 4, this.f_97735_ + this.f_97726_ - 4, this.f_97736_ + this.f_97727_ - 4, 0xFFE8E0C8);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        this.m_7286_(graphics, partialTick, mouseX, mouseY);
        for (Renderable widget : this.f_169369_) {
            widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        }

        SteveEntity steve = this.f_97732_.getSteve();
        // With no entity, name, profession and status show "-" and money shows 0.
        String name = steve == null ? "-" : steve.getSteveName();
        Component profession = steve == null ? Component.m_237113_("-") : TallaRenText.profession(steve.getProfession());
        Component status = steve == null ? Component.m_237113_("-") : TallaRenText.status(steve.getStatus());
        int money = steve == null ? 0 : steve.getMoney();

        // The name goes through m_92834_ with the width 146 before the String form of m_280056_
        // draws it.
        graphics.m_280056_(this.f_96547_, this.f_96547_.m_92834_(name, 146), this.f_97735_ + 14, this.f_97736_ + 14, 0x303030, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.entity_interaction.profession", profession), this.f_97735_ + 14, this.f_97736_ + 34, 0x303030, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.entity_interaction.money", money), this.f_97735_ + 14, this.f_97736_ + 50, 0x303030, false);
        // Status is turned into a plain String so that, like the name, it can go through m_92834_
        // with 146 before drawing.
        String statusLine = Component.m_237110_("gui.tallaren.entity_interaction.status", status).getString();
        graphics.m_280056_(this.f_96547_, this.f_96547_.m_92834_(statusLine, 146), this.f_97735_ + 14, this.f_97736_ + 66, 0x303030, false);

        this.m_280072_(graphics, mouseX, mouseY);
    }

    /**
     * Left empty; every label is drawn in m_88315_.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }
}
