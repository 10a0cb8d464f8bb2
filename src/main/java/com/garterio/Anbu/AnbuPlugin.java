/*
 * Runs as the Bukkit plugin entry point and ties the other classes together. onEnable first writes
 * config defaults, then opens the database, copies settings into public static fields, registers
 * listeners and command executors, and hooks the Residence plugin. Other classes read those static
 * fields directly: Jugador reads NivelMinimo, and Limbo and LimboJugador read SpawnOnLogin. The
 * values are read only once, at enable time. onDisable closes the database if it was opened.
 */
package com.garterio.Anbu;

import com.bekvon.bukkit.residence.protection.FlagPermissions;
import com.garterio.Anbu.comandos.ACommand;
import com.garterio.Anbu.comandos.CongelarCommand;
import com.garterio.Anbu.comandos.HelpopCommand;
import com.garterio.Anbu.comandos.LoginCommand;
import com.garterio.Anbu.comandos.MantenimientoCommand;
import com.garterio.Anbu.comandos.PvpCommand;
import com.garterio.Anbu.comandos.SpawnEmergenciaCommand;
import com.garterio.Anbu.comandos.TellCommand;
import com.garterio.Anbu.database.Database;
import com.garterio.Anbu.listener.AnbuEntityListener;
import com.garterio.Anbu.listener.AnbuPlayerListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class AnbuPlugin extends JavaPlugin {
    /**
     * Stays null until onEnable builds it, and also stays null if construction throws; onDisable
     * checks for null before closing.
     */
    public static Database database = null;
    public static boolean pvp;
    /**
     * Minimum effective group a player needs; Jugador.grupoAutorizado compares getGrupo() against
     * it.
     */
    public static int NivelMinimo = 0;
    public static boolean debug  = false;
    /**
     * Vault permission provider; stays null when no provider is registered.
     */
    public static Permission permission = null;
    /**
     * Decides whether players are sent to spawn on entering limbo and returned to their saved
     * location when their items are restored.
     */
    public static boolean SpawnOnLogin = true;
    public static int mensajeEntrada = 70;
    /**
     * Set to true only when a Residence plugin is found during enable.
     */
    public static boolean residence = false;
    private static final Logger log = Logger.getLogger("Minecraft");

    public void onDisable() {
        if (database != null) {
            database.close();
        }
    }

    public void onEnable() {
      
	// Defaults must be registered and saved before any getConfig read, so that missing keys
	// resolve to these values instead of false, 0 or null.
	PrepararConfig();
    
        log.info("[Anbu] Base de datos: " + getConfig().getString("Garterio.DBServer"));
        // The connection values come from the Garterio section of the config. On any failure the
        // stack trace is captured as text for the severe log, and the server is shut down.
        try {
            database = new Database(getConfig().getString("Garterio.DBServer"),getConfig().getString("Garterio.DBPort"),getConfig().getString("Garterio.DBUser"),getConfig().getString("Garterio.DBPass"),getConfig().getString("Garterio.DBName"));
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            log.severe("[Anbu] Se ha producido un error al inicializar la base de datos");
            log.severe(sw.toString());
            Bukkit.getServer().shutdown();
        }   
        // When no Vault provider is registered, permission is left null.
        setupPermissions();
        pvp = getConfig().getBoolean("Anbu.PVP");
        NivelMinimo = getConfig().getInt("Anbu.GrupoMinimo");
        debug = getConfig().getBoolean("Anbu.Debug");
        SpawnOnLogin = getConfig().getBoolean("Anbu.SpawnOnLogin");
        mensajeEntrada = getConfig().getInt("Anbu.MensajeEntrada");
        
	getServer().getPluginManager().registerEvents(new AnbuPlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new AnbuEntityListener(), this);
        // login and spawnemergencia are wired only in offline mode, because Jugador.isLogin
        // consults its login flag only when the server is not in online mode.
        if (!Bukkit.getOnlineMode()) {
            getCommand("login").setExecutor(new LoginCommand(this));
            getCommand("spawnemergencia").setExecutor(new SpawnEmergenciaCommand());
        }
        // The pvp command is registered only if PVP was enabled at startup; toggling the setting
        // later has no effect until the next enable.
        if (pvp) {
            getCommand("pvp").setExecutor(new PvpCommand());
        }
        getCommand("congelar").setExecutor(new CongelarCommand());
        getCommand("mantenimiento").setExecutor(new MantenimientoCommand(this));
        getCommand("a").setExecutor(new ACommand(this));
        getCommand("helpop").setExecutor(new HelpopCommand());
        getCommand("tell").setExecutor(new TellCommand());
        
        PluginManager pm = getServer().getPluginManager();
        Plugin p = pm.getPlugin("Residence");
        // A Residence plugin that is loaded but not yet enabled gets enabled first, before the
        // custom flags are added to it.
        if ( (p != null) && (!p.isEnabled()) ) {
            log.info("[Anbu] Residence: pvpon y cmd");
            pm.enablePlugin(p);
        }
        // Registers the custom Residence flags "pvpon" and "cmd" and records that Residence is
        // available.
        if (p != null) {            
            FlagPermissions.addFlag("pvpon");
            FlagPermissions.addFlag("cmd");
            residence = true;
        }           
    }
    
    /**
     * Looks up the Permission service registered with the Bukkit services manager and stores its
     * provider in the static field.
     */
    private boolean setupPermissions() {
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(Permission.class);
        if (permissionProvider != null) {
            permission = permissionProvider.getProvider();
        }
        return (permission != null);
    }
    
    /**
     * copyDefaults(true) followed by saveConfig writes any missing keys into the config file while
     * keeping values that are already present.
     */
    public void PrepararConfig() {
        getConfig().addDefault("Anbu.PVP",true);
        getConfig().addDefault("Anbu.SpawnOnLogin",true);
        getConfig().addDefault("Anbu.Debug",false);
        getConfig().addDefault("Anbu.GrupoMinimo",0);
        getConfig().addDefault("Anbu.MensajeEntrada",70);
        getConfig().addDefault("Anbu.mantenimiento.activo",false);
        getConfig().addDefault("Anbu.mantenimiento.msg","El servidor esta en mantenimiento. Vuelva mas tarde");        
        getConfig().addDefault("Garterio.DBName", "garterio");
	getConfig().addDefault("Garterio.DBServer", "localhost");
	getConfig().addDefault("Garterio.DBPort", "3306");
	getConfig().addDefault("Garterio.DBUser", "root");
	getConfig().addDefault("Garterio.DBPass", "");
	getConfig().addDefault("Garterio.MineServer", "1");
        getConfig().options().copyDefaults(true);
	saveConfig();
    }
}
