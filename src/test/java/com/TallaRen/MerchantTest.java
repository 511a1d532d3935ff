/*
 * Tests the merchant block: choosing its area and merchant from the screen, its price tables and
 * screens, player trades through the trade screen's offers, the merchant Steve's working day,
 * daily repricing, the hoarding and arbitrage strategies, and the reverse-trade guard. shop builds
 * a shop with a chest and a bound Steve, town links shops to a town block with the wand, and load
 * patches price histories into the block's saved tag. Strategy tests set prices, then call the
 * static findOpportunity methods directly and check which request or pair they return, or null.
 */
package com.TallaRen;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.entity.ai.personality.Personality;
import com.TallaRen.entity.ai.trade.ArbitrageStrategy;
import com.TallaRen.entity.ai.trade.HoardingStrategy;
import com.TallaRen.entity.ai.trade.TradeLoopGuard;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.merchantblock.*;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.merchantblock.MerchantSetPricePacket;
import com.TallaRen.utils.ItemStackKey;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Merchant block: area and merchant, prices, views, player trade, the merchant's day, hoarding, arbitrage. */
class MerchantTest extends HostTest {
    /**
     * Item ids as keys in the block's price, history and today's-trade maps.
     */
    private static final String BREAD = "minecraft:bread", WHEAT = "minecraft:wheat", SEEDS = "minecraft:beetroot_seeds";
    /** A personality with buy-price sensitivity 1.0, hoarding tendency 1.075 and arbitrage multiplier 1.28. */
    private static final Personality EVEN = Personality.fromValues(50, 25, 0, 50, 25);

    /** A shop at x 4, z: block, chest at +2/+2, one Steve next to it bound through the screen (area 3/1/3). */
    private MerchantblockEntity shop(int z) {
        // The Steve is spawned at 4,63,z+1, next to the block. The range is typed as 3/1/3, then
        // Confirm and Bind are pressed, so steve(n) follows the order in which shops are built.
        run("place tallaren:merchant_block 4 64 " + z, "place minecraft:chest 6 64 " + (z + 2), "give tallaren:steve_spawn_egg 1",
                "useon 4 63 " + (z + 1), "give minecraft:air", "tp 4 64 " + z, "useon 4 64 " + z, "type 1 3", "type 2 1", "type 3 3",
                "press Confirm", "press Bind", "close");
        return blockEntity(4, 64, z);
    }

    /**
     * The wand is used while sneaking, first on the town block and then on each shop's block,
     * which links those shops to the town.
     */
    private void town(int... shopZs) {
        run("place tallaren:town_block 0 64 -20", "sneak on", "give tallaren:block_wand", "useon 0 64 -20");
        for (int z : shopZs) run("useon 4 64 " + z);
        run("sneak off");
    }

    /**
     * Log lines carry the key with the "log.tallaren." prefix, so only that prefixed key is looked
     * for.
     */
    private static boolean logged(SteveEntity s, String key) {
        return log(s).contains("log.tallaren." + key);
    }

    private static ItemStack stack(Item item, int count) {
        return new ItemStack(item, count);
    }

    /**
     * Counts only the player's main inventory list, f_35974_.
     */
    private int playerCount(Item item) {
        return count(host.player.m_150109_().f_35974_, item);
    }

