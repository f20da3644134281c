package com.valtenex.valtenex.core.level;

/**
 * One player's light point level and the experience gathered toward the next level. Light point
 * levels cost as much experience as vanilla levels do.
 */
public class ModLevelData {
    private int level = 0;
    private int exp = 0;

    public int getLevel() {
        return level;
    }

    public int getExp() {
        return exp;
    }

    /** Adds experience and levels up as long as the gathered experience pays for the next level. */
    public void addExp(int amount) {
        exp += amount;
        // One large gain can pass several levels. A negative amount only lowers exp and never
        // lowers the level.
        while (exp >= getXpForLevels(level, 1)) {
            exp -= getXpForLevels(level, 1);
            level++;
        }
    }

    /** The experience worth {@code levels} vanilla levels, counted upward from {@code currentLevel}. */
    public static int getXpForLevels(int currentLevel, int levels) {
        int total = 0;
        // Levels below zero are skipped, so getXpForLevels(-2, 3) counts only level 0 and returns
        // 7.
        for (int lv = Math.max(0, currentLevel); lv < currentLevel + levels; lv++) {
            // Experience needed to go from level lv to lv + 1.
            total += lv >= 30 ? 112 + (lv - 30) * 9 : lv >= 15 ? 37 + (lv - 15) * 5 : 7 + lv * 2;
        }
        return total;
    }
}
