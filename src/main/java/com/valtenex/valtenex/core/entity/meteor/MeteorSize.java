package com.valtenex.valtenex.core.entity.meteor;

import java.util.Locale;

/** Вариант размера метеорита — все параметры, управляемые дизайном, в одном месте. */
public enum MeteorSize {
    /** Малый метеорит; при разрушении не делится. */
    SMALL("small", 3.0f, 3.0f, 1.0f, 35, 0.00f),
    /** Средний метеорит; два малых при разрушении. */
    MEDIUM("medium", 5.0f, 12.0f, 1.5f, 30, 0.20f),
    /** Большой метеорит; средний и два малых при разрушении. */
    LARGE("large", 9.0f, 48.0f, 2.0f, 22, 0.45f),
    /** Огромный метеорит; самый редкий; не отбрасывается, тяжело разрушить. */
    HUGE("huge", 16.0f, 192.0f, 3.5f, 13, 1.00f);

    private final String id;
    private final float radius;
    private final float maxHealth;
    private final float cellSize;
    private final int spawnWeight;
    private final float knockbackResistance;

    MeteorSize(
            String id,
            float radius,
            float maxHealth,
            float cellSize,
            int spawnWeight,
            float knockbackResistance
    ) {
        this.id = id;
        this.radius = radius;
        this.maxHealth = maxHealth;
        this.cellSize = cellSize;
        this.spawnWeight = spawnWeight;
        this.knockbackResistance = knockbackResistance;
    }

    /** Стабильный lowercase-id. */
    public String id() {
        return id;
    }

    /** Номинальный радиус. */
    public float radius() {
        return radius;
    }

    /** Номинальный диаметр. */
    public float diameter() {
        return radius * 2.0f;
    }

    /** Radius of the authoritative physics hitbox; kept below {@link #radius()}. */
    public float hitboxRadius() {
        // With the 0.6188 factor, a SMALL meteor of radius 3 has a hitbox radius of about 1.86, so
        // the rendered rock visibly overhangs its collider.
        return radius * 0.6188f;
    }

    /** Diameter of the authoritative physics hitbox. */
    public float hitboxDiameter() {
        // This uses the same factor as hitboxRadius, so it always equals twice that value.
        return diameter() * 0.6188f;
    }

    /** Прочность. */
    public float maxHealth() {
        return maxHealth;
    }

    /** Радиус разрушения — 0.85 от номинального радиуса. */
    public float breakRadius() {
        // For example, LARGE gives 9 × 0.85 = 7.65.
        return radius * 0.85f;
    }

    /** Сопротивление отбрасыванию. */
    public float knockbackResistance() {
        return knockbackResistance;
    }

    /**
     * Размер блочной ячейки, используемый процедурным генератором формы: у мелких метеоритов меньше,
     * у крупных — больше.
     */
    public float cellSize() {
        return cellSize;
    }

    /** Вес при случайном выборе размера — мелкие часты, огромные редки. */
    public int spawnWeight() {
        return spawnWeight;
    }

    /**
     * То, на что метеорит этого размера раскалывается при разрушении — малые не делятся,
     * средние на 2 малых, большие на средний + 2 малых, огромные на 2 больших + 3 средних.
     */
    public MeteorSize[] splits() {
        // A new array is returned on every call, so callers may modify it. Only HUGE produces
        // another splitting size twice; SMALL ends the chain.
        return switch (this) {
            case HUGE -> new MeteorSize[]{LARGE, LARGE, MEDIUM, MEDIUM, MEDIUM};
            case LARGE -> new MeteorSize[]{MEDIUM, SMALL, SMALL};
            case MEDIUM -> new MeteorSize[]{SMALL, SMALL};
            case SMALL -> new MeteorSize[0];
        };
    }

    /** Поиск по id или имени; возвращает null для неизвестных значений. */
    public static MeteorSize byName(String name) {
        if (name == null) {
            return null;
        }

        // Locale.ROOT keeps lowercase conversion independent of the server locale. Matching
        // accepts either the id or the enum constant name, in any case.
        String normalized = name.toLowerCase(Locale.ROOT);
        for (MeteorSize size : values()) {
            if (size.id.equals(normalized)
                    || size.name().toLowerCase(Locale.ROOT).equals(normalized)) {
                return size;
            }
        }

        return null;
    }
}
