// Stand-in for Minecraft's player: chat shows on the console
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;

public class Player {
    private final Inventory inventory = new Inventory();

    public void sendSystemMessage(Component message) {
        System.out.println("[CHAT] " + message.getString());
    }

    public Inventory getInventory() {
        return inventory;
    }
}
