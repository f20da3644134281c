/*
 * Runs the meteor feature on one hosted server, in an order where each step relies on the last. It
 * checks how sizes are parsed from names, what the two chat commands return and print, and that a
 * low-level command source is refused. It then drops one large meteor over a zombie and checks the
 * crater, the damage, the knockback, the three fragments and the falling-block debris. Every step
 * shares one server, level and creative player. Meteors left over from the commands are discarded
 * before the zombie is placed, so the later searches find only the dropped meteor and its pieces.
 */
package com.valtenex.valtenex.core.entity.meteor;

import host.Host;
import host.launch.Launch;
import host.server.HostServer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J18: the meteor commands, and a meteor's fall, crater, hit, split and debris. */
class MeteorCommandTest {

    @Test
    void commandsSpawnMeteorsThatFallBreakGroundHurtAndSplit() {
        Host.load(Launch.isClient());
        HostServer host = HostServer.create(new MinecraftServer(HostServer.registryAccess()) {
        });
        host.player().setGameMode(GameType.CREATIVE);
        ServerLevel level = host.player().serverLevel();

        // byName ignores case, as "Small" and "HUGE" show, and returns null rather than throwing
        // for a name it does not know.
        assertSame(MeteorSize.SMALL, MeteorSize.byName("Small"));
        assertSame(MeteorSize.HUGE, MeteorSize.byName("HUGE"));
        assertNull(MeteorSize.byName("tiny"));

        // host.run returns text ending in "-> N", where N is the command's result; for this
        // command N is the number of meteors spawned, and the chat line repeats it.
        assertTrue(host.run("/valtenex meteor small 3").endsWith("-> 3"));
        assertTrue(host.player().recentMessages().contains("[chat] Spawned 3 small meteor(s)"));
        assertTrue(host.run("/valtenex meteor huge").endsWith("-> 1"));
        // The cluster command's result counts the primary meteor plus its members. For example, a
        // last chat line ending "members=4" must go with a result ending "-> 5".
        String cluster = host.run("/valtenex meteorcluster medium");
        String last = host.player().recentMessages().get(host.player().recentMessages().size() - 1);
        assertTrue(last.startsWith("[chat] Meteor cluster: primary=true, members="), last);
        // The offset 8 is the length of "members=", so the substring is just the member count.
        int members = Integer.parseInt(last.substring(last.indexOf("members=") + 8));
        assertTrue(cluster.endsWith("-> " + (members + 1)), cluster);
        // An unknown size yields 0 instead of an error, and the player gets a chat message.
        assertTrue(host.run("/valtenex meteor tiny").endsWith("-> 0"));
        assertTrue(host.player().recentMessages().contains("[chat] Unknown meteor size"));

        List<Component> denied = new ArrayList<>();
        // A second source, named low and built with level 1, sends its output into denied. A
        // refused command returns 0 and leaves a message there.
        CommandSourceStack low = new CommandSourceStack(host.server, level, Vec3.ZERO, null, 1, denied::add, false);
        assertEquals(0, host.server.getCommands().performCommand(low, "/valtenex meteor small 2"));
        assertFalse(denied.isEmpty());

        // A large meteor dropped over a still zombie (the creative player is no target).
        level.getEntitiesOfClass(MeteorEntity.class, host.player().getBoundingBox().inflate(512.0D), m -> true)
                .forEach(MeteorEntity::discard);
        // One tick passes after the discards and before the zombie and the new meteor are added.
        host.tick(1);
        Zombie zombie = (Zombie) EntityType.ZOMBIE.create(level);
        // The zombie stands at y -60, right above the ground block at -61 that is checked later.
        // The meteor starts 18 blocks above it.
        zombie.moveTo(40.5D, -60.0D, 40.5D, 0.0F, 0.0F);
        level.addFreshEntity(zombie);
        assertTrue(MeteorSpawner.spawnOne(level, new Vec3(40.5D, -42.0D, 40.5D), MeteorSize.LARGE, false));
        MeteorEntity meteor = level.getEntitiesOfClass(MeteorEntity.class, zombie.getBoundingBox().inflate(30.0D), m -> true).get(0);
        host.run("column 40 40");
        Vec3 impact = meteor.position();
        // The position is recorded before each tick, so when the meteor is removed, impact holds
        // its last place. The limit of 200 ticks keeps the loop finite if the meteor never lands.
        for (int i = 0; i < 200 && !meteor.isRemoved(); i++) {
            impact = meteor.position();
            host.tick(1);
        }
        assertTrue(meteor.isRemoved());
        // The crater check uses the block at y -61 under the last position, not under the zombie,
        // because the meteor may drift sideways as it falls.
        BlockPos ground = BlockPos.containing(impact.x, -61.0D, impact.z);
        host.run("column " + ground.getX() + " " + ground.getZ());
        assertTrue(level.getBlockState(ground).isAir(), "the grass at the impact is broken");
        assertTrue(level.getBlockState(new BlockPos(ground.getX(), -64, ground.getZ())).is(Blocks.BEDROCK), "bedrock is spared");
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "the zombie in range is hurt");
        Vec3 push = zombie.getDeltaMovement();
        // A zombie that died from the hit also passes, since a removed entity may report no
        // movement.
        assertTrue(push.horizontalDistanceSqr() > 0.0D || zombie.isRemoved(), "the zombie is pushed");

        // The split reported here matches the LARGE row of the fragment table in MeteorRulesTest:
        // two small and one medium.
        List<MeteorEntity> fragments = level.getEntitiesOfClass(MeteorEntity.class, zombie.getBoundingBox().inflate(40.0D), MeteorEntity::isFragment);
        assertEquals(3, fragments.size(), "a large meteor splits into a medium and two small ones");
        assertEquals(1, fragments.stream().filter(f -> f.getSize() == MeteorSize.MEDIUM).count());
        assertFalse(level.getEntitiesOfClass(FallingBlockEntity.class, zombie.getBoundingBox().inflate(40.0D), f -> true).isEmpty(),
                "debris is thrown");
        host.stop();
    }
}
