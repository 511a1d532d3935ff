/*
 * Runs a merchant trading screen. It builds buy and sell offers from a merchant block's price
 * tables, places the player's 36 inventory slots, and, on the server, carries out the selected
 * offer in either direction. The block comes from the constructor argument, from the world at the
 * given position, or, failing both, from the merchant entity's work position. A trade runs only
 * after an offer is chosen through selectOffer or switchTo. processTrade then checks relationship
 * tier and the loop guard, moves goods and currency between player and merchant entity, splits tax
 * to the town, records activity and market data, and rebuilds the offers. Failed purchases can
 * send demand signals to the block, rate-limited through a static map shared by every instance of
 * this menu.
 */
package com.TallaRen.gui.merchantblock;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.food.FoodPolicy;
import com.TallaRen.entity.ai.social.RelationshipTier;
import com.TallaRen.entity.ai.trade.TradeLoopGuard;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.ai.trade.TradeTax;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.ModMenuTypes;
import com.TallaRen.utils.AmbientDialogue;
import com.TallaRen.utils.ItemStackKey;
import com.TallaRen.utils.PlayerCurrencyExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class MerchantTradeMenu extends AbstractContainerMenu {
    /**
     * Minimum gap, in game ticks, between two recorded failure signals for the same player, item
     * and reason; see shouldRecordFailureSignal.
     */
    private static final long FAILURE_SIGNAL_COOLDOWN_TICKS = 100L;
    /**
     * Shared by all menus in the process. It is keyed by player id, item key and reason joined
     * with '|', and maps to the game time of the last recorded signal; entries older than 24000
     * ticks are pruned on each check.
     */
    private static final Map<String, Long> FAILURE_SIGNAL_LAST_TICKS = new HashMap<>();
    /**
     * May be null when neither the caller nor the world supplied a merchant block; several methods
     * then fall back to getActiveMerchantBlock.
     */
    private final MerchantblockEntity merchantBlock;
    private final SteveEntity merchantEntity;
    private final Level level;
    private final BlockPos pos;
    /**
     * Holds the same value as pos; the distance check uses it when no block entity is available.
     */
    private final BlockPos merchantBlockPos;

    // 玩家物品栏
    private final Inventory playerInventory;

    // 交易列表和选择的交易
    private MerchantOffers offers;
    /**
     * -1 means nothing is selected, and processTrade does nothing until a valid index is set.
     */
    private int selectedOfferIndex = -1;
    
    public MerchantTradeMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Java evaluates arguments left to right, so the position is read from the buffer before
        // the entity id, and the sender must write them in that order. The block entity is passed
        // as null and resolved from the world by the main constructor.
        this(containerId, playerInventory, extraData.m_130135_(), null, getMerchantEntityFromId(playerInventory, extraData.readInt()));
    }

    /**
     * Looks the id up in the player's level and returns null if no entity has that id or it is not
     * a SteveEntity, so the menu can open with no merchant.
     */
    private static SteveEntity getMerchantEntityFromId(Inventory playerInventory, int entityId) {
        SteveEntity entity = null;
        if (playerInventory.f_35978_.m_9236_() != null) {
            Entity e = playerInventory.f_35978_.m_9236_().m_6815_(entityId);
            if (e instanceof SteveEntity) {
                entity = (SteveEntity) e;
            }
        }
        return entity;
    }

    /**
     * Sets fields, resolves the merchant block, loads offers, then adds player slots. The block
     * must be resolved before loadOffers, since offers come from its price tables.
     */
    public MerchantTradeMenu(int containerId, Inventory playerInventory, BlockPos pos, MerchantblockEntity merchantBlock, SteveEntity merchantEntity) {
        super((MenuType) ModMenuTypes.MERCHANT_TRADE_MENU.get(), containerId);
        this.pos = pos;
        this.merchantBlockPos = pos;
        this.merchantEntity = merchantEntity;
        this.playerInventory = playerInventory;
        this.level = playerInventory.f_35978_.m_9236_();
        this.offers = new MerchantOffers();

        // 尝试从世界中获取MerchantblockEntity
        if (merchantBlock == null && pos != null && level != null) {
            // Reached only when no block was passed; a block entity of any other type leaves
            // merchantBlock null.
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof MerchantblockEntity) {
                this.merchantBlock = (MerchantblockEntity) blockEntity;
            } else {
                this.merchantBlock = null;
            }
        } else {
            this.merchantBlock = merchantBlock;
        }

        loadOffers();

        // 添加玩家物品栏槽位（注意：这里不添加商人库存槽位）
        initPlayerInventory(playerInventory);
    }

    /**
     * Rebuilds offers from scratch on each call: first the block's sell list (player pays
     * emeralds), then its buy list (player receives emeralds), each entry capped at 64 uses. An
     * entry is skipped when either stack comes out empty, as with an unknown item key or a price
     * of zero.
     */
    private void loadOffers() {
        // 清空现有交易
        offers.clear();

        if (merchantBlock != null) {
            // 添加出售商品的交易（玩家购买）- 使用商人方块的信息
            for (String itemId : merchantBlock.getSellPrices().keySet()) {
                // 创建展示用的ItemStack（Stack 1）
                ItemStack sellingItem = createItemStack(itemId, 1);
                
                // 获取出售单价
                int basePrice = merchantBlock.getSellPrices().get(itemId);
                // 创建购买支付用的ItemStack（支付含税价格个绿宝石）
                ItemStack buyingItem = createItemStack("minecraft:emerald", TradeTax.paidTotal(basePrice, merchantBlock.getTownTaxRate()));

                // 只有当物品和价格都有效时才添加交易
                if (!sellingItem.m_41619_() && !buyingItem.m_41619_()) {
                    // The payment stack already includes town tax: TradeTax.paidTotal turns the
                    // base unit price and the block's tax rate into the emerald count the player
                    // hands over.
                    offers.add(new MerchantOffer(buyingItem, sellingItem, 64));
                }
            }

            // 添加收购商品的交易（玩家出售）- 使用商人方块的信息
            for (String itemId : merchantBlock.getBuyPrices().keySet()) {
                // 获取收购单价
                int currentPrice = merchantBlock.getBuyPrices().get(itemId);
                // 创建展示用的ItemStack（Stack 1）
                ItemStack buyingItem = createItemStack(itemId, 1);
                // 创建售出报酬用的ItemStack（获得 currentPrice 个绿宝石）
                ItemStack sellingItem = createItemStack("minecraft:emerald", currentPrice);

                // 只有当物品和价格都有效时才添加交易
                if (!buyingItem.m_41619_() && !sellingItem.m_41619_()) {
                    // Buy offers show the untaxed price; the tax on these is charged to the
                    // merchant in processTrade.
                    offers.add(new MerchantOffer(buyingItem, sellingItem, 64));
                }
            }
        } else if (merchantEntity != null) {
            // 如果商人方块为空，尝试从商人实体的工作位置获取商人方块
            int[] workPos = merchantEntity.getWorkPos();
            // Fallback for a menu opened without a block. The work position must be an array of
            // exactly three coordinates, and the block there must be a MerchantblockEntity, or the
            // list stays empty.
            if (workPos != null && workPos.length == 3) {
                BlockPos workBlockPos = new BlockPos(workPos[0], workPos[1], workPos[2]);
                if (level != null) {
                    BlockEntity blockEntity = level.m_7702_(workBlockPos);
                    if (blockEntity instanceof MerchantblockEntity) {
                        MerchantblockEntity workMerchantBlock = (MerchantblockEntity) blockEntity;
                        // 添加出售商品的交易 - 使用工作位置商人方块的信息
                        for (String itemId : workMerchantBlock.getSellPrices().keySet()) {
                            ItemStack sellingItem = createItemStack(itemId, 1);
                            
                            int basePrice = workMerchantBlock.getSellPrices().get(itemId);
                            ItemStack buyingItem = createItemStack("minecraft:emerald", TradeTax.paidTotal(basePrice, workMerchantBlock.getTownTaxRate()));

                            if (!sellingItem.m_41619_() && !buyingItem.m_41619_()) {
                                offers.add(new MerchantOffer(buyingItem, sellingItem, 64));
                            }
                        }

                        // 添加收购商品的交易 - 使用工作位置商人方块的信息
                        for (String itemId : workMerchantBlock.getBuyPrices().keySet()) {
                            int currentPrice = workMerchantBlock.getBuyPrices().get(itemId);
                            ItemStack buyingItem = createItemStack(itemId, 1);
                            ItemStack sellingItem = createItemStack("minecraft:emerald", currentPrice);

                            if (!buyingItem.m_41619_() && !sellingItem.m_41619_()) {
                                offers.add(new MerchantOffer(buyingItem, sellingItem, 64));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tries ItemStackKey.stackFromKey first, keeping whatever that stack carries and overriding
     * only its count. Otherwise it parses the key's item id part as a resource location and looks
     * it up in the Forge item registry. Returns the empty stack when the lookup yields null or the
     * excluded Items constant, or when parsing throws.
     */
    private ItemStack createItemStack(String itemId, int count) {
        ItemStack registryStack = ItemStackKey.stackFromKey(itemId);
        if (!registryStack.m_41619_()) {
            registryStack.m_41764_(count);
            return registryStack;
        }
        try {
            ResourceLocation key = ResourceLocation.m_135820_(ItemStackKey.itemId(itemId));
            Item item = key == null ? null : ForgeRegistries.ITEMS.getValue(key);
            if (item != null && item != Items.f_41852_) {
                return new ItemStack(item, count);
            }
        } catch (Exception e) {
            // 物品ID格式错误时返回空ItemStack
            e.printStackTrace();
        }
        return ItemStack.f_41583_;
    }

    /**
     * Main inventory indices 9 to 35 sit in three rows from y=210; for example, row 2, col 8 gives
     * index 8+2*9+9=35 at x=8+8*18=152, y=210+2*18=246. Hotbar indices 0 to 8 sit at
     * y=210+54+4=268. No merchant slots exist, so menu slots 0-26 map to inventory 9-35 and menu
     * slots 27-35 map to the hotbar.
     */
    private void initPlayerInventory(Inventory playerInventory) {
        // 玩家物品栏位置
        int playerInventoryStartY = 210;
        int hotbarY = playerInventoryStartY + 3 * 18 + 4; // 快捷栏在物品栏下方

        // 玩家物品栏（27个槽位，3行9列）
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.m_38897_(new Slot(playerInventory,
                        col + row * 9 + 9,
                        8 + col * 18,
                        playerInventoryStartY + row * 18));
            }
        }

        // 快捷栏（9个槽位，1行9列）
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(playerInventory,
                    col,
                    8 + col * 18,
                    hotbarY));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // A merchant that fails its liveness check closes the menu regardless of distance.
        if (this.merchantEntity != null && !this.merchantEntity.m_6084_()) {
            return false;
        }
        // Distance is measured to the block entity's own position when there is one, else to the
        // stored position.
        BlockPos validPos = this.merchantBlock != null ? this.merchantBlock.m_58899_() : this.merchantBlockPos;
        // The player's distance value to the block centre must not exceed 64. With no position at
        // all, the menu stays open only while a merchant entity exists.
        if (validPos != null) {
            // 检查玩家距离
            return player.m_20275_(validPos.m_123341_() + 0.5d,
                    validPos.m_123342_() + 0.5d,
                    validPos.m_123343_() + 0.5d) <= 64.0d;
        }
        return this.merchantEntity != null;
    }

    /**
     * Quick-move is refused: both return paths yield the empty stack, so no items move between
     * slots through this method.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack itemstack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);

        if (slot != null && slot.m_6657_()) {
            ItemStack itemstack1 = slot.m_7993_();
            itemstack = itemstack1.m_41777_();

            // 不支持快速移动物品
            return ItemStack.f_41583_;
        }

        return itemstack;
    }

    // Getters
    public MerchantblockEntity getMerchantBlock() { return merchantBlock; }
    public SteveEntity getMerchantEntity() { return merchantEntity; }
    public Inventory getPlayerInventory() { return playerInventory; }
    /**
     * Returns the live list, which loadOffers clears and refills after each completed trade.
     */
    public MerchantOffers getOffers() { return offers; }

    /**
     * Ignores out-of-range indices and keeps the previous selection.
     */
    public void selectOffer(int index) {
        if (index >= 0 && index < offers.size()) {
            this.selectedOfferIndex = index;
        }
    }

    /**
     * Same bounds check as selectOffer.
     */
    public void switchTo(int recipeIndex) {
        // 添加边界检查
        if (recipeIndex >= 0 && recipeIndex < this.offers.size()) {
            this.selectedOfferIndex = recipeIndex;
        }
        // 如果索引无效，保持当前选中状态
    }

    /**
     * Server-only entry point that trades the selected offer quantity times. Direction comes from
     * the offer: emeralds as the first buy item mean the player is buying. Each failed check
     * returns before goods or money move, apart from the rate-limited demand signals. Only a
     * completed trade reaches the use counter, the inventory change mark and the offer reload at
     * the end.
     */
    public void processTrade(Player player, boolean addToInventory, int quantity) {
        // 确保在服务器端执行
        if (player.m_9236_().f_46443_) {
            return;
        }

        if (merchantEntity == null || quantity <= 0) {
            return;
        }
        // The relationship value for this player's id decides the tier; a tier that does not allow
        // trading stops here without any signal.
        RelationshipTier tier = RelationshipTier.fromValue(merchantEntity.getRelationshipValue(player.m_20148_()));
        if (!tier.allowsTrade()) {
            return;
        }

        if (selectedOfferIndex >= 0 && selectedOfferIndex < offers.size()) {
            MerchantOffer offer = offers.get(selectedOfferIndex);
            if (offer == null) return;

            // 检查这是玩家购买还是玩家出售的交易
            boolean isPlayerBuying = offer.getBuyingItem1().m_41720_() == Items.f_42616_; // 绿宝石是从玩家手里给出去的
            
            if (isPlayerBuying) {
                // 玩家购买交易：玩家用绿宝石购买商品
                ItemStack paymentItem = offer.getBuyingItem1(); // 这应该是绿宝石
                ItemStack productItem = offer.getSellingItem();
                String productItemId = ItemStackKey.keyOf(productItem);
                // Asks TradeLoopGuard about this player, merchant, item and BUY at the current
                // game time; when it reports blocked, nothing happens.
                if (isReverseTradeLoopBlocked(player, productItemId, TradeRequest.Type.BUY)) {
                    return;
                }
                
                // 交换量 = 基础交易数量 * quantity
                int tradeQuantity = quantity;
                // Both products must fit in an int before the multiplications below. For example,
                // a unit payment of 40 times a quantity of 60000000 is 2.4 billion, above
                // Integer.MAX_VALUE, so the trade is dropped.
                if (!fitsInInt(productItem.m_41613_(), tradeQuantity) || !fitsInInt(paymentItem.m_41613_(), tradeQuantity)) {
                    return;
                }
                
                ItemStack requiredProduct = productItem.m_41777_();
                requiredProduct.m_41764_(productItem.m_41613_() * tradeQuantity);
                // Counts only stock that FoodPolicy lets the merchant sell, so the merchant may
                // hold more than it can offer.
                if (hasMerchantItem(requiredProduct)) {
                    int paidTotal = paymentItem.m_41613_() * tradeQuantity;
                    // baseTotal is the untaxed price the merchant keeps, and paidTotal minus
                    // baseTotal goes to the town. Example: a base price of 10 and a taxed unit
                    // payment of 11 with quantity 3 give paid 33, base 30 and tax 3.
                    int baseTotal = getBaseSellTotal(productItem, productItem.m_41613_() * tradeQuantity, paidTotal);
                    MerchantblockEntity activeBlock = getActiveMerchantBlock();
                    // Affordability is checked before anything is taken, so a refused purchase
                    // leaves both sides unchanged; the currency helper receives the active block,
                    // which may be null.
                    if (!PlayerCurrencyExchange.canTakeFromPlayer(player, activeBlock, paidTotal)) {
                        // Unaffordable demand reaches the block at most once per cooldown window
                        // for this player and item.
                        if (productItemId != null && activeBlock != null && shouldRecordFailureSignal(player, productItemId, "unaffordable")) {
                            // This uses activeBlock, so it is recorded only when a block is found.
                            activeBlock.recordUnaffordableDemand(productItemId, productItem.m_41613_() * tradeQuantity);
                        }
                        return;
                    }
                    
                    // 从玩家背包中扣除货币
                    if (!PlayerCurrencyExchange.takeFromPlayer(player, activeBlock, paidTotal)) {
                        return;
                    }
                    
                    // 从商人背包中移除商品
                    removeMerchantItem(requiredProduct);
                    
                    // 将商品添加到玩家背包
                    player.m_150109_().m_36054_(requiredProduct);
                    // The insert shrinks requiredProduct by what it placed; a non-empty remainder
                    // is handed to the player through a second call.
                    if (!requiredProduct.m_41619_()) {
                        player.m_36176_(requiredProduct, false);
                    }

                    // The merchant keeps only the base amount; the tax difference is deposited for
                    // the town of merchantBlock.
                    merchantEntity.addMoney(baseTotal);
                    TradeTax.depositToTown(merchantBlock, paidTotal - baseTotal);
                    // Logs, relationship (+1), dialogue and market data all use the total count
                    // bought; market data records the base amount, not the taxed one.
                    merchantEntity.addActivityLog("sold", productItemId, productItem.m_41613_() * tradeQuantity, baseTotal);
                    logMerchantTrade(player, productItem, productItem.m_41613_() * tradeQuantity, paidTotal, true);
                    merchantEntity.addRelationship(player.m_20148_(), player.m_5446_().getString(), 1);
                    AmbientDialogue.playerTrade(player, merchantEntity, true, productItem.m_41720_(), productItem.m_41613_() * tradeQuantity, paidTotal);
                    if (productItemId != null && activeBlock != null) {
                        activeBlock.recordTrade(productItemId, true, productItem.m_41613_() * tradeQuantity, baseTotal);
                    }
                    // Records this buy for TradeLoopGuard so that a later opposite trade of the
                    // same item can be checked against it.
                    recordTradeLoop(player, productItemId, TradeRequest.Type.BUY);
                } else {
                    // 库存不足，记录想买但没货的信号
                    MerchantblockEntity unmetBlock = getActiveMerchantBlock();
                    if (productItemId != null && unmetBlock != null && shouldRecordFailureSignal(player, productItemId, "unmet_buy")) {
                        unmetBlock.recordUnmetBuyDemand(productItemId, requiredProduct.m_41613_());
                    }
                    return;
                }
            } else {
                // 玩家出售交易：玩家出售自己的商品给商人
                ItemStack productItem = offer.getBuyingItem1(); // 这应该是玩家要出售的商品
                ItemStack paymentItem = offer.getSellingItem(); // 这应该是绿宝石
                String productItemId = ItemStackKey.keyOf(productItem);
                if (isReverseTradeLoopBlocked(player, productItemId, TradeRequest.Type.SELL)) {
                    return;
                }
                
                // 计算所需绿宝石总数
                if (!fitsInInt(productItem.m_41613_(), quantity) || !fitsInInt(paymentItem.m_41613_(), quantity)) {
                    return;
                }
                // Untaxed amount the player receives: the offer's emerald count times quantity.
                int requiredEmeralds = paymentItem.m_41613_() * quantity;
                MerchantblockEntity activeBlock = getActiveMerchantBlock();
                // The merchant pays this taxed total, with the rate taken from the active block,
                // else from merchantBlock. Example: price 5 and quantity 4 give the player 20; if
                // paidTotal returned 22, the merchant pays 22 and 2 go to the town.
                int totalCost = TradeTax.paidTotal(requiredEmeralds, activeBlock == null ? merchantBlock.getTownTaxRate() : activeBlock.getTownTaxRate());
                
                // 检查商人是否有足够的钱
                if (merchantEntity.getMoney() >= totalCost
                        && PlayerCurrencyExchange.canGiveToPlayer(player, activeBlock, requiredEmeralds)) {
                    // 检查玩家是否有足够的商品
                    ItemStack requiredProduct = productItem.m_41777_();
                    requiredProduct.m_41764_(productItem.m_41613_() * quantity);
                    
                    // The merchant must cover the full taxed amount and the currency helper must
                    // be able to pay the player before the player's goods are counted.
                    if (hasPlayerItem(player, requiredProduct)) {
                        // 从玩家物品栏中移除商品
                        removePlayerItem(player, requiredProduct);

                        // 给玩家货币，失败时退还商品
                        if (!PlayerCurrencyExchange.giveToPlayer(player, activeBlock, requiredEmeralds)) {
                            // If paying the player fails, the removed goods go back into the
                            // player's inventory and the merchant is not charged.
                            player.m_150109_().m_36054_(requiredProduct);
                            return;
                        }
                        
                        // 从商人金钱中扣除
                        merchantEntity.removeMoney(totalCost);
                        // Merchant money drops by the taxed total while the player got only
                        // requiredEmeralds; the difference is the town's share.
                        TradeTax.depositToTown(merchantBlock, totalCost - requiredEmeralds);
                        
                        // 将商品添加到商人背包
                        addMerchantItem(requiredProduct);
                        merchantEntity.addActivityLog("bought", productItemId, productItem.m_41613_() * quantity, totalCost);
                        logMerchantTrade(player, productItem, productItem.m_41613_() * quantity, totalCost, false);
                        merchantEntity.addRelationship(player.m_20148_(), player.m_5446_().getString(), 1);
                        AmbientDialogue.playerTrade(player, merchantEntity, false, productItem.m_41720_(), productItem.m_41613_() * quantity, requiredEmeralds);
                        
                        // 更新市场数据
                        if (productItemId != null && activeBlock != null) {
                            // Market data for a sale to the merchant records the untaxed emerald
                            // count.
                            activeBlock.recordTrade(productItemId, false, productItem.m_41613_() * quantity, requiredEmeralds);
                        }
                        recordTradeLoop(player, productItemId, TradeRequest.Type.SELL);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
            
            // 更新交易使用次数
            offer.increaseUses();
            
            // 标记物品栏已变更
            player.m_150109_().m_6596_();
            
            // 重新加载交易列表
            loadOffers();
        }
    }

    /**
     * Single-unit shortcut; the one-argument form below also passes false for the flag.
     */
    public void processTrade(Player player, boolean addToInventory) {
        // 默认购买数量为1
        processTrade(player, addToInventory, 1);
    }

    public void processTrade(Player player) {
        // 交易方向由所选交易决定
        processTrade(player, false, 1);
    }

    /**
     * Multiplies in long so overflow is caught; a negative product, from a negative count, also
     * fails.
     */
    private static boolean fitsInInt(int count, int quantity) {
        long total = (long) count * (long) quantity;
        return total >= 0 && total <= Integer.MAX_VALUE;
    }

    /**
     * Returns false, allowing the trade, when the field merchantBlock is null, so menus that reach
     * their block only through the work position skip this guard. Uses the world's game time as
     * the clock.
     */
    private boolean isReverseTradeLoopBlocked(Player player, String itemId, TradeRequest.Type requestType) {
        if (player == null || merchantBlock == null || merchantEntity == null || itemId == null) {
            return false;
        }
        return TradeLoopGuard.isBlocked(
                merchantBlock,
                player.m_20148_(),
                merchantEntity.m_20148_(),
                itemId,
                requestType,
                player.m_9236_().m_46467_()
        );
    }

    /**
     * Same null rules as the check above, so a trade is recorded exactly when it could later be
     * checked.
     */
    private void recordTradeLoop(Player player, String itemId, TradeRequest.Type requestType) {
        if (player == null || merchantBlock == null || merchantEntity == null || itemId == null) {
            return;
        }
        TradeLoopGuard.record(
                merchantBlock,
                player.m_20148_(),
                merchantEntity.m_20148_(),
                itemId,
                requestType,
                player.m_9236_().m_46467_()
        );
    }

    /**
     * Writes three activity entries per trade: a sold or bought record with the money, a chat
     * entry, and an affinity entry of 1. The flag is from the merchant's side and is true when the
     * player bought.
     */
    private void logMerchantTrade(Player player, ItemStack stack, int quantity, int money, boolean merchantSoldItem) {
        if (merchantEntity == null || player == null || stack == null || stack.m_41619_() || quantity <= 0) {
            return;
        }
        String partner = player.m_5446_().getString();
        String item = ItemStackKey.keyOf(stack);
        if (item == null) {
            return;
        }
        merchantEntity.addActivityLog(merchantSoldItem ? "merchant_trade_sold" : "merchant_trade_bought", partner, item, quantity, money);
        merchantEntity.addActivityLog("merchant_trade_chat", partner, item, quantity);
        merchantEntity.addActivityLog("merchant_trade_affinity", partner, 1);
    }

    /**
     * Returns true and stamps the time when no signal for this player, item and reason was
     * recorded within the last 100 ticks. Example: a signal at tick 1000 and a retry at 1050 give
     * 50 < 100, so the retry is refused; a retry at 1100 gives 100 and is accepted.
     */
    private static boolean shouldRecordFailureSignal(Player player, String itemId, String reasonKey) {
        if (player == null || itemId == null || reasonKey == null || player.m_9236_() == null) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        String cooldownKey = player.m_20148_() + "|" + itemId + "|" + reasonKey;
        // Pruning runs before the lookup on every call, so the map keeps only keys stamped within
        // the last 24000 ticks.
        pruneFailureSignalCooldowns(now);
        Long lastTick = FAILURE_SIGNAL_LAST_TICKS.get(cooldownKey);
        if (lastTick != null && now - lastTick < FAILURE_SIGNAL_COOLDOWN_TICKS) {
            return false;
        }
        FAILURE_SIGNAL_LAST_TICKS.put(cooldownKey, now);
        return true;
    }

    private static void pruneFailureSignalCooldowns(long now) {
        Iterator<Map.Entry<String, Long>> iterator = FAILURE_SIGNAL_LAST_TICKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            // Entries exactly 24000 ticks old stay; only older ones are removed.
            if (now - entry.getValue() > 24000L) {
                iterator.remove();
            }
        }
    }

    /**
     * Uses the active block's current sell price times quantity. With no block, no key, or a price
     * of 0 or less, it returns paidTotal, so no tax is split off.
     */
    private int getBaseSellTotal(ItemStack item, int quantity, int paidTotal) {
        MerchantblockEntity activeBlock = getActiveMerchantBlock();
        String itemId = ItemStackKey.keyOf(item);
        if (activeBlock != null && itemId != null) {
            int price = activeBlock.getSellPrices().getOrDefault(itemId, 0);
            if (price > 0) {
                return price * quantity;
            }
        }
        return paidTotal;
    }

    /**
     * Same lookup order as loadOffers: the stored block first, then the block at the merchant
     * entity's three-element work position. Returns null for any missing piece or a different
     * block type.
     */
    private MerchantblockEntity getActiveMerchantBlock() {
        if (merchantBlock != null) {
            return merchantBlock;
        }
        if (merchantEntity == null || level == null) {
            return null;
        }
        int[] workPos = merchantEntity.getWorkPos();
        if (workPos == null || workPos.length != 3) {
            return null;
        }
        BlockPos workBlockPos = new BlockPos(workPos[0], workPos[1], workPos[2]);
        BlockEntity blockEntity = level.m_7702_(workBlockPos);
        return blockEntity instanceof MerchantblockEntity activeBlock ? activeBlock : null;
    }

    // 辅助方法：获取物品ID
    private String itemId(Item item) {
        // Registry key as text, or null when the item has none.
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        return key != null ? key.toString() : null;
    }
    
    /**
     * Stops as soon as the running sellable sum reaches the requested count. Stacks must pass the
     * same matching test used by removeMerchantItem, and the result is echoed to standard output.
     */
    private boolean hasMerchantItem(ItemStack stack) {
        if (merchantEntity == null) return false;
        List<ItemStack> inventory = merchantEntity.getInventory();
        int remainingToFind = stack.m_41613_();
        int foundCount = 0;
        for (ItemStack invStack : inventory) {
            if (!invStack.m_41619_() && ItemStack.m_150942_(invStack, stack)) {
                int stockCount = FoodPolicy.sellableMerchantStockCount(merchantEntity, invStack, invStack.m_41613_());
                foundCount += stockCount;
                if (foundCount >= remainingToFind) {
                    System.out.println("检查商人背包中物品: " + stack.m_41720_().m_7626_(stack).getString() +
                            "，当前数量: " + foundCount + "，需要: " + remainingToFind);
                    return true;
                }
            }
        }
        System.out.println("检查商人背包中物品: " + stack.m_41720_().m_7626_(stack).getString() +
                "，当前数量: " + foundCount + "，需要: " + remainingToFind);
        return false;
    }
    
    /**
     * Takes at most the sellable part of each matching stack and skips stacks with nothing
     * sellable. Emptied stacks are removed from the list, and i is stepped back so the next
     * element is not skipped. The list is then set back on the entity.
     */
    private void removeMerchantItem(ItemStack stack) {
        if (merchantEntity == null) return;
        List<ItemStack> inventory = merchantEntity.getInventory();
        int remainingToRemove = stack.m_41613_();
        for (int i = 0; i < inventory.size(); i++) {
            ItemStack invStack = inventory.get(i);
            if (!invStack.m_41619_() && ItemStack.m_150942_(invStack, stack)) {
                int sellableCount = FoodPolicy.sellableMerchantStockCount(merchantEntity, invStack, invStack.m_41613_());
                int toRemove = Math.min(remainingToRemove, sellableCount);
                if (toRemove <= 0) {
                    continue;
                }
                invStack.m_41774_(toRemove);
                remainingToRemove -= toRemove;
                if (invStack.m_41619_()) {
                    inventory.remove(i);
                    i--; // 因为列表长度减少了，索引需要调整
                }
                if (remainingToRemove <= 0) {
                    break;
                }
            }
        }
        merchantEntity.setInventory(inventory);
        System.out.println("从商人背包中扣除物品: " + stack.m_41720_().m_7626_(stack).getString() +
                "，扣除数量: " + (stack.m_41613_() - remainingToRemove));
    }
    
    /**
     * Works on a copy of the list. It fills partial matching stacks first, then appends new stacks
     * up to the item's max size. Example: adding 100 items with max 64 onto one existing stack of
     * 50 puts 14 on it, then adds new stacks of 64 and 22.
     */
    private void addMerchantItem(ItemStack stack) {
        if (merchantEntity == null) return;
        List<ItemStack> inventory = new ArrayList<>(merchantEntity.getInventory());
        ItemStack toAdd = stack.m_41777_();

        int remaining = toAdd.m_41613_();
        // 首先尝试填满现有的相同物品堆叠
        for (ItemStack existingStack : inventory) {
            if (!existingStack.m_41619_() &&
                    ItemStack.m_150942_(existingStack, toAdd) &&
                    existingStack.m_41613_() < existingStack.m_41741_()) {

                int canAdd = Math.min(remaining, existingStack.m_41741_() - existingStack.m_41613_());
                existingStack.m_41769_(canAdd);
                remaining -= canAdd;

                if (remaining <= 0) break;
            }
        }

        // 如果还有剩余物品，创建新的物品堆叠
        while (remaining > 0) {
            int stackSize = Math.min(remaining, toAdd.m_41741_());
            ItemStack newStack = toAdd.m_41777_();
            newStack.m_41764_(stackSize); // 使用 setCount 方法设置数量
            inventory.add(newStack);
            remaining -= stackSize;
        }
        merchantEntity.setInventory(inventory);
        System.out.println("向商人背包中添加物品: " + stack.m_41720_().m_7626_(stack).getString() +
                "，添加数量: " + stack.m_41613_());
    }
    
    // 辅助方法：检查玩家背包中是否有足够的指定物品
    private boolean hasPlayerItem(Player player, ItemStack stack) {
        // Counts matching stacks across every slot of the player's inventory container and returns
        // true once the sum reaches the requested count.
        int remainingToFind = stack.m_41613_();
        int foundCount = 0;

        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack itemStack = player.m_150109_().m_8020_(i);
            if (!itemStack.m_41619_() && ItemStack.m_150942_(itemStack, stack)) {
                foundCount += itemStack.m_41613_();
                if (foundCount >= remainingToFind) {
                    System.out.println("检查玩家背包中物品: " + stack.m_41720_().m_7626_(stack).getString() +
                            "，当前数量: " + foundCount + "，需要: " + remainingToFind);
                    return true;
                }
            }
        }

        System.out.println("检查玩家背包中物品: " + stack.m_41720_().m_7626_(stack).getString() +
                "，当前数量: " + foundCount + "，需要: " + remainingToFind);
        return false;
    }

    // 辅助方法：从玩家背包中移除指定数量的物品
    private void removePlayerItem(Player player, ItemStack stack) {
        // Reduces matching stacks in slot order until the count is met, and sets a used-up slot to
        // the empty stack. The printed amount is what was actually taken.
        int remainingToRemove = stack.m_41613_();
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack itemStack = player.m_150109_().m_8020_(i);
            if (!itemStack.m_41619_() && ItemStack.m_150942_(itemStack, stack)) {
                int toRemove = Math.min(remainingToRemove, itemStack.m_41613_());
                itemStack.m_41774_(toRemove);
                remainingToRemove -= toRemove;
                if (itemStack.m_41619_()) {
                    player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                }
                if (remainingToRemove <= 0) {
                    break;
                }
            }
        }
        System.out.println("从玩家背包中扣除物品: " + stack.m_41720_().m_7626_(stack).getString() +
                "，扣除数量: " + (stack.m_41613_() - remainingToRemove));
    }
}
