// Host example's vanilla commands (what the game registers before RegisterCommandsEvent), not game code: time set, weather, gamerule and say, as the mod's client jobs run them, and time query daytime.
package host.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;

public final class VanillaCommands {
    private static final Map<String, Integer> TIMES = Map.of("day", 1000, "noon", 6000, "night", 13000, "midnight", 18000);
    private static final List<GameRules.Key<GameRules.BooleanValue>> RULES = List.of(GameRules.RULE_DAYLIGHT, GameRules.RULE_WEATHER_CYCLE);

    private VanillaCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> timeSet = Commands.literal("set");
        TIMES.forEach((name, time) -> timeSet.then(Commands.literal(name).executes(c -> setTime(c.getSource(), time))));
        // Only a plain tick count is accepted here, whereas the game's time argument also takes
        // unit suffixes such as 1d or 20s.
        timeSet.then(Commands.argument("time", IntegerArgumentType.integer(0, Integer.MAX_VALUE))
                .executes(c -> setTime(c.getSource(), IntegerArgumentType.getInteger(c, "time"))));
        // The query reads the source's level, the time of day modulo a day.
        LiteralArgumentBuilder<CommandSourceStack> timeQuery = Commands.literal("query").then(Commands.literal("daytime").executes(c -> {
            int time = (int) (c.getSource().getLevel().getDayTime() % 24000L);
            c.getSource().sendSuccess(() -> Component.literal("The time is " + time), false);
            return time;
        }));
        dispatcher.register(Commands.literal("time").requires(s -> s.hasPermission(2)).then(timeSet).then(timeQuery));

        // Clear for 12000-180000 ticks, rain 12000-24000, thunder 3600-15600 (the vanilla durations).
        dispatcher.register(Commands.literal("weather").requires(s -> s.hasPermission(2))
                .then(Commands.literal("clear").executes(c -> setWeather(c.getSource(), 12000 + c.getSource().getLevel().random.nextInt(168001), false, false)))
                .then(Commands.literal("rain").executes(c -> setWeather(c.getSource(), 12000 + c.getSource().getLevel().random.nextInt(12001), true, false)))
                .then(Commands.literal("thunder").executes(c -> setWeather(c.getSource(), 3600 + c.getSource().getLevel().random.nextInt(12001), true, true))));

        LiteralArgumentBuilder<CommandSourceStack> gamerule = Commands.literal("gamerule").requires(s -> s.hasPermission(2));
        // Only the two rules in RULES get a node here, while the game registers one for every
        // rule.
        for (GameRules.Key<GameRules.BooleanValue> key : RULES) {
            LiteralArgumentBuilder<CommandSourceStack> rule = Commands.literal(key.getId()).executes(c -> {
                boolean value = c.getSource().getLevel().getGameRules().getBoolean(key);
                c.getSource().sendSuccess(() -> Component.literal("Gamerule " + key + " is currently set to: " + value), false);
                return value ? 1 : 0;
            });
            for (boolean value : new boolean[]{true, false}) {
                rule.then(Commands.literal(Boolean.toString(value)).executes(c -> setRule(c.getSource(), key, value)));
            }
            gamerule.then(rule);
        }
        dispatcher.register(gamerule);

        // The message is plain text here; the game's say resolves entity selectors in it and sends
        // it as a chat message, not as a system message.
        dispatcher.register(Commands.literal("say").requires(s -> s.hasPermission(2)).then(Commands.argument("message", StringArgumentType.greedyString())
                .executes(c -> say(c.getSource(), StringArgumentType.getString(c, "message")))));
    }

    /** Sets the day time of every level, as the one world clock does. */
    private static int setTime(CommandSourceStack source, int time) {
        for (ServerLevel level : source.getLevel().getServer().getAllLevels()) level.setDayTime(time);
        source.sendSuccess(() -> Component.literal("Set the time to " + time), true);
        // The game returns the new time modulo 24000 (setting 30000 returns 6000), while this
        // returns the value as given.
        return time;
    }

    private static int setWeather(CommandSourceStack source, int duration, boolean rain, boolean thunder) {
        source.getLevel().setWeatherParameters(rain ? 0 : duration, rain ? duration : 0, rain, thunder);
        source.sendSuccess(() -> Component.literal(thunder ? "Set the weather to rain & thunder" : rain ? "Set the weather to rain" : "Set the weather to clear"), true);
        return duration;
    }

    /** The rules are one set for the world, the server's. */
    private static int setRule(CommandSourceStack source, GameRules.Key<GameRules.BooleanValue> key, boolean value) {
        source.getLevel().getServer().getGameRules().getRule(key).set(value, source.getLevel().getServer());
        source.sendSuccess(() -> Component.literal("Gamerule " + key + " is now set to: " + value), true);
        // Always 1 here, even after setting a rule to false, where the game returns 0.
        return 1;
    }

    /** A chat line from the source ("[Server] text" for the server) to every player and the server log. */
    private static int say(CommandSourceStack source, String message) {
        Component line = Component.literal("[" + source.getDisplayName().getString() + "] " + message);
        for (ServerPlayer player : source.getLevel().getServer().getPlayerList().getPlayers()) player.sendSystemMessage(line);
        source.getLevel().getServer().sendSystemMessage(line);
        return 1;
    }
}
