/*
 * Adds FTB Quests XP rewards to a player's upgrade experience through ModLevelManager. The reward
 * is recognised by finding an FTB Quests XP reward class on the call stack, looking at no more
 * than 40 frames. init registers both handlers, and does so only when the ftbquests mod is loaded.
 * Point rewards are counted in onXpChange. Level rewards are counted in onLevelChange, which turns
 * levels into points with ModLevelData.getXpForLevels. It skips level changes raised inside
 * giveExperiencePoints, so those points are not counted twice.
 */
package com.valtenex.valtenex.compat;

import com.valtenex.valtenex.core.level.ModLevelData;
import com.valtenex.valtenex.core.level.ModLevelManager;
import com.valtenex.valtenex.valtenex;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;

/** Counts FTB Quests XP rewards as light point experience. Only XP reward classes are counted. */
public final class FtbQuestsCompat {
    public static final String FTB_QUESTS_MODID = "ftbquests";

    private static final String REWARD_PACKAGE = "dev.ftb.mods.ftbquests.quest.reward.";
    /**
     * This limits how many frames each stack walk inspects. A reward class deeper than this is not
     * detected, and no upgrade experience is granted for that reward.
     */
    private static final int MAX_STACK_DEPTH = 40;
    private static final StackWalker STACK_WALKER = StackWalker.getInstance();

    private FtbQuestsCompat() {
    }

    public static void init() {
        if (!ModList.get().isLoaded(FTB_QUESTS_MODID)) {
            return;
        }

        NeoForge.EVENT_BUS.register(FtbQuestsCompat.class);
        valtenex.LOGGER.info("FTB Quests detected: quest XP rewards will also grant light point experience");
    }

    @SubscribeEvent
    public static void onXpChange(PlayerXpEvent.XpChange event) {
        // Canceled events and entities that are not server players grant nothing.
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        int points = event.getAmount();
        // Zero and negative amounts, such as XP removal, are ignored. The stack walk runs only
        // after the cheap positive check passes.
        if (points > 0 && isFtbQuestXpRewardCall()) {
            ModLevelManager.addUpgradeExp(player.getUUID(), points);
        }
    }

    @SubscribeEvent
    public static void onLevelChange(PlayerXpEvent.LevelChange event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        int levels = event.getLevels();
        // A points reward that fills a level posts this from inside giveExperiencePoints; those
        // points were already counted by onXpChange.
        if (levels > 0 && isFtbQuestXpRewardCall() && STACK_WALKER.walk(frames -> frames
                .limit(MAX_STACK_DEPTH)
                .noneMatch(frame -> frame.getMethodName().equals("giveExperiencePoints")))) {
            // Converts the level gain into points starting from the player's current
            // experienceLevel, so the same number of levels can be worth different amounts at
            // different levels.
            ModLevelManager.addUpgradeExp(
                    player.getUUID(),
                    ModLevelData.getXpForLevels(player.experienceLevel, levels)
            );
        }
    }

    /** Checks whether an FTB Quests XP reward class is on the current call stack. */
    private static boolean isFtbQuestXpRewardCall() {
        return STACK_WALKER.walk(frames -> frames
                .limit(MAX_STACK_DEPTH)
                .map(StackWalker.StackFrame::getClassName)
                .anyMatch(FtbQuestsCompat::isFtbQuestXpRewardClass));
    }

    private static boolean isFtbQuestXpRewardClass(String className) {
        if (!className.startsWith(REWARD_PACKAGE)) {
            return false;
        }

        String simpleName = className.substring(REWARD_PACKAGE.length());
        // Example: "…reward.XPReward" gives the simple name "XPReward" and matches.
        // "…reward.XPReward$1" is rejected because of the "$", which excludes nested and anonymous
        // classes.
        return simpleName.startsWith("XP") && !simpleName.contains("$");
    }
}
