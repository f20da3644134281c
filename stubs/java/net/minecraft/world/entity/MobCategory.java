// Stand-in for net.minecraft.world.entity.MobCategory (Minecraft 1.21.1), not the game's code.
package net.minecraft.world.entity;

/**
 * The game also has water and axolotl categories.
 */
public enum MobCategory { MONSTER, CREATURE, AMBIENT, MISC }
