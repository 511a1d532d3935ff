/*
 * Shows a paged economy report for the merchant block behind the menu. For each tracked item id it
 * draws current, base and previous-day buy and sell prices, today's trade counts, demand and
 * supply pressure, and stock against target. The ids are read from the block entity on every
 * frame, sorted, and sliced by the page field, which the two arrow buttons change within zero and
 * maxPage. The back button replaces this screen with a new MerchantblockScreen on the same menu
 * and inventory, so nothing from this screen carries over.
 */
package com.TallaRen.gui.merchantblock;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.utils.ItemStackKey;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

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

public class MerchantEconomyScreen extends Screen {
    private static final ResourceLocation TEXTURE = new ResourceLocation("tallaren:textures/gui/homeblock_gui.png");
    private static final int IMAGE_WIDTH = 280;
    private static final int IMAGE_HEIGHT = 260;
    /**
     * Two items per page. With ENTRY_HEIGHT at 98, the entries start at offsets 24 and 122 from
     * the panel top, above the buttons at offset 232.
     */
    private static final int PAGE_SIZE = 2;
    private static final int ENTRY_HEIGHT = 98;

    private final MerchantblockMenu menu;
    private final Inventory inventory;
    /**
     * Zero-based page index that only the arrow buttons change. If the item set later shrinks
     * below this page, visibleItems returns an empty list.
     */
    private int page;

