// Stand-in for net.minecraft.server.Bootstrap (Minecraft 1.21.1), not the game's code: registers the vanilla blocks, items, entity types, particles and sounds before any mod does.
package net.minecraft.server;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean isBootstrapped;

    private Bootstrap() {
    }

    /** Loads the classes whose static fields register the vanilla entries; runs once. */
    public static synchronized void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        for (Class<?> c : new Class<?>[] {Blocks.class, Items.class, EntityType.class, ParticleTypes.class, SoundEvents.class}) {
            try {
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
