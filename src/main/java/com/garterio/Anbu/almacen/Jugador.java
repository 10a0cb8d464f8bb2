/*
 * Holds one player's account state: id, IPs, access dates, group with expiry, ban state, freeze
 * and PVP flags, free-form properties, and a login flag. Almacen caches these objects by user
 * name, and isLogin and getGrupo feed the authentication and group checks. kick disconnects the
 * player if online and logs at a level chosen by an error code. Property writes push the object
 * back into the Almacen cache.
 */
package com.garterio.Anbu.almacen;

import com.garterio.Anbu.AnbuPlugin;

import java.sql.Date;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Jugador {
    private static final Logger log = Logger.getLogger("Minecraft");
    
    private int id;
    private String usuario; 
    private String ip;
    private String hash;
    private Date ultimoAcceso;
    private boolean congelado;
    private boolean pvp;
    private long ultimopvp;
    private Date ultimaFecha;
    private String ultimaIp;
    /**
     * Raw group number; getGrupo applies the expiry rule and getGrupoActual returns the value
     * unchanged.
     */
    private int grupo;
    private int gruposafe;
    private Date grupoFin;
    /**
     * A value of 2 means banned (see getBaneado).
     */
    private int estado;
    /**
     * Property names are matched case-insensitively by getPropiedad, but setPropiedad stores them
     * with their given case.
     */
    private Map<String,String> propiedades;
    /**
     * Consulted only when the server runs in offline mode.
     */
    private boolean login = false;
    
    
    public Jugador(String usuario) {
	propiedades = Collections.synchronizedMap(new HashMap<String,String>());
	this.usuario = usuario;
    }

    public Jugador(String usuario, String ip, Date ultimoAcceso) {
	propiedades = Collections.synchronizedMap(new HashMap<String,String>());
	this.usuario = usuario;
	this.ip = ip;
	this.ultimoAcceso = ultimoAcceso;
	this.congelado = false;
	this.ultimopvp = 0;
    }

    /**
     * Two players are equal when both the IP and the user name match exactly, with case-sensitive
     * comparison.
     */
    public boolean equals(Object obj) {
	if (!(obj instanceof Jugador)) return false;				
	Jugador other = (Jugador)obj;
	if (other.getIp().equals(ip) && other.getUsuario().equals(usuario))
	    return true;
	else
	    return false;
    }
    
    public boolean getBaneado() {
	if (estado == 2)
	    return true;
	else
	    return false;
    }

    public boolean getCongelado() {
	return congelado;
    }
    
    public int getEstado() {
        return estado;
    }

    /**
     * Groups above 1 count only while grupoFin is set and not yet past; otherwise the result is 0.
     * Example: grupo 3 with grupoFin yesterday gives 0, grupo 3 with grupoFin tomorrow gives 3,
     * and grupo 1 with grupoFin null gives 1.
     */
    public int getGrupo() {
        int grupoaux = 0;
        java.util.Date today = new java.util.Date();
        if ((grupo > 1) && ( (getGrupoFin() == null) || (getGrupoFin().compareTo(new Date(today.getTime())) < 0) ) ) {
            grupoaux = 0;
        } else {
            grupoaux = grupo;
        }
        return grupoaux;
    }
    
    public int getGrupoActual() {
        return grupo;
    }
    
    public int getGrupoSafe() {
        return gruposafe;
    }
    
    public Date getGrupoFin() {
        return grupoFin;
    }
    
    public int getId() {
        return id;
    }
    
    public String getIp() {
        return ip;
    }
    
    public Player getPlayer() {
        return Bukkit.getPlayer(usuario);
    }
    
    public String getPropiedad(String propiedad) {
        for (Map.Entry<String,String> e : propiedades.entrySet()) {
            if (e.getKey().equalsIgnoreCase(propiedad)) {
                return e.getValue();
            }
        }
        return null;
    }
    
    public boolean getPVP() {
        return pvp;
    }
    
    public Date getUltimoAcceso() {
	return ultimoAcceso;
    }
    
    /**
     * A missing date comes back as the epoch, Date(0), instead of null.
     */
    public Date getUltimaFecha() {
        if (ultimaFecha == null) return new Date(0L);
        return ultimaFecha;
    }
    
    public String getUltimaIp() {
        return ultimaIp;
    }
    
    public long getUltimoPVP() {
        return ultimopvp;
    }
    
    public String getUsuario() {
    	return usuario;
    }
    
    /**
     * Uses the effective group. With NivelMinimo 2 and an expired grupo 3, getGrupo returns 0, so
     * the result is false.
     */
    public boolean grupoAutorizado() {
        if (getGrupo() >= AnbuPlugin.NivelMinimo) 
            return true;
        else
            return false;      
    }
    
    /**
     * The kick happens only if the player is online; logging happens either way. Codes 2 and 5 log
     * at info, 3 and 6 at warning, and 4 and 7 at severe; any other code logs nothing.
     */
    public void kick(int error,String mensajeUsuario,String mensajeLog,String Tipo) {
        Player p = getPlayer();
        if (p != null) {
            p.kickPlayer(mensajeUsuario);
        }
        switch (error)  {
	    case 2:
                log.info("[ANBU] " + mensajeLog);
	        break;
	    case 3:
                log.warning("[ANBU] " + mensajeLog);
                break;
	    case 4:
                log.severe("[ANBU] " + mensajeLog);
		break;
            case 5:
                log.info("[ANBU] " + mensajeLog);
                break;
            case 6:
                log.warning("[ANBU] " + mensajeLog);
                break;
            case 7:
                log.severe("[ANBU] " + mensajeLog);
                break;
        }
    }
    
    /**
     * Does nothing unless Limbo holds an entry for this exact user name.
     */
    public void DevolverCosas() {
        if  (Limbo.getInstancia().hasLimboJugador(usuario)) {
            LimboJugador limbo = Limbo.getInstancia().getLimboJugador(usuario);
            limbo.DevolverCosas();
        }    
    }
    
    public String getHash() {
        return hash;
    }
    
    public void setHash(String hash) {
         this.hash = hash;
    }
    
    /**
     * Marks the player as logged in and blanks the stored hash.
     */
    public void setLogin() {
        login = true;
        setHash("");
    }

    /**
     * In online mode this is always true, whatever the flag says.
     */
    public boolean isLogin() {
       if (Bukkit.getServer().getOnlineMode())
           return true;
       else
           return login;
    }    
    
    public void setCongelado(boolean congelado) {
        this.congelado = congelado;
    }
    
    public void setEstado(int estado) {
        this.estado = estado;
    }
    
    public void setGrupo(int grupo) {
        this.grupo = grupo;
    }
    
    public void setGrupoSafe(int gruposafe) {
        this.gruposafe = gruposafe;
    }
    
    public void setGrupoFin(Date grupoFin) {
        this.grupoFin = grupoFin;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public void setIp(String ip) {
        this.ip = ip;
    }
    
    /**
     * After storing the value, the whole object is put back into the Almacen cache under its user
     * name.
     */
    public void setPropiedad(String propiedad, String valor) {
        propiedades.put(propiedad, valor);
        update(this);
    }
    
    public void setPVP(boolean pvp) {
        this.pvp = pvp;
    } 
    
    public void setUltimoAcceso(Date ultimoAcceso) {
        this.ultimoAcceso = ultimoAcceso;
    }

    public void setUltimaFecha(Date ultimaFecha) {
        this.ultimaFecha = ultimaFecha;
    }
    
    public void setUltimaIp(String ultimaIp) {
        this.ultimaIp = ultimaIp;
    }
    
    public void setUltimoPVP(long ultimopvp) {
        this.ultimopvp = ultimopvp;
    }
    
    private void update(Jugador j) {
        Almacen.getInstancia().updateJugador(j);
    }    
}
