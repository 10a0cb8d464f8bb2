// Stand-in for Bukkit's Event (no registry serves Bukkit): what the stand-in server hands to the
// listeners; a cancelled event is not carried out.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