    /** Clicks the tile of the offer for itemId on the open trade screen (the player buys or sells it). */
    private void clickOffer(String itemId, boolean playerBuys, int button) {
        MerchantTradeScreen s = (MerchantTradeScreen) screen();
        // Offers are split by their first cost. Those priced in Items.f_42616_ are offers where
        // the player buys, keyed by the item sold; the rest are offers where the player sells,
        // keyed by the item asked for.
        List<MerchantOffer> offers = s.m_6262_().getOffers().getOffers();
        List<String> sell = new ArrayList<>(), buy = new ArrayList<>();
        for (MerchantOffer o : offers) {
            if (o.getBuyingItem1().m_41720_() == Items.f_42616_) sell.add(ItemStackKey.keyOf(o.getSellingItem()));
            else buy.add(ItemStackKey.keyOf(o.getBuyingItem1()));
        }
        // Offer tiles are the widgets with empty message text. Tile indexes put every
        // buy-by-player offer first, then the player's sell offers.
        List<AbstractWidget> tiles = s.widgets().stream().filter(w -> w.m_6035_().getString().isEmpty()).toList();
        AbstractWidget tile = tiles.get(playerBuys ? sell.indexOf(itemId) : sell.size() + buy.indexOf(itemId));
        // The click lands 14 pixels inside the tile. Button 0 and button 1 trade different amounts
        // (1 and 8 wheat in playerTradesWithTheMerchantSteve).
        run("click " + (tile.getX() + 14) + " " + (tile.getY() + 14) + " " + button);
    }

    /** Fills every main inventory slot but the held one with wheat seeds. */
    private void fillTheOtherSlots() {
        for (int i = 0; i < host.player.m_150109_().f_35974_.size(); i++) {
            // Slot f_35977_ is left untouched, so whatever that slot already holds stays there.
            if (i != host.player.m_150109_().f_35977_) host.player.m_150109_().f_35974_.set(i, stack(Items.f_42404_, 64));
        }
    }

    /** Replaces parts of the block's saved state (price histories, yesterday's prices) through its own load. */
    private void load(MerchantblockEntity be, String snbt) {
        // The current saved tag is taken first, so only the entries named in snbt change.
        CompoundTag tag = be.m_187482_();
        CompoundTag extra = TagParser.m_129359_(snbt);
        for (String key : extra.m_128431_()) {
            // Each map named in snbt gets its item entries added, replacing any existing entry for
            // the same item; the map's other items are kept.
            CompoundTag map = tag.m_128469_(key);
            CompoundTag add = (CompoundTag) extra.m_128423_(key);
            for (String item : add.m_128431_()) map.m_128365_(item, add.m_128423_(item));
            tag.m_128365_(key, map);
        }
        be.m_142466_(tag);
    }

    @Test
    void areaAndMerchantFromTheScreen() {
        run("place tallaren:merchant_block 4 64 0", "place minecraft:chest 6 64 2", "give tallaren:steve_spawn_egg 1",
                "useon 7 63 -2", "give minecraft:air", "useon 4 64 0", "press Bind");
        MerchantblockEntity be = blockEntity(4, 64, 0);
        assertNull(be.getBoundEntityUUID(), "an area of 0 holds no Steve");
        run("type 1 3", "type 2 1", "type 3 3", "press Preview");
        assertTrue(be.isPreviewing());
        assertEquals(3, be.getPreviewRangeX());
        // The boxes still hold 3/1/3, so Confirm right after Clear selects the area.
        run("press Clear", "press Confirm");
        assertFalse(be.isPreviewing());
        assertTrue(be.isAreaSelected());
        assertEquals(List.of(new BlockPos(6, 64, 2)), be.getContainerPositions());
        // Each axis the server takes is clamped to 0..64.
        run("type 1 100", "type 2 -1", "press Confirm");
        assertEquals(List.of(64, 0, 3), List.of(be.getRealRangeX(), be.getRealRangeY(), be.getRealRangeZ()));
        // X and Y are restored to 3 and 1. Z is still 3, so the first Steve at x 7, z -2 falls
        // inside the area.
        run("type 1 3", "type 2 1", "press Confirm");
        run("press Bind");
        assertEquals(steve(1).m_20148_(), be.getBoundEntityUUID());
        assertEquals("商人", steve(1).getProfession());
        assertArrayEquals(new int[]{4, 64, 0}, steve(1).getWorkPos());
        // A second Steve nearer to the block replaces the first as the merchant.
        run("close", "give tallaren:steve_spawn_egg 1", "useon 4 63 1", "give minecraft:air", "useon 4 64 0", "press Bind");
        assertEquals(steve(2).m_20148_(), be.getBoundEntityUUID());
        assertArrayEquals(new int[]{4, 64, 0}, steve(2).getWorkPos());
        run("press Unbind");
        assertNull(be.getBoundEntityUUID());
        assertEquals("无", steve(2).getProfession());
        assertEquals(-1, steve(2).getWorkPos()[1]);
    }

