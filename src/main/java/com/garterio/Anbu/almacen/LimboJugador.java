/*
 * Holds one player's saved limbo state together with the scheduler id of a pending timeout task.
 * DevolverCosas restores inventory, armor and game mode, may teleport the player back, cancels the
 * timeout and deregisters the entry from Limbo. Because it first checks that the entry is still
 * registered, a repeated call does nothing.
 */
package com.garterio.Anbu.almacen;

import com.garterio.Anbu.AnbuPlugin;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class LimboJugador {
   
    private String usuario;
    private ItemStack[] inventario;
    private ItemStack[] armadura;
    private Location loc;
    /**
     * Holds -1 until a scheduled timeout task id is set.
     */
    private int timeoutTaskId = -1;
    /**
     * Stores the numeric GameMode value recorded by Limbo when the snapshot was taken.
     */
    private int gameMode = 0;

    public LimboJugador(String usuario,Location loc, ItemStack[] inventario,ItemStack[] armadura, int gameMode) {
        this.usuario = usuario;
        this.loc  = loc;
        this.inventario = inventario;
        this.armadura = armadura;
        this.gameMode = gameMode;
    }

    public String getUsuario() {
        return usuario;
    }

    public Location getLoc() {
        return loc;
    }
    
    public ItemStack[] getArmadura() {
        return armadura;
    }
    
    public ItemStack[] getInventario() {
        return inventario;
    }    
    
    public int getTimeoutTaskId() {
	return timeoutTaskId;
    }
    
    public void setTimeoutTaskId(int timeoutTaskId) {
	this.timeoutTaskId = timeoutTaskId;
    }

    public void setLoc(Location loc) {
        this.loc = loc;
    }   
    
    public int getGameMode(){
        return gameMode;
    }
    
    public Player getPlayer() {
        return Bukkit.getPlayer(usuario);
    }
    
    /**
     * The player must be online, because Bukkit.getPlayer returns null for offline names.
     */
    public void DevolverCosas() {
        if (Limbo.getInstancia().hasLimboJugador(usuario)) {
            Player player = getPlayer();
            player.getInventory().setArmorContents(getArmadura());
            player.getInventory().setContents(getInventario());
            // Survival (0) and adventure (2) come back as they were; any other saved mode comes back
            // as creative.
            if (getGameMode() == GameMode.SURVIVAL.getValue())
                player.setGameMode(GameMode.SURVIVAL);
            else if (getGameMode() == GameMode.ADVENTURE.getValue())
                player.setGameMode(GameMode.ADVENTURE);
            else
                player.setGameMode(GameMode.CREATIVE);
            // Mirrors Limbo, which sent the player to spawn under the same flag, so the saved
            // location is restored only then.
            if (AnbuPlugin.SpawnOnLogin)
                player.teleport(getLoc());
            // Stops the pending timeout task for this entry, and then the entry is deleted so
            // later calls do nothing.
            Bukkit.getServer().getScheduler().cancelTask(getTimeoutTaskId());
            Limbo.getInstancia().borrarLimboJugador(usuario);                
        }     
    }
  
}
