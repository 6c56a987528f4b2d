// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): a namespaced id, "minecraft" when none is given.
package net.minecraft.resources;

public class ResourceLocation {
    private final String namespace;
    private final String path;

    public ResourceLocation(String id) {
        int separator = id.indexOf(':');
        // The game throws on invalid characters in an id; this stub accepts any.
        this.namespace = separator >= 0 ? id.substring(0, separator) : "minecraft";
        this.path = id.substring(separator + 1);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation location && toString().equals(location.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
