/*
 * Starts a server host and checks that each mod damage source resolves through the level's
 * registry. Each source carries its own key and no other, and killing a zombie with it produces
 * the expected death message. The meteor source also has to name the meteor as its causing entity.
 */
package com.valtenex.valtenex.core.damage;

import com.valtenex.valtenex.core.entity.meteor.MeteorEntities;
import com.valtenex.valtenex.core.entity.meteor.MeteorEntity;
import com.valtenex.valtenex.core.entity.meteor.MeteorSize;

import host.Host;
import host.launch.Launch;
import host.server.HostServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J30: the mod's damage types resolve from the level's registry (damage_type JSON) and a death by each shows its message. */
class ModDamageTypesTest {

    @Test
    void damageTypesResolveAndDeathsShowTheirMessages() {
        Host.load(Launch.isClient());
        // The empty braces create an anonymous subclass of `MinecraftServer` to pass to the host.
        HostServer host = HostServer.create(new MinecraftServer(HostServer.registryAccess()) {
        });
        try {
            ServerLevel level = host.player().serverLevel();

            DamageSource self = ModDamageTypes.getConstructSelfDamageSource(level);
            assertTrue(self.is(ModDamageTypes.CONSTRUCT_SELF_DAMAGE));
            // A source must match only its own key, so this guards against the two types resolving
            // to the same entry.
            assertFalse(self.is(ModDamageTypes.METEOR_IMPACT));
            Zombie first = EntityType.ZOMBIE.create(level);
            level.addFreshEntity(first);
            // 1000 damage is far more than a zombie's health, so a single hit kills it.
            first.hurt(self, 1000.0F);
            assertTrue(first.isDeadOrDying());
            // The message starts with the victim's own display name, so it is built here rather
            // than written as a fixed string.
            assertEquals(first.getDisplayName().getString() + " fell apart",
                    self.getLocalizedDeathMessage(first).getString());

            MeteorEntity meteor = MeteorEntities.create(MeteorSize.SMALL, level);
            DamageSource impact = ModDamageTypes.getMeteorImpactDamageSource(level, meteor);
            assertTrue(impact.is(ModDamageTypes.METEOR_IMPACT));
            // The meteor has to be the source's entity for the death message to name it.
            assertSame(meteor, impact.getEntity());
            Zombie second = EntityType.ZOMBIE.create(level);
            level.addFreshEntity(second);
            second.hurt(impact, 1000.0F);
            assertTrue(second.isDeadOrDying());
            // The meteor's name appears in the message as "Small Meteor".
            assertEquals(second.getDisplayName().getString() + " was crushed by Small Meteor",
                    impact.getLocalizedDeathMessage(second).getString());
        } finally {
            host.stop();
        }
    }
}
