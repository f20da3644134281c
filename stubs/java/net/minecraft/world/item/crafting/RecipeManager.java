// Stand-in for net.minecraft.world.item.crafting.RecipeManager (Minecraft 1.21.1), not the game's code: the recipes read from data (by their serializer's codec) and the first one that matches an input.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("RecipeManager");

    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    /** Replaces the recipes with those decoded from the files (id to JSON); one that fails to decode is logged and skipped. */
    public void apply(Map<ResourceLocation, JsonElement> files) {
        recipes.clear();
        files.forEach((id, json) -> {
            JsonObject obj = json.getAsJsonObject();
            ResourceLocation type = obj.has("type") ? ResourceLocation.tryParse(obj.get("type").getAsString()) : null;
            RecipeSerializer<?> serializer = type == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.get(type);
            if (serializer == null) {
                LOGGER.error("Parsing error loading recipe {}: unknown type {}", id, obj.get("type"));
                return;
            }
            serializer.codec().decode(obj).result().ifPresentOrElse(
                    recipe -> recipes.add(new RecipeHolder<>(id, recipe)),
                    () -> LOGGER.error("Parsing error loading recipe {}", id));
        });
        LOGGER.info("Loaded {} recipes", recipes.size());
    }

    public List<RecipeHolder<?>> getRecipes() {
        return List.copyOf(recipes);
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : recipes) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }
}
