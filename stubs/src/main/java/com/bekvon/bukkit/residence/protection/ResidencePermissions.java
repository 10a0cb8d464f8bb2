// Stand-in for Residence's ResidencePermissions (no registry serves Residence): the flags a
// residence sets for each player.
package com.bekvon.bukkit.residence.protection;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class ResidencePermissions {
    private static final Logger log = Logger.getLogger("Minecraft");
    private final Map<String, Boolean> flags = new HashMap<String, Boolean>();

    /** The flag as set for the player, or def when the residence does not set it. */
    public boolean playerHas(String player, String flag, boolean def) {
        Boolean value = flags.get(player + "/" + flag);
        return value == null ? def : value;
    }

    /** Sets a flag for a player; only flags that Residence knows can be set. */
    public void setPlayerFlag(String player, String flag, boolean value) {
        if (!FlagPermissions.flags.contains(flag)) {
            throw new IllegalArgumentException("Residence has no flag " + flag);
        }
        flags.put(player + "/" + flag, value);
        log.info("[Residence] " + player + " " + flag + "=" + value);
    }
}
