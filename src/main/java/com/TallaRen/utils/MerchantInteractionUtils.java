/*
 * Moves crops, Items.f_42404_, bread and emeralds between a SteveEntity's own inventory, the
 * containers linked to its home block, and the SteveEntity bound to a merchant block, and settles
 * each trade with money plus a tax handled by TradeTax. The find methods walk from the worker's
 * work block to its FarmblockEntity, then to that farm's TownblockEntity, then to the town's
 * merchant block list, and return the first merchant that fits. The trade methods take that
 * merchant position, check the block and its bound entity again, and move the items. The payer
 * loses the taxed total, the receiver gains the net price, and the difference goes to the town.
 * Home helpers reach containers through HomeblockEntity.getContainerPositions, and most outcomes
 * are reported through steve.setStatusKey.
 */
package com.TallaRen.utils;

import com.TallaRen.block.entity.farmblock.FarmblockEntity;
import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.entity.ai.trade.TradeTax;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Has no fields, so it keeps no state between calls. Every method is static and works on the level
 * and inventories reached through the SteveEntity passed in.
 */
public class MerchantInteractionUtils {

    // 查找可用商人块进行出售
    public static BlockPos findMerchantBlockForSelling(SteveEntity steve) {
        Level level = steve.m_9236_();
        // workPos is read as x, y, z. A y of -1 marks that no work block is assigned, which is why
        // only index 1 is tested.
        int[] workPos = steve.getWorkPos();
        if (workPos[1] == -1) {
            steve.setStatusKey("no_work_block");
            return null;
        }
        BlockPos farmPos = new BlockPos(workPos[0], workPos[1], workPos[2]);
        // Any block entity other than a FarmblockEntity, including none at all, stops the search
        // with "farm_block_missing".
        BlockEntity farmEntity = level.m_7702_(farmPos);
        if (!(farmEntity instanceof FarmblockEntity)) {
            steve.setStatusKey("farm_block_missing");
            return null;
        }

        FarmblockEntity farm = (FarmblockEntity) farmEntity;
        BlockPos townPos = farm.getTownPos();
        if (townPos == null) {
            steve.setStatusKey("farm_no_town");
            return null;
        }

        BlockEntity townEntity = level.m_7702_(townPos);
        if (!(townEntity instanceof TownblockEntity)) {
            steve.setStatusKey("town_block_missing");
            return null;
        }

        TownblockEntity town = (TownblockEntity) townEntity;
        // Merchant blocks are found by the type key "merchant_block" registered with the town. An
        // empty list ends the search before any merchant is looked up.
        List<TownblockEntity.BlockInfo> merchantBlocks = town.getBlockInfosByType("merchant_block");
        if (merchantBlocks.isEmpty()) {
            steve.setStatusKey("town_no_merchant");
            return null;
        }

        // 查找收购农作物的商人块
        for (TownblockEntity.BlockInfo merchantInfo : merchantBlocks) {
            BlockPos merchantPos = merchantInfo.getPos();
            BlockEntity merchantBlockEntity = level.m_7702_(merchantPos);
            if (merchantBlockEntity instanceof MerchantblockEntity) {
                MerchantblockEntity merchant = (MerchantblockEntity) merchantBlockEntity;
                Map<String, Integer> buyPrices = merchant.getBuyPrices();

                // 检查是否收购农作物（小麦、胡萝卜、土豆、甜菜根）
                if (buyPrices.containsKey("minecraft:wheat") || buyPrices.containsKey("wheat") ||
                        buyPrices.containsKey("minecraft:carrot") || buyPrices.containsKey("carrot") ||
                        buyPrices.containsKey("minecraft:potato") || buyPrices.containsKey("potato") ||
                        buyPrices.containsKey("minecraft:beetroot") || buyPrices.containsKey("beetroot")) {
                    steve.setStatusKey("found_crop_buyer");
                    return merchantPos;
                }
            }
        }
        steve.setStatusKey("no_crop_buyer");
        return null;
    }

