// Stand-in for Minecraft 1.21.1 SoundEvent (class_3414).
package net.minecraft;

public record class_3414(class_2960 location) {
}
