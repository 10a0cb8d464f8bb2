/*
 * Each test adds rows to usuarios with usuario, starts the server from a fresh folder through
 * start, then drives it with console lines through run and asserts on the text it printed. run
 * empties the output buffer on every call, so each assertion sees only what its own lines
 * produced, and a test that checks a message has to pass the lines that cause it in the same call.
 * The database rows, the plugin's config.yml in folder and the players online are the state shared
 * between steps; AnbuServer's @After stops the server and deletes every usuarios row, so each test
 * starts from an empty table.
 */
package com.garterio.Anbu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** One test for each job in shared/JOBS.md, through the plugin as the stand-in server loads it. */
public class JobsTest extends AnbuServer {

    /**
     * Reads config.yml from the current folder again on each call, so it shows what the plugin has
     * written since; it needs start to have set folder first.
     */
    private String config() throws Exception {
        return new String(Files.readAllBytes(folder.resolve("plugins/Anbu/config.yml")), StandardCharsets.UTF_8);
    }

    @Test
    public void startEnablesAnbuWithItsConfigAndStopClosesThePool() throws Exception {
        // start() writes a config with only DBServer and DBName under Garterio, so each of the
        // other keys checked below must have been added by the plugin itself.
        String started = start();
        assertTrue(started.contains("[Anbu] Enabling"));
        assertTrue(started.contains("[Residence] flag added: pvpon"));
        assertTrue(started.contains("[Residence] flag added: cmd"));
        for (String key : new String[] {"PVP:", "SpawnOnLogin:", "Debug:", "GrupoMinimo:", "MensajeEntrada:", "activo:", "msg:",
                "DBName:", "DBServer:", "DBPort:", "DBUser:", "DBPass:", "MineServer:"}) {
            // The key is the assertion message, so a failure names the key that is missing.
            assertTrue(key, config().contains(key));
        }
        // congelar with no arguments is refused, which shows console commands are registered
        // before the pool is checked.
        assertTrue(run("congelar").contains("Parametros insuficientes"));
        // POOL counts connections to anbu_test other than the test's own, so 1 means the plugin
        // holds exactly one connection while idle.
        assertEquals("1", value(POOL));
        assertTrue(run("stop").contains("[Anbu] Disabling"));
        // poolAfterClose polls for up to two seconds, since the database drops a closed connection
        // only a moment after the plugin closes it.
        assertEquals("0", poolAfterClose());
    }

    @Test
    public void loginGateLetsInOnlyRegisteredNicksNotAlreadyOnline() throws Exception {
        // Group 0 with no end date: a plain registered user whose group needs no expiry check.
        usuario("Pepe", 0, null);
        start();
        // Nadie has no row in usuarios, so the gate refuses the join before the player exists.
        assertTrue(run("join Nadie").contains("[Nadie] cannot join: Tu usuario no esta dado de alta."));
        assertTrue(run("join Pepe").contains("Pepe joined the game"));
        // The second join with the same nick is refused because Pepe is still online from the line
        // before.
        assertTrue(run("join Pepe").contains("[Pepe] cannot join: Un usuario con el mismo nick esta jugando actualmente"));
    }

    @Test
    public void joinCheckPutsTheRegisteredPlayerInTheStore() throws Exception {
        usuario("Pepe", 0, null);
        start();
        String joined = run("join Pepe");
        assertTrue(joined.contains("[AnbuChat] usuario inicializado: Pepe"));
        assertFalse(joined.contains("kicked"));
    }

    @Test
    public void limboTakesThingsAndHidesJoinMessagesWhenBusy() throws Exception {
        usuario("Pepe", 0, null);
        usuario("Juan", 0, null);
        // Appends an Anbu section with MensajeEntrada 2 to the database config; with it the join
        // message of Pepe is printed but that of Juan is not.
        start(OFFLINE, DB + "Anbu:\n  MensajeEntrada: 2\n");
        // The items, armour and creative mode are given before the join, so the show line proves
        // the join took them away.
        String joined = run("give Pepe STONE 3", "wear Pepe IRON_HELMET", "gamemode Pepe creative", "join Pepe", "show Pepe");
        assertTrue(joined.contains("[Pepe] teleported to world 0.0 64.0 0.0"));
        assertTrue(joined.contains("[Pepe] Intruduce la contraseña para jugar: /login contraseña"));
        // Position at spawn, SURVIVAL and empty inventory and armour while Pepe waits for /login.
        assertTrue(joined.contains("[Pepe] at world 0.0 64.0 0.0 pitch 0.0, SURVIVAL, inventory [], armour []"));
        assertTrue(joined.contains("Pepe joined the game"));
        assertFalse(run("join Juan").contains("joined the game"));
        assertFalse(run("quit Juan").contains("left the game"));
    }

