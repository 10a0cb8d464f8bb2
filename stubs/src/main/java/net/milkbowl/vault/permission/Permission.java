// Stand-in for Vault's Permission service (no registry serves Vault): the groups of each player in
// each world, kept in memory; each change is logged.
package net.milkbowl.vault.permission;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.bukkit.World;

/**
 * Unlike Vault's abstract Permission, which passes these calls to a permissions plugin, this stub
 * keeps groups in memory, keyed by world name and player.
 */
public class Permission {
    private static final Logger log = Logger.getLogger("Minecraft");
    private final Map<String, Set<String>> groups = new HashMap<String, Set<String>>();

    private Set<String> groups(World world, String player) {
        String key = world.getName() + "/" + player;
        if (!groups.containsKey(key)) {
            groups.put(key, new TreeSet<String>());
        }
        return groups.get(key);
    }

    public boolean playerInGroup(World world, String player, String group) {
        return groups(world, player).contains(group);
    }

    public boolean playerAddGroup(World world, String player, String group) {
        log.info("[Vault] " + player + " joins group " + group + " in " + world.getName());
        return groups(world, player).add(group);
    }

    public boolean playerRemoveGroup(World world, String player, String group) {
        log.info("[Vault] " + player + " leaves group " + group + " in " + world.getName());
        return groups(world, player).remove(group);
    }
}