    // 查找可用商人块进行购买
    public static BlockPos findMerchantBlockForBuying(SteveEntity steve) {
        Level level = steve.m_9236_();
        int[] workPos = steve.getWorkPos();
        if (workPos[1] == -1) {
            steve.setStatusKey("no_work_block");
            return null;
        }
        BlockPos farmPos = new BlockPos(workPos[0], workPos[1], workPos[2]);
        BlockEntity farmEntity = level.m_7702_(farmPos);
        if (!(farmEntity instanceof FarmblockEntity)) {
            steve.setStatusKey("farm_block_missing");
            return null;
        }

        FarmblockEntity farm = (FarmblockEntity) farmEntity;
        BlockPos townPos = farm.getTownPos();
        if (townPos == null) {
            steve.setStatusKey("farm_no_town");
            return null;
        }

        BlockEntity townEntity = level.m_7702_(townPos);
        if (!(townEntity instanceof TownblockEntity)) {
            steve.setStatusKey("town_block_missing");
            return null;
        }

        TownblockEntity town = (TownblockEntity) townEntity;
        List<TownblockEntity.BlockInfo> merchantBlocks = town.getBlockInfosByType("merchant_block");
        if (merchantBlocks.isEmpty()) {
            steve.setStatusKey("town_no_merchant");
            return null;
        }

        // 查找出售种子的商人块
        for (TownblockEntity.BlockInfo merchantInfo : merchantBlocks) {
            BlockPos merchantPos = merchantInfo.getPos();
            BlockEntity merchantBlockEntity = level.m_7702_(merchantPos);
            if (merchantBlockEntity instanceof MerchantblockEntity) {
                MerchantblockEntity merchant = (MerchantblockEntity) merchantBlockEntity;
                Map<String, Integer> sellPrices = merchant.getSellPrices();

                // 检查是否出售种子
                if (sellPrices.containsKey("minecraft:wheat_seeds")) {
                    // 进一步检查商人是否有种子库存
                    Entity boundEntity = merchant.getBoundEntity();
                    // Stock is counted from the bound entity's inventory, not from the block. A
                    // merchant with a price but no bound SteveEntity, or with zero stock, is
                    // skipped and the loop moves on to the next one.
                    if (boundEntity instanceof SteveEntity) {
                        SteveEntity merchantSteve = (SteveEntity) boundEntity;
                        List<ItemStack> merchantInventory = merchantSteve.getInventory();
                        int availableSeeds = 0;
                        // Adds up the counts of every matching stack, so stock spread over several
                        // stacks counts as one total. For example, stacks of 10 and 5 give 15.
                        for (ItemStack stack : merchantInventory) {
                            if (!stack.m_41619_() && stack.m_41720_() == net.minecraft.world.item.Items.f_42404_) {
                                availableSeeds += stack.m_41613_();
                            }
                        }
                        if (availableSeeds > 0) {
                            steve.setStatusKey("found_seed_seller");
                            return merchantPos;
                        }
                    }
                }
            }
        }
        steve.setStatusKey("no_seed_seller");
        return null;
    }

    // 查找商人块
    public static BlockPos findMerchantBlock(SteveEntity steve) {
        // 优先查找收购作物的商人块
        BlockPos merchantPos = findMerchantBlockForSelling(steve);
        if (merchantPos != null) {
            return merchantPos;
        }
        // 如果没有收购作物的商人块，查找出售种子的商人块
        return findMerchantBlockForBuying(steve);
    }

    // 出售作物
    public static boolean sellCrops(SteveEntity steve, BlockPos merchantPos) {
        Level level = steve.m_9236_();
        BlockEntity merchantEntity = level.m_7702_(merchantPos);
        if (!(merchantEntity instanceof MerchantblockEntity)) {
            steve.setStatusKey("merchant_block_missing");
            return false;
        }

        MerchantblockEntity merchant = (MerchantblockEntity) merchantEntity;
        Entity boundEntity = merchant.getBoundEntity();
        boolean merchantIsSteve = boundEntity instanceof SteveEntity;
        if (!merchantIsSteve) {
            steve.setStatusKey("merchant_missing");
            return false;
        }

        SteveEntity merchantSteve = (SteveEntity) boundEntity;

        // 获取要出售的农作物
        Map<Item, Integer> cropCounts = getCropCountsInInventory(steve);
        if (cropCounts.isEmpty()) {
            steve.setStatusKey("no_crops_to_sell");
            return false;
        }

        // 获取商人的收购价格
        Map<String, Integer> buyPrices = merchant.getBuyPrices();
        int totalMoney = 0;
        // The map is a HashMap, so the order in which crop kinds are sold is not fixed.
        for (Map.Entry<Item, Integer> entry : cropCounts.entrySet()) {
            Item cropItem = entry.getKey();
            int cropCount = entry.getValue();
            // The price is looked up by the full registry key string, for example
            // "minecraft:carrot". A crop with no listed price sells at 1 each.
            String cropName = ForgeRegistries.ITEMS.getKey(cropItem).toString();
            int price = buyPrices.getOrDefault(cropName, 1); // 默认价格1
            // Only Items.f_42405_ is capped. For example, 40 of it at price 3 sells 16 for a net
            // 48, while the other kinds sell their whole count.
            if (cropItem == Items.f_42405_) {
                cropCount = Math.min(cropCount, 16); // 小麦最多出售16个
            }
            int totalPrice = cropCount * price;
            // paidTotal is the merchant's cost including tax. The seller receives only totalPrice,
            // and paidTotal - totalPrice is sent to the town.
            int paidTotal = TradeTax.paidTotal(totalPrice);

            // 检查商人金钱是否足以支付含税总价
            if (merchantSteve.getMoney() < paidTotal) {
                steve.setStatusKey("merchant_no_money");
                return false; // 商人金钱不足，停止出售
            }

            // 扣除作物
            removeItemFromInventory(steve, cropItem, cropCount);

            // 商人获得作物
            addItemToInventory(merchantSteve, new ItemStack(cropItem, cropCount));

            // 商人支付（含税）
            merchantSteve.removeMoney(paidTotal);

            // 金钱增加：Steve收到净额
            steve.addMoney(totalPrice);
            // 税款存入城镇
            TradeTax.depositToTown(merchant, paidTotal - totalPrice);

            // Sums net amounts only, so the "sold_crops_money" status reports what the seller
            // received, not what the merchant paid.
            totalMoney += totalPrice;
        }
        steve.setStatusKey("sold_crops_money", totalMoney);
        return true;
    }

