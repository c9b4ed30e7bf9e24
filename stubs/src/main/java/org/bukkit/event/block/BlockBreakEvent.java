// Stand-in for the Paper API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockBreakEvent extends Event implements Cancellable {
    private final Block block;

    /**
     * Carries no player, unlike Bukkit's.
     */
    public BlockBreakEvent(Block block) { this.block = block; }

    public Block getBlock() { return block; }
}
