/*
 * Loads the host for the current launch side while System.err is captured, so that the mod's
 * module-order log line can be read. It then checks that the mod is loaded and that the logged
 * order matches the side. It also checks that every expected id is present under the mod's
 * namespace in its registry. Last, it checks that a server built on the host's registries
 * recognizes the mod's command.
 */
package com.valtenex.valtenex;

import host.Host;
import host.launch.Launch;
import host.server.HostServer;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J1: the host finds and constructs the mod, which sets up its modules in dependency order; every
 * register is attached, so its ids resolve, and the command is registered.
 */
class ValtenexStartTest {

    @Test
    void hostLoadsTheModItsModulesRegistersAndCommand() {
        // The logger's output is read from what goes to System.err; the original stream is kept so
        // the finally block can restore it even if loading throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            // The launch side decides whether the client module is added, which changes the
            // expected order below.
            Host.load(Launch.isClient());
        } finally {
            System.setErr(err);
        }
        assertTrue(ModList.get().isLoaded(valtenex.MODID));
        // Both expected orders match the declaration order in the mod constructor, with the client
        // module last and only on a client launch.
        String order = Launch.isClient()
                ? "[core.registry, core.attribute, core.network, core.events, client]"
                : "[core.registry, core.attribute, core.network, core.events]";
        // Passing log::toString as the message supplier prints the whole captured log only when
        // the check fails.
        assertTrue(log.toString().contains("Modules set up in order: " + order), log::toString);

        // Damage types are looked up in the host server's registry access, while every other entry
        // uses BuiltInRegistries.
        Map<Registry<?>, List<String>> ids = Map.of(
                BuiltInRegistries.ITEM, List.of("portable_turret_pack", "empty_portable_turret_pack", "turret_part",
                        "architect_fuselage", "random_build_token", "expedition_stack"),
                BuiltInRegistries.ENTITY_TYPE, List.of("turret", "turret_missile", "drone", "drone_bullet",
                        "meteor_small", "meteor_medium", "meteor_large", "meteor_huge"),
                BuiltInRegistries.SOUND_EVENT, List.of("turret_reload", "turret_shoot", "turret_missile_volley",
                        "turret_missile_launch"),
                BuiltInRegistries.RECIPE_SERIALIZER, List.of("pool_refund", "portable_turret_repair"),
                BuiltInRegistries.CHUNK_GENERATOR, List.of("island"),
                BuiltInRegistries.STRUCTURE_TYPE, List.of("ruined_tower", "arcane_tower", "town1"),
                BuiltInRegistries.STRUCTURE_PIECE, List.of("arcane_tower", "town1", "ruined_tower"),
                HostServer.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE),
                List.of("construct_self_damage", "meteor_impact"));
        // Each name is checked under the valtenex namespace, and a failure message names both the
        // registry and the missing id.
        ids.forEach((registry, names) -> names.forEach(name -> assertTrue(
                registry.containsKey(ResourceLocation.fromNamespaceAndPath(valtenex.MODID, name)),
                registry.key().location() + " lacks " + name)));

        // MinecraftServer is abstract, so the empty anonymous body is what allows it to be
        // instantiated on the host's registries.
        HostServer host = HostServer.create(new MinecraftServer(HostServer.registryAccess()) {
        });
        String reply = host.run("/valtenex meteor tiny");
        // Only recognition of the command is checked; the rest of the reply text is not.
        assertFalse(reply.contains("Unknown or incomplete command"), reply);
    }
}