    // 购买种子
    public static boolean buySeeds(SteveEntity steve, BlockPos merchantPos) {
        Level level = steve.m_9236_();
        BlockEntity merchantEntity = level.m_7702_(merchantPos);
        if (!(merchantEntity instanceof MerchantblockEntity)) {
            steve.setStatusKey("merchant_block_missing");
            return false;
        }

        MerchantblockEntity merchant = (MerchantblockEntity) merchantEntity;
        Entity boundEntity = merchant.getBoundEntity();
        boolean merchantIsSteve = boundEntity instanceof SteveEntity;
        if (!merchantIsSteve) {
            steve.setStatusKey("merchant_missing");
            return false;
        }

        SteveEntity merchantSteve = (SteveEntity) boundEntity;

        // 检查容器种子数量
        int neededSeeds = 32 - getContainerSeedCount(steve);
        if (neededSeeds <= 0) {
            steve.setStatusKey("no_need_seeds");
            return false;
        }

        // 获取商人的出售价格和种子数量
        Map<String, Integer> sellPrices = merchant.getSellPrices();
        if (!sellPrices.containsKey("minecraft:wheat_seeds")) {
            steve.setStatusKey("merchant_no_seed_sales");
            return false;
        }

        // The containsKey check above guarantees this lookup finds a value.
        int seedPrice = sellPrices.get("minecraft:wheat_seeds");
        List<ItemStack> merchantInventory = merchantSteve.getInventory();
        int availableSeeds = 0;
        for (ItemStack stack : merchantInventory) {
            if (!stack.m_41619_() && stack.m_41720_() == net.minecraft.world.item.Items.f_42404_) {
                availableSeeds += stack.m_41613_();
            }
        }
        if (availableSeeds <= 0) {
            steve.setStatusKey("merchant_no_seeds");
            return false;
        }

        // 购买种子
        int canBuy = Math.min(neededSeeds, availableSeeds);
        // 根据Steve的钱计算负担得起的数量（考虑税）
        canBuy = Math.min(canBuy, TradeTax.maxAffordableQuantity(steve.getMoney(), seedPrice, canBuy));
        int totalPrice = canBuy * seedPrice;
        int paidTotal = TradeTax.paidTotal(totalPrice);
        // bought is saved here because the deduction loop below counts canBuy down to zero.
        int bought = canBuy;
        // The second money check guards the taxed total itself. canBuy of 0 means nothing
        // affordable, which is reported as "not_enough_money_seeds".
        if (canBuy > 0 && steve.getMoney() >= paidTotal) {
            // 扣除商人种子
            for (int i = 0; i < merchantInventory.size() && canBuy > 0; i++) {
                ItemStack stack = merchantInventory.get(i);
                if (!stack.m_41619_() && stack.m_41720_() == net.minecraft.world.item.Items.f_42404_) {
                    int take = Math.min(stack.m_41613_(), canBuy);
                    stack.m_41774_(take);
                    if (stack.m_41619_()) {
                        // Emptied slots are replaced with ItemStack.f_41583_ and then dropped by
                        // the removeIf below. The shortened list is written back with
                        // setInventory.
                        merchantInventory.set(i, ItemStack.f_41583_);
                    }
                    canBuy -= take;
                }
            }
            merchantInventory.removeIf(ItemStack::m_41619_);
            merchantSteve.setInventory(merchantInventory);

            // Steve获得种子
            addItemToInventory(steve, new ItemStack(net.minecraft.world.item.Items.f_42404_, bought));

            // Steve支付（含税），商人收款（淨值）
            steve.removeMoney(paidTotal);
            merchantSteve.addMoney(totalPrice);
            TradeTax.depositToTown(merchant, paidTotal - totalPrice);

            steve.setStatusKey("bought_seeds", bought);
            return true;
        } else {
            steve.setStatusKey("not_enough_money_seeds");
            return false; // 钱不够，停止购买
        }
    }

