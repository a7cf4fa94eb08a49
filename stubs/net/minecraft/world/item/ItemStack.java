// Stand-in for Minecraft's item stack: an empty stack is AIR
package net.minecraft.world.item;

public class ItemStack {
    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return count <= 0 ? Items.AIR : item;
    }

    public int getCount() {
        return Math.max(count, 0);
    }

    public void grow(int amount) {
        count += amount;
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
