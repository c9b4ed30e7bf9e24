// Stand-in for the Paper API.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta {
    void displayName(Component name);

    void setItemModel(NamespacedKey model);

    PersistentDataContainer getPersistentDataContainer();
}
