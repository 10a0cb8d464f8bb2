// Stand-in for Bukkit's PlayerBedEnterEvent (no registry serves Bukkit): a player enters a bed.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerBedEnterEvent extends PlayerEvent {
    public PlayerBedEnterEvent(Player player) {
        super(player);
    }
}
