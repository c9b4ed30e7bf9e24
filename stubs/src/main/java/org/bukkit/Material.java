// Stand-in for the Paper API.
package org.bukkit;

public enum Material {
    AIR, FARMLAND, DIRT, STONE, PAPER, WHEAT_SEEDS, COOKED_CHICKEN, BREAD;

    public boolean isAir() { return this == AIR; }
}