    @Test
    void pricesSetFromThePriceScreen() {
        MerchantblockEntity be = shop(0);
        // A new shop starts with the configured default buy and sell tables.
        assertEquals(Config.defaultMerchantBuyPrices, be.getBuyPrices());
        assertEquals(Config.defaultMerchantSellPrices, be.getSellPrices());
        // The apple goes into slot 0, the buy-price slot, and the cobblestone later goes into slot
        // 1, the sell-price slot.
        run("useon 4 64 0", "press Set Prices", "give minecraft:apple 1", "slot 0 swap");
        assertEquals(Items.APPLE, ((MerchantblockMenu) host.player.f_36096_).getBuyContainer().m_8020_(0).m_41720_());
        // 2000 is typed as the sell price and stored as 999, as the next assertions show.
        String out = run("type 1 50", "press Set Buy Price", "give minecraft:cobblestone 1", "slot 1 swap", "type 2 2000", "press Set Sell Price");
        assertTrue(out.contains("[action bar] Buy price of Apple set to 50"), out);
        assertEquals(50, be.getBuyPrices().get("minecraft:apple"));
        assertEquals(50, be.getBaseBuyPrices().get("minecraft:apple"));
        assertEquals(999, be.getSellPrices().get("minecraft:cobblestone"), "clamped to 999");
        // Closing gives the items in the two slots back to the player.
        run("close");
        assertEquals(1, count(host.player.m_150109_(), Items.APPLE));
        assertEquals(1, count(host.player.m_150109_(), Items.COBBLESTONE));
    }

    @Test
    void priceListAndEconomyShowTheBlockTables() {
        shop(0);
        String list = run("useon 4 64 0", "press Price List", "screen");
        assertInstanceOf(MerchantPriceListScreen.class, screen());
        // Bread appears twice, once at its buy price of 10 and once at its sell price of 12.
        assertTrue(list.contains("Bread: 10") && list.contains("Bread: 12"), list);
        run("press Back");
        assertInstanceOf(MerchantblockScreen.class, screen());
        // ">" moves the economy screen to the page that lists bread's buy line.
        String economy = run("press Economy", "press >", "screen");
        assertInstanceOf(MerchantEconomyScreen.class, screen());
        assertTrue(economy.contains("Buy: 10 (base 10, 0 since yesterday)"), economy);
        run("press Back");
        assertInstanceOf(MerchantblockScreen.class, screen());
    }

    @Test
    void playerTradesWithTheMerchantSteve() {
        MerchantblockEntity be = shop(0);
        town(0);
        TownblockEntity town = blockEntity(0, 64, -20);
        // A 10% tax applies, and the merchant pays it on what it buys from the player.
        town.setTaxRateOverride(0.1);
        SteveEntity merchant = steve(1);
        merchant.setInventory(new ArrayList<>(List.of(stack(Items.f_42406_, 10))));
        merchant.setMoney(50);
        run("tp 4 64 3", "give minecraft:wheat 10", "interact " + steve(1).m_19879_(), "press Trade");
        assertInstanceOf(MerchantTradeMenu.class, host.player.f_36096_, "the server's trade menu stays open");
        assertInstanceOf(MerchantTradeScreen.class, screen());
        // No emeralds: buying bread changes nothing.
        clickOffer(BREAD, true, 0);
        assertEquals(10, count(merchant.getInventory(), Items.f_42406_));
        assertEquals(50, merchant.getMoney());
        // Sell 1, then 8 wheat (right click) at 2 each; the merchant also pays the 10% tax to the town.
        clickOffer(WHEAT, false, 0);
        // Worked: 1 wheat at 2 costs the merchant 2 plus a tax of ceil(0.2) = 1. Then 8 wheat at 2
        // costs 16 plus ceil(1.6) = 2. So the player gets 2 + 16 = 18.
        clickOffer(WHEAT, false, 1);
        assertEquals(1, playerCount(Items.f_42405_));
        assertEquals(18, playerCount(Items.f_42616_));
        // The merchant's 50 drops by 3 and then by 18, and the town gets the two taxes, 1 and 2.
        assertEquals(50 - 3 - 18, merchant.getMoney());
        assertEquals(9, count(merchant.getInventory(), Items.f_42405_));
        assertEquals(1 + 2, town.getMoney());
        assertEquals(9, be.getTodayBought().get(WHEAT));
        // The merchant's relationship with the player is 2 after the two sales.
        assertEquals(2, merchant.getRelationshipValue(host.player.m_20148_()));
        // Buy one bread for 12 + 2 tax.
        clickOffer(BREAD, true, 0);
        assertEquals(1, playerCount(Items.f_42406_));
        // The bread costs 14, and the player's 18 becomes 4. The merchant gets only the 12 price,
        // so 29 becomes 41.
        assertEquals(4, playerCount(Items.f_42616_));
        assertEquals(29 + 12, merchant.getMoney());
        assertEquals(3 + 2, town.getMoney());
        assertEquals(1, be.getTodaySold().get(BREAD));
    }

