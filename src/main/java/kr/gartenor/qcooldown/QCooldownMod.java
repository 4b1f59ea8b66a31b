/*
 * Client-only cooldown tracker: each press of a key or mouse button named in CooldownConfig moves
 * that input's entry in SKILL_STATES through a combo count, a cooldown and an optional buff
 * period, and a HUD panel draws one row per entry. The input handlers, the client tick and the GUI
 * render each call refreshExpiredStates first. That method turns combos whose window has lapsed
 * into cooldowns, announces finished cooldowns with an optional sound and action-bar message, and
 * removes or demotes finished entries. All timing comes from System.nanoTime, and the map is
 * cleared on any client tick without a player.
 */
package kr.gartenor.qcooldown;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.lwjgl.glfw.GLFW;

@Mod(value = QCooldownMod.MOD_ID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = QCooldownMod.MOD_ID, value = Dist.CLIENT)
public final class QCooldownMod {
    public static final String MOD_ID = "qcooldown";

    /**
     * Panel layout in unscaled GUI pixels: each row is PANEL_WIDTH by PANEL_HEIGHT, rows are
     * PANEL_GAP apart, and PANEL_X/PANEL_Y are the margins from the screen edge for the preset
     * corners.
     */
    private static final int PANEL_X = 8;
    private static final int PANEL_Y = 8;
    private static final int PANEL_WIDTH = 148;
    private static final int PANEL_HEIGHT = 24;
    private static final int PANEL_GAP = 3;

    private static final KeyMapping.Category KEY_CATEGORY = new KeyMapping.Category(
            Identifier.fromNamespaceAndPath(MOD_ID, "general"));

    /**
     * Bound to no key by default, so the settings screen opens from this mapping only after the
     * player assigns a key in the controls menu.
     */
    private static final KeyMapping OPEN_SETTINGS_KEY = new KeyMapping(
            "key.qcooldown.open_settings",
            GLFW.GLFW_KEY_UNKNOWN,
            KEY_CATEGORY);

    /**
     * Keyed by the input's key name rather than its label, so two inputs with the same label keep
     * separate entries; each value is an immutable SkillState that is replaced on every phase
     * change.
     */
    private static final Map<String, SkillState> SKILL_STATES = new HashMap<>();

