/*
 * Declares the mod's common config spec: a top-level phases list, then a zone section and a damage
 * section, with each value checked or range-limited by the builder. Every field is set in one
 * static initializer, so SPEC is built only after all define calls have run. phaseSeconds turns
 * the phases list into a plain int array for callers.
 */
package ru.peltevio.pubgzone;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ZoneConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> PHASES;
    public static final ModConfigSpec.BooleanValue AUTO_START;
    public static final ModConfigSpec.ConfigValue<String> DIMENSION;
    public static final ModConfigSpec.IntValue CENTER_X;
    public static final ModConfigSpec.IntValue CENTER_Z;
    public static final ModConfigSpec.IntValue INITIAL_RADIUS;
    public static final ModConfigSpec.BooleanValue ANNOUNCE_PHASES;
    public static final ModConfigSpec.IntValue DAMAGE_INTERVAL_TICKS;
    public static final ModConfigSpec.DoubleValue DAMAGE_AMOUNT;
    public static final ModConfigSpec.BooleanValue DAMAGE_CREATIVE;
    public static final ModConfigSpec.BooleanValue DAMAGE_SPECTATORS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Each entry must be an Integer from 1 to 86400, and the supplier gives 60 for newly added
        // entries. The empty-list variant accepts a list with no phases.
        PHASES = builder
                .comment(
                        "Shrink phase durations in SECONDS.",
                        "Every entry adds one phase and halves the current radius.",
                        "The list has no hard-coded phase-count limit.",
                        "Example: [600, 300, 180, 120, 60, 30, 10]."
                )
                .defineListAllowEmpty(
                        "phases",
                        List.of(600, 300, 180, 120, 60, 30, 10),
                        () -> 60,
                        value -> value instanceof Integer i && i >= 1 && i <= 86400
                );

        // push and pop put the following keys under a zone table in the TOML, so a key's path
        // becomes zone.centerX and so on. Each push needs its matching pop before build.
        builder.push("zone");
        AUTO_START = builder
                .comment("Start a fresh zone automatically the first time this world is loaded with the mod.")
                .define("autoStart", true);
        DIMENSION = builder
                .comment("Dimension in which the zone is active.")
                .define("dimension", "minecraft:overworld");
        CENTER_X = builder
                .comment("Initial square zone center X coordinate.")
                .defineInRange("centerX", 0, -29999984, 29999984);
        CENTER_Z = builder
                .comment("Initial square zone center Z coordinate.")
                .defineInRange("centerZ", 0, -29999984, 29999984);
        // The minimum of 2 keeps the first square at least 4 blocks wide.
        INITIAL_RADIUS = builder
                .comment("Initial half-size of the square in blocks. Full side length = radius * 2.")
                .defineInRange("initialRadius", 1000, 2, 29999984);
        ANNOUNCE_PHASES = builder
                .comment("Broadcast a message when a new shrinking phase starts or the final zone is reached.")
                .define("announcePhases", true);
        builder.pop();

        builder.push("damage");
        DAMAGE_INTERVAL_TICKS = builder
                .comment("How often players outside the current square take damage. 20 ticks = 1 second.")
                .defineInRange("intervalTicks", 20, 1, 72000);
        DAMAGE_AMOUNT = builder
                .comment("Damage dealt each interval. Minecraft damage units are half-hearts: 2.0 = 1 heart.")
                .defineInRange("amount", 2.0D, 0.0D, 1_000_000.0D);
        DAMAGE_CREATIVE = builder
                .comment("If false, creative-mode players are ignored by zone damage.")
                .define("damageCreative", false);
        DAMAGE_SPECTATORS = builder
                .comment("If false, spectator players are ignored by zone damage.")
                .define("damageSpectators", false);
        builder.pop();

        // Built last so that it covers every value defined above.
        SPEC = builder.build();
    }

    private ZoneConfig() {
    }

    /**
     * Reads the list each time it is called, so a reloaded config shows up on the next call, and
     * an empty list gives a zero-length array. Values are unboxed one by one, so [600, 300]
     * becomes {600, 300}.
     */
    public static int[] phaseSeconds() {
        List<? extends Integer> values = PHASES.get();
        int[] result = new int[values.size()];
        for (int i = 0; i < values.size(); i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
