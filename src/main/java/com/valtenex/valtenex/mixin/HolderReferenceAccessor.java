/*
 * Exposes Holder.Reference's bindTags through a mixin invoker, so other code can set a holder's
 * tag keys directly.
 */
package com.valtenex.valtenex.mixin;

import java.util.Collection;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Holder.Reference.class)
public interface HolderReferenceAccessor<T> {
    @Invoker("bindTags")
    void valtenex$bindTags(Collection<TagKey<T>> tags);
}