    @Test
    void merchantDayRestocksClosesAndReprices() {
        MerchantblockEntity be = shop(0);
        // The home chest gets 40 of Items.f_42617_...
        run("place tallaren:home_block 10 64 1", "place minecraft:chest 12 64 1", "tp 10 64 0", "useon 12 64 1",
                "give minecraft:emerald 40", "slot 54 shift", "close", "tp 4 64 2", "useon 6 64 2", "give minecraft:bread 20",
                "slot 54 shift", "close", "give minecraft:air", "useon 10 64 1", "type 1 6", "type 2 1", "type 3 0", "press Confirm",
                "press Bind", "close", "time 23000", "tp 0 64 -8", "tick 2500");
        SteveEntity merchant = steve(1);
        assertEquals(40, merchant.getMoney(), "money from home");
        assertEquals(20, count(merchant.getInventory(), Items.f_42406_), "stock from the shop chest");
        // Crossing the day boundary adds exactly one sell-price history entry for bread.
        assertTrue(be.getSellPriceHistory(BREAD).size() == 1, "repriced at the new day");
        assertEquals(12, be.getYesterdaySellPrices().get(BREAD));
        // 16500 ticks later the merchant has closed for the day: its stock is back in the shop
        // chest and its money in the home chest.
        run("tick 16500");
        CompoundTag chest = blockEntity(6, 64, 2).m_187482_(), home = blockEntity(12, 64, 1).m_187482_();
        assertTrue(chest.toString().contains("minecraft:bread") && home.toString().contains("minecraft:emerald"), chest + " " + home);
        assertEquals(0, merchant.getMoney());
        assertTrue(merchant.getInventory().stream().allMatch(ItemStack::m_41619_));
        assertTrue(logged(merchant, "merchant_closed"));
        // 6000 more ticks reach the next day, which adds the second history entry.
        run("tick 6000");
        assertEquals(2, be.getSellPriceHistory(BREAD).size());
    }

