// Stand-in for Minecraft 1.20.1's Item: only the members TallaRen uses.
package net.minecraft.world.item;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    @Nullable
    private final FoodProperties foodProperties;
    @Nullable
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.foodProperties = properties.foodProperties;
    }

    @Override
    public Item m_5456_() { // asItem
        return this;
    }

    /** Right-click in the air. A food is eaten at once (the game takes 32 ticks); anything else passes. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { // use
        ItemStack stack = player.m_21120_(hand);
        if (m_41472_()) {
            // The stub eats whether or not the player is hungry. Minecraft first asks the player
            // whether it can eat, and if not the use fails.
            return InteractionResultHolder.consume(finishUsingItem(stack, level, player));
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    public InteractionResult m_6225_(UseOnContext context) { // useOn
        return InteractionResult.PASS;
    }

    /** Eating: a food stack loses one item, except for a player in creative mode. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Eating only shrinks the stack here. In Minecraft, eating goes through the entity's eat,
        // so a player also gets the food's nutrition and saturation; here no hunger is restored.
        if (m_41472_() && !(entity instanceof Player player && player.m_150110_().f_35937_)) {
            stack.m_41774_(1);
        }
        return stack;
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) { // appendHoverText
    }

    public boolean m_5812_(ItemStack stack) { // isFoil: enchanted stacks glint
        return stack.m_41783_() != null && !stack.m_41783_().m_128437_("Enchantments", 10).isEmpty();
    }

    public ItemStack m_7968_() { // getDefaultInstance
        return new ItemStack(this);
    }

    /** "item.<namespace>.<path>" from this item's registry id. */
    protected String getOrCreateDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
            descriptionId = id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId() {
        return getOrCreateDescriptionId();
    }

    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    public Component m_41466_() { // getDescription
        return Component.m_237115_(getDescriptionId());
    }

    public Component m_7626_(ItemStack stack) { // getName
        return Component.m_237115_(getDescriptionId(stack));
    }

    public boolean m_41472_() { // isEdible
        return foodProperties != null;
    }

    @Nullable
    public FoodProperties m_41473_() { // getFoodProperties
        return foodProperties;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public boolean canBeDepleted() {
        return maxDamage > 0;
    }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? super.toString() : id.m_135815_();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        @Nullable
        FoodProperties foodProperties;

        public Properties m_41489_(FoodProperties food) { // food
            this.foodProperties = food;
            return this;
        }

        /** A damageable item never stacks. */
        public Properties m_41503_(int durability) { // durability
            this.maxDamage = durability;
            this.maxStackSize = 1;
            return this;
        }
    }
}
