// Stand-in for Minecraft's resource id, namespace:path
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    // null for an id with characters Minecraft refuses; no namespace means minecraft
    public static ResourceLocation tryParse(String id) {
        String[] parts = id.split(":", 2);
        ResourceLocation loc = parts.length == 1 ? new ResourceLocation("minecraft", parts[0]) : new ResourceLocation(parts[0], parts[1]);
        return loc.namespace.matches("[a-z0-9_.-]*") && loc.path.matches("[a-z0-9_./-]*") ? loc : null;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
