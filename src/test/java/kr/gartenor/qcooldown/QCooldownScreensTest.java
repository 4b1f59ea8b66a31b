/*
 * Drives the settings screen and the HUD position editor with scripted clicks at screen
 * coordinates. It then checks the saved config file, the red error text when a save is refused,
 * and that cancelling leaves the file exactly as it was.
 */
package kr.gartenor.qcooldown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QCooldownScreensTest {
    /**
     * The save button's spot, which every saving test clicks.
     */
    private static final String SAVE = "mouse 0 130 338";

    @TempDir
    Path gameDirectory;

    @Test
    void theSettingsScreenEditsPagesAndSavesEverySetting() throws Exception {
        TestClient client = new TestClient(gameDirectory);
        // Edits the first row: key E, name Dash (the typed pipe is dropped), 3 uses (the letter is
        // dropped), cooldown 12.5 and buff 4. It then adds rows bound to R and T.
        client.play("config", "mouse 0 150 50", "key key.keyboard.e",
                "mouse 0 300 50", "key key.keyboard.backspace", "type Dash|",
                "mouse 0 150 85", "key key.keyboard.backspace", "type 3a",
                "mouse 0 350 85", "key key.keyboard.backspace", "key key.keyboard.backspace", "type 12.5",
                "mouse 0 450 85", "key key.keyboard.backspace", "type 4",
                "mouse 0 130 230", "mouse 1", "mouse 0 130 230", "key key.keyboard.r", "mouse 0 130 230", "key key.keyboard.t");

        String lastPage = client.play("render");
        // The last page holds only the T row, with the back arrow active and the forward arrow
        // greyed, so the rows are split across pages.
        assertTrue(lastPage.contains("text 124,48 #ffffffff T") && lastPage.contains("text 232,226 #ffffffff <")
                && lastPage.contains("text 266,226 #ffa0a0a0 >") && !lastPage.contains("Dash"), lastPage);
        // Goes back a page, then clicks the controls that produce the settings checked below, and
        // saves.
        client.play("mouse 0 240 230", "mouse 0 495 110", "mouse 0 314 258", "mouse 0 400 258",
                "mouse 0 200 282", "mouse 0 400 282", "mouse 0 120 306", SAVE);

        String config = client.config();
        // Every row is saved in v3 form. New rows get the name New Skill, 1 use and a 30 s
        // cooldown.
        assertTrue(config.contains("keyCooldowns = [\"v3|key.keyboard.e|Dash|3|3.5|12.5|4.0\", "
                + "\"v3|key.keyboard.r|New Skill|1|3.5|30.0|0.0\", \"v3|key.keyboard.t|New Skill|1|3.5|30.0|0.0\"]"), config);
        assertTrue(config.contains("uiSize = 15") && config.contains("hudPosition = \"TOP_RIGHT\"")
                && config.contains("hudXPercent = 100.0") && config.contains("hudOpacity = 0")
                && config.contains("finishSound = false") && config.contains("finishMessage = false"), config);
        // The saved size, corner and opacity take effect at once: a 200-pixel panel at the top
        // right with alpha 0.
        assertTrue(client.play("key key.keyboard.e", "render").contains("fill 432,8 632,40 #00000000"));
    }

    @Test
    void cancelLeavesTheConfigFileAsItWas() throws Exception {
        TestClient client = new TestClient(gameDirectory);
        String before = client.config();

        // Values are changed and then cancelled: the screen closes and no frame output remains.
        assertEquals("-- frame --\n", client.play("config", "mouse 0 314 258", "mouse 0 400 258", "mouse 0 400 338", "render"));
        assertEquals(before, client.config());
    }

    @Test
    void saveRefusesAnInvalidRowWithItsRedMessage() throws Exception {
        TestClient client = new TestClient(gameDirectory);
        String before = client.config();
        // Each case is a semicolon-separated script run on a fresh settings screen. Escape closes
        // the screen after the refused save.
        String clearCooldown = "mouse 0 350 85;key key.keyboard.backspace;key key.keyboard.backspace;type ";
        String[][] cases = {
                {"Skill name cannot be empty", "mouse 0 300 50;key key.keyboard.backspace"},
                {"Max uses must be 1 to 99", "mouse 0 150 85;key key.keyboard.backspace;type 0"},
                {"Times must be 0.1 to 3600 seconds (buff 0 to 3600)", clearCooldown + "0"},
                {"Times must be 0.1 to 3600 seconds (buff 0 to 3600)", clearCooldown + "3601"},
                {"Each key can only be used once", "mouse 0 130 230;key key.keyboard.q"}};
        for (String[] invalid : cases) {
            client.play("config");
            client.play(invalid[1].split(";"));
            String frame = client.play(SAVE, "render", "key key.keyboard.escape");
            // The error shows in red and the file stays as it was.
            assertTrue(frame.contains("#ffff5d73 " + invalid[0]), frame);
            assertEquals(before, client.config());
        }
    }

    @Test
    void theHudPositionEditorMakesTheDraggedOrCenteredPositionCustom() throws Exception {
        TestClient client = new TestClient(gameDirectory);

        // Dragging the HUD and then cancelling keeps Top Left. Dragging again and confirming makes
        // the position Custom.
        String cancelled = client.play("config", "mouse 0 400 306", "drag 10 5 330 185", "mouse 0 400 340", "render");
        assertTrue(cancelled.contains("HUD Position: Top Left"), cancelled);
        String dragged = client.play("mouse 0 400 306", "drag 10 5 330 185", "render", "mouse 0 300 340", "render");
        assertTrue(dragged.contains("fill 320,180 416,196 #b8000000") && dragged.contains("HUD Position: Custom"), dragged);
        client.play(SAVE);
        // The left edge 320 over the free width 640-96 = 544 gives 58.8235...%. The test matches
        // the full double text.
        assertTrue(client.config().contains("hudPosition = \"CUSTOM\"\n#Custom HUD X position from 0 (left) to 100 (right).\n"
                + "hudXPercent = 58.8235294117647"), client.config());
        assertTrue(client.play("key key.keyboard.q", "render").contains("fill 320,180 416,196 #b8000000"));

        // The editor's other button centres the HUD, which is saved as 50 and 50 percent.
        client.play("config", "mouse 0 400 306", "mouse 0 200 340", "mouse 0 300 340", SAVE);
        assertTrue(client.config().contains("hudXPercent = 50.0") && client.config().contains("hudYPercent = 50.0"));
    }
}
