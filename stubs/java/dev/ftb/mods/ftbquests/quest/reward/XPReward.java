// Stand-in for FTB Quests' XP quest reward (dev.ftb.mods.ftbquests.quest.reward.XPReward), not FTB Quests' code: claiming it gives the player experience points, or levels, from within this class.
package dev.ftb.mods.ftbquests.quest.reward;

import net.minecraft.server.level.ServerPlayer;

public class XPReward {
    private final int amount;
    private final boolean levels;

    public XPReward(int amount, boolean levels) {
        this.amount = amount;
        this.levels = levels;
    }

    public void claim(ServerPlayer player) {
        if (levels) {
            player.giveExperienceLevels(amount);
        } else {
            player.giveExperiencePoints(amount);
        }
    }
}
