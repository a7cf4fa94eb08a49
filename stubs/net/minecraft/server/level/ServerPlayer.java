// Stand-in for Minecraft's player on the server
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server) {
        this.server = server;
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.println("[SOUND] " + sound.location());
    }

    /**
     * Only prints the stack, where Minecraft spawns it in the world as an item entity.
     */
    public void drop(ItemStack stack, boolean throwRandomly) {
        System.out.println("[DROP] " + stack);
    }
}
