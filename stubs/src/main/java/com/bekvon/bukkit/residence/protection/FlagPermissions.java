// Stand-in for Residence's FlagPermissions (no registry serves Residence): the flags a residence
// can set.
package com.bekvon.bukkit.residence.protection;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

public class FlagPermissions {
    private static final Logger log = Logger.getLogger("Minecraft");
    static final Set<String> flags = new HashSet<String>();

    public static void addFlag(String flag) {
        flags.add(flag);
        log.info("[Residence] flag added: " + flag);
    }
}
