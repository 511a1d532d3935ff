// Stand-in for Minecraft 1.20.1's ItemNameBlockItem: only the members TallaRen uses.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** A block item named after itself, not its block (seeds, carrots, potatoes). */
public class ItemNameBlockItem extends BlockItem {
    public ItemNameBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public String getDescriptionId() {
        return getOrCreateDescriptionId();
    }
}
