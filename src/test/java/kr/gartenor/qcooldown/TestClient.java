/*
 * Wraps one client that Main starts with the mod's entry class, its printed output captured in
 * memory. play replays command strings and returns only what they printed. config reads the mod's
 * config file as it now stands.
 */
package kr.gartenor.qcooldown;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

// The stand-in client with the mod loaded as Main loads it, in a temporary game directory.
final class TestClient {
    final Path configFile;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Minecraft minecraft;

    TestClient(Path gameDirectory, String... configLines) throws IOException, ReflectiveOperationException {
        configFile = gameDirectory.resolve("config/qcooldown-client.toml");
        // Config lines are written before loading so that the mod reads them. With none, the mod
        // must create the file itself.
        if (configLines.length > 0) {
            Files.createDirectories(configFile.getParent());
            Files.writeString(configFile, String.join("\n", configLines));
        }
        // Autoflush on the UTF-8 stream keeps the buffer current after every println.
        minecraft = Main.load(QCooldownMod.class.getName(), gameDirectory, new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    String play(String... commands) {
        // Clearing first means play returns only this call's output, not the output of loading or
        // of earlier calls.
        output.reset();
        for (String command : commands) {
            Main.run(minecraft, command);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    String config() throws IOException {
        return Files.readString(configFile);
    }
}
