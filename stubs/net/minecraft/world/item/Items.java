// Stand-in for Minecraft's vanilla items, with their real max stack sizes
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = new Item("air", 64);
    public static final Item IRON_INGOT = new Item("iron_ingot", 64);
    public static final Item GOLD_INGOT = new Item("gold_ingot", 64);
    public static final Item DIAMOND = new Item("diamond", 64);
    public static final Item EMERALD = new Item("emerald", 64);
    public static final Item ENDER_PEARL = new Item("ender_pearl", 16);
    public static final Item COBBLESTONE = new Item("cobblestone", 64);
}
