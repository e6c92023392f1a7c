// Stand-in for Minecraft's sound event: a name.
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