    // 购买面包
    public static boolean buyBread(SteveEntity steve, BlockPos merchantPos) {
        Level level = steve.m_9236_();
        BlockEntity merchantEntity = level.m_7702_(merchantPos);
        if (!(merchantEntity instanceof MerchantblockEntity)) {
            steve.setStatusKey("merchant_block_missing");
            return false;
        }

        MerchantblockEntity merchant = (MerchantblockEntity) merchantEntity;
        Entity boundEntity = merchant.getBoundEntity();
        boolean merchantIsSteve = boundEntity instanceof SteveEntity;
        if (!merchantIsSteve) {
            steve.setStatusKey("merchant_missing");
            return false;
        }

        SteveEntity merchantSteve = (SteveEntity) boundEntity;

        // 检查容器面包数量
        int breadCount = getContainerItemCount(steve, net.minecraft.world.item.Items.f_42406_);
        // For example, 3 stored gives neededBread 2. With 5 or more stored, nothing is bought.
        int neededBread = 5 - breadCount;
        if (neededBread <= 0) return false;

        // 获取商人的出售价格和面包数量
        Map<String, Integer> sellPrices = merchant.getSellPrices();
        if (!sellPrices.containsKey("minecraft:bread")) return false;

        int breadPrice = sellPrices.get("minecraft:bread");
        List<ItemStack> merchantInventory = merchantSteve.getInventory();
        int availableBread = 0;
        for (ItemStack stack : merchantInventory) {
            if (!stack.m_41619_() && stack.m_41720_() == net.minecraft.world.item.Items.f_42406_) {
                availableBread += stack.m_41613_();
            }
        }
        if (availableBread <= 0) return false;

        // 购买面包
        int canBuy = Math.min(neededBread, availableBread);
        // The amount is capped by need, by stock and by what the buyer's money covers with tax.
        // The guard below then checks the taxed total once more.
        canBuy = Math.min(canBuy, TradeTax.maxAffordableQuantity(steve.getMoney(), breadPrice, canBuy));
        int totalPrice = canBuy * breadPrice;
        int paidTotal = TradeTax.paidTotal(totalPrice);
        int bought = canBuy;
        // When the guard fails, the method returns false and sets no status, unlike buySeeds.
        if (canBuy > 0 && steve.getMoney() >= paidTotal) {
            // 扣除商人面包
            for (int i = 0; i < merchantInventory.size() && canBuy > 0; i++) {
                ItemStack stack = merchantInventory.get(i);
                if (!stack.m_41619_() && stack.m_41720_() == net.minecraft.world.item.Items.f_42406_) {
                    int take = Math.min(stack.m_41613_(), canBuy);
                    stack.m_41774_(take);
                    if (stack.m_41619_()) {
                        merchantInventory.set(i, ItemStack.f_41583_);
                    }
                    canBuy -= take;
                }
            }
            merchantInventory.removeIf(ItemStack::m_41619_);
            merchantSteve.setInventory(merchantInventory);

            // Steve获得面包
            addItemToInventory(steve, new ItemStack(net.minecraft.world.item.Items.f_42406_, bought));

            // Steve支付（含税），商人收款（淨值），税入其所属城镇金库
            steve.removeMoney(paidTotal);
            merchantSteve.addMoney(totalPrice);
            TradeTax.depositToTown(merchant, paidTotal - totalPrice);

            steve.setStatusKey("bought_bread", bought);
            return true;
        }
        return false;
    }

