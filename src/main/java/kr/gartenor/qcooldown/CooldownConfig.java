/*
 * Declares a NeoForge config spec holding a list of skill cooldown entry strings plus overlay
 * size, corner, custom position, opacity and finish-notification settings, and parses each entry
 * string into a KeyCooldown. Every value is defined on one shared static builder, in field order,
 * before SPEC is built from it. Entries stay stored as strings and are parsed again on every read.
 * The same parser serves as the list's validator, configuredCooldowns, findByKeyName and save's
 * eventual reload, and any entry it cannot read yields null and is skipped.
 */
package kr.gartenor.qcooldown;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import net.neoforged.neoforge.common.ModConfigSpec;

final class CooldownConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * The default holds one legacy entry, and each element must pass isValidEntry, so any string
     * the parser rejects cannot enter the list.
     */
    static final ModConfigSpec.ConfigValue<List<? extends String>> KEY_COOLDOWNS = BUILDER
            .comment(
                    "Skill cooldown entries. The settings screen writes v3 entries.",
                    "v3 format: v3|KEY|NAME|MAX_USES|EXPIRY|COOLDOWN|BUFF_DURATION",
                    "Legacy KEY=SECONDS and KEY=SECONDS=SKILL_NAME entries remain supported."
            )
            .defineListAllowEmpty(
                    "keyCooldowns",
                    List.of("Q=30"),
                    () -> "",
                    CooldownConfig::isValidEntry
            );

    /**
     * The integer size is turned into a render scale by uiScale rather than used directly.
     */
    static final ModConfigSpec.IntValue UI_SIZE = BUILDER
            .comment("Overlay size from 1 to 15.", "1 is the smallest, 5 is the compact default, and 15 is the largest.")
            .defineInRange("uiSize", 5, 1, 15);

    static final ModConfigSpec.EnumValue<HudPosition> HUD_POSITION = BUILDER
            .comment("Corner where the cooldown overlay is displayed.")
            .defineEnum("hudPosition", HudPosition.TOP_LEFT);

    static final ModConfigSpec.DoubleValue HUD_X_PERCENT = BUILDER
            .comment("Custom HUD X position from 0 (left) to 100 (right).")
            .defineInRange("hudXPercent", 0.0D, 0.0D, 100.0D);

    static final ModConfigSpec.DoubleValue HUD_Y_PERCENT = BUILDER
            .comment("Custom HUD Y position from 0 (top) to 100 (bottom).")
            .defineInRange("hudYPercent", 0.0D, 0.0D, 100.0D);

    static final ModConfigSpec.IntValue HUD_OPACITY = BUILDER
            .comment("HUD opacity from 0 to 100 percent.")
            .defineInRange("hudOpacity", 72, 0, 100);

    static final ModConfigSpec.BooleanValue FINISH_SOUND = BUILDER
            .comment("Play a short sound when a cooldown finishes.")
            .define("finishSound", true);

    static final ModConfigSpec.BooleanValue FINISH_MESSAGE = BUILDER
            .comment("Show an action-bar message when a cooldown finishes.")
            .define("finishMessage", true);

    /**
     * Built after every define above, because a value defined on BUILDER after this point would
     * not belong to SPEC.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    private CooldownConfig() {
    }

    enum HudPosition {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        CUSTOM
    }

    /**
     * keyName holds the canonical name returned by InputConstants, not the raw text from the
     * entry; legacy entries get one use, zero expiry and zero buff duration.
     */
    record KeyCooldown(
            String keyName,
            String label,
            int maxUses,
            double expirySeconds,
            double cooldownSeconds,
            double buffDurationSeconds
    ) {
    }

    /**
     * Parses every entry on each call and keeps overwriting match, so when two entries resolve to
     * the same key the later one wins; returns null when none match.
     */
    static KeyCooldown findByKeyName(String keyName) {
        KeyCooldown match = null;
        for (String entry : KEY_COOLDOWNS.get()) {
            KeyCooldown parsed = parse(entry);
            if (parsed != null && parsed.keyName().equals(keyName)) {
                match = parsed;
            }
        }
        return match;
    }

    /**
     * Keeps the stored order and silently drops entries that do not parse.
     */
    static List<KeyCooldown> configuredCooldowns() {
        return KEY_COOLDOWNS.get().stream()
                .map(CooldownConfig::parse)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Sets every value and then calls SPEC.save() to persist them; List.copyOf throws on null
     * elements, so the caller must pass a list without nulls.
     */
    static void save(List<String> keyCooldowns, int uiSize, HudPosition hudPosition, double hudXPercent, double hudYPercent, int hudOpacity, boolean finishSound, boolean finishMessage) {
        KEY_COOLDOWNS.set(List.copyOf(keyCooldowns));
        UI_SIZE.set(uiSize);
        HUD_POSITION.set(hudPosition);
        HUD_X_PERCENT.set(hudXPercent);
        HUD_Y_PERCENT.set(hudYPercent);
        HUD_OPACITY.set(hudOpacity);
        FINISH_SOUND.set(finishSound);
        FINISH_MESSAGE.set(finishMessage);
        SPEC.save();
    }

    static float uiScale() {
        return uiScale(UI_SIZE.getAsInt());
    }

    /**
     * Linear mapping: size 1 gives 0.37, the default 5 gives 0.65, and 15 gives 1.35.
     */
    static float uiScale(int size) {
        return 0.3F + size * 0.07F;
    }

    private static boolean isValidEntry(Object value) {
        return value instanceof String entry && parse(entry) != null;
    }

    /**
     * Picks the format from the prefix of the trimmed text and falls back to legacy
     * KEY=SECONDS[=NAME]; every failure returns null instead of throwing.
     */
    static KeyCooldown parse(String entry) {
        if (entry == null) {
            return null;
        }
        String trimmedEntry = entry.trim();
        if (trimmedEntry.startsWith("v3|")) {
            return parseV3(trimmedEntry);
        }
        if (trimmedEntry.startsWith("v2|")) {
            return parseV2(trimmedEntry);
        }

        // The limit of 3 lets the skill name contain '=': "Q=30=A=B" splits into "Q", "30" and
        // "A=B".
        String[] parts = trimmedEntry.split("=", 3);
        if (parts.length < 2) {
            return null;
        }

        String keyLabel = parts[0].trim().toUpperCase(Locale.ROOT);
        if (keyLabel.isEmpty()) {
            return null;
        }

        // Without a name field, the uppercased key label is used as the name, so "q=30" is named
        // "Q".
        String skillName = parts.length == 3 ? parts[2].trim() : keyLabel;
        if (skillName.isEmpty()) {
            return null;
        }

        int seconds;
        try {
            seconds = Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException ignored) {
            return null;
        }
        // Legacy entries allow whole seconds only, from 1 to 3600.
        if (seconds < 1 || seconds > 3600) {
            return null;
        }

        // Short labels are expanded into keyboard key names: "Q" becomes "key.keyboard.q" and
        // "LEFT_SHIFT" becomes "key.keyboard.left.shift"; labels already starting with "key." are
        // only lowercased.
        String keyName = keyLabel.toLowerCase(Locale.ROOT);
        if (!keyName.startsWith("key.")) {
            keyName = "key.keyboard." + keyName.replace('_', '.');
        }

        InputConstants.Key key;
        try {
            key = InputConstants.getKey(keyName);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
        // An exception and the UNKNOWN result are both treated as an unreadable key.
        if (key == InputConstants.UNKNOWN) {
            return null;
        }
        return new KeyCooldown(key.getName(), skillName, 1, 0, seconds, 0);
    }

    private static KeyCooldown parseV2(String entry) {
        // The limit of 6 keeps any extra '|' inside the cooldown field, so "v2|k|n|1|2|3|x" leaves
        // "3|x", which then fails number parsing; unlike legacy entries, the key name is used as
        // written, only lowercased.
        String[] parts = entry.split("\\|", 6);
        if (parts.length != 6) {
            return null;
        }

        String keyName = parts[1].trim().toLowerCase(Locale.ROOT);
        String skillName = parts[2].trim();
        if (keyName.isEmpty() || skillName.isEmpty()) {
            return null;
        }

        int maxUses;
        double expirySeconds;
        double cooldownSeconds;
        try {
            maxUses = Integer.parseInt(parts[3].trim());
            expirySeconds = Double.parseDouble(parts[4].trim());
            cooldownSeconds = Double.parseDouble(parts[5].trim());
        } catch (NumberFormatException ignored) {
            return null;
        }

        // parseDouble accepts NaN and Infinity, hence the isFinite checks; uses must be 1 to 99,
        // and expiry and cooldown 0.1 to 3600 seconds.
        if (maxUses < 1 || maxUses > 99
                || !Double.isFinite(expirySeconds)
                || !Double.isFinite(cooldownSeconds)
                || expirySeconds < 0.1 || expirySeconds > 3600
                || cooldownSeconds < 0.1 || cooldownSeconds > 3600) {
            return null;
        }

        InputConstants.Key key;
        try {
            key = InputConstants.getKey(keyName);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
        if (key == InputConstants.UNKNOWN) {
            return null;
        }
        return new KeyCooldown(key.getName(), skillName, maxUses, expirySeconds, cooldownSeconds, 0);
    }

    private static KeyCooldown parseV3(String entry) {
        // Same layout as v2 with a seventh buff-duration field, split with a limit of 7 for the
        // same reason.
        String[] parts = entry.split("\\|", 7);
        if (parts.length != 7) {
            return null;
        }

        String keyName = parts[1].trim().toLowerCase(Locale.ROOT);
        String skillName = parts[2].trim();
        if (keyName.isEmpty() || skillName.isEmpty()) {
            return null;
        }

        int maxUses;
        double expirySeconds;
        double cooldownSeconds;
        double buffDurationSeconds;
        try {
            maxUses = Integer.parseInt(parts[3].trim());
            expirySeconds = Double.parseDouble(parts[4].trim());
            cooldownSeconds = Double.parseDouble(parts[5].trim());
            buffDurationSeconds = Double.parseDouble(parts[6].trim());
        } catch (NumberFormatException ignored) {
            return null;
        }

        // Buff duration may be 0, unlike expiry and cooldown, which need at least 0.1.
        if (maxUses < 1 || maxUses > 99
                || !Double.isFinite(expirySeconds)
                || !Double.isFinite(cooldownSeconds)
                || !Double.isFinite(buffDurationSeconds)
                || expirySeconds < 0.1 || expirySeconds > 3600
                || cooldownSeconds < 0.1 || cooldownSeconds > 3600
                || buffDurationSeconds < 0 || buffDurationSeconds > 3600) {
            return null;
        }

        InputConstants.Key key;
        try {
            key = InputConstants.getKey(keyName);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
        if (key == InputConstants.UNKNOWN) {
            return null;
        }
        return new KeyCooldown(key.getName(), skillName, maxUses, expirySeconds, cooldownSeconds, buffDurationSeconds);
    }
}
