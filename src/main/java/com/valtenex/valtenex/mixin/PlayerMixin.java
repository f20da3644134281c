/*
 * Targets Player but adds no fields, methods or injections, so it changes nothing.
 */
package com.valtenex.valtenex.mixin;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Player.class)
public class PlayerMixin {
}
