// Stand-in for Minecraft's client start: loads the mod as NeoForge would, puts the player in a world and plays
// the commands read from standard input, one a line, with one tick after each.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class Main {
    private static ModContainer mod;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Minecraft minecraft = load(args[0], Path.of("run"), System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            try {
                run(minecraft, line.strip());
            } catch (RuntimeException exception) {
                minecraft.out.println("error: " + exception.getMessage());
            }
        }
    }

    public static Minecraft load(String modClassName, Path gameDirectory, PrintStream out) throws ReflectiveOperationException {
        Minecraft minecraft = new Minecraft(out);
        Class<?> modClass = Class.forName(modClassName);
        String modId = modClass.getAnnotation(Mod.class).value();
        Language.load("minecraft");
        Language.load(modId);
        mod = new ModContainer(modId, gameDirectory);
        // Only a constructor taking one ModContainer is used, where NeoForge can also pass the mod
        // event bus, the Dist or both.
        modClass.getConstructor(ModContainer.class).newInstance(mod);
        mod.getEventBus().post(new RegisterKeyMappingsEvent(minecraft.options));
        // The mod class goes on the game bus whenever it has @EventBusSubscriber, with none of the
        // Dist or modid checks NeoForge makes.
        if (modClass.isAnnotationPresent(EventBusSubscriber.class)) {
            minecraft.eventBus.register(modClass);
        }
        out.println("Loaded " + modId);
        printControls(minecraft);
        minecraft.tick();
        minecraft.player = new LocalPlayer(out);
        out.println("Joined the world");
        return minecraft;
    }

    public static void run(Minecraft minecraft, String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "" -> { }
            case "key" -> minecraft.pressKey(InputConstants.getKey(words[1]));
            case "mouse" -> minecraft.pressMouse(Integer.parseInt(words[1]),
                    words.length > 3 ? Double.parseDouble(words[2]) : 0, words.length > 3 ? Double.parseDouble(words[3]) : 0);
            case "drag" -> minecraft.drag(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                    Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "type" -> minecraft.type(line.substring("type ".length()));
            case "wait" -> waitSeconds(minecraft, Double.parseDouble(words[1]));
            case "render" -> minecraft.render();
            case "bind" -> {
                minecraft.options.keyMapping(words[1]).setKey(InputConstants.getKey(words[2]));
                printControls(minecraft);
            }
            case "config" -> minecraft.setScreen(mod.getCustomExtension(IConfigScreenFactory.class)
                    .orElseThrow(() -> new IllegalStateException("the mod has no Config button"))
                    .createScreen(mod, null));
            default -> throw new IllegalArgumentException("unknown command: " + line);
        }
        minecraft.tick();
    }

    private static void waitSeconds(Minecraft minecraft, double seconds) {
        long end = System.nanoTime() + Math.round(seconds * 1_000_000_000.0D);
        while (System.nanoTime() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                return;
            }
            minecraft.tick();
        }
    }

    private static void printControls(Minecraft minecraft) {
        for (KeyMapping.Category category : minecraft.options.categories) {
            minecraft.out.println("Controls: " + category.label().getString());
            for (KeyMapping mapping : minecraft.options.keyMappings) {
                if (mapping.getCategory().equals(category)) {
                    minecraft.out.println("  " + Component.translatable(mapping.getName()).getString() + " = "
                            + mapping.getKey().getName());
                }
            }
        }
    }
}
