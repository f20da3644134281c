/*
 * Lets other code read a Matrix4f's m11 value through a getter generated by Mixin.
 */
package com.valtenex.valtenex.mixin;

import com.mojang.math.Matrix4f;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** 暴露 Matrix4f 第二行第二列(m11)。 */
@Mixin(Matrix4f.class)
public interface Matrix4fAccessor {

    @Accessor("m11")
    float valtenex$m11();
}
