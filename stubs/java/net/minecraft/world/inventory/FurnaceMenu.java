// Stand-in for net.minecraft.world.inventory.FurnaceMenu (Minecraft 1.21.1), not the game's code: the plain furnace's menu.
package net.minecraft.world.inventory;

import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

public class FurnaceMenu extends AbstractFurnaceMenu {
    public FurnaceMenu(AbstractFurnaceBlockEntity furnace) {
        super(furnace);
    }
}
