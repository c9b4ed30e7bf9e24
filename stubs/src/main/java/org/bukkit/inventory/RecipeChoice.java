// Stand-in for the Paper API.
package org.bukkit.inventory;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.bukkit.Material;

/**
 * Here ExactChoice takes even an empty list, which Bukkit's constructor rejects along with null
 * choices.
 */
public interface RecipeChoice extends Predicate<ItemStack> {
    static ExactChoice exactChoice(ItemStack first, ItemStack... others) {
        return new ExactChoice(Stream.concat(Stream.of(first), Stream.of(others)).map(ItemStack::clone).toList());
    }

    class ExactChoice implements RecipeChoice {
        private final List<ItemStack> choices;

        public ExactChoice(List<ItemStack> choices) { this.choices = choices; }

        public boolean test(ItemStack item) { return choices.stream().anyMatch(choice -> choice.isSimilar(item)); }
    }

    class MaterialChoice implements RecipeChoice {
        private final Material material;

        public MaterialChoice(Material material) { this.material = material; }

        public boolean test(ItemStack item) { return item != null && item.getType() == material; }
    }
}