    @Test
    public void loginChecksThePasswordAndGivesEverythingBack() throws Exception {
        // Group 2 with an end 30 days ahead; groups above one only count until their end, so this
        // one is still active at login.
        usuario("Pepe", 2, 30);
        start();
        assertTrue(login("Pepe").contains("[Vault] Pepe joins group vip2 in world"));
        // Position, items and game mode are changed after the first login, then the quit and join
        // put Pepe back behind the login wall.
        run("move Pepe 10 64 10", "give Pepe STONE 3", "wear Pepe IRON_HELMET", "gamemode Pepe creative", "quit Pepe", "join Pepe");
        String out = run("Pepe: /login 1234", "show Pepe");
        assertTrue(out.contains("[Pepe] ¡Clave aceptada. Bienvenido!"));
        // The second login gives back exactly the state held at the quit, not the spawn state the
        // limbo showed.
        assertTrue(out.contains("[Pepe] at world 10.0 64.0 10.0 pitch 0.0, CREATIVE, inventory [STONE x3], armour [IRON_HELMET x1]"));
        // The login stores the joining player's address in UsuarioIp.
        assertEquals("127.0.0.1", value("SELECT UsuarioIp FROM usuarios WHERE UsuarioNick = 'Pepe'"));
        assertTrue(run("Pepe: /login 1234").contains("[Pepe] Usted ya esta logueado."));
        run("gamemode Pepe adventure", "quit Pepe", "join Pepe");
        // The adventure mode set just before this quit is what comes back, so each quit saves the
        // current mode rather than the first one.
        assertTrue(run("Pepe: /login 1234", "show Pepe").contains("pitch 0.0, ADVENTURE, inventory"));
    }

    @Test
    public void playersNotLoggedInAreKickedAfterTheTimeout() throws Exception {
        usuario("Pepe", 0, null);
        usuario("Juan", 0, null);
        start();
        run("join Pepe");
        login("Juan");
        // 1000 ticks is past the login timeout, which RulesTest places at 998 or 999 ticks after
        // the join; Juan logged in and so is not kicked.
        String out = run("tick 1000");
        assertTrue(out.contains("[Pepe] kicked: Se ha terminado el tiempo de login"));
        assertFalse(out.contains("[Juan] kicked"));
    }

    @Test
    public void spawnEmergenciaKeepsThePlayerWhereTheyStand() throws Exception {
        usuario("Pepe", 0, null);
        start();
        login("Pepe");
        run("move Pepe 10 64 10", "quit Pepe", "join Pepe");
        // /spawnemergencia is accepted before login and makes the next login teleport to 0 64 0
        // instead of the 10 64 10 where Pepe quit.
        String out = run("Pepe: /spawnemergencia", "Pepe: /login 1234");
        assertTrue(out.contains("[Pepe] Has forzado el punto de aparición después de loguearse en el Spawn."));
        assertTrue(out.contains("[Pepe] teleported to world 0.0 64.0 0.0"));
        assertFalse(out.contains("teleported to world 10.0"));
    }

    @Test
    public void playersNotLoggedInCanDoNothing() throws Exception {
        usuario("Pepe", 0, null);
        start();
        run("join Pepe");
        // Every action is tried before login; the move carries a pitch of 40, and the show after
        // it proves the head turn is kept while the position is not.
        String out = run("Pepe: /tell Juan hola", "Pepe: hola", "move Pepe 5 64 5 40", "show Pepe", "pickup Pepe STONE",
                "give Pepe STONE", "drop Pepe", "interact Pepe STONE", "interactentity Pepe", "bed Pepe");
        assertTrue(out.contains("[Pepe] Introduce la contraseña para jugar: /login contraseña"));
        // The /tell never reaches the command itself, otherwise it would answer that Juan is not
        // found.
        assertFalse(out.contains("Jugador no encontrado"));
        assertTrue(out.contains("[Pepe] Por favor, identificate con: \"/login contraseña\""));
        assertFalse(out.contains("<Pepe> hola"));
        assertTrue(out.contains("[Pepe] at world 0.0 64.0 0.0 pitch 40.0"));
        // None of the action lines the server prints for these events may appear, so each event
        // was cancelled.
        for (String action : new String[] {"picks up", "drops", "clicks a block", "interacts with", "enters a bed"}) {
            assertFalse(action, out.contains(action));
        }
    }

