// Stand-in for the server's item meta: display name, item model and a data store.
package standin;

import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds only a display name, item model and data store, while Paper's item meta also carries lore
 * and enchantments.
 */
public final class Meta implements ItemMeta {
    private Component name;
    private NamespacedKey model;
    private final DataStore data;

    public Meta() { this(new DataStore()); }

    private Meta(DataStore data) { this.data = data; }

    public void displayName(Component name) { this.name = name; }

    public void setItemModel(NamespacedKey model) { this.model = model; }

    public DataStore getPersistentDataContainer() { return data; }

    public Meta copy() {
        Meta copy = new Meta((DataStore) data.clone());
        copy.name = name;
        copy.model = model;
        return copy;
    }

    public boolean equals(Object other) {
        return other instanceof Meta meta && Objects.equals(name, meta.name) && Objects.equals(model, meta.model)
                && data.equals(meta.data);
    }

    public int hashCode() { return Objects.hash(name, model, data); }

    public String toString() {
        String text = name instanceof TextComponent t ? "\"" + t.content() + "\" " : "";
        return text + (model == null ? "" : model);
    }
}
