/*
 * Bukkit listener that protects players who are absent from the Almacen store, not logged in, or
 * frozen from damage, mob targeting and hunger changes, and that applies PvP rules to
 * player-against-player damage. onEntityDamage does the login and freeze check first, then asks
 * comprobarPVP whether the hit may land. Each handler returns early for events that are already
 * cancelled, so it only ever cancels and never uncancels.
 */
package com.garterio.Anbu.listener;

import com.bekvon.bukkit.residence.Residence;
import com.bekvon.bukkit.residence.protection.ClaimedResidence;
import com.bekvon.bukkit.residence.protection.ResidencePermissions;
import com.garterio.Anbu.AnbuPlugin;
import com.garterio.Anbu.almacen.Almacen;
import com.garterio.Anbu.almacen.Jugador;
import com.garterio.Anbu.utilidades.Permisos;

import java.util.GregorianCalendar;

import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;

public class AnbuEntityListener implements Listener {
    /**
     * HIGH priority runs after LOW and NORMAL handlers, so it sees their cancellations.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityDamage(EntityDamageEvent event) {
        if (event.isCancelled()) {
            return;
        }
		if (!(event.getEntity() instanceof Player)) {
			return;
		}
        Player player = ((Player) event.getEntity());
        Jugador j = Almacen.getInstancia().getJugador(player.getName());
        boolean cancelar = false;
        // Si el jugador existe en el almacén y está logueado
        if (j != null && j.isLogin()) {
            // Si está congelado -> cancelamos
            if (j.getCongelado()) {
                cancelar = true;
            } else if (!comprobarPVP(event)) {
                cancelar = true;
            }

        } else {
            // A player who is unknown to the store or not logged in takes no damage at all.
            cancelar = true;
        }

        if (cancelar) {
            event.setCancelled(true);
        }
    }
    
    /**
     * Returns true when the damage may proceed. Environmental damage, mobs, and projectiles from
     * non-players always pass. Player hits are blocked unless it is self-damage, the attacker has
     * anbu.staff, both players have PvP on, or a Residence region allows the attacker pvpon.
     */
    private boolean comprobarPVP(EntityDamageEvent event){
        Player defensor = (Player) event.getEntity();
        if (defensor == null) {
            return true;
        }
        // Damage with no damaging entity, such as a fall or fire, is allowed.
        if (!(event instanceof EntityDamageByEntityEvent)) {
            return true;
        }

        EntityDamageByEntityEvent edbee = (EntityDamageByEntityEvent) event;
        Entity atacante = edbee.getDamager();
        Player defensorA = null, atacanteA = null;
        if (defensor instanceof Player) {
            // defensor instanceof Player
            defensorA = defensor;
        }

        // A projectile counts as its shooter's attack. If the shooter is not a Player, atacanteA
        // stays null and the method ends at the final return true.
        if (atacante instanceof Projectile) {
            // atacanteA instanceof Projectile
            Projectile proyectil = (Projectile) atacante;
            if (proyectil.getShooter() instanceof Player) {
                // atacanteA instanceof Projectile instanceof Player
                atacanteA = (Player) proyectil.getShooter();
            }
        } else if (atacante instanceof Player) {
            // atacanteA instanceof Player
            atacanteA = (Player) atacante;
        } else {
            // atacanteA no instanceof Projectile ni Player
            return true;
        }

        if (defensorA != null && atacanteA != null) {
            Jugador defensorB = Almacen.getInstancia().getJugador(defensorA.getName());
            Jugador atacanteB = Almacen.getInstancia().getJugador(atacanteA.getName());
            // If either player is missing from the store, the hit is refused.
            if (defensorB == null || atacanteB == null) {
                //Jugador nulos
                return false;
            }
            // Compares references: one Jugador object hurting itself, such as with poison, is
            // allowed.
            if (atacanteB == defensorB) {
                //Jugadores iguales (p.ej. veneno)
                return true;
            }
            if (Permisos.tiene(atacanteB.getPlayer(), "anbu.staff")) {
                return true;
            }
            if (atacanteB.getPVP() && defensorB.getPVP()) {
                // Records when the attacker last fought in PvP, in epoch milliseconds.
                atacanteB.setUltimoPVP(new GregorianCalendar().getTime().getTime());
                return true;
            }
            if (AnbuPlugin.residence) {
                // The region is looked up at the defender's location, but the pvpon flag is
                // checked for the attacker's name, with false as the default.
                ClaimedResidence res = Residence.getResidenceManager().getByLoc(defensor.getLocation());
                if (res!=null){
                    ResidencePermissions perms = res.getPermissions();
                    if (perms.playerHas(atacanteA.getName(), "pvpon", false)){
                        return true;
                    }
                }
            }
            // Both messages can be sent when both players have PvP off, and they go only to the
            // attacker.
            if (!atacanteB.getPVP()) {
                atacanteA.sendMessage(ChatColor.RED + "¡Tienes desactivado el pvp!" + ChatColor.GOLD + " Actívatelo con /pvp on");
            }
            if (!defensorB.getPVP()) {
                atacanteA.sendMessage(ChatColor.RED + "¡El usuario §f" + defensorA.getDisplayName() +
                        " §ctiene desactivado el pvp!");
            }
            return false;
        }
        return true;
    }

    /**
     * Manejador de mobs atacando jugadores no logueados o congelados
     * 
     * @param event
     */
    @EventHandler
    public void onEntityTarget(EntityTargetEvent event) {
        // Mobs cannot target a player who is unknown, not logged in or frozen, so they do not
        // chase them.
        if (event.isCancelled()){
            return;
        }
        // Comprobamos que el objetivo del ataque es un jugador
        Entity entity = event.getTarget();
        if (!(entity instanceof Player)) {
            return;
        }
        Player player = (Player) entity;
        // Obtenemos el jugador del almacén
        Jugador j = Almacen.getInstancia().getJugador(player.getName());
        boolean cancelar = false;

        // Si el jugador existe en el almacén y está logueado
        if (j != null && j.isLogin()) {
            // Si está congelado -> cancelamos
            if (j.getCongelado()) {
                cancelar = true;
            }
        } else {
            cancelar = true;
        }
        if (cancelar) {
            event.setCancelled(true);
        }
    }
    
    @EventHandler
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        // Blocking the change keeps the food level fixed for players who are not logged in or are
        // frozen.
        if (event.isCancelled()){
            return;
        }
        HumanEntity entity = event.getEntity();
        if (!(entity instanceof Player)) {
            return;
        }
        Player player = (Player) entity;
        // Obtenemos el jugador del almacén
        Jugador j = Almacen.getInstancia().getJugador(player.getName());
        boolean cancelar = false;
        // Si el jugador existe en el almacén y está logueado
        if (j != null && j.isLogin()) {
            // Si está congelado -> cancelamos
            if (j.getCongelado()) {
                cancelar = true;
            }
        } else {
            // Unknown or logged-out players get the same hunger protection as frozen ones.
            cancelar = true;
        }
        if (cancelar) {
            event.setCancelled(true);
        }
    }
}