    @Test
    public void damageWaitsForLoginAndPvpForBothPlayers() throws Exception {
        usuario("Pepe", 0, null);
        usuario("Juan", 0, null);
        usuario("Ana", 0, null);
        start();
        run("join Ana");
        login("Pepe");
        login("Juan");
        // Ana joined but never logged in, so no damage, mob targeting or hunger line for her is
        // printed at all.
        String locked = run("fall Ana", "mob Ana", "hunger Ana");
        assertFalse(locked.contains("[Ana]"));
        String hurt = run("fall Pepe", "mob Pepe", "hunger Pepe");
        assertTrue(hurt.contains("[Pepe] hurt by a fall"));
        assertTrue(hurt.contains("[Pepe] targeted by a mob"));
        assertTrue(hurt.contains("[Pepe] hurt by a mob"));
        assertTrue(hurt.contains("[Pepe] gets hungry"));
        // Both players start with pvp off, so the attacker is told to turn it on and Juan takes no
        // hit.
        String refused = run("hit Pepe Juan");
        assertFalse(refused.contains("[Juan] hurt"));
        assertTrue(refused.contains("[Pepe] ¡Tienes desactivado el pvp! Actívatelo con /pvp on"));
        // Changing pvp needs anbu.pvp.change, so both get it before /pvp on.
        run("perm Pepe anbu.pvp.change", "perm Juan anbu.pvp.change", "Pepe: /pvp on", "Juan: /pvp on");
        assertTrue(run("hit Pepe Juan").contains("[Juan] hurt by Pepe"));
        // A shot counts as pvp from the shooter, so Pepe is hurt once both have pvp on.
        assertTrue(run("shoot Juan Pepe").contains("[Pepe] shot by Juan"));
    }

    @Test
    public void quitGivesThingsBackAndSpamKicksAreCancelled() throws Exception {
        usuario("Pepe", 0, null);
        start();
        run("give Pepe STONE 3", "join Pepe");
        // A kick with the reason disconnect.spam is cancelled, so no kicked line is printed.
        assertFalse(run("kick Pepe disconnect.spam").contains("kicked"));
        // Quitting while still in limbo gives back the three stones taken at the join; show lists
        // the offline player.
        assertTrue(run("quit Pepe", "show Pepe").contains("inventory [STONE x3], armour [], offline"));
        // After the quit the player is no longer counted as connected.
        assertTrue(run("congelar Pepe").contains("El usuario Pepe no se encuentra conectado."));
    }

    @Test
    public void pvpCommandChangesAndShowsOwnAndOthersPvp() throws Exception {
        usuario("Pepe", 0, null);
        usuario("Juan", 0, null);
        start();
        login("Pepe");
        login("Juan");
        // op Juan gives him the right to change and read the pvp of another player.
        run("perm Pepe anbu.pvp.change", "perm Pepe anbu.pvp.estado", "op Juan");
        assertTrue(run("Pepe: /pvp on").contains("[Pepe] Te has activado el pvp."));
        assertTrue(run("Pepe: /pvp estado").contains("[Pepe] Tienes el pvp activado."));
        assertTrue(run("Juan: /pvp off Pepe").contains("[Juan] Se ha desactivado el pvp del usuario Pepe."));
        assertTrue(run("Juan: /pvp estado Pepe").contains("[Juan] El usuario Pepe tiene el pvp desactivado."));
        run("Pepe: /pvp on", "Juan: /pvp on", "hit Pepe Juan");
        // Right after a hit pvp cannot be changed; only the start of the message is checked.
        assertTrue(run("Pepe: /pvp off").contains("[Pepe] No puedes cambiar el pvp en "));
    }

    @Test
    public void congelarTogglesOrSetsFrozen() throws Exception {
        usuario("Pepe", 0, null);
        start();
        login("Pepe");
        // congelar with only a name toggles; both the player and the console are told.
        String frozen = run("congelar Pepe");
        assertTrue(frozen.contains("[Pepe] Estas congelado"));
        assertTrue(frozen.contains("[Console] Pepe esta congelado"));
        assertTrue(run("congelar Pepe").contains("[Pepe] Ya no estas congelado"));
        // With 1 the player is frozen whatever the current state, here after being unfrozen.
        assertTrue(run("congelar Pepe 1").contains("[Pepe] Estas congelado"));
        assertTrue(run("congelar Nadie").contains("El usuario Nadie no se encuentra conectado."));
        assertTrue(run("congelar").contains("[Console] /congelar <usuario> [0|1]"));
    }

