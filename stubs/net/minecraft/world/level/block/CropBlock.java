// Stand-in for Minecraft 1.20.1's CropBlock: only the members TallaRen uses.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A crop with growth stages 0..7; what it drops depends on its age. */
public class CropBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 7);

    private final Supplier<Item> seed;
    private final Supplier<Item> produce;

    /** Host: a crop planted from seed that yields produce when ripe (the same item for carrots and potatoes). */
    public CropBlock(BlockBehaviour.Properties properties, Supplier<Item> seed, Supplier<Item> produce) {
        super(properties);
        this.seed = seed;
        this.produce = produce;
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(AGE);
    }

    /** Host: the last growth stage. */
    public int getMaxAge() {
        return 7;
    }

    /** Host: the growth stage of a state of this crop. */
    public int getAge(BlockState state) {
        return state.m_61143_(AGE);
    }

    public boolean m_52307_(BlockState state) { // isMaxAge
        return getAge(state) >= getMaxAge();
    }

    /** Host: crops have no collision. */
    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        return Shapes.empty();
    }

    /**
     * Unripe: one seed. Ripe: one produce and 1..3 seeds; a crop whose seed is its produce
     * (carrot, potato) gives 1..4 of it. Extra items each come with chance 4/7.
     */
    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams params) {
        List<ItemStack> drops = new ArrayList<>();
        Item seedItem = seed.get();
        Item produceItem = produce.get();
        if (!m_52307_(state)) {
            drops.add(new ItemStack(seedItem, 1));
            return drops;
        }
        // The tool's Fortune level adds nothing here, unlike Minecraft's crop loot tables.
        Random random = params.getLevel().getRandom();
        if (seedItem == produceItem) {
            drops.add(new ItemStack(produceItem, 1 + bonus(random, 3)));
        } else {
            drops.add(new ItemStack(produceItem, 1));
            drops.add(new ItemStack(seedItem, 1 + bonus(random, 2)));
        }
        return drops;
    }

    private static int bonus(Random random, int tries) {
        int n = 0;
        for (int i = 0; i < tries; i++) {
            if (random.nextInt(7) < 4) {
                n++;
            }
        }
        return n;
    }
}
