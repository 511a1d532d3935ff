/*
 * Finds merchant block entities for a SteveEntity. It tries the town that the entity's home block
 * points to, then a search of nearby positions. Every distance limit is FALLBACK_SEARCH_RADIUS
 * scaled by the entity's PersonalityProfile, and merchants bound to the same entity are skipped.
 * The fallback search is spread over calls: FALLBACK_SCANS keeps each entity's progress, each call
 * checks at most FALLBACK_SCAN_BUDGET_PER_TICK positions and returns null until the scan is done,
 * and FALLBACK_CACHE holds the result until a retry time. Trade lookups gather merchants, keep
 * those with a positive price that the profile accepts, and sort them by price, then by distance.
 */
package com.TallaRen.utils;

import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.entity.ai.personality.PersonalityProfile;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class MerchantFinder {
    
    // 搜索半径 (格子)
    private static final int FALLBACK_SEARCH_RADIUS = 64;
    /**
     * 20 × 60 × 2 = 2400, added to level.m_46467_() when a scan finishes. Until that time, a cache
     * entry with no position makes fallback lookups return null without scanning.
     */
    private static final long FALLBACK_RETRY_INTERVAL = 20L * 60L * 2L;
    /**
     * With an unscaled radius of 64, the box is 129 × 17 × 129 = 282,897 positions, so a full scan
     * takes 70 calls at this budget.
     */
    private static final int FALLBACK_SCAN_BUDGET_PER_TICK = 4096;
    
    /**
     * Both maps are keyed by entity UUID and shared by every level. A cache entry is removed only
     * when its position stops holding an unbound merchant, and a scan entry only when its scan
     * finishes.
     */
    private static final Map<UUID, FallbackCache> FALLBACK_CACHE = new HashMap<>();
    private static final Map<UUID, FallbackScan> FALLBACK_SCANS = new HashMap<>();
    
    /**
     * 查找最近的商人方块
     * 
     * 逻辑:
     * 1. 尝试从 Steve 的家 (Homeblock) 找到所属城镇 (Townblock)
     * 2. 在城镇数据中查找商人方块
     * 3. 如果找不到城镇或城镇里没有商人，则在按性格缩放的范围内分批扫描最近的商人方块
     * 
     * @param steve Steve 实体
     * @return 最近的商人方块实体，如果找不到或扫描尚未完成返回 null
     */
    public static MerchantblockEntity findMerchantBlock(SteveEntity steve) {
        Level level = steve.m_9236_();
        // Without a level there is nothing to look up, so the result is null.
        if (level == null) return null;

        // 1. 尝试通过城镇查找
        TownblockEntity townBlock = findTownBlockFromHome(steve, level);
        // A town result is used only if it has a merchant in range. Otherwise control falls
        // through to the fallback search, which can return null just because its scan is still
        // running.
        if (townBlock != null) {
            MerchantblockEntity townMerchant = findMerchantFromTown(level, townBlock, steve);
            if (townMerchant != null) {
                return townMerchant;
            }
        }

        // 2. 城镇查找失败，回退到范围搜索
        return findFallbackMerchantBlock(steve, level);
    }
    
    /**
     * 查找最近的商人方块位置
     */
    public static BlockPos findMerchantPos(SteveEntity steve) {
        MerchantblockEntity merchant = findMerchantBlock(steve);
        // Passes null through, both when no merchant exists and while the fallback scan is
        // unfinished.
        return merchant != null ? merchant.m_58899_() : null;
    }

    public static MerchantblockEntity findBestMerchantBlock(SteveEntity steve, TradeRequest request) {
        List<MerchantblockEntity> candidates = findCandidateMerchantBlocks(steve, request);
        if (!candidates.isEmpty()) {
            // Candidates arrive sorted best first, so the head is the chosen merchant. With no
            // candidates, findMerchantBlock is used, which ignores price and the request.
            return candidates.get(0);
        }
        return findMerchantBlock(steve);
    }

    public static List<MerchantblockEntity> findCandidateMerchantBlocks(SteveEntity steve, TradeRequest request) {
        Level level = steve.m_9236_();
        // Without a level or a request, prices cannot be looked up, so the single merchant from
        // findMerchantBlock is returned unfiltered.
        if (level == null || request == null) {
            MerchantblockEntity fallback = findMerchantBlock(steve);
            return fallback == null ? List.of() : List.of(fallback);
        }

        String itemId = itemId(request);
        // A stack whose key comes out blank cannot be priced, so this also falls back to one
        // unfiltered merchant.
        if (itemId == null) {
            MerchantblockEntity fallback = findMerchantBlock(steve);
            return fallback == null ? List.of() : List.of(fallback);
        }

        List<MerchantblockEntity> merchants = new ArrayList<>(findMerchantBlocksForTrading(steve));
        MerchantblockEntity fallback = findMerchantBlock(steve);
        // The fallback merchant widens the pool beyond the town's merchants. contains uses equals,
        // so it is added only if it is not already in the list.
        if (fallback != null && !merchants.contains(fallback)) {
            merchants.add(fallback);
        }

        List<MerchantblockEntity> candidates = new ArrayList<>();
        for (MerchantblockEntity merchant : merchants) {
            int price = priceFor(merchant, request, itemId);
            // A price of 0 means the merchant has no entry for this key. For SELL requests any
            // positive price passes, because acceptsTradePreference filters only BUY requests.
            if (price > 0 && acceptsTradePreference(steve, merchant, request, itemId, price)) {
                candidates.add(merchant);
            }
        }

        // 买入时价格从低到高，卖出时从高到低；同价按距离排序
        candidates.sort(Comparator
                .comparingInt((MerchantblockEntity merchant) -> priceFor(merchant, request, itemId)
                        * (request.type() == TradeRequest.Type.BUY ? 1 : -1))
                .thenComparingDouble(merchant -> merchant.m_58899_().m_123331_(steve.m_20183_())));
        // The sign flip sorts BUY prices low to high and SELL prices high to low. For example, BUY
        // prices 5, 3, 3 order as the two 3s, nearer one first, then 5; as SELL prices, 5 comes
        // first. Ties fall to m_123331_ between the merchant and the entity's position.
        return candidates;
    }

    public static List<MerchantblockEntity> findMerchantBlocksForTrading(SteveEntity steve) {
        Level level = steve.m_9236_();
        if (level == null) {
            return List.of();
        }

        TownblockEntity townBlock = findTownBlockFromHome(steve, level);
        if (townBlock == null) {
            // Without a home town, this searches for the nearest townblock within the scaled
            // radius.
            int searchRange = PersonalityProfile.of(steve).scaleRange(FALLBACK_SEARCH_RADIUS);
            // findNearestTownBlock finishes its whole scan in one call, so this can check every
            // position in range at once.
            townBlock = findNearestTownBlock(level, steve.m_20183_(), searchRange);
        }

        if (townBlock != null) {
            return findMerchantsFromTown(level, townBlock, steve);
        }

        // The incremental fallback is used only when no town was found, so the result can be empty
        // while that scan is running.
        MerchantblockEntity fallback = findFallbackMerchantBlock(steve, level);
        return fallback == null ? List.of() : List.of(fallback);
    }
    
    private static TownblockEntity findTownBlockFromHome(SteveEntity steve, Level level) {
        BlockPos homeBlockPos = resolveHomeBlockPos(steve, level);
        if (homeBlockPos == null) return null;
        
        BlockEntity homeEntity = level.m_7702_(homeBlockPos);
        // Each link must resolve to the expected block entity type. A missing or replaced block at
        // the home or town position breaks the chain and returns null.
        if (!(homeEntity instanceof HomeblockEntity home)) return null;
        
        BlockPos townPos = home.getTownPos();
        if (townPos == null) return null;
        
        BlockEntity townEntity = level.m_7702_(townPos);
        if (townEntity instanceof TownblockEntity town) {
            return town;
        }
        return null;
    }
    
    private static MerchantblockEntity findMerchantFromTown(Level level, TownblockEntity town, SteveEntity steve) {
        var merchantInfos = town.getBlockInfosByType("merchant_block");
        
        int searchRange = PersonalityProfile.of(steve).scaleRange(FALLBACK_SEARCH_RADIUS);
        MerchantblockEntity closest = null;
        double closestDistance = Double.MAX_VALUE;
        
        for (TownblockEntity.BlockInfo info : merchantInfos) {
            BlockEntity be = level.m_7702_(info.getPos());
            if (!(be instanceof MerchantblockEntity merchant)) {
                continue;
            }
            
            // A merchant bound to this entity is never returned for it.
            if (merchant.isBoundTo(steve.m_20148_())) {
                continue;
            }
            
            double distance = merchant.m_58899_().m_123331_(steve.m_20183_());
            // A merchant is kept when its m_123331_ value is at most searchRange squared; a
            // searchRange of 64 admits values up to 4096. The cast to double happens before the
            // multiplication.
            if (distance > (double) searchRange * searchRange) {
                continue;
            }
            // Strict less-than keeps the earlier merchant on a tie, so the town's list order
            // breaks ties.
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = merchant;
            }
        }
        
        return closest;
    }

    private static List<MerchantblockEntity> findMerchantsFromTown(Level level, TownblockEntity town, SteveEntity steve) {
        // Uses the same binding and range filters as findMerchantFromTown but keeps every merchant
        // that passes, in town list order and unsorted.
        var merchantInfos = town.getBlockInfosByType("merchant_block");
        int searchRange = PersonalityProfile.of(steve).scaleRange(FALLBACK_SEARCH_RADIUS);
        List<MerchantblockEntity> merchants = new ArrayList<>();
        for (TownblockEntity.BlockInfo info : merchantInfos) {
            BlockEntity be = level.m_7702_(info.getPos());
            if (!(be instanceof MerchantblockEntity merchant) || merchant.isBoundTo(steve.m_20148_())) {
                continue;
            }
            if (merchant.m_58899_().m_123331_(steve.m_20183_()) <= (double) searchRange * searchRange) {
                merchants.add(merchant);
            }
        }
        return merchants;
    }

    private static MerchantblockEntity findBestMerchantFromTown(Level level, TownblockEntity town, SteveEntity steve, TradeRequest request, String itemId) {
        var merchantInfos = town.getBlockInfosByType("merchant_block");

        int searchRange = PersonalityProfile.of(steve).scaleRange(FALLBACK_SEARCH_RADIUS);
        MerchantblockEntity best = null;
        int bestPrice = request.type() == TradeRequest.Type.BUY ? Integer.MAX_VALUE : Integer.MIN_VALUE;
        double bestDistance = Double.MAX_VALUE;

        for (TownblockEntity.BlockInfo info : merchantInfos) {
            BlockEntity be = level.m_7702_(info.getPos());
            if (!(be instanceof MerchantblockEntity merchant) || merchant.isBoundTo(steve.m_20148_())) {
                continue;
            }

            double distance = merchant.m_58899_().m_123331_(steve.m_20183_());
            if (distance > (double) searchRange * searchRange) {
                continue;
            }

            int price = priceFor(merchant, request, itemId);
            if (price <= 0 || !canTrade(steve, merchant, request, itemId, price)) {
                continue;
            }

            boolean betterPrice = request.type() == TradeRequest.Type.BUY ? price < bestPrice : price > bestPrice;
            if (betterPrice || (price == bestPrice && distance < bestDistance)) {
                best = merchant;
                bestPrice = price;
                bestDistance = distance;
            }
        }

        return best;
    }

    private static int priceFor(MerchantblockEntity merchant, TradeRequest request, String itemId) {
        // BUY reads the merchant's sell prices and SELL its buy prices: the entity buys what the
        // merchant sells. A missing key gives 0, which callers treat as not traded.
        return request.type() == TradeRequest.Type.BUY
                ? merchant.getSellPrices().getOrDefault(itemId, 0)
                : merchant.getBuyPrices().getOrDefault(itemId, 0);
    }

    private static boolean canTrade(SteveEntity steve, MerchantblockEntity merchant, TradeRequest request, String itemId, int unitPrice) {
        if (request.type() == TradeRequest.Type.BUY) {
            if (!PersonalityProfile.of(steve).acceptsRoutineBuyPrice(unitPrice, merchant.getAverageSellPrice(itemId))) {
                return false;
            }
            return merchant.getInventory().getOrDefault(itemId, 0) > 0
                    || merchant.getBoundEntity() instanceof SteveEntity bound
                    && InventoryUtils.getCount(bound, request.stack()) > 0;
        }

        if (merchant.getRemainingBuyCapacity(itemId) <= 0) {
            return false;
        }
        if (merchant.getBoundEntity() instanceof SteveEntity bound) {
            return bound.getMoney() >= unitPrice;
        }
        return merchant.getMoney() >= unitPrice;
    }

    private static boolean acceptsTradePreference(SteveEntity steve, MerchantblockEntity merchant, TradeRequest request, String itemId, int unitPrice) {
        // Only BUY requests are checked, by passing unitPrice and getAverageSellPrice to
        // acceptsRoutineBuyPrice. Any other type is accepted.
        return request.type() != TradeRequest.Type.BUY
                || PersonalityProfile.of(steve).acceptsRoutineBuyPrice(unitPrice, merchant.getAverageSellPrice(itemId));
    }

    private static String itemId(TradeRequest request) {
        String key = ItemStackKey.keyOf(request.stack());
        // A blank key becomes null, which callers take as the signal to skip price filtering.
        return key.isBlank() ? null : key;
    }

    private static MerchantblockEntity findFallbackMerchantBlock(SteveEntity steve, Level level) {
        long gameTime = level.m_46467_();
        UUID steveId = steve.m_20148_();
        FallbackCache cache = FALLBACK_CACHE.get(steveId);
        if (cache != null) {
            // A cached position is reused as long as it still holds a merchant not bound to this
            // entity, whatever the retry time. Otherwise the entry is dropped, and a new scan
            // begins in this same call.
            if (cache.pos() != null) {
                BlockEntity be = level.m_7702_(cache.pos());
                if (be instanceof MerchantblockEntity merchant && !merchant.isBoundTo(steve.m_20148_())) {
                    return merchant;
                }
                FALLBACK_CACHE.remove(steveId);
                cache = null;
            }
            // A cache entry with no position records that the last scan found nothing. Until
            // retryAtGameTime passes, null is returned without scanning.
            if (cache != null && gameTime < cache.retryAtGameTime()) {
                return null;
            }
        }

        // 分批扫描：每次调用只检查有限数量的方块，扫描完成前返回 null
        int fallbackRadius = PersonalityProfile.of(steve).scaleRange(FALLBACK_SEARCH_RADIUS);
        // computeIfAbsent resumes the scan saved from an earlier call. The lambda captures the
        // current position and radius only when no scan is stored.
        FallbackScan scan = FALLBACK_SCANS.computeIfAbsent(steveId, id -> new FallbackScan(steve.m_20183_(), fallbackRadius, steve));
        // A change in scaled radius restarts the scan from the beginning; the scan keeps the
        // center it started from until it finishes.
        if (!scan.matches(scan.center, fallbackRadius)) {
            scan = new FallbackScan(steve.m_20183_(), fallbackRadius, steve);
            FALLBACK_SCANS.put(steveId, scan);
        }

        // Each call advances up to the budget. The result stays not done, and null is returned,
        // until the scan passes the far edge, even if a merchant has already been seen.
        ScanResult scanResult = scan.step(level, FALLBACK_SCAN_BUDGET_PER_TICK);
        if (!scanResult.done()) {
            return null;
        }

        // Removing the finished scan means the next lookup that misses the cache starts from the
        // edge of the box again.
        FALLBACK_SCANS.remove(steveId);
        MerchantblockEntity merchant = scanResult.merchant();
        // A merchant taken from a town's list during the scan is not checked for binding, so the
        // binding is checked again here.
        if (merchant != null && merchant.isBoundTo(steve.m_20148_())) {
            merchant = null;
        }
        // Stores the merchant's position, or null if none was found, together with a retry time
        // FALLBACK_RETRY_INTERVAL ahead of the current game time.
        FALLBACK_CACHE.put(steveId, new FallbackCache(merchant != null ? merchant.m_58899_() : null, gameTime + FALLBACK_RETRY_INTERVAL));
        return merchant;
    }

    private static BlockPos resolveHomeBlockPos(SteveEntity steve, Level level) {
        BlockPos homeBlockPos = steve.getHomeBlockPos();
        // getHomeBlockPos wins when a HomeblockEntity stands there. Otherwise the three-int
        // getHomePos is tried.
        if (homeBlockPos != null && level.m_7702_(homeBlockPos) instanceof HomeblockEntity) {
            return homeBlockPos;
        }

        int[] homePos = steve.getHomePos();
        // A null array, a length other than 3, or a y of -1 counts as no home.
        if (homePos == null || homePos.length != 3 || homePos[1] == -1) {
            return null;
        }

        BlockPos fallback = new BlockPos(homePos[0], homePos[1], homePos[2]);
        return level.m_7702_(fallback) instanceof HomeblockEntity ? fallback : null;
    }

    private static TownblockEntity findNearestTownBlock(Level level, BlockPos center, int radius) {
        FallbackScan scan = new FallbackScan(center, radius, null);
        // With no ignoredOwner, merchants are not filtered by binding. A budget of
        // Integer.MAX_VALUE completes the scan in this one step.
        return scan.step(level, Integer.MAX_VALUE).town();
    }

    private static MerchantblockEntity findNearestMerchantBlock(Level level, BlockPos center, int radius) {
        FallbackScan scan = new FallbackScan(center, radius, null);
        return scan.step(level, Integer.MAX_VALUE).merchant();
    }

    private record FallbackCache(BlockPos pos, long retryAtGameTime) {
    }

    private record ScanResult(boolean done, TownblockEntity town, MerchantblockEntity merchant) {
    }

    /**
     * Walks a box around center, with x and z from -radius to radius and y from MIN_Y to MAX_Y. z
     * changes fastest, then y, then x. It remembers the nearest townblock and the nearest merchant
     * not bound to ignoredOwner. Fields x, y and z hold the next position to check, so step can
     * stop after budget positions and continue on a later call.
     */
    private static final class FallbackScan {
        /**
         * The vertical range is always these 17 layers, whatever radius is.
         */
        private static final int MIN_Y = -8;
        private static final int MAX_Y = 8;

        private final BlockPos center;
        private final int radius;
        private final SteveEntity ignoredOwner;
        private int x;
        private int y;
        private int z;
        private TownblockEntity closestTown;
        private double closestTownDistance = Double.MAX_VALUE;
        private MerchantblockEntity closestMerchant;
        private double closestMerchantDistance = Double.MAX_VALUE;

        private FallbackScan(BlockPos center, int radius, SteveEntity ignoredOwner) {
            this.center = center;
            this.radius = radius;
            this.ignoredOwner = ignoredOwner;
            this.x = -radius;
            this.y = MIN_Y;
            this.z = -radius;
        }

        private boolean matches(BlockPos center, int radius) {
            return this.center.equals(center) && this.radius == radius;
        }

        private ScanResult step(Level level, int budget) {
            int checked = 0;
            // checked++ < budget tests the value before incrementing, so at most budget positions
            // are checked. Once x exceeds radius, the loop body never runs again.
            while (x <= radius && checked++ < budget) {
                BlockPos pos = center.m_7918_(x, y, z);
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof TownblockEntity town) {
                    double distance = pos.m_123331_(center);
                    // Strict less-than keeps the first-found townblock on equal distances; the
                    // merchant branch below works the same way.
                    if (distance < closestTownDistance) {
                        closestTownDistance = distance;
                        closestTown = town;
                    }
                } else if (be instanceof MerchantblockEntity merchant
                        && (ignoredOwner == null || !merchant.isBoundTo(ignoredOwner.m_20148_()))) {
                    double distance = pos.m_123331_(center);
                    if (distance < closestMerchantDistance) {
                        closestMerchantDistance = distance;
                        closestMerchant = merchant;
                    }
                }
                advance();
            }

            // The scan is done exactly when the cursor has moved past the last x layer.
            boolean done = x > radius;
            MerchantblockEntity merchant = closestMerchant;
            // When no merchant has been found directly, the first merchant listed by the nearest
            // town so far is used, with no range or binding check. This runs on every step,
            // partial ones included.
            if (merchant == null && closestTown != null) {
                merchant = findFirstMerchantInTown(level, closestTown);
            }
            return new ScanResult(done, closestTown, merchant);
        }

        /**
         * For radius 1: z runs -1, 0, 1, then y rises and z resets to -1. After y passes 8 it
         * resets to -8 and x increases, and x reaching 2 marks the end.
         */
        private void advance() {
            z++;
            if (z <= radius) {
                return;
            }
            z = -radius;
            y++;
            if (y <= MAX_Y) {
                return;
            }
            y = MIN_Y;
            x++;
        }

        /**
         * Returns the first entry, in the town's list order, whose position still holds a
         * MerchantblockEntity, or null if none does.
         */
        private static MerchantblockEntity findFirstMerchantInTown(Level level, TownblockEntity town) {
            for (TownblockEntity.BlockInfo info : town.getBlockInfosByType("merchant_block")) {
                BlockEntity be = level.m_7702_(info.getPos());
                if (be instanceof MerchantblockEntity merchant) {
                    return merchant;
                }
            }
            return null;
        }
    }
}
