/*
 * Edits the list of key cooldown entries and the HUD options on text and option widgets, saving
 * nothing until Save is pressed. The constructor turns each configured cooldown into a KeyEntry of
 * display strings. init lays out one page of entry rows and the option widgets. Each field's
 * responder writes its text back into its entry, so the values survive every rebuildWidgets call.
 * Clicking a row's key button sets capturingIndex, and the next key press or mouse click is taken
 * as that row's binding. save checks every entry, joins each into a "v3" line with "|", passes the
 * lines and option values to CooldownConfig.save, and returns to the parent screen.
 */
package kr.gartenor.qcooldown;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

final class QCooldownConfigScreen extends Screen {
    private static final int CONTENT_WIDTH = 400;
    /**
     * Each row uses the key/name line at y, labels at y+22 and fields from y+34 to y+54, which
     * leaves a 4 px gap before the next row.
     */
    private static final int ROW_HEIGHT = 58;
    /**
     * Upper bound only; rowsPerPage lowers it on short windows.
     */
    private static final int MAX_ROWS_PER_PAGE = 3;

    private final Screen parent;
    private final List<KeyEntry> entries = new ArrayList<>();
    /**
     * Working copies read once when the screen is built; widgets change only these fields, and
     * CooldownConfig sees them only through save.
     */
    private int uiSize = CooldownConfig.UI_SIZE.getAsInt();
    private CooldownConfig.HudPosition hudPosition = CooldownConfig.HUD_POSITION.get();
    /**
     * Field initializers run in order, so hudPosition is already set when initialHudX reads it.
     */
    private double hudXPercent = initialHudX(hudPosition);
    private double hudYPercent = initialHudY(hudPosition);
    private int hudOpacity = CooldownConfig.HUD_OPACITY.getAsInt();
    private boolean finishSound = CooldownConfig.FINISH_SOUND.get();
    private boolean finishMessage = CooldownConfig.FINISH_MESSAGE.get();
    /**
     * Zero-based page index, clamped again in init and removeEntry.
     */
    private int page;
    /**
     * -1 means no capture is running; otherwise it is an absolute index into entries.
     */
    private int capturingIndex = -1;
    /**
     * Empty means no error is shown; save sets it, and row actions clear it.
     */
    private Component validationMessage = Component.empty();

    QCooldownConfigScreen(Screen parent) {
        super(Component.translatable("qcooldown.configuration.title"));
        this.parent = parent;

        // An expiry of zero or less is shown as 3.5, the same default a new entry gets.
        for (CooldownConfig.KeyCooldown cooldown : CooldownConfig.configuredCooldowns()) {
            entries.add(new KeyEntry(
                cooldown.keyName(),
                cooldown.label(),
                Integer.toString(cooldown.maxUses()),
                formatDecimal(cooldown.expirySeconds() <= 0.0 ? 3.5 : cooldown.expirySeconds()),
                formatDecimal(cooldown.cooldownSeconds()),
                formatDecimal(cooldown.buffDurationSeconds())
            ));
        }
    }