    public MerchantEconomyScreen(MerchantblockMenu menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
        this.inventory = inventory;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int leftPos = (this.f_96543_ - IMAGE_WIDTH) / 2;
        int topPos = (this.f_96544_ - IMAGE_HEIGHT) / 2;

        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), button -> this.page = Math.max(0, this.page - 1))
                .m_252987_(leftPos + 12, topPos + 232, 24, 18)
                .m_253136_());
        // maxPage is evaluated on each click, so the upper bound follows the merchant's current
        // item count.
        this.m_142416_(Button.m_253074_(Component.m_237113_(">"), button -> this.page = Math.min(this.maxPage(), this.page + 1))
                .m_252987_(leftPos + 244, topPos + 232, 24, 18)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.tallaren.merchantblock.back"),
                        button -> this.f_96541_.m_91152_(new MerchantblockScreen(this.menu, this.inventory,
                                Component.m_237115_("gui.tallaren.merchantblock.title"))))
                .m_252987_(leftPos + 105, topPos + 232, 70, 18)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        int leftPos = (this.f_96543_ - IMAGE_WIDTH) / 2;
        int topPos = (this.f_96544_ - IMAGE_HEIGHT) / 2;
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, TEXTURE);
        guiGraphics.m_280218_(TEXTURE, leftPos, topPos, 0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);

        MerchantblockEntity merchant = this.menu.getBlockEntity();
        // Fetched on every frame, so price and stock changes on the block entity show without
        // reopening the screen.
        List<String> itemIds = this.visibleItems(merchant);
        int startY = topPos + 24;
        for (int i = 0; i < itemIds.size(); i++) {
            String itemId = itemIds.get(i);
            int y = startY + i * ENTRY_HEIGHT;
            this.renderItemEntry(guiGraphics, merchant, itemId, leftPos + 12, y, leftPos);
        }

        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, leftPos + 8, topPos + 6, 0x404040, false);
        // Page numbers are shown one-based: page 0 of a 5-item merchant reads as 1 of 3.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.steve_info.page",
                this.page + 1, this.maxPage() + 1), leftPos + 222, topPos + 6, 0x606060, false);

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void renderItemEntry(GuiGraphics guiGraphics, MerchantblockEntity merchant, String itemId, int x, int y, int leftPos) {
        Item item = this.itemFromId(itemId);
        ItemStack stack = ItemStackKey.stackFromKey(itemId);
        // A non-empty stack decoded from the key is used first, with " [NBT]" added to a copy of
        // its name when the key carries a tag. Otherwise the registry item's name is used, or the
        // raw key when the lookup fell back to Items.f_41852_.
        Component itemName = !stack.m_41619_()
                ? (ItemStackKey.hasTag(itemId)
                ? stack.m_41786_().m_6881_().m_130946_(" [NBT]")
                : stack.m_41786_())
                : (item == Items.f_41852_ ? Component.m_237113_(itemId) : item.m_41466_());

        int buy = merchant.getBuyPrices().getOrDefault(itemId, 0);
        int sell = merchant.getSellPrices().getOrDefault(itemId, 0);
        // Base and yesterday prices default to the current price, so an item with no history shows
        // itself as its own base, with a delta of 0 in the neutral colour.
        int baseBuy = merchant.getBaseBuyPrices().getOrDefault(itemId, buy);
        int baseSell = merchant.getBaseSellPrices().getOrDefault(itemId, sell);
        int yesterdayBuy = merchant.getYesterdayBuyPrices().getOrDefault(itemId, buy);
        int yesterdaySell = merchant.getYesterdaySellPrices().getOrDefault(itemId, sell);
        int stock = merchant.getDisplayStock(itemId);
        int target = merchant.getTargetStockForDisplay(itemId);
        int boughtToday = merchant.getTodayBought().getOrDefault(itemId, 0);
        int soldToday = merchant.getTodaySold().getOrDefault(itemId, 0);
        int unmet = merchant.getUnmetBuyDemand().getOrDefault(itemId, 0);
        int unaffordable = merchant.getUnaffordableDemand().getOrDefault(itemId, 0);
        int unaffordablePurchase = merchant.getUnaffordablePurchaseDemand().getOrDefault(itemId, 0);
        int purchaseIntent = merchant.getPurchaseIntentDemandForDisplay(itemId);

        guiGraphics.m_280509_(leftPos + 8, y - 4, leftPos + IMAGE_WIDTH - 8, y + ENTRY_HEIGHT - 14, 0x22FFFFFF);
        guiGraphics.m_280614_(this.f_96547_, itemName, x, y, 0x202020, false);
        // The colour follows the day-over-day change. A buy price of 12 against yesterday's 10
        // prints "+2" in 0x206020, and 8 against 10 prints "-2" in 0x902020.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.merchantblock.economy_buy",
                        buy, baseBuy, this.signedDelta(buy - yesterdayBuy)),
                x + 8, y + 16, this.deltaColor(buy - yesterdayBuy), false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.merchantblock.economy_sell",
                        sell, baseSell, this.signedDelta(sell - yesterdaySell)),
                x + 8, y + 30, this.deltaColor(sell - yesterdaySell), false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.merchantblock.economy_today",
                        boughtToday, soldToday),
                x + 8, y + 44, 0x404040, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.merchantblock.economy_demand_pressure",
                        unmet, unaffordable),
                x + 8, y + 58, 0x704020, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.merchantblock.economy_supply_pressure",
                        unaffordablePurchase, purchaseIntent),
                x + 8, y + 72, 0x704020, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.tallaren.merchantblock.economy_stock",
                stock, target), x + 8, y + 86, 0x303030, false);
    }

    private List<String> visibleItems(MerchantblockEntity merchant) {
        Set<String> ids = merchant.getEconomyItemIds();
        List<String> items = new ArrayList<>(ids);
        // Sorting gives each page a fixed set of items regardless of the set's iteration order.
        items.sort(String::compareTo);
        // Both bounds are clamped to the list size so subList never throws. With 3 items, page 1
        // gives from 2 and to 3, and page 2 gives an empty list.
        int from = Math.min(this.page * PAGE_SIZE, items.size());
        int to = Math.min(from + PAGE_SIZE, items.size());
        return items.subList(from, to);
    }

    private int maxPage() {
        // Dividing size minus one gives the last page index: 5 items give 4 / 2 = 2. With 0 items,
        // -1 / 2 truncates to 0 in Java, and Math.max keeps it at 0.
        return Math.max(0, (this.menu.getBlockEntity().getEconomyItemIds().size() - 1) / PAGE_SIZE);
    }

    private Item itemFromId(String itemId) {
        // Only the item-id part of the key is parsed. A null key or a null registry result both
        // become Items.f_41852_.
        ResourceLocation key = ResourceLocation.m_135820_(ItemStackKey.itemId(itemId));
        Item item = key == null ? Items.f_41852_ : ForgeRegistries.ITEMS.getValue(key);
        return item == null ? Items.f_41852_ : item;
    }

    private int deltaColor(int delta) {
        if (delta > 0) {
            return 0x206020;
        }
        if (delta < 0) {
            return 0x902020;
        }
        return 0x404040;
    }

    private String signedDelta(int delta) {
        // Integer.toString already supplies the minus sign for negatives, so only positive deltas
        // get an explicit "+".
        return delta > 0 ? "+" + delta : Integer.toString(delta);
    }
}