    // 从家中取出所有金钱
    public static void takeAllMoneyFromContainer(SteveEntity steve) {
        int[] homePos = steve.getHomePos();
        if (homePos[1] == -1) {
            return;
        }

        BlockPos targetHomePos = new BlockPos(homePos[0], homePos[1], homePos[2]);
        BlockEntity be = steve.m_9236_().m_7702_(targetHomePos);
        if (!(be instanceof HomeblockEntity)) {
            return;
        }

        HomeblockEntity homeblock = (HomeblockEntity) be;
        List<BlockPos> containerPositions = homeblock.getContainerPositions();
        // Visits each listed position in turn. Positions whose block entity is not a
        // RandomizableContainerBlockEntity are skipped silently.
        for (BlockPos containerPos : containerPositions) {
            BlockEntity containerEntity = steve.m_9236_().m_7702_(containerPos);
            if (containerEntity instanceof RandomizableContainerBlockEntity) {
                RandomizableContainerBlockEntity container = (RandomizableContainerBlockEntity) containerEntity;
                // 取出所有绿宝石
                int totalEmeralds = 0;
                for (int i = 0; i < container.m_6643_(); i++) {
                    ItemStack stack = container.m_8020_(i);
                    if (stack.m_41720_() == net.minecraft.world.item.Items.f_42616_) {
                        totalEmeralds += stack.m_41613_();
                        // The slot is cleared as it is counted, so each emerald is added to money
                        // exactly once.
                        container.m_6836_(i, ItemStack.f_41583_);
                    }
                }
                // m_6596_ is called and the status is set only for containers that actually gave
                // up emeralds. A home with none sets no status.
                if (totalEmeralds > 0) {
                    steve.setMoney(steve.getMoney() + totalEmeralds);
                    container.m_6596_();
                    steve.setStatusKey("took_all_money_home");
                }
            }
        }
    }

    // 将所有金钱放回容器
    public static void putAllMoneyBackToContainer(SteveEntity steve) {
        int[] homePos = steve.getHomePos();
        if (homePos[1] == -1) {
            return;
        }

        // money is read once into a local, counted down as it is stored, and written back with
        // setMoney at the end. The worker's money is not changed until then.
        int money = steve.getMoney();
        if (money <= 0) {
            return;
        }

        BlockPos targetHomePos = new BlockPos(homePos[0], homePos[1], homePos[2]);
        BlockEntity be = steve.m_9236_().m_7702_(targetHomePos);
        if (!(be instanceof HomeblockEntity)) {
            return;
        }

        HomeblockEntity homeblock = (HomeblockEntity) be;
        List<BlockPos> containerPositions = homeblock.getContainerPositions();
        for (BlockPos containerPos : containerPositions) {
            BlockEntity containerEntity = steve.m_9236_().m_7702_(containerPos);
            if (containerEntity instanceof RandomizableContainerBlockEntity) {
                RandomizableContainerBlockEntity container = (RandomizableContainerBlockEntity) containerEntity;
                // Slots are taken in order. An empty slot gets a new stack of up to 64, and a
                // partial emerald stack is topped up to 64. For example, 100 money with a first
                // slot of 50 adds 14, then an empty slot takes 64, leaving 22 for the next slot.
                for (int i = 0; i < container.m_6643_() && money > 0; i++) {
                    ItemStack stack = container.m_8020_(i);
                    if (stack.m_41619_()) {
                        int put = Math.min(money, 64);
                        container.m_6836_(i, new ItemStack(net.minecraft.world.item.Items.f_42616_, put));
                        money -= put;
                        container.m_6596_();
                    } else if (stack.m_41720_() == net.minecraft.world.item.Items.f_42616_ && stack.m_41613_() < 64) {
                        int canAdd = 64 - stack.m_41613_();
                        int put = Math.min(money, canAdd);
                        stack.m_41769_(put);
                        money -= put;
                        container.m_6596_();
                    }
                }
            }
        }
        // Whatever did not fit stays as the worker's money, and its amount is reported in
        // "not_enough_chest_space_money".
        steve.setMoney(money);
        if (money == 0) {
            steve.setStatusKey("stored_all_money_home");
        } else {
            steve.setStatusKey("not_enough_chest_space_money", money);
        }
    }