    @Override
    protected void init() {
        // Width 1000 gives 400 with left 300; width 350 gives 330 with left 10.
        int contentWidth = Math.min(CONTENT_WIDTH, Math.max(280, width - 20));
        int left = (width - contentWidth) / 2;
        int top = 42;
        int rowsPerPage = rowsPerPage();
        // With 7 entries and 3 rows the pages are 0 to 2; an empty list gives -1/3, which Java
        // truncates to 0.
        int lastPage = Math.max(0, (entries.size() - 1) / rowsPerPage);
        // Clamped because a resize can lower rowsPerPage and leave the stored page past the end.
        page = Math.min(page, lastPage);
        int start = page * rowsPerPage;
        int end = Math.min(entries.size(), start + rowsPerPage);

        // Rows are built with absolute entry indexes, so each row's callbacks reach the right
        // entry on any page.
        for (int index = start; index < end; index++) {
            addEntryRow(left, top + (index - start) * ROW_HEIGHT, contentWidth, index);
        }

        // Controls sit below a full page even when the last page is partial, so they stay in the
        // same place on every page.
        int controlsY = top + rowsPerPage * ROW_HEIGHT + 4;
        addRenderableWidget(Button.builder(Component.translatable("qcooldown.screen.add"), button -> addEntry())
            .bounds(left, controlsY, 100, 20)
            .build());

        // Paging buttons appear only when the entries do not fit on one page.
        if (entries.size() > rowsPerPage) {
            Button previous = addRenderableWidget(Button.builder(Component.literal("<"), button -> changePage(-1))
                .bounds(left + 108, controlsY, 30, 20)
                .build());
            previous.active = page > 0;

            Button next = addRenderableWidget(Button.builder(Component.literal(">"), button -> changePage(1))
                .bounds(left + 142, controlsY, 30, 20)
                .build());
            next.active = end < entries.size();
        }

        int optionsY = controlsY + 28;
        // For contentWidth 400, halfWidth is 195 and the right column starts at left+205.
        int halfWidth = (contentWidth - 10) / 2;
        int rightX = left + halfWidth + 10;

        addRenderableWidget(new UiSizeSlider(left, optionsY, halfWidth, 20));
        addRenderableWidget(CycleButton.builder(QCooldownConfigScreen::positionName, hudPosition)
            .withValues(CooldownConfig.HudPosition.values())
            .create(rightX, optionsY, halfWidth, 20, Component.translatable("qcooldown.configuration.hudPosition"),
                (button, value) -> selectHudPosition(value)));
        addRenderableWidget(CycleButton.onOffBuilder(finishSound)
            .create(left, optionsY + 24, halfWidth, 20, Component.translatable("qcooldown.configuration.finishSound"),
                (button, value) -> finishSound = value));
        addRenderableWidget(CycleButton.onOffBuilder(finishMessage)
            .create(rightX, optionsY + 24, halfWidth, 20, Component.translatable("qcooldown.configuration.finishMessage"),
                (button, value) -> finishMessage = value));
        addRenderableWidget(new HudOpacitySlider(left, optionsY + 48, halfWidth, 20));
        addRenderableWidget(Button.builder(Component.translatable("qcooldown.screen.editHudPosition"), button -> openHudPositionEditor())
            .bounds(rightX, optionsY + 48, halfWidth, 20)
            .build());

        // The option rows at +0, +24 and +48 end at +68, leaving 12 px before Save and Cancel. The
        // whole layout is 42+rows*58+4+28+80+20, which is 174 plus the row height; rowsPerPage
        // relies on this.
        int bottomY = optionsY + 80;
        addRenderableWidget(Button.builder(Component.translatable("qcooldown.screen.save"), button -> save())
            .bounds(left, bottomY, halfWidth, 20)
            .build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> onClose())
            .bounds(rightX, bottomY, halfWidth, 20)
            .build());
    }

    private void addEntryRow(int left, int y, int contentWidth, int index) {
        KeyEntry entry = entries.get(index);
        // contentWidth 400 gives 100; 280 gives 70.
        int keyWidth = Math.min(100, Math.max(70, contentWidth / 4));
        int deleteWidth = 50;
        int skillX = left + keyWidth + 4;
        int deleteX = left + contentWidth - deleteWidth;
        // For contentWidth 400, skillX is left+104 and deleteX is left+350, so the name box is 240
        // wide.
        int skillWidth = deleteX - skillX - 6;
        Component keyName = capturingIndex == index
            ? Component.translatable("qcooldown.screen.capture")
            : InputConstants.getKey(entry.keyName()).getDisplayName();

        // Starts a capture for this row and rebuilds, so the button shows the capture prompt.
        addRenderableWidget(Button.builder(keyName, button -> {
            capturingIndex = index;
            validationMessage = Component.empty();
            rebuildWidgets();
        }).bounds(left, y, keyWidth, 20).build());

        EditBox skillName = new EditBox(font, skillX, y, skillWidth, 20, Component.translatable("qcooldown.screen.skillName"));
        skillName.setMaxLength(32);
        // "|" is rejected because save uses it as the field separator.
        skillName.setFilter(value -> !value.contains("|"));
        // The value is set before the responder is attached, so filling the box does not write
        // back into the entry.
        skillName.setValue(entry.skillName());
        skillName.setHint(Component.translatable("qcooldown.screen.skillName"));
        // Every edit goes straight into the entry, so typed text survives page changes and
        // captures that rebuild the widgets.
        skillName.setResponder(entry::setSkillName);
        addRenderableWidget(skillName);

        addRenderableWidget(Button.builder(Component.literal("×"), button -> removeEntry(index))
            .bounds(deleteX, y, deleteWidth, 20)
            .build());

        int labelY = y + 22;
        int fieldY = y + 34;
        int fieldGap = 6;
        // For contentWidth 400, uses is 57 wide and each time field (400-57-18)/3 = 108. The buff
        // field starts at left+291 and takes the remaining 109, which absorbs the division
        // remainder.
        int usesWidth = Math.min(60, Math.max(45, contentWidth / 7));
        int timeWidth = (contentWidth - usesWidth - fieldGap * 3) / 3;
        int expiryX = left + usesWidth + fieldGap;
        int cooldownX = expiryX + timeWidth + fieldGap;
        int buffX = cooldownX + timeWidth + fieldGap;
        int buffWidth = left + contentWidth - buffX;

        addRenderableOnly(new StringWidget(left, labelY, usesWidth, 10, Component.translatable("qcooldown.screen.maxUses"), font));
        addRenderableOnly(new StringWidget(expiryX, labelY, timeWidth, 10, Component.translatable("qcooldown.screen.expirySeconds"), font));
        addRenderableOnly(new StringWidget(cooldownX, labelY, timeWidth, 10, Component.translatable("qcooldown.screen.cooldownSeconds"), font));
        addRenderableOnly(new StringWidget(buffX, labelY, buffWidth, 10, Component.translatable("qcooldown.screen.buffDurationSeconds"), font));

        // A maximum of two digits matches the 1 to 99 range that save checks.
        EditBox maxUses = numericField(left, fieldY, usesWidth, entry.maxUses(), 2);
        maxUses.setResponder(entry::setMaxUses);
        addRenderableWidget(maxUses);

        EditBox expirySeconds = decimalField(expiryX, fieldY, timeWidth, entry.expirySeconds());
        expirySeconds.setResponder(entry::setExpirySeconds);
        addRenderableWidget(expirySeconds);

        EditBox cooldownSeconds = decimalField(cooldownX, fieldY, timeWidth, entry.cooldownSeconds());
        cooldownSeconds.setResponder(entry::setCooldownSeconds);
        addRenderableWidget(cooldownSeconds);

        EditBox buffDurationSeconds = decimalField(buffX, fieldY, buffWidth, entry.buffDurationSeconds());
        buffDurationSeconds.setResponder(entry::setBuffDurationSeconds);
        addRenderableWidget(buffDurationSeconds);
    }

    private EditBox numericField(int x, int y, int width, String value, int maxLength) {
        EditBox field = new EditBox(font, x, y, width, 20, Component.empty());
        field.setMaxLength(maxLength);
        // Empty text is allowed so the box can be cleared; save then fails to parse it and shows
        // the timing error.
        field.setFilter(text -> text.isEmpty() || text.chars().allMatch(Character::isDigit));
        field.setValue(value);
        return field;
    }

    private EditBox decimalField(int x, int y, int width, String value) {
        EditBox field = new EditBox(font, x, y, width, 20, Component.empty());
        // Seven characters fit the longest accepted value, such as "3600.00".
        field.setMaxLength(7);
        field.setFilter(QCooldownConfigScreen::isDecimalInput);
        field.setValue(value);
        return field;
    }

    private void addEntry() {
        // A new entry gets default values, jumps to its own page and starts capturing its key at
        // once.
        entries.add(new KeyEntry("key.keyboard.q", Component.translatable("qcooldown.screen.newSkill").getString(), "1", "3.5", "30", "0"));
        // With 4 entries and 3 rows per page, the new entry is index 3, on page 1.
        page = (entries.size() - 1) / rowsPerPage();
        capturingIndex = entries.size() - 1;
        validationMessage = Component.empty();
        rebuildWidgets();
    }

    private void removeEntry(int index) {
        entries.remove(index);
        // Removing the only entry on page 1 leaves 3 entries, so lastPage is 0 and the page moves
        // back.
        int lastPage = Math.max(0, (entries.size() - 1) / rowsPerPage());
        page = Math.min(page, lastPage);
        // Capture is cancelled because removal shifts the indexes of later entries.
        capturingIndex = -1;
        validationMessage = Component.empty();
        rebuildWidgets();
    }

    private void changePage(int direction) {
        // The arrow buttons are disabled at either end, and init clamps the upper bound anyway.
        page += direction;
        capturingIndex = -1;
        rebuildWidgets();
    }

    private int rowsPerPage() {
        // 174 px is the fixed chrome traced in init; height 360 gives 186/58 = 3, and height 200
        // gives 0, which is raised to 1.
        return Math.max(1, Math.min(MAX_ROWS_PER_PAGE, (height - 174) / ROW_HEIGHT));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The bounds check ignores a stale index left after the entry list shrank.
        if (capturingIndex >= 0 && capturingIndex < entries.size()) {
            InputConstants.Key key = InputConstants.getKey(event);
            // Unknown keys are ignored but still consumed, so capture goes on. While capturing,
            // every key press, Escape included, is handled here and never reaches super.
            if (key != InputConstants.UNKNOWN) {
                entries.get(capturingIndex).setKeyName(key.getName());
                capturingIndex = -1;
                rebuildWidgets();
            }
            return true;
        }

        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (capturingIndex >= 0 && capturingIndex < entries.size()) {
            // Any click while capturing becomes the binding, even a click on another widget, and
            // the click never reaches the widgets.
            InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(event.button());
            entries.get(capturingIndex).setKeyName(key.getName());
            capturingIndex = -1;
            rebuildWidgets();
            return true;
        }

        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Stops at the first invalid entry: the message is set, nothing is saved and the screen stays
     * open.
     */
    private void save() {
        Set<String> usedKeys = new HashSet<>();
        List<String> serialized = new ArrayList<>();

        for (KeyEntry entry : entries) {
            int maxUses;
            double expirySeconds;
            double cooldownSeconds;
            double buffDurationSeconds;
            try {
                // An empty or partial field such as "" or "." throws here, so even an empty max
                // uses field shows the timing message.
                maxUses = Integer.parseInt(entry.maxUses());
                expirySeconds = Double.parseDouble(entry.expirySeconds());
                cooldownSeconds = Double.parseDouble(entry.cooldownSeconds());
                buffDurationSeconds = Double.parseDouble(entry.buffDurationSeconds());
            } catch (NumberFormatException ignored) {
                validationMessage = Component.translatable("qcooldown.screen.invalidTiming");
                return;
            }

            if (maxUses < 1 || maxUses > 99) {
                validationMessage = Component.translatable("qcooldown.screen.invalidMaxUses");
                return;
            }

            // Expiry and cooldown must lie in 0.1 to 3600 seconds; a buff duration may be 0.
            if (expirySeconds < 0.1 || expirySeconds > 3600.0 || cooldownSeconds < 0.1 || cooldownSeconds > 3600.0
                || buffDurationSeconds < 0.0 || buffDurationSeconds > 3600.0) {
                validationMessage = Component.translatable("qcooldown.screen.invalidTiming");
                return;
            }

            // Set.add returns false for a key name already seen, so two rows can't share a
            // binding.
            if (!usedKeys.add(entry.keyName())) {
                validationMessage = Component.translatable("qcooldown.screen.duplicateKey");
                return;
            }

            String skillName = entry.skillName().trim();
            if (skillName.isEmpty()) {
                validationMessage = Component.translatable("qcooldown.screen.invalidSkillName");
                return;
            }
            // Example line: "v3|key.keyboard.q|Name|1|3.5|30.0|0.0", since Double.toString keeps
            // ".0".
            serialized.add(String.join("|",
                "v3",
                entry.keyName(),
                skillName,
                Integer.toString(maxUses),
                Double.toString(expirySeconds),
                Double.toString(cooldownSeconds),
                Double.toString(buffDurationSeconds)
            ));
        }

        CooldownConfig.save(serialized, uiSize, hudPosition, hudXPercent, hudYPercent, hudOpacity, finishSound, finishMessage);
        onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop and text are drawn first, and super.render then draws the widgets on top of
        // them.
        graphics.fill(0, 0, width, height, 0xC0101010);
        graphics.drawCenteredString(font, title, width / 2, 16, 0xFFFFFFFF);
        graphics.drawCenteredString(font, Component.translatable("qcooldown.screen.help"), width / 2, 28, 0xFFAAAAAA);

        if (!validationMessage.getString().isEmpty()) {
            graphics.drawCenteredString(font, validationMessage, width / 2, 32, 0xFFFF5D73);
        }

        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Also serves as Cancel: every unsaved working value is dropped.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private static Component positionName(CooldownConfig.HudPosition position) {
        // Locale.ROOT keeps the key stable in any locale, so TOP_LEFT becomes
        // "qcooldown.position.top_left".
        return Component.translatable("qcooldown.position." + position.name().toLowerCase(Locale.ROOT));
    }

    private void selectHudPosition(CooldownConfig.HudPosition position) {
        hudPosition = position;
        // Corner presets snap the percentages to 0 or 100; choosing CUSTOM keeps the last values.
        if (position != CooldownConfig.HudPosition.CUSTOM) {
            hudXPercent = switch (position) {
                case TOP_LEFT, BOTTOM_LEFT -> 0.0;
                case TOP_RIGHT, BOTTOM_RIGHT -> 100.0;
                case CUSTOM -> hudXPercent;
            };
            hudYPercent = switch (position) {
                case TOP_LEFT, TOP_RIGHT -> 0.0;
                case BOTTOM_LEFT, BOTTOM_RIGHT -> 100.0;
                case CUSTOM -> hudYPercent;
            };
        }
    }

    private void openHudPositionEditor() {
        // The callback stores the edited percentages and switches to CUSTOM; init runs again when
        // this screen is shown, so the cycle button then shows CUSTOM.
        minecraft.setScreen(new HudPositionScreen(this, hudXPercent, hudYPercent, uiSize, hudOpacity, (xPercent, yPercent) -> {
            hudXPercent = xPercent;
            hudYPercent = yPercent;
            hudPosition = CooldownConfig.HudPosition.CUSTOM;
        }));
    }

    /**
     * Stored percentages are read only for CUSTOM; corners map to 0 or 100.
     */
    private static double initialHudX(CooldownConfig.HudPosition position) {
        return switch (position) {
            case TOP_LEFT, BOTTOM_LEFT -> 0.0;
            case TOP_RIGHT, BOTTOM_RIGHT -> 100.0;
            case CUSTOM -> CooldownConfig.HUD_X_PERCENT.get();
        };
    }

    private static double initialHudY(CooldownConfig.HudPosition position) {
        return switch (position) {
            case TOP_LEFT, TOP_RIGHT -> 0.0;
            case BOTTOM_LEFT, BOTTOM_RIGHT -> 100.0;
            case CUSTOM -> CooldownConfig.HUD_Y_PERCENT.get();
        };
    }

    private static boolean isDecimalInput(String value) {
        // Allows up to four integer digits and an optional point with up to two decimals. Partial
        // input such as "12." or "." passes so typing can go on, but "12345" or "1.234" is
        // rejected.
        return value.isEmpty() || value.matches("\\d{0,4}(\\.\\d{0,2})?");
    }

    private static String formatDecimal(double value) {
        // Whole values drop the fraction, so 30.0 shows as "30" and 3.5 as "3.5".
        if (value == Math.rint(value)) {
            return Integer.toString((int) value);
        }

        return Double.toString(value);
    }

    /**
     * One row's raw field texts, which stay strings until save parses them.
     */
    private static final class KeyEntry {
        private String keyName;
        private String skillName;
        private String maxUses;
        private String expirySeconds;
        private String cooldownSeconds;
        private String buffDurationSeconds;

        private KeyEntry(String keyName, String skillName, String maxUses, String expirySeconds, String cooldownSeconds,
                         String buffDurationSeconds) {
            this.keyName = keyName;
            this.skillName = skillName;
            this.maxUses = maxUses;
            this.expirySeconds = expirySeconds;
            this.cooldownSeconds = cooldownSeconds;
            this.buffDurationSeconds = buffDurationSeconds;
        }

        String keyName() {
            return keyName;
        }

        void setKeyName(String keyName) {
            this.keyName = keyName;
        }

        String skillName() {
            return skillName;
        }

        void setSkillName(String skillName) {
            this.skillName = skillName;
        }

        String maxUses() {
            return maxUses;
        }

        void setMaxUses(String maxUses) {
            this.maxUses = maxUses;
        }

        String expirySeconds() {
            return expirySeconds;
        }

        void setExpirySeconds(String expirySeconds) {
            this.expirySeconds = expirySeconds;
        }

        String cooldownSeconds() {
            return cooldownSeconds;
        }

        void setCooldownSeconds(String cooldownSeconds) {
            this.cooldownSeconds = cooldownSeconds;
        }

        String buffDurationSeconds() {
            return buffDurationSeconds;
        }

        void setBuffDurationSeconds(String buffDurationSeconds) {
            this.buffDurationSeconds = buffDurationSeconds;
        }
    }

    private final class UiSizeSlider extends AbstractSliderButton {
        private UiSizeSlider(int x, int y, int width, int height) {
            // Maps uiSize 1 to 15 onto the slider's 0 to 1 range, so size 8 starts at 0.5.
            super(x, y, width, height, Component.empty(), (QCooldownConfigScreen.this.uiSize - 1) / 14.0);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("qcooldown.configuration.uiSize").append(": " + QCooldownConfigScreen.this.uiSize));
        }

        @Override
        protected void applyValue() {
            // Value 0.5 gives 1+round(7.0) = 8; the ends give 1 and 15.
            QCooldownConfigScreen.this.uiSize = 1 + (int) Math.round(value * 14.0);
            updateMessage();
        }
    }

    private final class HudOpacitySlider extends AbstractSliderButton {
        private HudOpacitySlider(int x, int y, int width, int height) {
            // Opacity percent 0 to 100 maps to slider value divided by 100.
            super(x, y, width, height, Component.empty(), QCooldownConfigScreen.this.hudOpacity / 100.0);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("qcooldown.configuration.hudOpacity")
                .append(": " + QCooldownConfigScreen.this.hudOpacity + "%"));
        }

        @Override
        protected void applyValue() {
            // Rounded to whole percent, so 0.755 becomes 76.
            QCooldownConfigScreen.this.hudOpacity = (int) Math.round(value * 100.0);
            updateMessage();
        }
    }
}
