// Stand-in for the Paper API.
package org.bukkit.event;

/** Holds the cancelled flag for the cancellable events of this stand-in. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
