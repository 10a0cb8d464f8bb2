// Stand-in for Bukkit's PlayerInteractEvent (no registry serves Bukkit): a player clicks a block
// with a material in hand.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent extends PlayerEvent {
    private final Action action;
    private final Material material;

    public PlayerInteractEvent(Player player, Action action, Material material) {
        super(player);
        this.action = action;
        this.material = material;
    }

    public Action getAction() {
        return action;
    }

    public Material getMaterial() {
        return material;
    }
}
