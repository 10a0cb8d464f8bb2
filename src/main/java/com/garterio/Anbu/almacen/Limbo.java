/*
 * Keeps one shared, lazily created map of players whose inventory, armor, location and game mode
 * have been saved while their items are taken away. addLimboJugador takes the snapshot and strips
 * the player. LimboJugador.DevolverCosas later puts everything back and removes the entry. Keys
 * are exact user names, and the map is a plain HashMap.
 */
package com.garterio.Anbu.almacen;

import com.garterio.Anbu.AnbuPlugin;

import java.util.HashMap;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Limbo {
    
    private static Limbo instancia = null;
    private HashMap<String,LimboJugador> cache;
    
    private Limbo() {
        cache = new HashMap<String,LimboJugador>();
    }
    
    /**
     * The snapshot is taken before anything is cleared. A dead player's saved location is the
     * world spawn instead of the death spot. Afterwards armor and the 36-slot inventory are
     * emptied, survival mode is forced, and the player goes to spawn when SpawnOnLogin is set.
     */
    public void addLimboJugador(Player jugador) {
        String name = jugador.getName();
        Location loc;
        if (! jugador.isDead())
            loc = jugador.getLocation();
        else
            loc = jugador.getLocation().getWorld().getSpawnLocation();
        ItemStack[] inv = jugador.getInventory().getContents();
        ItemStack[] arm = jugador.getInventory().getArmorContents();
        int gameMode = jugador.getGameMode().getValue();        
        // An existing entry for the same name is overwritten by the new snapshot.
        cache.put(jugador.getName(), new LimboJugador(name, loc, inv, arm,gameMode) );
        jugador.getInventory().setArmorContents(new ItemStack[0]);
        jugador.getInventory().setContents(new ItemStack[36]);  
        jugador.setGameMode(GameMode.SURVIVAL);
        if (AnbuPlugin.SpawnOnLogin)
            jugador.teleport(jugador.getWorld().getSpawnLocation());
    }
    
    /**
     * Does nothing when no entry exists for the name.
     */
    public void DevolverCosas(String usuario) {
        if (hasLimboJugador(usuario)) {
            LimboJugador limbo = getLimboJugador(usuario);
            limbo.DevolverCosas();
        }
    }
    
    public void borrarLimboJugador(String usuario) {
        cache.remove(usuario);
    }
    
    public LimboJugador getLimboJugador(String usuario) {
        return cache.get(usuario);
    }
    
    public boolean hasLimboJugador(String usuario) {
        return cache.containsKey(usuario);
    }
    
  public static Limbo getInstancia() {
    if (instancia == null)
      instancia = new Limbo();
    return instancia;
  }
}
