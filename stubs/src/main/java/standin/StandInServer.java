// Stand-in Bukkit server (no registry serves a Bukkit server): a plain host that does the server's
// part for the plugins and no more. It loads the plugin jars in plugins/ of its folder, has one
// world with its spawn, the stand-ins of Vault, PermissionsEx, Residence and AnbuChat, a scheduler
// counted in ticks, and reads console lines that play the players' and the console's actions (see
// README). It keeps no blocks, mobs or health. What players and the console are sent, and the log,
// go to its output, a line each.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.bekvon.bukkit.residence.Residence;
import com.garterio.AnbuChat.AnbuChatPlugin;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerLoginEvent.Result;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class StandInServer implements Server {
    private static final Logger log = Logger.getLogger("Minecraft");
    private final File folder;
    private final PrintStream out;
    private final boolean onlineMode;
    private final int maxPlayers;
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Permission vault = new Permission();
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    /** Every player seen in this run, kept across quit and rejoin as a player file would keep them. */
    private final Map<String, Player> players = new HashMap<String, Player>();
    private final List<Player> online = new ArrayList<Player>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) {
            print("Console", message);
        }

        public String getName() {
            return "CONSOLE";
        }

        public boolean isOp() {
            return true;
        }

        public Server getServer() {
            return StandInServer.this;
        }
    };
    private boolean stopping;
    private boolean running = true;

    /** Reads online-mode (default true) and max-players (default 20) from server.properties. */
    public StandInServer(File folder, PrintStream out) throws IOException {
        this.folder = folder;
        this.out = out;
        Properties properties = new Properties();
        File file = new File(folder, "server.properties");
        if (file.exists()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                properties.load(in);
            }
        }
        onlineMode = Boolean.parseBoolean(properties.getProperty("online-mode", "true"));
        maxPlayers = Integer.parseInt(properties.getProperty("max-players", "20"));
        for (Handler handler : log.getHandlers()) {
            log.removeHandler(handler);
        }
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            public void publish(LogRecord record) {
                StandInServer.this.out.println(record.getLevel() + ": " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(StandInServer.this.out);
                }
            }

            public void flush() {
            }

            public void close() {
            }
        });
        Bukkit.setServer(this);
    }

    /** Loads the stand-in plugins and the jars in plugins/, and enables them. */
    public void start() throws Exception {
        new PermissionsEx();
        new AnbuChatPlugin();
        servicesManager.register(Permission.class, vault);
        Residence residence = new Residence();
        residence.init(this, "Residence", new File(folder, "plugins/Residence"), Collections.<String, PluginCommand>emptyMap());
        pluginManager.addPlugin(residence);
        // Jars load and enable in file-name order only; unlike Bukkit, plugin.yml's depend,
        // softdepend and loadbefore entries do not reorder them.
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                load(jar);
            }
        }
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            pluginManager.enablePlugin(plugin);
        }
        log.info("Done: online-mode=" + onlineMode + ", max-players=" + maxPlayers);
        if (stopping) {
            stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void load(File jar) throws Exception {
        Map<String, Object> description;
        try (JarFile file = new JarFile(jar)) {
            description = new Yaml().load(file.getInputStream(file.getEntry("plugin.yml")));
        }
        String name = (String) description.get("name");
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> own = new HashMap<String, PluginCommand>();
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        if (declared != null) {
            for (Map.Entry<String, Map<String, Object>> command : declared.entrySet()) {
                Object usage = command.getValue() == null ? null : command.getValue().get("usage");
                own.put(command.getKey(), new PluginCommand(usage == null ? "" : usage.toString()));
            }
        }
        // Commands of all jars share one map, so a later jar's command replaces an earlier one of
        // the same name, and declared aliases are never read; Bukkit keeps both under a
        // plugin-name prefix and registers aliases.
        commands.putAll(own);
        plugin.init(this, name, new File(folder, "plugins/" + name), own);
        pluginManager.addPlugin(plugin);
    }

    /** Runs one console line, then one tick ("tick N" runs N ticks instead). */
    public void console(String line) {
        String[] w = line.trim().split(" +");
        if (w[0].isEmpty()) {
            return;
        }
        int ticks = 1;
        try {
            if (w[0].endsWith(":")) {
                say(online(w[0].substring(0, w[0].length() - 1)), line.substring(line.indexOf(':') + 1).trim());
            } else {
                ticks = play(w, line.trim());
            }
        } catch (RuntimeException e) {
            print("Console", "cannot run \"" + line.trim() + "\": " + e);
        }
        // Ticks advance only here, one per console line or N for "tick N", not twenty a second of
        // wall time as on a running Bukkit server, so a task delayed by 20 ticks runs after 20
        // more lines or one "tick 20".
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
        if (stopping && running) {
            stop();
        }
    }

    /** Plays a console line that is not a player's; returns the ticks to run after it. */
    private int play(String[] w, String line) {
        Player p = null;
        switch (w[0]) {
            case "join":
                join(w[1], w.length > 2 ? w[2] : "127.0.0.1");
                break;
            case "quit":
                leave(online(w[1]));
                break;
            case "kick":
                online(w[1]).kickPlayer(w.length > 2 ? line.split(" +", 3)[2] : "Kicked by an operator.");
                break;
            case "move":
                p = online(w[1]);
                float pitch = w.length > 5 ? Float.parseFloat(w[5]) : p.getLocation().getPitch();
                PlayerMoveEvent move = new PlayerMoveEvent(p, p.getLocation(), location(w, 2, pitch));
                pluginManager.callEvent(move);
                if (!move.isCancelled()) {
                    p.setLocation(move.getTo());
                }
                break;
            case "hit":
                p = online(w[2]);
                act(p, new EntityDamageByEntityEvent(online(w[1]), p), "hurt by " + w[1]);
                break;
            case "shoot":
                final Player shooter = online(w[1]);
                Projectile arrow = () -> shooter;
                p = online(w[2]);
                act(p, new EntityDamageByEntityEvent(arrow, p), "shot by " + w[1]);
                break;
            case "mob":
                p = online(w[1]);
                act(p, new EntityTargetEvent(p), "targeted by a mob");
                act(p, new EntityDamageByEntityEvent(new Entity() { }, p), "hurt by a mob");
                break;
            case "fall":
                p = online(w[1]);
                act(p, new EntityDamageEvent(p), "hurt by a fall");
                break;
            case "hunger":
                p = online(w[1]);
                act(p, new FoodLevelChangeEvent(p), "gets hungry");
                break;
            case "pickup":
                p = online(w[1]);
                ItemStack item = new ItemStack(Material.valueOf(w[2]), 1);
                if (act(p, new PlayerPickupItemEvent(p), "picks up " + item)) {
                    p.getInventory().setContents(add(p.getInventory().getContents(), item));
                }
                break;
            case "drop":
                p = online(w[1]);
                ItemStack[] contents = p.getInventory().getContents();
                int slot = 0;
                while (contents[slot] == null) {
                    slot++;
                }
                if (act(p, new PlayerDropItemEvent(p), "drops " + contents[slot])) {
                    contents[slot] = null;
                    p.getInventory().setContents(contents);
                }
                break;
            case "interact":
                p = online(w[1]);
                Action click = w.length > 3 && w[3].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
                act(p, new PlayerInteractEvent(p, click, Material.valueOf(w[2])), "clicks a block with " + w[2]);
                break;
            case "interactentity":
                p = online(w[1]);
                act(p, new PlayerInteractEntityEvent(p), "interacts with an entity");
                break;
            case "bed":
                p = online(w[1]);
                act(p, new PlayerBedEnterEvent(p), "enters a bed");
                break;
            case "give":
                p = player(w[1]);
                ItemStack given = new ItemStack(Material.valueOf(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1);
                p.getInventory().setContents(add(p.getInventory().getContents(), given));
                break;
            case "wear":
                p = player(w[1]);
                p.getInventory().setArmorContents(add(p.getInventory().getArmorContents(), new ItemStack(Material.valueOf(w[2]), 1)));
                break;
            case "gamemode":
                player(w[1]).setGameMode(GameMode.valueOf(w[2].toUpperCase()));
                break;
            case "op":
                player(w[1]).setOp(true);
                break;
            case "hide":
                online(w[1]).hidePlayer(online(w[2]));
                break;
            case "show":
                p = player(w[1]);
                print(p.getName(), "at " + p.getLocation() + ", " + p.getGameMode()
                        + ", inventory " + items(p.getInventory().getContents())
                        + ", armour " + items(p.getInventory().getArmorContents())
                        + (online.contains(p) ? "" : ", offline"));
                break;
            case "perm":
                PermissionsEx.getUser(w[1]).addPermission(w[2]);
                break;
            case "group":
                for (World each : getWorlds()) {
                    vault.playerAddGroup(each, w[1], w[2]);
                }
                break;
            case "res":
                Residence.getResidenceManager().addResidence(w[1], location(w, 2, 0), location(w, 5, 0));
                break;
            case "resflag":
                Residence.getResidenceManager().getByName(w[1]).getPermissions().setPlayerFlag(w[2], w[3], Boolean.parseBoolean(w[4]));
                break;
            case "tick":
                return Integer.parseInt(w[1]);
            case "stop":
                shutdown();
                break;
            default:
                dispatch(console, line);
        }
        return 1;
    }

    private Location location(String[] w, int from, float pitch) {
        return new Location(world, Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]), Double.parseDouble(w[from + 2]), pitch);
    }

    /** Hands the event to the plugins and, unless they cancel it, says what happened to the player. */
    private boolean act(Player player, Event event, String happened) {
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            print(player.getName(), happened);
        }
        return !event.isCancelled();
    }

    private static ItemStack[] add(ItemStack[] slots, ItemStack item) {
        int slot = Arrays.asList(slots).indexOf(null);
        if (slot < 0) {
            throw new IllegalStateException("no free slot");
        }
        slots[slot] = item;
        return slots;
    }

    private static String items(ItemStack[] slots) {
        List<ItemStack> held = new ArrayList<ItemStack>(Arrays.asList(slots));
        held.removeAll(Collections.singleton(null));
        return held.toString();
    }

    private Player player(String name) {
        if (!players.containsKey(name)) {
            players.put(name, new Player(this, name, world.getSpawnLocation()));
        }
        return players.get(name);
    }

    private Player online(String name) {
        Player player = players.get(name);
        if (!online.contains(player)) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void join(String name, String ip) {
        Player player = player(name);
        if (!online.contains(player)) {
            player.setAddress(ip);
        }
        // Only the player's ban flag and the online count set the login result here; Bukkit also
        // checks the whitelist and IP bans before firing PlayerLoginEvent.
        PlayerLoginEvent login = player.isBanned() ? new PlayerLoginEvent(player, Result.KICK_BANNED, "You are banned from this server!")
                : online.size() >= maxPlayers ? new PlayerLoginEvent(player, Result.KICK_FULL, "The server is full!")
                : new PlayerLoginEvent(player, Result.ALLOWED, "");
        pluginManager.callEvent(login);
        if (login.getResult() != Result.ALLOWED) {
            print(name, "cannot join: " + login.getKickMessage());
            return;
        }
        online.add(player);
        PlayerJoinEvent joined = new PlayerJoinEvent(player, "§e" + name + " joined the game");
        pluginManager.callEvent(joined);
        if (joined.getJoinMessage() != null) {
            Bukkit.broadcastMessage(joined.getJoinMessage());
        }
    }

    private void leave(Player player) {
        PlayerQuitEvent quit = new PlayerQuitEvent(player, "§e" + player.getName() + " left the game");
        pluginManager.callEvent(quit);
        online.remove(player);
        if (quit.getQuitMessage() != null) {
            Bukkit.broadcastMessage(quit.getQuitMessage());
        }
    }

    /** Kicks an online player, unless a plugin cancels the kick. */
    public void kick(Player player, String reason) {
        if (!online.contains(player)) {
            return;
        }
        PlayerKickEvent kick = new PlayerKickEvent(player, reason);
        pluginManager.callEvent(kick);
        if (!kick.isCancelled()) {
            print(player.getName(), "kicked: " + reason);
            leave(player);
        }
    }

    /** A line that starts with a slash is a command; any other is chat. */
    private void say(Player player, String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                dispatch(player, event.getMessage().substring(1));
            }
        } else {
            // Bukkit fires AsyncPlayerChatEvent off the main thread and builds the line from the
            // event's format and recipients; here it runs on the console thread and the broadcast
            // is always "<display name> message".
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                Bukkit.broadcastMessage("<" + player.getDisplayName() + "> " + event.getMessage());
            }
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" +");
        // Only commands declared in a loaded jar's plugin.yml are found, not Bukkit's built-in
        // ones such as help, version or plugins; the typed name is lowercased while declared names
        // are stored as written.
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"help\" for help.");
            return;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            log.log(Level.SEVERE, "Exception executing command '" + commandLine + "': " + e, e);
        }
    }

    private void stop() {
        running = false;
        log.info("Stopping the server");
        for (Player player : getOnlinePlayers()) {
            leave(player);
        }
        // Plugins are disabled in load order, whereas Bukkit's disablePlugins walks its list in
        // reverse.
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            plugin.setEnabled(false);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Prints a line that a player or the console is sent, colour codes removed. */
    public void print(String who, String text) {
        out.println("[" + who + "] " + text.replaceAll("§.", "").replace('\n', ' '));
    }

    public void shutdown() {
        stopping = true;
    }

    public boolean getOnlineMode() {
        return onlineMode;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Player[] getOnlinePlayers() {
        return online.toArray(new Player[0]);
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public List<World> getWorlds() {
        return Collections.singletonList(world);
    }

    /** Starts the server in the folder given (default: here) and plays standard input as its console. */
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "."), out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && server.isRunning(); line = in.readLine()) {
            server.console(line);
        }
        if (server.isRunning()) {
            server.console("stop");
        }
        System.exit(0);
    }
}