    @Test
    public void mantenimientoTogglesAndSavesItsMessage() throws Exception {
        start();
        // The text after mantenimiento becomes the saved msg and turns the mode on.
        assertTrue(run("mantenimiento Cerrado por obras").contains("[Console] El servidor esta en modo mantenimiento"));
        assertTrue(config().contains("activo: true"));
        assertTrue(config().contains("msg: Cerrado por obras"));
        assertTrue(run("mantenimiento").contains("El servidor ya no esta modo mantenimiento"));
        assertTrue(config().contains("activo: false"));
        // Turning the mode off keeps the last message in config.yml.
        assertTrue(config().contains("msg: Cerrado por obras"));
    }

    @Test
    public void aCommandReloadsListsAndSetsProperties() throws Exception {
        usuario("Pepe", 0, null);
        usuario("Juan", 0, null);
        start();
        login("Pepe");
        Path config = folder.resolve("plugins/Anbu/config.yml");
        // The file is changed behind the plugin's back, so only a reload makes the new activo
        // value count.
        Files.write(config, config().replace("activo: false", "activo: true").getBytes(StandardCharsets.UTF_8));
        assertTrue(run("a reload").contains("Configuración recargada correctamente."));
        // After the reload the maintenance mode refuses new joins.
        assertTrue(run("join Juan").contains("[Juan] cannot join: El servidor esta en mantenimiento."));
        assertTrue(run("a propiedades").contains("ModoEnvio [Publico|Privado|Comercio|Party|Clan|Ally]"));
        assertTrue(run("a Pepe set ModoEnvio Privado").contains("El usuario Pepe ahora tiene la propiedad ModoEnvio con el valor Privado."));
        assertTrue(run("a Pepe get modoenvio").contains("Propiedad: modoenvio | Valor: Privado"));
        // A player without administrative permission is refused even the reload.
        assertTrue(run("Pepe: /a reload").contains("[Pepe] No tienes permisos administrativos."));
    }

    @Test
    public void helpopReachesTheStaff() throws Exception {
        usuario("Pepe", 0, null);
        usuario("Juan", 0, null);
        start();
        login("Pepe");
        // Nobody with anbu.helpop is online yet, so the request has nobody to reach.
        assertTrue(run("Pepe: /helpop no puedo").contains("[Pepe] No hay ningún GM Online."));
        login("Juan");
        String sent = run("perm Juan anbu.helpop", "Pepe: /helpop no puedo");
        assertTrue(sent.contains("[Console] [HELPOP] Pepe: no puedo"));
        assertTrue(sent.contains("[Juan] [HELPOP] Pepe: no puedo"));
        // A staff member also gets a sound, so the request is noticed.
        assertTrue(sent.contains("[Juan] sound ENDERDRAGON_HIT"));
        assertFalse(sent.contains("No hay ningún GM"));
        String fromConsole = run("perm Pepe anbu.staff", "helpop hola");
        assertTrue(fromConsole.contains("[Pepe] [HELPOP] Consola: hola"));
        // A console helpop reaches only players with anbu.staff; Juan has anbu.helpop but not
        // anbu.staff, so he gets nothing.
        assertFalse(fromConsole.contains("[Juan]"));
        // The single word ayuda is refused as a question.
        assertTrue(run("Pepe: /helpop ayuda").contains("[Pepe] No pongas como duda o problema 'ayuda'."));
    }

    @Test
    public void tellSendsPrivateMessages() throws Exception {
        usuario("Pepe", 0, null);
        usuario("Juan", 0, null);
        start();
        login("Pepe");
        login("Juan");
        String out = run("Pepe: /tell Juan hola que tal");
        assertTrue(out.contains("[Juan] [Pepe -> yo] hola que tal"));
        assertTrue(out.contains("[Pepe] [yo -> Juan] hola que tal"));
        assertTrue(run("Pepe: /tell Pepe hola").contains("[Pepe] ¿Forever Alone?"));
        assertTrue(run("Pepe: /tell Nadie hola").contains("[Pepe] Error: Jugador no encontrado."));
        // Once Juan is hidden from Pepe, /tell treats him as if he were not online.
        assertTrue(run("hide Pepe Juan", "Pepe: /tell Juan hola").contains("[Pepe] Error: Jugador no encontrado."));
    }
}
