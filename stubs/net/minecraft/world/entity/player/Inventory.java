// Stand-in for Minecraft's player inventory: 36 slots
package net.minecraft.world.entity.player;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        for (int i = 0; i < items.length; i++) items[i] = new ItemStack(Items.AIR, 0);
    }

    /**
     * Counts only the 36 main slots, where Minecraft's inventory also counts armor and offhand, 41
     * in all.
     */
    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public int countItem(Item item) {
        int count = 0;
        for (ItemStack stack : items) {
            if (stack.getItem() == item) count += stack.getCount();
        }
        return count;
    }

    // Fills stacks of the same item up to the max, then empty slots; false when not all of it fit
    public boolean add(ItemStack stack) {
        Item item = stack.getItem();
        for (boolean empty : new boolean[] {false, true}) {
            for (int i = 0; i < items.length && stack.getCount() > 0; i++) {
                if (empty ? items[i].getCount() == 0 : items[i].getItem() == item) {
                    if (empty) items[i] = new ItemStack(item, 0);
                    int moved = Math.min(stack.getCount(), item.getDefaultMaxStackSize() - items[i].getCount());
                    items[i].grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        return stack.getCount() == 0;
    }
}
