/*
 * Shows a merchant's buy and sell prices in two fixed columns over a dark translucent panel,
 * reading both maps from the menu's block entity on every frame. Each entry goes through a
 * translation key, with a display name resolved from the item key. The back button swaps in a new
 * MerchantblockScreen for the same menu and inventory.
 */
package com.TallaRen.gui.merchantblock;

import com.TallaRen.utils.ItemStackKey;

import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class MerchantPriceListScreen extends Screen {
    private final MerchantblockMenu menu;
    private final Inventory inventory;
    private static final int IMAGE_WIDTH = 220;
    private static final int IMAGE_HEIGHT = 220;
    private Button backButton;

    public MerchantPriceListScreen(MerchantblockMenu menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
        this.inventory = inventory;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int leftPos = (this.f_96543_ - IMAGE_WIDTH) / 2;
        int topPos = (this.f_96544_ - IMAGE_HEIGHT) / 2;

        this.backButton = Button.m_253074_(Component.m_237115_("gui.tallaren.merchantblock.back"),
                button -> this.f_96541_.m_91152_(new MerchantblockScreen(this.menu, this.inventory, Component.m_237115_("gui.tallaren.merchantblock.title"))))
                .m_252987_(leftPos + 70, topPos + 185, 80, 20)
                .m_253136_();
        this.m_142416_(this.backButton);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        int leftPos = (this.f_96543_ - IMAGE_WIDTH) / 2;
        int topPos = (this.f_96544_ - IMAGE_HEIGHT) / 2;

        // The alpha byte 0xC0 makes this near-black fill partly transparent.
        guiGraphics.m_280509_(leftPos, topPos, leftPos + IMAGE_WIDTH, topPos + IMAGE_HEIGHT, 0xC0101010);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, leftPos + 8, topPos + 8, 0xFFFFFF, false);

        int buyX = leftPos + 15;
        int sellX = leftPos + 115;

        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.merchantblock.buy_prices"), buyX, topPos + 30, 0x55FF55, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.merchantblock.sell_prices"), sellX, topPos + 30, 0xFFAA55, false);

        int buyY = topPos + 45;
        // Entries follow the map's own iteration order; no sorting is applied here.
        for (Map.Entry<String, Integer> entry : this.menu.getBlockEntity().getBuyPrices().entrySet()) {
            // Rows start at offset 45 and step 12, so offsets 45 through 165 hold 11 entries. The
            // twelfth position, 177, is past the limit, so "..." is drawn there and the loop
            // stops.
            if (buyY > topPos + 165) {
                guiGraphics.m_280056_(this.f_96547_, "...", buyX, buyY, 0xAAAAAA, false);
                break;
            }
            guiGraphics.m_280614_(this.f_96547_, this.priceText(entry.getKey(), entry.getValue()), buyX, buyY, 0xFFFFFF, false);
            buyY += 12;
        }

        int sellY = topPos + 45;
        // Same limit as the buy column but counted separately, so each column shows at most 11
        // prices.
        for (Map.Entry<String, Integer> entry : this.menu.getBlockEntity().getSellPrices().entrySet()) {
            if (sellY > topPos + 165) {
                guiGraphics.m_280056_(this.f_96547_, "...", sellX, sellY, 0xAAAAAA, false);
                break;
            }
            guiGraphics.m_280614_(this.f_96547_, this.priceText(entry.getKey(), entry.getValue()), sellX, sellY, 0xFFFFFF, false);
            sellY += 12;
        }
    }

    private Component priceText(String itemId, int price) {
        return Component.m_237110_("gui.tallaren.merchantblock.price_entry", this.itemName(itemId), price);
    }

    /**
     * Prefers the stack decoded from the key, adding " [NBT]" to a copied name when the key
     * carries a tag. Otherwise it looks up the item id in the Forge registry. It falls back to the
     * raw key when the parsed key is null, the lookup returns null, or the lookup yields
     * Items.f_41852_.
     */
    private Component itemName(String itemId) {
        ItemStack stack = ItemStackKey.stackFromKey(itemId);
        if (!stack.m_41619_()) {
            return ItemStackKey.hasTag(itemId)
                    ? stack.m_41786_().m_6881_().m_130946_(" [NBT]")
                    : stack.m_41786_();
        }
        ResourceLocation key = ResourceLocation.m_135820_(ItemStackKey.itemId(itemId));
        Item item = key == null ? Items.f_41852_ : ForgeRegistries.ITEMS.getValue(key);
        return item != null && item != Items.f_41852_ ? item.m_41466_() : Component.m_237113_(itemId);
    }
}
