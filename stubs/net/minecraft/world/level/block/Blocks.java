// Stand-in for Minecraft 1.20.1's Blocks: only the members TallaRen uses.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla blocks the mod and the host example name, registered under minecraft ids. */
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.m_284310_().air()));
    /**
     * Vanilla stone uses strength 1.5 with blast resistance 6.0, and cobblestone uses 2.0 with
     * 6.0; the one-argument strength here sets resistance equal to hardness.
     */
    public static final Block STONE = register("stone", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(1.5f).m_60999_()));
    public static final Block DIRT = register("dirt", new Block(Properties.m_284310_().m_60978_(0.5f)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60978_(2.0f).m_60999_()));
    public static final Block f_50093_ = register("farmland", new FarmBlock(Properties.m_284310_().m_60978_(0.6f))); // FARMLAND
    /**
     * Vanilla crops also get random ticks and instant breaking, which these properties leave out.
     */
    public static final Block f_50092_ = register("wheat", new CropBlock(Properties.m_284310_().noCollission(),
            () -> Items.f_42404_, () -> Items.f_42405_)); // WHEAT
    public static final Block f_50249_ = register("carrots", new CropBlock(Properties.m_284310_().noCollission(),
            () -> Items.f_42619_, () -> Items.f_42619_)); // CARROTS
    public static final Block f_50250_ = register("potatoes", new CropBlock(Properties.m_284310_().noCollission(),
            () -> Items.f_42620_, () -> Items.f_42620_)); // POTATOES
    public static final Block f_50444_ = register("beetroots", new CropBlock(Properties.m_284310_().noCollission(),
            () -> Items.f_42733_, () -> Items.f_42732_)); // BEETROOTS
    public static final Block RED_BED = register("red_bed", new BedBlock(Properties.m_284310_().m_60978_(0.2f)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.m_284310_().m_60978_(2.5f)));
    public static final Block BARREL = register("barrel", new BarrelBlock(Properties.m_284310_().m_60978_(2.5f)));
    public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock(Properties.m_284310_().m_60978_(2.0f)));

    private static Block register(String path, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", path), block);
        return block;
    }
}