    /**
     * Registers the client config spec, hooks key-mapping registration on the mod event bus, and
     * supplies the config screen shown from the mod list.
     */
    public QCooldownMod(ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, CooldownConfig.SPEC);
        container.getEventBus().addListener(QCooldownMod::onRegisterKeyMappings);
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                (modContainer, parent) -> new QCooldownConfigScreen(parent));
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.registerCategory(KEY_CATEGORY);
        event.register(OPEN_SETTINGS_KEY);
    }

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();

        // With no player nothing is tracked, so timers from a previous session do not carry over.
        if (minecraft.player == null) {
            SKILL_STATES.clear();
            return;
        }

        // Refreshing on every tick makes finish sounds and messages fire on time even while the
        // HUD is hidden and the render hook returns early.
        long now = System.nanoTime();
        refreshExpiredStates(now, minecraft);

        // Drains every queued click of the settings key; the screen opens only when no other
        // screen is showing, so extra clicks do nothing.
        while (OPEN_SETTINGS_KEY.consumeClick()) {
            if (minecraft.screen == null) {
                minecraft.setScreen(new QCooldownConfigScreen(null));
            }
        }
    }

    @SubscribeEvent
    static void onKeyInput(InputEvent.Key event) {
        Minecraft minecraft = Minecraft.getInstance();

        // Only the initial press counts, not repeats or releases, and presses while any screen is
        // open, such as chat, are ignored so typing does not trigger skills.
        if (event.getAction() != GLFW.GLFW_PRESS || minecraft.player == null || minecraft.screen != null) {
            return;
        }

        // The key name produced here is the string looked up in CooldownConfig and used as the
        // SKILL_STATES key; mouse buttons below go through the MOUSE type instead.
        String input = InputConstants.Type.KEYSYM.getOrCreate(event.getKey()).getName();
        handleSkillInput(input, minecraft);
    }

    @SubscribeEvent
    static void onMouseInput(InputEvent.MouseButton.Post event) {
        Minecraft minecraft = Minecraft.getInstance();

        if (event.getAction() != GLFW.GLFW_PRESS || minecraft.player == null || minecraft.screen != null) {
            return;
        }

        String input = InputConstants.Type.MOUSE.getOrCreate(event.getButton()).getName();
        handleSkillInput(input, minecraft);
    }

    private static void handleSkillInput(String input, Minecraft minecraft) {
        long now = System.nanoTime();
        // Refreshing first means a combo whose window has already lapsed is treated as being in
        // cooldown, so a late press is rejected instead of extending it.
        refreshExpiredStates(now, minecraft);

        CooldownConfig.KeyCooldown keyConfig = CooldownConfig.findByKeyName(input);
        if (keyConfig == null) {
            return;
        }

        SkillState current = SKILL_STATES.get(input);
        // Presses during cooldown are ignored; a BUFF_ONLY entry falls through and starts a fresh
        // combo or cooldown.
        if (current != null && current.phase() == SkillPhase.COOLDOWN) {
            return;
        }

        long cooldownDurationNanos = secondsToNanos(keyConfig.cooldownSeconds());
        // A buff length of zero or less yields 0, which makes buffEndsAtNanos equal now and so
        // gives no buff phase; secondsToNanos alone would round it up to 1 ns.
        long buffDurationNanos = keyConfig.buffDurationSeconds() <= 0.0D
                ? 0L
                : secondsToNanos(keyConfig.buffDurationSeconds());

        // Only an ongoing combo carries its buff end forward, so the buff is timed from the first
        // press of the combo, not the latest one.
        SkillState comboState = current == null || current.phase() != SkillPhase.COMBO
                ? null
                : current;
        long buffEndsAtNanos = comboState == null ? now + buffDurationNanos : comboState.buffEndsAtNanos();

        // Single-use skills skip the combo and go straight to cooldown.
        if (keyConfig.maxUses() <= 1) {
            SKILL_STATES.put(input, SkillState.cooldown(
                    keyConfig.label(),
                    keyConfig.maxUses(),
                    cooldownDurationNanos,
                    buffDurationNanos,
                    buffEndsAtNanos,
                    now));
            return;
        }

        // Example with maxUses 3: the first press gives uses 1 and the second gives 2, both
        // staying in combo; the third gives 3, reaches the limit and enters cooldown.
        int nextUses = comboState == null ? 1 : comboState.uses() + 1;
        if (nextUses >= keyConfig.maxUses()) {
            SKILL_STATES.put(input, SkillState.cooldown(
                    keyConfig.label(),
                    keyConfig.maxUses(),
                    cooldownDurationNanos,
                    buffDurationNanos,
                    buffEndsAtNanos,
                    now));
            return;
        }

        // Each combo press restarts the expiry window from now, because combo() sets endsAtNanos
        // to now plus the expiry.
        long comboExpiryNanos = secondsToNanos(keyConfig.expirySeconds());
        SKILL_STATES.put(input, SkillState.combo(
                keyConfig.label(),
                keyConfig.maxUses(),
                nextUses,
                comboExpiryNanos,
                cooldownDurationNanos,
                buffDurationNanos,
                buffEndsAtNanos,
                now));
    }

    @SubscribeEvent
    static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.player == null || minecraft.options.hideGui) {
            return;
        }

        long now = System.nanoTime();
        refreshExpiredStates(now, minecraft);

        if (SKILL_STATES.isEmpty()) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        Font font = minecraft.font;
        float scale = CooldownConfig.uiScale();
        int itemCount = SKILL_STATES.size();
        // Example: 3 rows are 3*24 + 2*3 = 78 pixels tall; at scale 1.5 the scaled block is
        // round(148*1.5) = 222 by round(78*1.5) = 117.
        int contentHeight = itemCount * PANEL_HEIGHT + Math.max(0, itemCount - 1) * PANEL_GAP;
        int scaledBlockWidth = Math.round(PANEL_WIDTH * scale);
        int scaledBlockHeight = Math.round(contentHeight * scale);
        // Right and bottom corners subtract the scaled block from the GUI size, but never go below
        // the margin, so a block wider than the screen stays at the left. CUSTOM uses a percentage
        // of the free space: with guiWidth 480 at scale 1, 332 px remain and 50 percent puts the
        // block at x 166.
        int panelX = switch (CooldownConfig.HUD_POSITION.get()) {
            case TOP_LEFT, BOTTOM_LEFT -> PANEL_X;
            case TOP_RIGHT, BOTTOM_RIGHT -> Math.max(PANEL_X, graphics.guiWidth() - PANEL_X - scaledBlockWidth);
            case CUSTOM -> {
                int availableWidth = Math.max(0, graphics.guiWidth() - scaledBlockWidth);
                yield (int) Math.round(availableWidth * (CooldownConfig.HUD_X_PERCENT.get() / 100.0D));
            }
        };
        int panelY = switch (CooldownConfig.HUD_POSITION.get()) {
            case TOP_LEFT, TOP_RIGHT -> PANEL_Y;
            case BOTTOM_LEFT, BOTTOM_RIGHT -> Math.max(PANEL_Y, graphics.guiHeight() - PANEL_Y - scaledBlockHeight);
            case CUSTOM -> {
                int availableHeight = Math.max(0, graphics.guiHeight() - scaledBlockHeight);
                yield (int) Math.round(availableHeight * (CooldownConfig.HUD_Y_PERCENT.get() / 100.0D));
            }
        };

        // Translate comes before scale, so panelX/panelY are in screen pixels while the rows are
        // drawn in unscaled panel units; popping the matrix afterwards leaves other HUD drawing
        // unaffected.
        graphics.pose().pushMatrix();
        graphics.pose().translate(panelX, panelY);
        graphics.pose().scale(scale);

        int row = 0;
        // HashMap order is unspecified, so rows are sorted by label to keep each skill on a stable
        // row.
        for (SkillState state : SKILL_STATES.values().stream()
                .sorted(Comparator.comparing(SkillState::label))
                .toList()) {
            renderSkillState(graphics, font, state, now, row++);
        }

        graphics.pose().popMatrix();
    }

    private static void refreshExpiredStates(long now, Minecraft minecraft) {
        // Lapsed combos become cooldowns that start at the combo's end time rather than now, so a
        // late tick does not lengthen the cooldown; this runs first so that a cooldown which has
        // also fully elapsed is caught below.
        for (Map.Entry<String, SkillState> entry : SKILL_STATES.entrySet()) {
            SkillState state = entry.getValue();
            if (state.phase() == SkillPhase.COMBO && now >= state.endsAtNanos()) {
                entry.setValue(SkillState.cooldown(
                        state.label(),
                        state.maxUses(),
                        state.cooldownDurationNanos(),
                        state.buffDurationNanos(),
                        state.buffEndsAtNanos(),
                        state.endsAtNanos()));
            }
        }

        // Snapshot of ended cooldowns, taken before any entry is removed, so the sound and message
        // cover every one of them.
        List<SkillState> finished = SKILL_STATES.entrySet().stream()
                .filter(entry -> entry.getValue().phase() == SkillPhase.COOLDOWN)
                .filter(entry -> now >= entry.getValue().endsAtNanos())
                .map(Map.Entry::getValue)
                .toList();

        if (!finished.isEmpty()) {
            // One sound per refresh, however many cooldowns finished together.
            if (CooldownConfig.FINISH_SOUND.get()) {
                minecraft.player.playSound(SoundEvents.PLAYER_LEVELUP, 0.35F, 1.8F);
            }

            if (CooldownConfig.FINISH_MESSAGE.get()) {
                // Labels are sorted and joined, so skills that finish together share one
                // action-bar message listing all of them.
                String labels = finished.stream().map(SkillState::label).sorted().collect(Collectors.joining(", "));
                minecraft.player.displayClientMessage(Component.translatable("overlay.qcooldown.finished", labels), true);
            }

                // Each finished cooldown leaves the COOLDOWN phase here, either by removal when
                // its buff is also over or by demotion to BUFF_ONLY in the loop below, so it is
                // announced only once.
                SKILL_STATES.entrySet().removeIf(entry ->
                    entry.getValue().phase() == SkillPhase.COOLDOWN
                        && now >= entry.getValue().endsAtNanos()
                        && now >= entry.getValue().buffEndsAtNanos());

            for (Map.Entry<String, SkillState> entry : SKILL_STATES.entrySet()) {
                SkillState state = entry.getValue();
                if (state.phase() == SkillPhase.COOLDOWN && now >= state.endsAtNanos() && now < state.buffEndsAtNanos()) {
                    entry.setValue(SkillState.buffOnly(state));
                }
            }
        }

        // Runs on every refresh, not only when something finished, because buff ends are
        // independent of cooldown ends.
        SKILL_STATES.entrySet().removeIf(entry ->
            entry.getValue().phase() == SkillPhase.BUFF_ONLY
                && now >= entry.getValue().buffEndsAtNanos());
    }

    // Coordinates are relative to the panel origin set up by the pose translation in onRenderGui.
    private static void renderSkillState(GuiGraphics graphics, Font font, SkillState state, long now, int row) {
        // During COMBO the buff is not shown; in COOLDOWN a running buff takes priority over the
        // cooldown timer, and since the refresh just before rendering removes expired BUFF_ONLY
        // entries, any that remain render in buff phase.
        boolean comboPhase = state.phase() == SkillPhase.COMBO;
        boolean buffPhase = !comboPhase && now < state.buffEndsAtNanos();
        long remainingNanos = buffPhase ? state.buffEndsAtNanos() - now : state.endsAtNanos() - now;
        double remainingSeconds = remainingNanos / 1_000_000_000.0D;
        long phaseDurationNanos = buffPhase ? state.buffDurationNanos() : state.phaseDurationNanos();
        // Fraction of the phase still left, clamped to 0..1; for example 3 s left of a 10 s
        // cooldown gives 0.3, which is above 0.2 but not above 0.5 and so selects the middle
        // cooldown colour below.
        double remainingRatio = Math.clamp((double) remainingNanos / phaseDurationNanos, 0.0D, 1.0D);
        int barColor = buffPhase
            ? 0xFFC77DFF
            : comboPhase
                ? 0xFF70A5FF
                : remainingRatio > 0.5D
                    ? 0xFF35D07F
                    : remainingRatio > 0.2D
                        ? 0xFFFFC857
                        : 0xFFFF5D73;
        // Opacity is a percent applied to the alpha of every colour, replacing the alpha written
        // in the constants.
        int opacity = CooldownConfig.HUD_OPACITY.getAsInt();
        int panelColor = withOpacity(0xFF000000, opacity);
        int textColor = withOpacity(0xFFFFFFFF, opacity);
        int accentColor = withOpacity(barColor, opacity);

        // Rows step down by height plus gap, so row 2 starts at 54.
        int top = row * (PANEL_HEIGHT + PANEL_GAP);
        String timerText = String.format(Locale.ROOT, "%.1f", remainingSeconds);
        String suffix;
        if (comboPhase) {
            suffix = Component.translatable("overlay.qcooldown.combo", state.uses(), state.maxUses(), timerText).getString();
        } else if (buffPhase) {
            suffix = Component.translatable("overlay.qcooldown.buff", timerText).getString();
        } else {
            suffix = Component.translatable("overlay.qcooldown.cooldown", timerText).getString();
        }

        graphics.fill(0, top, PANEL_WIDTH, top + PANEL_HEIGHT, panelColor);
        graphics.fill(0, top, 3, top + PANEL_HEIGHT, accentColor);

        // Space left for the label after the suffix and padding, never under 12 px, so the label
        // is truncated rather than running into the right-aligned suffix.
        int labelWidth = PANEL_WIDTH - font.width(suffix) - 22;
        String label = font.plainSubstrByWidth(state.label(), Math.max(12, labelWidth));
        graphics.drawString(font, label, 8, top + 4, textColor, true);
        graphics.drawString(
                font,
                suffix,
                PANEL_WIDTH - font.width(suffix) - 6,
                top + 4,
                accentColor,
                true);

        int barLeft = 8;
        int barTop = top + 17;
        int barWidth = PANEL_WIDTH - 14;
        // At least 1 px is filled so the bar never vanishes completely; a 134 px bar at ratio 0.5
        // fills 67.
        int innerBarWidth = Math.max(1, (int) Math.round(barWidth * remainingRatio));

        graphics.fill(barLeft, barTop, barLeft + barWidth, barTop + 3, withOpacity(0xFF303030, opacity));
        graphics.fill(barLeft, barTop, barLeft + innerBarWidth, barTop + 3, accentColor);
    }

    private static int withOpacity(int argbColor, int opacityPercent) {
        // Example: 50 percent gives round(127.5) = 128; values outside 0..100 are clamped to the
        // 0..255 alpha range.
        int alpha = Math.clamp(Math.round(255.0F * opacityPercent / 100.0F), 0, 255);
        return (alpha << 24) | (argbColor & 0x00FFFFFF);
    }

    private static long secondsToNanos(double seconds) {
        // Rounded and floored at 1 ns, so zero or negative seconds still give a positive duration,
        // which keeps the render ratio from dividing by zero.
        return Math.max(1L, Math.round(seconds * 1_000_000_000.0D));
    }

    /**
     * COMBO counts presses within an expiry window, COOLDOWN blocks presses, and BUFF_ONLY keeps
     * showing a buff after its cooldown has ended.
     */
    private enum SkillPhase {
        COMBO,
        COOLDOWN,
        BUFF_ONLY
    }

    /**
     * phaseDurationNanos and endsAtNanos describe the current phase and drive the progress bar;
     * buffEndsAtNanos is fixed when a combo or single press starts and is carried unchanged
     * through every phase.
     */
    private record SkillState(String label,
            int maxUses,
            int uses,
            SkillPhase phase,
            long phaseDurationNanos,
            long cooldownDurationNanos,
            long buffDurationNanos,
            long buffEndsAtNanos,
            long endsAtNanos) {

        /**
         * expiryNanos serves both as the phase length for the bar and, added to now, as the time
         * the combo lapses.
         */
        static SkillState combo(String label,
            int maxUses,
            int uses,
            long expiryNanos,
            long cooldownDurationNanos,
            long buffDurationNanos,
            long buffEndsAtNanos,
            long now) {
            return new SkillState(
                label,
                maxUses,
                uses,
                SkillPhase.COMBO,
                expiryNanos,
                cooldownDurationNanos,
                buffDurationNanos,
                buffEndsAtNanos,
                now + expiryNanos);
        }

        /**
         * Sets uses to maxUses; now is the cooldown start, which callers pass as either the press
         * time or the lapsed combo's end.
         */
        static SkillState cooldown(String label,
            int maxUses,
            long cooldownDurationNanos,
            long buffDurationNanos,
            long buffEndsAtNanos,
            long now) {
            return new SkillState(
                label,
                maxUses,
                maxUses,
                SkillPhase.COOLDOWN,
                cooldownDurationNanos,
                cooldownDurationNanos,
                buffDurationNanos,
                buffEndsAtNanos,
                now + cooldownDurationNanos);
        }

        /**
         * The buff end becomes the phase end, so both the bar and removal in refreshExpiredStates
         * follow the buff timer.
         */
        static SkillState buffOnly(SkillState cooldownState) {
            return new SkillState(
                cooldownState.label(),
                cooldownState.maxUses(),
                cooldownState.maxUses(),
                SkillPhase.BUFF_ONLY,
                cooldownState.buffDurationNanos(),
                cooldownState.cooldownDurationNanos(),
                cooldownState.buffDurationNanos(),
                cooldownState.buffEndsAtNanos(),
                cooldownState.buffEndsAtNanos());
        }
    }
}
