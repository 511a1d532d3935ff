/*
 * Harvests one mature crop in a single tick: it generates the crop's loot, stores it in the
 * Steve's inventory and logs what was gathered. resolveHarvestPos also accepts a mature crop at
 * two positions derived from the requested one. tick ends the task whether or not anything was
 * harvested.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.ai.core.AIDebug;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.InventoryUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class HarvestCropTask implements AITask {
    private final BlockPos pos;
    private boolean done;

    public HarvestCropTask(BlockPos pos) {
        this.pos = pos;
    }

    @Override
    public void start(SteveEntity steve) {
        done = false;
        steve.setStatusKey("harvesting");
    }

    @Override
    public void tick(SteveEntity steve) {
        BlockPos harvestPos = resolveHarvestPos(steve);
        BlockState state = harvestPos != null ? steve.m_9236_().m_8055_(harvestPos) : null;
        // Harvesting needs both a mature crop and a ServerLevel; otherwise the else branch only
        // logs, and the task still ends.
        if (harvestPos != null && state.m_60734_() instanceof CropBlock crop && crop.m_52307_(state)
                && steve.m_9236_() instanceof ServerLevel serverLevel) {
            // 通过 LootTable 真实掉落收集食物
            LootParams.Builder lootBuilder = new LootParams.Builder(serverLevel)
                    .m_287286_(LootContextParams.f_81460_, harvestPos.m_252807_())
                    .m_287286_(LootContextParams.f_81463_, ItemStack.f_41583_)
                    .m_287289_(LootContextParams.f_81455_, steve);
            List<ItemStack> drops = state.m_287290_(lootBuilder);
            int harvestedCount = 0;
            String harvestedItemId = "";
            for (ItemStack drop : drops) {
                // The two excluded items are among those PlantSeedTask.cropForSeed accepts. They
                // still reach the inventory but never count toward the harvest log.
                if (!drop.m_41619_() && drop.m_41720_() != Items.f_42404_ && drop.m_41720_() != Items.f_42733_) {
                    harvestedCount += drop.m_41613_();
                    // Only the last counted drop's id is kept, while the count sums every counted
                    // drop. Example: drops [X×1, excluded×2] log X with count 1.
                    harvestedItemId = BuiltInRegistries.f_257033_.m_7981_(drop.m_41720_()).toString();
                }
                // Every drop, counted or not, is offered to the inventory as a copy. Whatever does
                // not fit becomes an ItemEntity half a block above the Steve's position.
                ItemStack remaining = InventoryUtils.addItemSafe(steve, drop.m_41777_());
                if (!remaining.m_41619_()) {
                    ItemEntity itemEntity = new ItemEntity(serverLevel, steve.m_20185_(), steve.m_20186_() + 0.5, steve.m_20189_(), remaining);
                    serverLevel.m_7967_(itemEntity);
                }
            }
            serverLevel.m_46961_(harvestPos, false);
            if (harvestedCount > 0 && !harvestedItemId.isBlank()) {
                steve.addActivityLog("harvested", harvestedItemId, harvestedCount);
            }
            AIDebug.log(steve, "harvest crop pos=" + harvestPos + " requested=" + pos + " drops=" + drops.size());
        } else {
            String blockName = state != null ? String.valueOf(state.m_60734_()) : "null";
            AIDebug.log(steve, "skip harvest pos=" + pos + " resolved=" + harvestPos + " block=" + blockName);
        }
        done = true;
    }

    private BlockPos resolveHarvestPos(SteveEntity steve) {
        // Checks pos, then pos.m_7494_(), then pos.m_7495_(). The first mature crop wins, and null
        // means none of the three is ready.
        if (isMatureCrop(steve, pos)) {
            return pos;
        }
        if (isMatureCrop(steve, pos.m_7494_())) {
            return pos.m_7494_();
        }
        if (isMatureCrop(steve, pos.m_7495_())) {
            return pos.m_7495_();
        }
        return null;
    }

    private boolean isMatureCrop(SteveEntity steve, BlockPos candidate) {
        BlockState state = steve.m_9236_().m_8055_(candidate);
        return state.m_60734_() instanceof CropBlock crop && crop.m_52307_(state);
    }

    @Override
    public boolean isDone() {
        return done;
    }

}