    @Test
    void farmerHoardsAndArbitragesBetweenTwoShops() {
        MerchantblockEntity a = shop(0), b = shop(10);
        town(0, 10);
        // steve(1) is shop A's merchant and holds the stock A sells. steve(2), B's merchant, gets
        // money so that it can buy from the farmer.
        steve(1).setInventory(new ArrayList<>(List.of(stack(Items.f_42406_, 20), stack(Items.f_42733_, 10))));
        steve(2).setInventory(new ArrayList<>(List.of(stack(Items.f_42619_, 20))));
        steve(2).setMoney(200);
        // A's bread sells at 3, up from 2 yesterday and far below its average of 9: a hoarding buy.
        a.setSellPrice(BREAD, 3);
        load(a, "{SellPriceHistory:{\"minecraft:bread\":[15,3]},YesterdaySellPrices:{\"minecraft:bread\":2}}");
        // B buys beetroot seeds at 10; A sells them at 2: an arbitrage pair.
        b.setBuyPrice(SEEDS, 10);
        // A farm block is placed and a third Steve is spawned and bound to it with a 2/1/2 area,
        // so steve(3) is a farmer.
        run("place tallaren:farm_block -6 64 0", "give tallaren:steve_spawn_egg 1", "useon -6 63 1", "give minecraft:air",
                "tp -6 64 2", "useon -6 64 0", "type 1 2", "type 2 1", "type 3 2", "press Confirm", "press Bind", "close");
        SteveEntity farmer = steve(3);
        farmer.setPersonalityProfile(EVEN);
        farmer.setMoney(300);
        // Time 6000 is inside working hours. The player moves away, and 800 ticks let the farmer
        // pick its trades.
        run("time 6000", "tp 0 64 -8", "tick 800");
        assertTrue(count(farmer.getInventory(), Items.f_42406_) > 0, "hoarded bread");
        assertTrue(count(steve(2).getInventory(), Items.f_42733_) > 0, "beetroot seeds resold at B");
        assertTrue(logged(farmer, "arbitrage_completed"));
    }

    @Test
    void priceZeroRemovesThatSideAndShiftAlsoSetsTheBase() {
        MerchantblockEntity be = shop(0);
        // A price of 0 sent straight to the server removes bread's sell, base sell and yesterday
        // sell entries, as asserted below.
        TallaRenNetworking.sendToServer(new MerchantSetPricePacket(be.m_58899_(), stack(Items.f_42406_, 1), 0, false, false));
        run("useon 4 64 0", "press Set Prices", "give minecraft:bread 1", "slot 0 swap", "type 1 20", "press Set Buy Price");
        assertFalse(be.getSellPrices().containsKey(BREAD) || be.getBaseSellPrices().containsKey(BREAD)
                || be.getYesterdaySellPrices().containsKey(BREAD));
        assertEquals(20, be.getBuyPrices().get(BREAD));
        // Without sneaking, setting the buy price to 20 leaves bread's base buy price at 10.
        assertEquals(10, be.getBaseBuyPrices().get(BREAD), "base kept without shift");
        // Sneaking while setting the price also sets the base to 7.
        run("sneak on", "type 1 7", "press Set Buy Price", "sneak off");
        assertEquals(7, be.getBaseBuyPrices().get(BREAD), "base set with shift");
    }

    @Test
    void offersChargeTheTownTaxAndPaymentGivesChangeByTheCurrencyRules() {
        shop(0);
        town(0);
        TownblockEntity town = blockEntity(0, 64, -20);
        town.setTaxRateOverride(0.1);
        // Two currency rules value the apple at 10 and the emerald at 1, so the payment and change
        // below are worked in these units.
        town.replaceCurrencyRules(List.of(new TownblockEntity.CurrencyRule("minecraft:apple", 10, 0),
                new TownblockEntity.CurrencyRule("minecraft:emerald", 1, 1)));
        steve(1).setInventory(new ArrayList<>(List.of(stack(Items.f_42406_, 5))));
        run("tp 4 64 3", "give minecraft:apple 2", "interact " + steve(1).m_19879_(), "press Trade");
        MerchantOffer bread = ((MerchantTradeScreen) screen()).m_6262_().getOffers().getOffers().stream()
                .filter(o -> o.getSellingItem().m_41720_() == Items.f_42406_).findFirst().orElseThrow();
        assertEquals(12 + 2, bread.getBuyingItem1().m_41613_(), "price plus ceil(10%) tax");
        clickOffer(BREAD, true, 0);
        // 14 is due. Two apples make 20, so 6 emeralds come back as change.
        assertEquals(0, playerCount(Items.APPLE), "paid 20 with two apples");
        assertEquals(6, playerCount(Items.f_42616_), "6 emeralds change");
        assertEquals(12, steve(1).getMoney());
        assertEquals(2, town.getMoney());
    }