    // 从家中取出所有作物
    public static void takeCropsFromContainer(SteveEntity steve) {
        int[] homePos = steve.getHomePos();
        if (homePos[1] == -1) {
            return;
        }

        BlockPos targetHomePos = new BlockPos(homePos[0], homePos[1], homePos[2]);
        BlockEntity be = steve.m_9236_().m_7702_(targetHomePos);
        if (!(be instanceof HomeblockEntity)) {
            steve.setStatusKey("took_all_crops");
            return;
        }

        HomeblockEntity homeblock = (HomeblockEntity) be;
        List<BlockPos> containerPositions = homeblock.getContainerPositions();
        for (BlockPos containerPos : containerPositions) {
            BlockEntity containerEntity = steve.m_9236_().m_7702_(containerPos);
            if (containerEntity instanceof RandomizableContainerBlockEntity) {
                RandomizableContainerBlockEntity container = (RandomizableContainerBlockEntity) containerEntity;
                // 取出所有农作物
                for (int i = 0; i < container.m_6643_(); i++) {
                    ItemStack stack = container.m_8020_(i);
                    if (!stack.m_41619_() && (stack.m_41720_() == net.minecraft.world.item.Items.f_42405_
                            || stack.m_41720_() == net.minecraft.world.item.Items.f_42619_
                            || stack.m_41720_() == net.minecraft.world.item.Items.f_42620_
                            || stack.m_41720_() == net.minecraft.world.item.Items.f_42732_)) {
                        // The slot's stack is kept as cropStack before the slot is replaced with
                        // ItemStack.f_41583_, so the items can be handed to addItemToInventory
                        // after the slot is cleared.
                        ItemStack cropStack = stack.m_41777_();
                        container.m_6836_(i, ItemStack.f_41583_);
                        container.m_6596_();
                        addItemToInventory(steve, cropStack);
                    }
                }
            }
        }
        steve.setStatusKey("took_all_crops");
    }

    // 将作物放回容器
    public static void putCropBackToContainer(SteveEntity steve, Item cropItem, int count) {
        int[] homePos = steve.getHomePos();
        if (homePos[1] == -1) {
            return;
        }

        BlockPos targetHomePos = new BlockPos(homePos[0], homePos[1], homePos[2]);
        BlockEntity be = steve.m_9236_().m_7702_(targetHomePos);
        if (!(be instanceof HomeblockEntity)) {
            // Without a home block, the whole count is reported as not stored. This method does
            // not return the leftover to any inventory.
            if (count > 0) {
                steve.setStatusKey("not_enough_chest_space_crops", count);
            }
            return;
        }

        HomeblockEntity homeblock = (HomeblockEntity) be;
        List<BlockPos> containerPositions = homeblock.getContainerPositions();
        for (BlockPos containerPos : containerPositions) {
            BlockEntity containerEntity = steve.m_9236_().m_7702_(containerPos);
            if (containerEntity instanceof RandomizableContainerBlockEntity) {
                RandomizableContainerBlockEntity container = (RandomizableContainerBlockEntity) containerEntity;
                for (int i = 0; i < container.m_6643_(); i++) {
                    ItemStack stack = container.m_8020_(i);
                    if (stack.m_41619_()) {
                        // For example, count 70 reaching an empty slot puts 64 there and leaves 6
                        // for later slots.
                        int put = Math.min(count, 64);
                        container.m_6836_(i, new ItemStack(cropItem, put));
                        count -= put;
                        container.m_6596_();
                        if (count <= 0) {
                            steve.setStatusKey("stored_crops");
                            return;
                        }
                    } else if (stack.m_41720_() == cropItem) {
                        // Space is measured against 64. If it covers what is left, the rest goes
                        // in and the method returns. Otherwise the stack is filled and count is
                        // reduced by space. For example, 10 against a stack of 60 adds 4 and
                        // leaves 6.
                        int space = 64 - stack.m_41613_();
                        if (space >= count) {
                            stack.m_41769_(count);
                            container.m_6596_();
                            steve.setStatusKey("stored_crops");
                            return;
                        } else {
                            stack.m_41769_(space);
                            count -= space;
                        }
                    }
                }
            }
        }
        // Reached only when the containers ran out of room, and the unstored remainder is
        // reported.
        if (count > 0) {
            steve.setStatusKey("not_enough_chest_space_crops", count);
        }
    }

