// Stand-in for Minecraft's LocalPlayer: prints the sounds it plays and the messages it is shown.
package net.minecraft.client.player;

import java.io.PrintStream;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

public final class LocalPlayer {
    private final PrintStream out;

    public LocalPlayer(PrintStream out) {
        this.out = out;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        out.println("sound " + sound.location() + " volume " + volume + " pitch " + pitch);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        out.println((actionBar ? "action bar: " : "chat: ") + message.getString());
    }
}
