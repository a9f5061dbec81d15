// Stand-in for Minecraft's ResourceLocation: a namespaced path to a resource such as a texture.
package net.minecraft.resources;

/**
 * No characters are checked here; the game throws for an invalid namespace or path.
 */
public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }
}
