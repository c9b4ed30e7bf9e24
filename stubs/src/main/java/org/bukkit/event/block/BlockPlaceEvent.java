// Stand-in for the Paper API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event implements Cancellable {
    private final Block placed;

    /**
     * No player, hand or item here.
     */
    public BlockPlaceEvent(Block placed) { this.placed = placed; }

    public Block getBlockPlaced() { return placed; }
}