    @Test
    void withAFullInventoryBoughtBreadIsDroppedAndASaleIsRefused() {
        shop(0);
        steve(1).setInventory(new ArrayList<>(List.of(stack(Items.f_42406_, 5))));
        steve(1).setMoney(50);
        run("tp 4 64 3", "give minecraft:emerald 20");
        // Filling every other slot means any item the player receives can only go into the held
        // slot of 20 emeralds.
        fillTheOtherSlots();
        run("interact " + steve(1).m_19879_(), "press Trade");
        clickOffer(BREAD, true, 0);
        assertEquals(4, count(steve(1).getInventory(), Items.f_42406_));
        // Without a town there is no tax: 20 - 12 = 8 emeralds remain in the held slot.
        assertEquals(8, playerCount(Items.f_42616_));
        List<ItemEntity> dropped = entities(ItemEntity.class);
        // The bought bread has no slot to go to, so it lands as one item entity.
        assertEquals(1, dropped.size(), "the bread that did not fit lies at the player's feet");
        assertTrue(nbt(dropped.get(0)).contains("minecraft:bread"), nbt(dropped.get(0)));
        // The 2 emeralds for a wheat would have no main slot to go to: the sale is refused, nothing moves.
        host.player.m_150109_().f_35974_.set(host.player.m_150109_().f_35977_, stack(Items.f_42405_, 64));
        clickOffer(WHEAT, false, 0);
        assertEquals(64, playerCount(Items.f_42405_));
        // The merchant's money still shows only the earlier bread sale, 50 + 12, so the refused
        // sale moved no money.
        assertEquals(50 + 12, steve(1).getMoney());
    }

    @Test
    void reverseTradeLoopGuardBlocksSellingBackForItsWindow() {
        MerchantblockEntity be = shop(0);
        steve(1).setInventory(new ArrayList<>(List.of(stack(Items.f_42406_, 5))));
        steve(1).setMoney(100);
        run("tp 4 64 3", "give minecraft:emerald 20", "interact " + steve(1).m_19879_(), "press Trade");
        clickOffer(BREAD, true, 0);
        assertEquals(1, playerCount(Items.f_42406_));
        // Right after buying the bread, the player tries to sell it back to the same merchant.
        clickOffer(BREAD, false, 0);
        assertEquals(1, playerCount(Items.f_42406_), "selling it back is refused");
        long now = host.level.m_46467_();
        // The block lasts 1200 ticks: the check is blocked at now + 1199 and free at now + 1200.
        assertTrue(TradeLoopGuard.isBlocked(be, host.player.m_20148_(), steve(1).m_20148_(), BREAD, TradeRequest.Type.SELL, now + 1199));
        assertFalse(TradeLoopGuard.isBlocked(be, host.player.m_20148_(), steve(1).m_20148_(), BREAD, TradeRequest.Type.SELL, now + 1200));
    }

    @Test
    void dailyRepricingFollowsSalesStockAndDemand() {
        MerchantblockEntity be = shop(0);
        run("time 1000", "tick 1");
        // An empty inventory gives a stock of 0 for the repricing.
        steve(1).setInventory(new ArrayList<>());
        // Records 4 bread sold, the number the worked comment below builds on.
        be.recordTrade(BREAD, true, 4, 48);
        run("time 24000", "tick 1");
        // 4 sold, none in stock: target 8, so the sell price rises 30% and the buy price too.
        assertEquals(16, be.getSellPrices().get(BREAD));
        // Worked: the sell price 12 × 1.3 = 15.6 rounds to 16, and the buy price 10 × 1.3 = 13.
        assertEquals(13, be.getBuyPrices().get(BREAD));
        // No sales: the carrot's sell price sinks 1 toward half its base.
        assertEquals(3, be.getSellPrices().get("minecraft:carrot"));
        // The sell price of 12 from before the change becomes yesterday's price.
        assertEquals(12, be.getYesterdaySellPrices().get(BREAD));
        // The history starts with the new price, 16.
        assertEquals(List.of(16), be.getSellPriceHistory(BREAD));
    }

