// Stand-in for Minecraft's signed-in user
package net.minecraft.client;

public record User(String getName) {}
