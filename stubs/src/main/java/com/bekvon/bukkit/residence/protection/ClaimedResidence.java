// Stand-in for Residence's ClaimedResidence (no registry serves Residence): a box in one world.
package com.bekvon.bukkit.residence.protection;

import org.bukkit.Location;

/**
 * Keeps one box per residence, without the extra areas and subzones that Residence allows;
 * contains checks that box with inclusive bounds.
 */
public class ClaimedResidence {
    private final Location low;
    private final Location high;
    private final ResidencePermissions permissions = new ResidencePermissions();

    public ClaimedResidence(Location corner1, Location corner2) {
        low = new Location(corner1.getWorld(), Math.min(corner1.getX(), corner2.getX()),
                Math.min(corner1.getY(), corner2.getY()), Math.min(corner1.getZ(), corner2.getZ()), 0);
        high = new Location(corner1.getWorld(), Math.max(corner1.getX(), corner2.getX()),
                Math.max(corner1.getY(), corner2.getY()), Math.max(corner1.getZ(), corner2.getZ()), 0);
    }

    public boolean contains(Location place) {
        return place.getWorld() == low.getWorld()
                && place.getX() >= low.getX() && place.getX() <= high.getX()
                && place.getY() >= low.getY() && place.getY() <= high.getY()
                && place.getZ() >= low.getZ() && place.getZ() <= high.getZ();
    }

    public ResidencePermissions getPermissions() {
        return permissions;
    }
}
