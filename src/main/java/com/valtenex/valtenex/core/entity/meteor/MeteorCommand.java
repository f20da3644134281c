/*
 * Registers the operator commands "valtenex meteor <size> [count]" and "valtenex meteorcluster
 * <size>", which spawn meteors above the command source's position through MeteorSpawner. Both
 * execute paths parse the size word with MeteorSize.byName and report a null result as a failure
 * returning 0. Otherwise they return how many spawns MeteorSpawner reported as successful, so
 * command blocks and execute-store see that count.
 */
package com.valtenex.valtenex.core.entity.meteor;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "valtenex")
public final class MeteorCommand {

    /**
     * Lowercased enum constant names, built once at class load and used only for tab completion;
     * the argument itself is a free word, so typed text that is not suggested still reaches
     * byName.
     */
    private static final Collection<String> SIZE_NAMES = Arrays.stream(MeteorSize.values())
            .map(size -> size.name().toLowerCase(Locale.ROOT))
            .toList();

    private MeteorCommand() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Both subcommands require permission level 2. Omitting count runs spawnMeteor with 1; an
        // explicit count is limited by Brigadier to 1..16, so a value like 20 is rejected before
        // spawnMeteor runs.
        dispatcher.register(Commands.literal("valtenex")
                .then(Commands.literal("meteor")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("size", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(SIZE_NAMES, builder))
                                .executes(ctx -> spawnMeteor(ctx, 1))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1, 16))
                                        .executes(ctx -> spawnMeteor(ctx, IntegerArgumentType.getInteger(ctx, "count"))))))
                .then(Commands.literal("meteorcluster")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("size", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(SIZE_NAMES, builder))
                                .executes(MeteorCommand::spawnCluster))));
    }

    private static int spawnMeteor(CommandContext<CommandSourceStack> ctx, int count) {
        CommandSourceStack source = ctx.getSource();
        MeteorSize size = MeteorSize.byName(StringArgumentType.getString(ctx, "size"));
        if (size == null) {
            source.sendFailure(Component.literal("Unknown meteor size"));
            return 0;
        }

        ServerLevel level = source.getLevel();
        // Each meteor starts 40 blocks above the source, then gets a random offset in [-8, 8) on X
        // and Z and an extra height in [0, 8); for example, draws of 0.75, 0.25 and 0.5 put it at
        // base plus (4, 4, -4).
        Vec3 base = source.getPosition().add(0.0D, 40.0D, 0.0D);
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            double offsetX = (level.random.nextDouble() - 0.5D) * 16.0D;
            double offsetZ = (level.random.nextDouble() - 0.5D) * 16.0D;
            Vec3 center = base.add(offsetX, level.random.nextDouble() * 8.0D, offsetZ);
            if (MeteorSpawner.spawnOne(level, center, size, false)) {
                spawned++;
            }
        }
        // The lambda passed to sendSuccess needs an effectively final copy of the counter, and the
        // true argument also broadcasts the message to other operators.
        final int result = spawned;
        source.sendSuccess(() -> Component.literal("Spawned " + result + " " + size.id() + " meteor(s)"), true);
        return spawned;
    }

    private static int spawnCluster(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        MeteorSize size = MeteorSize.byName(StringArgumentType.getString(ctx, "size"));
        if (size == null) {
            source.sendFailure(Component.literal("Unknown meteor size"));
            return 0;
        }

        ServerLevel level = source.getLevel();
        Vec3 center = source.getPosition().add(0.0D, 60.0D, 0.0D);
        // The cluster centre sits 60 blocks up; the primary meteor is spawned at that exact point
        // and its success is reported separately from the member count returned by spawnCluster.
        boolean primary = MeteorSpawner.spawnOne(level, center, size, false);
        int members = MeteorSpawner.spawnCluster(level, center, size, false);
        source.sendSuccess(() -> Component.literal("Meteor cluster: primary=" + primary + ", members=" + members), true);
        // The primary counts as one only when it spawned, e.g. primary=false and members=3 returns
        // 3.
        return members + (primary ? 1 : 0);
    }
}
