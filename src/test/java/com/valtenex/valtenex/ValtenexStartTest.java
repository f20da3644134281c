package com.valtenex.valtenex;

import host.Host;
import host.launch.Launch;

import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** J1: the host finds and constructs the mod, which sets up its modules in dependency order. */
class ValtenexStartTest {

    @Test
    void hostLoadsTheModAndItsModulesInOrder() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            Host.load(Launch.isClient());
        } finally {
            System.setErr(err);
        }
        assertTrue(ModList.get().isLoaded(valtenex.MODID));
        String order = Launch.isClient()
                ? "[core.registry, core.attribute, core.network, core.events, client]"
                : "[core.registry, core.attribute, core.network, core.events]";
        assertTrue(log.toString().contains("Modules set up in order: " + order), log::toString);
    }
}
