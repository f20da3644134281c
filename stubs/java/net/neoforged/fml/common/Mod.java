// Stand-in for net.neoforged.fml.common.Mod (NeoForge 21.1), not NeoForge's code: marks a mod's entry class; the host finds it by scanning.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id. */
    String value();
}
