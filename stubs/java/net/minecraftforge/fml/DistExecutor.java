// Stand-in for net.minecraftforge.fml.DistExecutor (Forge 1.19/1.20), not Forge's code: runs code only on the physical side it names.
package net.minecraftforge.fml;

import java.util.function.Supplier;
import net.minecraftforge.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public final class DistExecutor {
    private DistExecutor() {}

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist.name().equals(FMLEnvironment.dist.name())) {
            toRun.get().run();
        }
    }
}
