// Stand-in for the Paper API.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ItemDisplay extends Entity {
    void setItemStack(ItemStack item);

    void setItemDisplayTransform(ItemDisplayTransform transform);

    /**
     * Paper defines more transforms.
     */
    enum ItemDisplayTransform { NONE }
}
