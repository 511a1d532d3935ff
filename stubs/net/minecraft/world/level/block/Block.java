// Stand-in for Minecraft 1.20.1's Block: only the members TallaRen uses.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements ItemLike {
    private final List<Property<?>> stateProperties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultState;
    private String descriptionId;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        List<Property<?>> props = new ArrayList<>();
        createBlockStateDefinition(props);
        this.stateProperties = List.copyOf(props);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : stateProperties) {
            values.put(p, p.getPossibleValues().iterator().next());
        }
        this.defaultState = stateWith(values);
    }

    /** Host: subclasses add their state properties here; each starts at its first value. */
    protected void createBlockStateDefinition(List<Property<?>> builder) {
    }

    /** Host: replaces the default state. */
    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState m_49966_() { // defaultBlockState
        return defaultState;
    }

    /** Host: the one BlockState of this block with exactly these values. */
    public BlockState stateWith(Map<Property<?>, Comparable<?>> values) {
        Map<Property<?>, Comparable<?>> ordered = new LinkedHashMap<>();
        for (Property<?> p : stateProperties) {
            Comparable<?> v = values.get(p);
            if (v == null) {
                throw new IllegalArgumentException("Missing property " + p + " for " + this);
            }
            ordered.put(p, v);
        }
        return states.computeIfAbsent(ordered, key -> new BlockState(this, key));
    }

    /** The registered BlockItem that places this block (wheat gives wheat seeds), else air. */
    @Override
    public Item m_5456_() { // asItem
        if (item == null) {
            for (Item candidate : ForgeRegistries.ITEMS.getValues()) {
                if (candidate instanceof BlockItem blockItem && blockItem.getBlock() == this) {
                    item = candidate;
                    break;
                }
            }
        }
        return item != null ? item : Items.f_41852_;
    }

    /** Host: "block.<namespace>.<path>" from the registry key. */
    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(this);
            descriptionId = key == null ? "block.unregistered" : "block." + key.toString().replace(':', '.');
        }
        return descriptionId;
    }

    /** Host: what breaking this state drops; by default one of the block's own item. */
    public List<ItemStack> getDrops(BlockState state, LootParams params) {
        // Unlike Minecraft, no loot table is read: a block without its own override always drops
        // one of its item.
        ItemStack stack = new ItemStack(m_5456_(), 1);
        return stack.m_41619_() ? new ArrayList<>() : new ArrayList<>(List.of(stack));
    }

    @Override
    public String toString() {
        return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}";
    }
}
