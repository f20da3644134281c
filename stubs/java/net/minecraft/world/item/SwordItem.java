// Stand-in for net.minecraft.world.item.SwordItem (Minecraft 1.21.1), not the game's code: the sword kind of item.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Item.Properties properties) {
        super(properties);
    }
}
