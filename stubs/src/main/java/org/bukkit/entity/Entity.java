// Stand-in for the Paper API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public interface Entity {
    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    void remove();

    boolean isValid();

    PersistentDataContainer getPersistentDataContainer();
}
