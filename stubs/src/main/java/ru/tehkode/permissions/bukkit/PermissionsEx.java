// Stand-in for PermissionsEx (no registry serves PermissionsEx): the users of the running server,
// by player name; the server makes a new one at each start.
package ru.tehkode.permissions.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

import ru.tehkode.permissions.PermissionUser;

public class PermissionsEx {
    private static PermissionsEx running;
    private final Map<String, PermissionUser> users = new HashMap<String, PermissionUser>();

    public PermissionsEx() {
        running = this;
    }

    public static PermissionUser getUser(Player player) {
        return getUser(player.getName());
    }

    public static PermissionUser getUser(String name) {
        if (!running.users.containsKey(name)) {
            running.users.put(name, new PermissionUser(name));
        }
        return running.users.get(name);
    }
}
