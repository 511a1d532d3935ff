/*
 * Models a workshop recipe as a fixed set of values: ingredient quantities keyed by item id, an
 * output id with a count, and text for crafting time and description. It converts to and from a
 * CompoundTag. The nested Storage keeps recipes in a map keyed by recipe id, hands out numbers
 * from a counter, and can replace an existing recipe whose output and ingredients match a new one.
 * Storage.save writes the counter plus each recipe's own tag into a list, and Storage.load
 * rebuilds the map from that list, so the keys used by both save/load pairs must stay in step.
 */
package com.TallaRen.block.entity.workshopblock;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class WorkshopRecipe {
    private final String id;
    private final Map<String, Integer> ingredients; // item_id -> quantity
    private final String output;
    private final int outputCount;
    private final String craftingTime;
    private final String description;
    
    public WorkshopRecipe(String id, Map<String, Integer> ingredients, String output, int outputCount, 
                         String craftingTime, String description) {
        this.id = id;
        // The map is stored as passed in, so later changes by the caller show up here and in
        // duplicate matching.
        this.ingredients = ingredients;
        this.output = output;
        this.outputCount = outputCount;
        this.craftingTime = craftingTime;
        this.description = description;
    }
    
    public String getId() { return id; }
    public Map<String, Integer> getIngredients() { return ingredients; }
    public String getOutput() { return output; }
    public int getOutputCount() { return outputCount; }
    public String getCraftingTime() { return craftingTime; }
    public String getDescription() { return description; }
    
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id);
        tag.m_128359_("output", output);
        tag.m_128405_("outputCount", outputCount);
        tag.m_128359_("craftingTime", craftingTime);
        tag.m_128359_("description", description);
        
        CompoundTag ingredientsTag = new CompoundTag();
        // Each ingredient becomes its own entry in a nested tag keyed by item id, so quantities
        // survive but map order does not.
        for (Map.Entry<String, Integer> entry : ingredients.entrySet()) {
            ingredientsTag.m_128405_(entry.getKey(), entry.getValue());
        }
        tag.m_128365_("ingredients", ingredientsTag);
        
        return tag;
    }
    
    public static WorkshopRecipe load(CompoundTag tag) {
        String id = tag.m_128461_("id");
        String output = tag.m_128461_("output");
        int outputCount = tag.m_128451_("outputCount");
        String craftingTime = tag.m_128461_("craftingTime");
        String description = tag.m_128461_("description");
        
        // Starting empty means a tag without a nested ingredients entry loads as a recipe with no
        // ingredients rather than failing.
        Map<String, Integer> ingredients = new HashMap<>();
        if (tag.m_128425_("ingredients", 10)) {
            CompoundTag ingredientsTag = tag.m_128469_("ingredients");
            for (String key : ingredientsTag.m_128431_()) {
                ingredients.put(key, ingredientsTag.m_128451_(key));
            }
        }
        
        return new WorkshopRecipe(id, ingredients, output, outputCount, craftingTime, description);
    }
    
    public static class Storage {
        /**
         * Keyed by recipe id, so adding a recipe whose id is already present overwrites the
         * earlier one.
         */
        private final Map<String, WorkshopRecipe> recipes = new HashMap<>();
        private int nextRecipeId = 1;
        
        public void addRecipe(WorkshopRecipe recipe) {
            recipes.put(recipe.getId(), recipe);
        }
        
        /**
         * Matching ignores id, count, time and description. For example, if "r1" makes X from
         * {a=2} and "r5" also makes X from {a=2}, then r1 is removed and r5 is stored.
         */
        public void addOrReplaceRecipe(WorkshopRecipe newRecipe) {
            // Find and remove any existing recipe with the same output and ingredients
            findDuplicate(newRecipe).ifPresent(existing -> recipes.remove(existing.getId()));
            
            // Add the new recipe
            recipes.put(newRecipe.getId(), newRecipe);
        }
        
        public void removeRecipe(String recipeId) {
            recipes.remove(recipeId);
        }
        
        public WorkshopRecipe getRecipe(String recipeId) {
            return recipes.get(recipeId);
        }
        
        /**
         * Callers get a copy of the map, so their puts and removes do not reach the storage,
         * though the recipe objects are shared.
         */
        public Map<String, WorkshopRecipe> getAllRecipes() {
            return new HashMap<>(recipes);
        }
        
        /**
         * Ids compare as strings, so "10" sorts before "2".
         */
        public List<WorkshopRecipe> getRecipesSorted() {
            return recipes.values().stream()
                    .sorted(Comparator.comparing(WorkshopRecipe::getId))
                    .toList();
        }
        
        public int getRecipeCount() {
            return recipes.size();
        }
        
        /**
         * Returns the current value and then increments it: the first call gives 1 and the next
         * gives 2. Each call uses up a number even if no recipe is ever added with it.
         */
        public int getNextRecipeId() {
            return nextRecipeId++;
        }
        
        /**
         * A match needs equal outputs and ingredient maps with the same keys and quantities. If
         * several recipes match, the first in hash iteration order wins.
         */
        private Optional<WorkshopRecipe> findDuplicate(WorkshopRecipe newRecipe) {
            return recipes.values().stream()
                    .filter(existing -> existing.getOutput().equals(newRecipe.getOutput()))
                    .filter(existing -> existing.getIngredients().equals(newRecipe.getIngredients()))
                    .findFirst();
        }
        
        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("nextRecipeId", nextRecipeId);
            
            ListTag recipeList = new ListTag();
            // List order follows hash iteration, not id order.
            for (WorkshopRecipe recipe : recipes.values()) {
                recipeList.add(recipe.save());
            }
            tag.m_128365_("recipes", recipeList);
            
            return tag;
        }
        
        public void load(CompoundTag tag) {
            nextRecipeId = tag.m_128451_("nextRecipeId");
            // Clearing first makes load replace the current contents instead of merging into them.
            recipes.clear();
            
            if (tag.m_128425_("recipes", 9)) {
                ListTag recipeList = tag.m_128437_("recipes", 10);
                for (int i = 0; i < recipeList.size(); i++) {
                    WorkshopRecipe recipe = WorkshopRecipe.load(recipeList.m_128728_(i));
                    // If the list holds two entries with the same id, the later one wins.
                    recipes.put(recipe.getId(), recipe);
                }
            }
        }
    }
    
    @Override
    public String toString() {
        return "WorkshopRecipe{" +
                "id='" + id + '\'' +
                ", ingredients=" + ingredients +
                ", output='" + output + '\'' +
                ", outputCount=" + outputCount +
                ", craftingTime='" + craftingTime + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
