// Stand-in for Minecraft's TextureManager: holds the textures registered at run time and reads
// the others from PNGs on the classpath at assets/<namespace>/<path>.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;

public final class TextureManager {
    private final Map<ResourceLocation, BufferedImage> textures = new ConcurrentHashMap<>();

    /**
     * Registering a name again replaces the texture here; the game appends a counter, so each call
     * gets a new location.
     */
    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("minecraft", "dynamic/" + name);
        textures.put(location, texture.pixels().image());
        return location;
    }

    /** The texture's picture, or null when there is none. */
    public BufferedImage image(ResourceLocation location) {
        return textures.computeIfAbsent(location, key -> {
            try (InputStream input = TextureManager.class.getResourceAsStream(
                    "/assets/" + key.namespace() + "/" + key.path())) {
                return input == null ? null : ImageIO.read(input);
            } catch (IOException e) {
                return null;
            }
        });
    }
}
