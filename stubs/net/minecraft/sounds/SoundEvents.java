// Stand-in for Minecraft's vanilla sounds
package net.minecraft.sounds;

public class SoundEvents {
    public static final SoundEvent VILLAGER_YES = new SoundEvent("minecraft:entity.villager.yes");
    public static final SoundEvent VILLAGER_NO = new SoundEvent("minecraft:entity.villager.no");
    public static final SoundEvent VILLAGER_TRADE = new SoundEvent("minecraft:entity.villager.trade");
    public static final SoundEvent VILLAGER_WORK_CLERIC = new SoundEvent("minecraft:entity.villager.work_cleric");
}
