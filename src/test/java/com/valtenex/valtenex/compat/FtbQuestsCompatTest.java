package com.valtenex.valtenex.compat;

import com.valtenex.valtenex.core.level.ModLevelData;
import com.valtenex.valtenex.core.level.ModLevelManager;

import dev.ftb.mods.ftbquests.quest.reward.XPReward;

import host.Host;
import host.launch.Launch;
import host.server.HostServer;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J28: with FTB Quests loaded, an XP quest reward also grants light point experience, once; plain XP does not. */
class FtbQuestsCompatTest {

    @Test
    void questXpRewardGrantsLightPointExperience() {
        // The host started with the FTB Quests stand-in (this test class has its own JVM, so the host loads here):
        // ModList reports it, and setup runs init().
        System.setProperty("host.mods", FtbQuestsCompat.FTB_QUESTS_MODID);
        Host.load(Launch.isClient());
        // The property is read only on the first load in this JVM. A host loaded earlier would
        // ignore it.
        assertTrue(ModList.get().isLoaded(FtbQuestsCompat.FTB_QUESTS_MODID), "host loaded before the switch was set");
        HostServer host = HostServer.create(new MinecraftServer(HostServer.registryAccess()) {
        });
        try {
            ServerPlayer player = host.player();
            UUID id = player.getUUID();
            // Light points are measured against this baseline, since the player may not start at
            // zero.
            int before = lightPoints(id);

            player.giveExperiencePoints(5);
            // Experience given straight to the player, outside a quest reward, adds no light
            // points.
            assertEquals(before, lightPoints(id), "plain XP is not light point XP");

            new XPReward(5, false).claim(player);
            // false grants points: 5 points become 5 light point experience.
            assertEquals(before + 5, lightPoints(id));
            // A points reward that fills levels counts its points once, not again as the levels.
            int level = player.experienceLevel;
            new XPReward(20, false).claim(player);
            assertTrue(player.experienceLevel > level);
            // 5 + 20 = 25, with the crossed levels not counted a second time.
            assertEquals(before + 25, lightPoints(id));

            // Two levels are worth the vanilla experience of the two levels above the player's.
            int twoLevels = ModLevelData.getXpForLevels(player.experienceLevel, 2);
            new XPReward(2, true).claim(player);
            // true grants levels, so the gain is their vanilla cost from the current level.
            assertEquals(before + 25 + twoLevels, lightPoints(id));
        } finally {
            host.stop();
        }
    }

    /** All light point experience gathered: the levels reached plus the experience toward the next. */
    private static int lightPoints(UUID id) {
        // This adds the experience of every level from 0 up to the mod level, plus the progress
        // toward the next one.
        return ModLevelData.getXpForLevels(0, ModLevelManager.getModLevel(id)) + ModLevelManager.getUpgradeExp(id);
    }
}
