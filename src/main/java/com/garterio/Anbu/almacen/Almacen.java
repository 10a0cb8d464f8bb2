/*
 * Keeps one shared, lazily created cache of Jugador objects keyed by the exact user name, wrapped
 * in a synchronized map. Adding a player also initialises that user in the AnbuChat store. Name
 * lookups are case-insensitive scans. isAutentificado combines the cached entry, an IP match and
 * the login flag.
 */
package com.garterio.Anbu.almacen;

import com.garterio.AnbuChat.AnbuChatPlugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class Almacen {
    
    private static Almacen instancia = null;
    private Map<String,Jugador> cache = Collections.synchronizedMap(new HashMap<String,Jugador>());
    
    /**
     * Requires AnbuChatPlugin.almacen to be initialised, since every add also registers the user
     * there.
     */
    public void addJugador(Jugador jugador) {
        cache.put(jugador.getUsuario(), jugador);
        AnbuChatPlugin.almacen.inicializarUsuario(jugador.getUsuario());
    }
       
    /**
     * Replaces the entry under the same user name; Jugador.setPropiedad calls this after each
     * property change.
     */
    public void updateJugador(Jugador jugador) {
        try {
            cache.put(jugador.getUsuario(), jugador);
        } catch (Exception ignore) {
            
        }
    }
    
    /**
     * Removal uses the exact key, unlike getJugador, which ignores case.
     */
    public void removeJugador(String jugador) {
        cache.remove(jugador);
    }
    
    /**
     * Does a linear case-insensitive scan, so "steve" finds an entry stored under "Steve". It
     * returns null when nothing matches.
     */
    public Jugador getJugador(String jugador) {
        for (Jugador j : cache.values()) {
            if (j.getUsuario().equalsIgnoreCase(jugador))
                return j;
        }
        return null;
    }
    
    public Jugador getJugador(Player jugador) {
        return getJugador(jugador.getName());
    }
    
    /**
     * Returns true only if the player is cached, the current connection's host address equals the
     * stored IP, and isLogin holds.
     */
    public boolean isAutentificado(Player usuario) {
        if (usuario == null) return false;
        
        Jugador j = getJugador(usuario.getName());
        
        if ((j!= null) && (j.getIp().equals(usuario.getAddress().getAddress().getHostAddress())) && (j.isLogin()))
            return true;
        else
            return false;
    }
    
    /**
     * Returns the live synchronized map rather than a copy; per the Collections.synchronizedMap
     * contract, iterating it needs a lock on the map.
     */
    public Map<String,Jugador> getAll() {
        return cache;
    }

    public static Almacen getInstancia() {
        if (instancia == null) {
            instancia = new Almacen();
        }   
        return instancia;
    }
}
