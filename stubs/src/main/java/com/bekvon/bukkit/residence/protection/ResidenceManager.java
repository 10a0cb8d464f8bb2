// Stand-in for Residence's ResidenceManager (no registry serves Residence): the residences by name.
package com.bekvon.bukkit.residence.protection;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Location;

public class ResidenceManager {
    private static final Logger log = Logger.getLogger("Minecraft");
    private final Map<String, ClaimedResidence> residences = new LinkedHashMap<String, ClaimedResidence>();

    /** The residence whose box holds the place, or null in the wilderness. */
    public ClaimedResidence getByLoc(Location location) {
        for (ClaimedResidence residence : residences.values()) {
            if (residence.contains(location)) {
                return residence;
            }
        }
        return null;
    }

    public ClaimedResidence getByName(String name) {
        return residences.get(name);
    }

    /** Claims the box between two corners. */
    public void addResidence(String name, Location corner1, Location corner2) {
        residences.put(name, new ClaimedResidence(corner1, corner2));
        log.info("[Residence] " + name + " claimed from " + corner1 + " to " + corner2);
    }
}
