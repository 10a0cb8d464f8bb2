// Stand-in for PermissionsEx's PermissionUser (no registry serves PermissionsEx): the permission
// nodes one player holds.
package ru.tehkode.permissions;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

public class PermissionUser {
    private static final Logger log = Logger.getLogger("Minecraft");
    private final String name;
    private final Set<String> nodes = new HashSet<String>();

    public PermissionUser(String name) {
        this.name = name;
    }

    public boolean has(String permission) {
        return nodes.contains(permission);
    }

    public void addPermission(String permission) {
        nodes.add(permission);
        log.info("[PermissionsEx] " + name + " gets " + permission);
    }
}
