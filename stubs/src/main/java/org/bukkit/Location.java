// Stand-in for Bukkit's Location (no registry serves Bukkit): a place in a world and the pitch of
// the head.
package org.bukkit;

public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;
    private float pitch;

    public Location(World world, double x, double y, double z, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    @Override
    public String toString() {
        return world.getName() + " " + x + " " + y + " " + z + " pitch " + pitch;
    }
}
