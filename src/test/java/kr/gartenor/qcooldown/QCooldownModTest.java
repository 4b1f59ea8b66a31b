/*
 * Runs the mod end to end through TestClient. Each test may write config lines, loads the mod into
 * a fresh game directory and replays scripted input. It then checks the printed output (fill and
 * text lines with ARGB colors, sounds and action-bar messages) or the rewritten config file.
 */
package kr.gartenor.qcooldown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QCooldownModTest {
    /**
     * JUnit gives each test its own empty directory, so no config file carries over between tests.
     */
    @TempDir
    Path gameDirectory;

    @Test
    void loadWritesTheDefaultConfigAndRegistersTheKeyMappingAndConfigScreen() throws Exception {
        TestClient client = new TestClient(gameDirectory);

        String config = client.config();
        // With no config file, loading writes the defaults: one Q entry of 30 seconds, size 5, a
        // top-left HUD at opacity 72, and the v3 format note.
        assertTrue(config.contains("#v3 format: v3|KEY|NAME|MAX_USES|EXPIRY|COOLDOWN|BUFF_DURATION"), config);
        assertTrue(config.contains("keyCooldowns = [\"Q=30\"]") && config.contains("uiSize = 5")
                && config.contains("hudPosition = \"TOP_LEFT\"") && config.contains("hudOpacity = 72"), config);
        // The settings control is listed under the mod's category once it has been bound.
        assertTrue(client.play("bind key.qcooldown.open_settings key.keyboard.o")
                .contains("Controls: QCooldown\n  Open settings = key.keyboard.o"));
        assertTrue(client.play("config", "render").contains("QCooldown Settings"));
    }

    @Test
    void aKeyPressStartsItsCooldownAndAPressDuringTheCooldownIsIgnored() throws Exception {
        TestClient client = new TestClient(gameDirectory);

        // A press draws the panel at once with the full 30 s left.
        assertTrue(client.play("key key.keyboard.q", "render").contains("text 46,11 #b835d07f Cooldown 30.0s"));
        // A second press 0.2 s later does not restart the cooldown, so the time shown has already
        // dropped below 30.
        String frame = client.play("wait 0.2", "key key.keyboard.q", "render");
        assertTrue(frame.contains("text 13,11 #b8ffffff Q") && frame.contains("Cooldown 29."), frame);
        // An unconfigured key adds no panel: there are still just two text lines, the Q panel's
        // name and its countdown.
        assertTrue(client.play("key key.keyboard.w", "render").lines().filter(line -> line.startsWith("text")).count() == 2);
    }

    @Test
    void entriesOfEachFormatAreReadFromTheFileAndInvalidOnesDropped() throws Exception {
        TestClient client = new TestClient(gameDirectory, "keyCooldowns = [\"v3|key.keyboard.e|Dash|3|2|9|0\", "
                + "\"v2|key.mouse.right|Block|1|1|20\", \"F=40=Fireball\", \"v3|key.keyboard.nope|Bad|1|1|1|0\", \"Z=0\"]");

        // Loading rewrites the file without the unknown-key and zero-second entries and keeps the
        // valid ones in their order.
        assertTrue(client.config().contains("keyCooldowns = [\"v3|key.keyboard.e|Dash|3|2|9|0\", "
                + "\"v2|key.mouse.right|Block|1|1|20\", \"F=40=Fireball\"]"), client.config());
        // mouse 1 presses the right button used by the v2 entry, and the dropped Z entry draws
        // nothing. Six text lines make three panels, each with a name and a status.
        String frame = client.play("key key.keyboard.e", "mouse 1", "key key.keyboard.f", "key key.keyboard.z", "render");
        assertTrue(frame.contains("Combo 1/3 2.0s") && frame.contains("Cooldown 20.0s") && frame.contains("Cooldown 40.0s"),
                frame);
        assertEquals(6, frame.lines().filter(line -> line.startsWith("text")).count(), frame);
    }

    @Test
    void aComboCountsItsUsesThenCoolsDownWhenFullOrExpired() throws Exception {
        TestClient client = new TestClient(gameDirectory,
                "keyCooldowns = [\"v3|key.keyboard.e|Dash|3|0.3|5|0\", \"v3|key.keyboard.r|Roll|2|0.3|5|0\"]");

        // A multi-use key shows Combo used/max with its expiry left. The third of three uses
        // starts the 5-second cooldown.
        assertTrue(client.play("key key.keyboard.e", "key key.keyboard.e", "render").contains("Combo 2/3 0."));
        assertTrue(client.play("key key.keyboard.e", "render").contains("Cooldown 5.0s"));
        client.play("key key.keyboard.r");
        // Roll is used once of its two uses. After its 0.3 s expiry it also goes into cooldown, so
        // 0.4 s later it shows 4.x s left and no panel shows Combo.
        String frame = client.play("wait 0.4", "render");
        assertTrue(frame.contains("Roll") && frame.contains("Cooldown 4."), frame);
        assertFalse(frame.contains("Combo"), frame);
    }

    @Test
    void theHudStandsAtItsCornerOrCustomPercentages() throws Exception {
        // With uiSize 5 a panel is 96 by 16 pixels, placed 8 pixels from the edges of a 640 by 360
        // screen. CUSTOM places it by percentage of the free space: x = (640-96)*50% = 272 and y =
        // (360-16)*75% = 258. The corners ignore the percentages.
        String[][] expected = {
                {"TOP_LEFT", "fill 8,8 104,24"}, {"TOP_RIGHT", "fill 536,8 632,24"},
                {"BOTTOM_LEFT", "fill 8,336 104,352"}, {"BOTTOM_RIGHT", "fill 536,336 632,352"},
                {"CUSTOM", "fill 272,258 368,274"}};
        for (String[] position : expected) {
            // Each position gets its own subdirectory, so its config file starts fresh.
            Path directory = gameDirectory.resolve(position[0]);
            TestClient client = new TestClient(directory, "hudPosition = \"" + position[0] + "\"", "hudXPercent = 50",
                    "hudYPercent = 75.0");
            assertTrue(client.play("key key.keyboard.q", "render").contains(position[1] + " #b8000000"), position[0]);
        }
    }

    @Test
    void theHudSortsItsPanelsByNameAtTheChosenSizeAndOpacityAndHidesWithF1() throws Exception {
        TestClient client = new TestClient(gameDirectory,
                "keyCooldowns = [\"A=30=Beta\", \"B=30=Alpha\"]", "uiSize = 15", "hudOpacity = 50");

        String frame = client.play("key key.keyboard.a", "key key.keyboard.b", "render");
        // Panels are sorted by name, so Alpha (key B) is drawn above Beta (key A) even though A
        // was pressed first. uiSize 15 makes them 200 pixels wide, and opacity 50 gives alpha
        // 0x80.
        assertTrue(frame.contains("fill 8,8 208,40 #80000000\n") && frame.contains("text 19,13 #80ffffff Alpha")
                && frame.contains("fill 8,44 208,77 #80000000\n") && frame.contains("text 19,50 #80ffffff Beta"), frame);
        // After F1 a render prints only the frame marker and no panels.
        assertEquals("-- frame --\n", client.play("key key.keyboard.f1", "render"));
    }

    @Test
    void aFinishedCooldownPlaysTheSoundAndShowsTheMessageWhileItsBuffGoesOn() throws Exception {
        // The cooldown is 0.2 s and the buff is 0.8 s. At 0.4 s the cooldown has ended, the sound
        // and the ready message have been printed, and the buff is still counting down. By the
        // later render nothing is left to draw.
        TestClient client = new TestClient(gameDirectory, "keyCooldowns = [\"v3|key.keyboard.e|Dash|1|1|0.2|0.8\"]");

        client.play("key key.keyboard.e");
        String finished = client.play("wait 0.4", "render");
        assertTrue(finished.contains("sound minecraft:entity.player.levelup volume 0.35 pitch 1.8\n"
                + "action bar: Dash ready"), finished);
        assertTrue(finished.contains("text 65,11 #b8c77dff Buff 0."), finished);
        assertEquals("-- frame --\n", client.play("wait 0.6", "render"));
    }

    @Test
    void theFinishSoundAndMessageCanBeSwitchedOff() throws Exception {
        TestClient client = new TestClient(gameDirectory,
                "keyCooldowns = [\"v3|key.keyboard.e|Dash|1|1|0.1|0\"]", "finishSound = false", "finishMessage = false");

        client.play("key key.keyboard.e");
        // With both switches off, the finished cooldown prints neither a sound nor a message.
        assertEquals("-- frame --\n", client.play("wait 0.3", "render"));
    }

    @Test
    void theBoundSettingsKeyOpensTheSettingsScreen() throws Exception {
        TestClient client = new TestClient(gameDirectory);

        // O opens nothing until the settings control is bound to it.
        assertFalse(client.play("key key.keyboard.o", "render").contains("QCooldown Settings"));
        client.play("bind key.qcooldown.open_settings key.keyboard.o");
        assertTrue(client.play("key key.keyboard.o", "render").contains("text 266,16 #ffffffff QCooldown Settings"));
    }
}
