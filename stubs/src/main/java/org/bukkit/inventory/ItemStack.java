// Stand-in for the Paper API.
package org.bukkit.inventory;

import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.Meta;

public class ItemStack {
    private final Material type;
    private int amount = 1;
    private Meta meta;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = Math.max(0, amount); }

    public boolean isEmpty() { return type.isAir() || amount == 0; }

    public boolean hasItemMeta() { return meta != null; }

    /**
     * Gives a fresh meta even for AIR, where Paper returns null.
     */
    public ItemMeta getItemMeta() { return meta == null ? new Meta() : meta.copy(); }

    /**
     * Always true; Paper returns false without meta.
     */
    public boolean editMeta(Consumer<? super ItemMeta> consumer) {
        Meta edited = (Meta) getItemMeta();
        consumer.accept(edited);
        meta = edited;
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(meta, other.meta);
    }

    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.amount = amount;
        copy.meta = meta == null ? null : meta.copy();
        return copy;
    }

    public String toString() { return amount + " " + type + (meta == null ? "" : " " + meta); }
}