    @Test
    void hoardingBuysBelowAndSellsAboveTheAverage() {
        MerchantblockEntity be = shop(0);
        town(0);
        SteveEntity merchant = steve(1);
        merchant.setInventory(new ArrayList<>(List.of(stack(Items.f_42406_, 20))));
        merchant.setMoney(500);
        run("give tallaren:steve_spawn_egg 1", "useon -6 63 0");
        SteveEntity trader = steve(2);
        // The trader is given the profession "农民", like the farmer bound through the farm block.
        trader.setProfession("农民");
        trader.setPersonalityProfile(EVEN);
        trader.setMoney(300);
        // Average 10, yesterday 5: a sell price of 6 is below 0.7 x 10 and rising; 7 is not below.
        be.setSellPrice(BREAD, 6);
        // The history [14, 6] averages 10, so the limit is 0.7 × 10 = 7. A price of 6 is below it
        // and above yesterday's 5, so it is a BUY. At 7 the price is no longer below the limit.
        load(be, "{SellPriceHistory:{\"minecraft:bread\":[14,6]},YesterdaySellPrices:{\"minecraft:bread\":5}}");
        HoardingStrategy.Opportunity buy = HoardingStrategy.findOpportunity(trader);
        assertEquals(TradeRequest.Type.BUY, buy.request().type());
        be.setSellPrice(BREAD, 7);
        assertNull(HoardingStrategy.findOpportunity(trader));
        // Wheat bought at 14 (average 10, yesterday 15) is above 1.3 x 10 and falling: the trader sells.
        trader.setInventory(new ArrayList<>(List.of(stack(Items.f_42405_, 5))));
        be.setBuyPrice(WHEAT, 14);
        // The history [6, 14] averages 10, so the limit is 1.3 × 10 = 13. A price of 14 is above
        // it and below yesterday's 15, so it is a SELL. At 13 the price is no longer above the
        // limit.
        load(be, "{BuyPriceHistory:{\"minecraft:wheat\":[6,14]},YesterdayBuyPrices:{\"minecraft:wheat\":15}}");
        assertEquals(TradeRequest.Type.SELL, HoardingStrategy.findOpportunity(trader).request().type());
        be.setBuyPrice(WHEAT, 13);
        assertNull(HoardingStrategy.findOpportunity(trader));
    }

    @Test
    void arbitrageNeedsASameTownPairThatPays() {
        MerchantblockEntity a = shop(0), b = shop(10);
        town(0, 10);
        steve(1).setInventory(new ArrayList<>(List.of(stack(Items.f_42733_, 10))));
        steve(2).setMoney(200);
        run("give tallaren:steve_spawn_egg 1", "useon -6 63 0");
        SteveEntity trader = steve(3);
        trader.setProfession("农民");
        trader.setPersonalityProfile(EVEN);
        trader.setMoney(300);
        // Shop A sells seeds at 10 and shop B buys them. The profit per unit is B's price minus
        // 10.
        a.setSellPrice(SEEDS, 10);
        // One unit (B takes one: its target stock is 1) for a profit of 1: below the minimum of 2.
        b.setBuyPrice(SEEDS, 11);
        assertNull(ArbitrageStrategy.findOpportunity(trader));
        b.setBuyPrice(SEEDS, 12);
        // At 12, one unit earns 2, which meets the minimum, and shop A at 4,64,0 is where the
        // seeds are bought.
        ArbitrageStrategy.Opportunity pair = ArbitrageStrategy.findOpportunity(trader);
        assertEquals(new BlockPos(4, 64, 0), pair.buyMerchantPos());
        assertEquals(2, pair.expectedProfit());
        // Moving B's town position breaks the same-town rule, so the pair that paid is rejected.
        b.setTownPos(new BlockPos(0, 64, 40));
        assertNull(ArbitrageStrategy.findOpportunity(trader), "B is not in A's town");
    }
}
