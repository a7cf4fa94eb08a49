// Stand-in for Minecraft's defaulted registry: ids to entries, the default for an unknown id
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

import java.util.HashMap;
import java.util.Map;

public class Registry<T> {
    private final Map<ResourceLocation, T> entries = new HashMap<>();
    private final T defaultValue;

    // Each entry is keyed by its id, its toString()
    @SafeVarargs
    public Registry(T defaultValue, T... values) {
        this.defaultValue = defaultValue;
        entries.put(ResourceLocation.tryParse(defaultValue.toString()), defaultValue);
        for (T value : values) entries.put(ResourceLocation.tryParse(value.toString()), value);
    }

    public boolean containsKey(ResourceLocation loc) {
        return entries.containsKey(loc);
    }

    public T get(ResourceLocation loc) {
        return entries.getOrDefault(loc, defaultValue);
    }
}