    // 将物品添加到Steve的背包
    public static void addItemToInventory(SteveEntity steve, ItemStack itemStack) {
        try {
            List<ItemStack> inventory = steve.getInventory();
            Item item = itemStack.m_41720_();
            // 检查是否可以合并到现有堆叠
            for (ItemStack stack : inventory) {
                // For example, a stack of 60 and 10 incoming gives canAdd 4. The incoming stack
                // drops to 6, which is appended as a new stack below.
                if (!stack.m_41619_() && stack.m_41720_() == item && stack.m_41613_() < 64) {
                    int canAdd = Math.min(64 - stack.m_41613_(), itemStack.m_41613_());
                    stack.m_41769_(canAdd);
                    itemStack.m_41774_(canAdd);
                    if (itemStack.m_41619_()) {
                        steve.setInventory(inventory);
                        return;
                    }
                }
            }
            // 添加新堆叠
            while (!itemStack.m_41619_()) {
                int put = Math.min(64, itemStack.m_41613_());
                inventory.add(new ItemStack(item, put));
                itemStack.m_41774_(put);
            }
            steve.setInventory(inventory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 从Steve的背包中移除物品
    public static void removeItemFromInventory(SteveEntity steve, Item item, int count) {
        try {
            List<ItemStack> inventory = steve.getInventory();
            int remaining = count;
            for (int i = 0; i < inventory.size() && remaining > 0; i++) {
                ItemStack stack = inventory.get(i);
                if (!stack.m_41619_() && stack.m_41720_() == item) {
                    int stackCount = stack.m_41613_();
                    // A stack no larger than what is still needed is emptied entirely. A larger
                    // one is set to stackCount - remaining, which ends the loop.
                    if (stackCount <= remaining) {
                        remaining -= stackCount;
                        inventory.set(i, ItemStack.f_41583_);
                    } else {
                        stack.m_41764_(stackCount - remaining);
                        remaining = 0;
                    }
                }
            }
            // Emptied slots are dropped before the list is written back, so the inventory holds no
            // empty entries after a removal.
            inventory.removeIf(ItemStack::m_41619_);
            steve.setInventory(inventory);

            // 如果背包中不足，从容器中取出
            if (remaining > 0) {
                removeItemFromContainer(steve, item, remaining);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes up to count units of item from the home containers in listing order. If they hold
     * fewer, it removes what exists and returns without reporting the shortfall.
     */
    private static void removeItemFromContainer(SteveEntity steve, Item item, int count) {
        int[] homePos = steve.getHomePos();
        if (homePos[1] == -1) {
            return;
        }

        BlockPos targetHomePos = new BlockPos(homePos[0], homePos[1], homePos[2]);
        BlockEntity be = steve.m_9236_().m_7702_(targetHomePos);
        if (!(be instanceof HomeblockEntity)) {
            return;
        }

        HomeblockEntity homeblock = (HomeblockEntity) be;
        List<BlockPos> containerPositions = homeblock.getContainerPositions();
        int remaining = count;
        for (BlockPos containerPos : containerPositions) {
            BlockEntity containerEntity = steve.m_9236_().m_7702_(containerPos);
            if (containerEntity instanceof RandomizableContainerBlockEntity) {
                RandomizableContainerBlockEntity container = (RandomizableContainerBlockEntity) containerEntity;
                for (int i = 0; i < container.m_6643_() && remaining > 0; i++) {
                    ItemStack stack = container.m_8020_(i);
                    if (!stack.m_41619_() && stack.m_41720_() == item) {
                        int stackCount = stack.m_41613_();
                        if (stackCount <= remaining) {
                            remaining -= stackCount;
                            container.m_6836_(i, ItemStack.f_41583_);
                        } else {
                            stack.m_41764_(stackCount - remaining);
                            remaining = 0;
                        }
                    }
                }
                // m_6596_ runs for each container visited, whether or not it changed. The early
                // return stops at the first container that completes the removal.
                container.m_6596_();
                if (remaining <= 0) {
                    return;
                }
            }
        }
    }

    // 获取Steve背包中的农作物数量
    public static Map<Item, Integer> getCropCountsInInventory(SteveEntity steve) {
        List<ItemStack> inventory = steve.getInventory();
        Map<Item, Integer> cropCounts = new HashMap<>();

        // 统计背包中的农作物数量
        for (ItemStack stack : inventory) {
            if (!stack.m_41619_() && (stack.m_41720_() == net.minecraft.world.item.Items.f_42405_
                    || stack.m_41720_() == net.minecraft.world.item.Items.f_42619_
                    || stack.m_41720_() == net.minecraft.world.item.Items.f_42620_
                    || stack.m_41720_() == net.minecraft.world.item.Items.f_42732_)) {
                Item cropItem = stack.m_41720_();
                int count = stack.m_41613_();
                cropCounts.put(cropItem, cropCounts.getOrDefault(cropItem, 0) + count);
            }
        }

        // 统计容器中的农作物数量
        int wheatCount = getContainerItemCount(steve, net.minecraft.world.item.Items.f_42405_);
        if (wheatCount > 0) {
            cropCounts.put(Items.f_42405_, cropCounts.getOrDefault(Items.f_42405_, 0) + wheatCount);
        }

        int carrotCount = getContainerItemCount(steve, net.minecraft.world.item.Items.f_42619_);
        if (carrotCount > 0) {
            cropCounts.put(Items.f_42619_, cropCounts.getOrDefault(Items.f_42619_, 0) + carrotCount);
        }

        int potatoCount = getContainerItemCount(steve, net.minecraft.world.item.Items.f_42620_);
        if (potatoCount > 0) {
            cropCounts.put(Items.f_42620_, cropCounts.getOrDefault(Items.f_42620_, 0) + potatoCount);
        }

        int beetrootCount = getContainerItemCount(steve, net.minecraft.world.item.Items.f_42732_);
        if (beetrootCount > 0) {
            cropCounts.put(Items.f_42732_, cropCounts.getOrDefault(Items.f_42732_, 0) + beetrootCount);
        }

        return cropCounts;
    }

    // 获取容器中的种子数量
    public static int getContainerSeedCount(SteveEntity steve) {
        int[] homePos = steve.getHomePos();
        if (homePos[1] == -1) {
            return 0;
        }

        BlockPos targetHomePos = new BlockPos(homePos[0], homePos[1], homePos[2]);
        BlockEntity be = steve.m_9236_().m_7702_(targetHomePos);
        if (!(be instanceof HomeblockEntity)) {
            return 0;
        }

        HomeblockEntity homeblock = (HomeblockEntity) be;
        List<BlockPos> containerPositions = homeblock.getContainerPositions();
        int totalSeeds = 0;
        for (BlockPos containerPos : containerPositions) {
            BlockEntity containerEntity = steve.m_9236_().m_7702_(containerPos);
            if (containerEntity instanceof RandomizableContainerBlockEntity) {
                RandomizableContainerBlockEntity container = (RandomizableContainerBlockEntity) containerEntity;
                // 统计小麦种子数量
                for (int i = 0; i < container.m_6643_(); i++) {
                    ItemStack stack = container.m_8020_(i);
                    if (stack.m_41720_() == net.minecraft.world.item.Items.f_42404_) {
                        totalSeeds += stack.m_41613_();
                    }
                }
            }
        }
        return totalSeeds;
    }

    // 获取容器中的金钱数量（绿宝石）
    public static int getContainerEmeraldCount(SteveEntity steve) {
        int[] homePos = steve.getHomePos();
        if (homePos[1] == -1) {
            return 0;
        }

        BlockPos targetHomePos = new BlockPos(homePos[0], homePos[1], homePos[2]);
        BlockEntity be = steve.m_9236_().m_7702_(targetHomePos);
        if (!(be instanceof HomeblockEntity)) {
            return 0;
        }

        HomeblockEntity homeblock = (HomeblockEntity) be;
        List<BlockPos> containerPositions = homeblock.getContainerPositions();
        int totalEmeralds = 0;
        for (BlockPos containerPos : containerPositions) {
            BlockEntity containerEntity = steve.m_9236_().m_7702_(containerPos);
            if (containerEntity instanceof RandomizableContainerBlockEntity) {
                RandomizableContainerBlockEntity container = (RandomizableContainerBlockEntity) containerEntity;
                // 统计绿宝石数量
                for (int i = 0; i < container.m_6643_(); i++) {
                    ItemStack stack = container.m_8020_(i);
                    if (stack.m_41720_() == net.minecraft.world.item.Items.f_42616_) {
                        totalEmeralds += stack.m_41613_();
                    }
                }
            }
        }
        return totalEmeralds;
    }

    // 获取容器中指定物品的数量
    public static int getContainerItemCount(SteveEntity steve, Item item) {
        int[] homePos = steve.getHomePos();
        if (homePos[1] == -1) {
            return 0;
        }

        BlockPos targetHomePos = new BlockPos(homePos[0], homePos[1], homePos[2]);
        BlockEntity be = steve.m_9236_().m_7702_(targetHomePos);
        if (!(be instanceof HomeblockEntity)) {
            return 0;
        }

        HomeblockEntity homeblock = (HomeblockEntity) be;
        List<BlockPos> containerPositions = homeblock.getContainerPositions();
        int totalCount = 0;
        for (BlockPos containerPos : containerPositions) {
            BlockEntity containerEntity = steve.m_9236_().m_7702_(containerPos);
            if (containerEntity instanceof RandomizableContainerBlockEntity) {
                RandomizableContainerBlockEntity container = (RandomizableContainerBlockEntity) containerEntity;
                // 统计指定物品数量
                for (int i = 0; i < container.m_6643_(); i++) {
                    ItemStack stack = container.m_8020_(i);
                    if (stack.m_41720_() == item) {
                        totalCount += stack.m_41613_();
                    }
                }
            }
        }
        return totalCount;
    }
}
