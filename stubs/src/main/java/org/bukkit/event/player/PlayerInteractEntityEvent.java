// Stand-in for the Paper API.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEntityEvent extends Event implements Cancellable {
    private final Entity clicked;
    private final EquipmentSlot hand;

    /**
     * Unlike Bukkit's, carries no clicking player.
     */
    public PlayerInteractEntityEvent(Entity clicked, EquipmentSlot hand) {
        this.clicked = clicked;
        this.hand = hand;
    }

    public Entity getRightClicked() { return clicked; }

    public EquipmentSlot getHand() { return hand; }
}
