// Stand-in for a Bukkit server: a console that loads the plug-in of plugin.yml and runs it on typed lines.
package console;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Reads standard input line by line; one tick passes after every line:
 * "perm NAME NODE" grants NAME (joining if needed) permission NODE; "wait N" lets N ticks pass;
 * "/TEXT" runs command TEXT as the console; "NAME TEXT" has NAME (joining if needed) say TEXT.
 * Every message a player or the console gets is printed as "[NAME] text".
 */
public class ConsoleServer implements Server, PluginManager, BukkitScheduler {

	private final Map<String, Person> players = new LinkedHashMap<String, Person>();
	private final ConsoleCommandSender console = new Console();
	private final List<PluginCommand> commands = new ArrayList<PluginCommand>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();
	private final List<Task> tasks = new ArrayList<Task>();
	private JavaPlugin plugin;
	private long currentTick;
	private int taskIds;

	public static void main(String[] args) throws Exception {
		run(new File(args.length > 0 ? args[0] : "server"), new BufferedReader(new InputStreamReader(System.in)));
	}

	/**
	 * Loads and enables the plug-in in the server folder, runs every line of input, then disables it.
	 */
	@SuppressWarnings("unchecked")
	public static void run(File folder, BufferedReader input) throws Exception {
		ConsoleServer server = new ConsoleServer();
		Bukkit.setServer(server);
		PluginDescriptionFile description = new PluginDescriptionFile(ConsoleServer.class.getResourceAsStream("/plugin.yml"));
		server.plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		server.plugin.init(description, new File(folder, "plugins/" + description.getName()));
		description.getCommands().forEach((name, options) -> {
			PluginCommand command = new PluginCommand(name);
			command.setAliases((List<String>) options.getOrDefault("aliases", new ArrayList<String>()));
			server.commands.add(command);
		});
		server.plugin.onEnable();
		for(String line; (line = input.readLine()) != null; ) {
			try {
				server.handle(line);
			} catch(Exception e) {
				System.out.println("Error on line '" + line + "': " + e);
			}
			server.tick(1);
		}
		server.plugin.onDisable();
	}

	private void handle(String line) {
		String[] words = line.split(" ", 3);
		if(line.startsWith("/")) {
			dispatchCommand(console, line.substring(1));
		} else if(words[0].equals("perm") && words.length == 3) {
			player(words[1]).permissions.add(words[2]);
		} else if(words[0].equals("wait") && words.length == 2) {
			tick(Long.parseLong(words[1]));
		} else if(words.length > 1) {
			chat(player(words[0]), line.substring(words[0].length() + 1));
		}
	}

	private Person player(String name) {
		return players.computeIfAbsent(name, Person::new);
	}

	private void chat(Person player, String text) {
		if(text.startsWith("/")) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
			callEvent(event);
			if(!event.isCancelled()) {
				dispatchCommand(player, event.getMessage().substring(1));
			}
		} else {
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, player, text, new LinkedHashSet<Player>(players.values()));
			callEvent(event);
			if(!event.isCancelled()) {
				for(Player recipient : event.getRecipients()) {
					recipient.sendMessage("<" + player.getDisplayName() + "> " + event.getMessage());
				}
			}
		}
	}

	private void tick(long ticks) {
		for(; ticks > 0; ticks--) {
			currentTick++;
			for(Task task : new ArrayList<Task>(tasks)) {
				if(task.next != currentTick) {
					continue;
				}
				try {
					task.runnable.run();
				} catch(Exception e) {
					System.out.println("Task #" + task.id + " generated an exception: " + e);
				}
				if(task.period > 0) {
					task.next += task.period;
				} else {
					tasks.remove(task);
				}
			}
		}
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return players.values();
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	@Override
	public PluginCommand getPluginCommand(String name) {
		for(PluginCommand command : commands) {
			if(command.getName().equalsIgnoreCase(name) || command.getAliases().stream().anyMatch(name::equalsIgnoreCase)) {
				return command;
			}
		}
		return null;
	}

	/**
	 * Runs "label args..." through the plug-in command named or aliased label, in any case.
	 */
	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] args = commandLine.split(" ");
		PluginCommand command = getPluginCommand(args[0]);
		if(command == null) {
			sender.sendMessage("Unknown command: " + commandLine);
			return false;
		}
		return command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
	}

	@Override
	public int broadcastMessage(String message) {
		// Every joined player gets the message with no permission check, whereas Bukkit sends a
		// broadcast only to holders of bukkit.broadcast.user.
		for(Player player : players.values()) {
			player.sendMessage(message);
		}
		console.sendMessage(message);
		return players.size();
	}

	@Override
	public Plugin getPlugin(String name) {
		return plugin.getDescription().getName().equals(name) ? plugin : null;
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are found, and handlers run in discovery order for any matching
		// event; Bukkit also reads non-public handler methods, orders handlers by EventPriority
		// and honours ignoreCancelled.
		for(Method method : listener.getClass().getMethods()) {
			if(method.isAnnotationPresent(EventHandler.class)) {
				handlers.put(method, listener);
			}
		}
	}

	@Override
	public void callEvent(Event event) {
		handlers.forEach((method, listener) -> {
			if(method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(listener, event);
				} catch(ReflectiveOperationException e) {
					System.out.println("Could not pass event " + event.getClass().getSimpleName() + ": " + e.getCause());
				}
			}
		});
	}

	@Override
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		// Here a period of 0 or less runs the task once, while Bukkit's scheduler turns a period
		// of 0 into 1, which repeats the task every tick.
		Task scheduled = new Task(task, currentTick + Math.max(1, delay), period);
		tasks.add(scheduled);
		return scheduled.id;
	}

	@Override
	public BukkitTask runTask(Plugin plugin, Runnable task) {
		int id = scheduleSyncRepeatingTask(plugin, task, 1, 0);
		return () -> id;
	}

	private class Task {
		final int id = ++taskIds;
		final Runnable runnable;
		final long period;
		long next;

		Task(Runnable runnable, long next, long period) {
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	private static class Sender implements CommandSender {
		final String name;
		final Set<String> permissions = new HashSet<String>();

		Sender(String name) {
			this.name = name;
		}

		@Override
		public void sendMessage(String message) {
			System.out.println("[" + name + "] " + message);
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean hasPermission(String permission) {
			// Only nodes granted by a perm line count; Bukkit would also apply permission defaults
			// and operator status.
			return permissions.contains(permission);
		}
	}

	private static class Console extends Sender implements ConsoleCommandSender {
		Console() {
			super("CONSOLE");
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	}

	private static class Person extends Sender implements Player {
		Person(String name) {
			super(name);
		}

		@Override
		public String getDisplayName() {
			return name;
		}

		@Override
		public UUID getUniqueId() {
			return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
		}
	}
}
