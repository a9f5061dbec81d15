/*
 * Decodes the packaged GIF once on a background thread into downscaled, fully composited frames.
 * The first render that finds them ready packs them into a single atlas texture, and every render
 * then draws the frame due at the current time, scaled to cover the area. The load future, the
 * lazily built texture fields and the start time are shared by load and render. Until the future
 * holds at least one frame, render stops after its first background layer. Decoding keeps at most
 * 48 frames and folds the time of skipped frames into the kept ones, so the loop length stays the
 * same.
 */
package co.renlarel.soulrend;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/** Bounded, efficiently repeated presentation backdrop decoded once from the packaged original GIF. */
public final class AnimatedBackdrop {
    public static final AnimatedBackdrop INSTANCE = new AnimatedBackdrop();
    /**
     * Creating INSTANCE runs this initializer, so decoding starts as soon as the class is
     * initialized; load catches exceptions and returns an empty Animation, so a failed decode
     * still completes this future normally.
     */
    private final CompletableFuture<Animation> animation = CompletableFuture.supplyAsync(this::load);
    private DynamicTexture texture;
    private ResourceLocation location;
    private int columns;
    private int atlasWidth;
    private int atlasHeight;
    /**
     * The animation clock counts from instance creation, not from the first render, so the first
     * visible frame depends on how long loading took.
     */
    private final long started = System.currentTimeMillis();

    private AnimatedBackdrop() {
    }

    public static void prepare() {
        // Only touches INSTANCE so the class initializes and decoding starts early; the isDone
        // result is discarded.
        INSTANCE.animation.isDone();
    }

    /**
     * width and height are those of the downscaled frames, and duration is the sum of all frame
     * durations in milliseconds.
     */
    private record Animation(List<Frame> frames, int width, int height, int duration) {
    }

    /**
     * pixels holds width times height ARGB values row by row; duration is how many milliseconds
     * this kept frame stays on screen.
     */
    private record Frame(int[] pixels, int duration) {
    }

    public void render(GuiGraphics graphics, int width, int height) {
        graphics.m_280262_();
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        graphics.m_280509_(0, 0, width, height, 0xFF101713);

        // getNow never blocks, so while decoding runs only the plain background is drawn.
        Animation data = animation.getNow(null);
        if (data == null || data.frames().isEmpty()) {
            return;
        }
        if (texture == null) {
            // Frames are laid out four per row: 10 frames of 512x288 give 4 columns, an atlas 2048
            // wide, and ceil(10 / 4) = 3 rows, 864 high.
            columns = Math.min(4, data.frames().size());
            atlasWidth = columns * data.width();
            atlasHeight = ((data.frames().size() + columns - 1) / columns) * data.height();
            NativeImage atlas = new NativeImage(atlasWidth, atlasHeight, true);
            for (int frame = 0; frame < data.frames().size(); frame++) {
                int[] pixels = data.frames().get(frame).pixels();
                // Frame 6 with 4 columns lands in column 2, row 1, at offset (1024, 288) for
                // 512x288 frames.
                int offsetX = frame % columns * data.width();
                int offsetY = frame / columns * data.height();
                for (int y = 0; y < data.height(); y++) {
                    for (int x = 0; x < data.width(); x++) {
                        int argb = pixels[y * data.width() + x];
                        // NativeImage expects ABGR: swap the red and blue channels
                        int abgr = argb & 0xFF00FF00 | (argb & 0xFF) << 16 | (argb >>> 16 & 0xFF);
                        atlas.m_84988_(offsetX + x, offsetY + y, abgr);
                    }
                }
            }
            texture = new DynamicTexture(atlas);
            location = Minecraft.m_91087_().m_91097_().m_118490_("soulrend_dungeon", texture);
        }
        // elapsed lies in [0, duration); duration is never 0 because the empty fallback uses 1 and
        // each kept frame lasts at least 20 ms.
        int elapsed = (int) ((System.currentTimeMillis() - started) % data.duration());
        int index = 0;
        // Walks the durations until elapsed falls inside one: with 100, 200 and 300 and elapsed
        // 250, frame 0 consumes 100, leaving 150 < 200, so index 1 is chosen; the bound caps index
        // at the last frame.
        while (index < data.frames().size() - 1 && elapsed >= data.frames().get(index).duration()) {
            elapsed -= data.frames().get(index++).duration();
        }
        // The larger ratio makes the image cover the whole area and overflow on one axis: for
        // 1000x500 and 512x288 frames, scale is about 1.953, giving 1000x563 drawn at y = (500 -
        // 563) / 2 = -31.
        double scale = Math.max((double) width / data.width(), (double) height / data.height());
        int drawWidth = (int) Math.ceil(data.width() * scale);
        int drawHeight = (int) Math.ceil(data.height() * scale);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        // The source rectangle uses the same column and row arithmetic as the atlas packing, so
        // index selects the tile written for that frame.
        graphics.m_280411_(location, (width - drawWidth) / 2, (height - drawHeight) / 2, drawWidth, drawHeight,
                index % columns * data.width(), index / columns * data.height(), data.width(), data.height(),
                atlasWidth, atlasHeight);
        graphics.m_280024_(0, 0, width, height, 0x7510090B, 0xD009090B);
        graphics.m_280024_(0, 0, width, height / 4, 0x88000000, 0x00000000);
        graphics.m_280262_();
    }

    /**
     * A GIF frame may cover only part of the image, so each is drawn at its offset onto a running
     * canvas, and the canvas, not the raw frame, is captured.
     */
    private Animation load() {
        try (InputStream source = getClass().getResourceAsStream("/assets/cdu_soulrend/textures/gui/dungeon.gif");
             ImageInputStream input = ImageIO.createImageInputStream(source)) {
            // next throws when no GIF reader exists, and a missing resource makes
            // createImageInputStream throw; both end in the catch below.
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            try {
                reader.setInput(input);
                int count = reader.getNumImages(true);
                BufferedImage first = reader.read(0);
                BufferedImage canvas = new BufferedImage(first.getWidth(), first.getHeight(), BufferedImage.TYPE_INT_ARGB);
                // Width is capped at 512 and height keeps the aspect ratio: 800x450 becomes
                // 512x288.
                int targetWidth = Math.min(512, canvas.getWidth());
                int targetHeight = canvas.getHeight() * targetWidth / canvas.getWidth();
                List<Frame> frames = new ArrayList<>();
                // For 100 frames stride is (100 + 47) / 48 = 3, keeping every third frame plus the
                // last, 34 in all; 48 or fewer frames give stride 1.
                int stride = Math.max(1, (count + 47) / 48);
                int accumulated = 0;
                for (int i = 0; i < count; i++) {
                    Node metadata = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                    Node descriptor = child(metadata, "ImageDescriptor");
                    Node control = child(metadata, "GraphicControlExtension");
                    int x = attributeInt(descriptor, "imageLeftPosition", 0);
                    int y = attributeInt(descriptor, "imageTopPosition", 0);
                    // delayTime counts hundredths of a second; a missing value means 100 ms, and
                    // anything under 20 ms, including 0, is raised to 20.
                    int duration = Math.max(20, attributeInt(control, "delayTime", 10) * 10);
                    String disposal = attribute(control, "disposalMethod", "none");
                    BufferedImage previous = null;
                    // The canvas is saved before this frame is drawn so it can be restored after
                    // the frame has been captured.
                    if (disposal.equals("restoreToPrevious")) {
                        previous = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_ARGB);
                        Graphics2D copy = previous.createGraphics();
                        copy.drawImage(canvas, 0, 0, null);
                        copy.dispose();
                    }
                    BufferedImage frame = reader.read(i);
                    Graphics2D draw = canvas.createGraphics();
                    draw.drawImage(frame, x, y, null);
                    draw.dispose();
                    // Delays of skipped frames accumulate into the next kept frame, and the last
                    // frame is always kept, so no time is lost.
                    accumulated += duration;
                    if ((i + 1) % stride == 0 || i == count - 1) {
                        BufferedImage scaled = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_ARGB);
                        Graphics2D scaler = scaled.createGraphics();
                        scaler.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
                        scaler.drawImage(canvas, 0, 0, targetWidth, targetHeight, null);
                        scaler.dispose();
                        frames.add(new Frame(scaled.getRGB(0, 0, targetWidth, targetHeight, null, 0, targetWidth), accumulated));
                        accumulated = 0;
                    }
                    // Disposal runs after capture, so it only changes the base for the next frame:
                    // the frame's rectangle is cleared to transparent, or the saved canvas
                    // replaces the current one.
                    if (disposal.equals("restoreToBackgroundColor")) {
                        Graphics2D clear = canvas.createGraphics();
                        clear.setComposite(AlphaComposite.Clear);
                        clear.fillRect(x, y, frame.getWidth(), frame.getHeight());
                        clear.dispose();
                    } else if (previous != null) {
                        canvas = previous;
                    }
                }
                return new Animation(List.copyOf(frames), targetWidth, targetHeight,
                        frames.stream().mapToInt(Frame::duration).sum());
            } finally {
                reader.dispose();
            }
        } catch (Exception exception) {
            // Any failure, including a non-numeric metadata attribute, abandons the whole
            // animation rather than one frame.
            LoggerFactory.getLogger(AnimatedBackdrop.class).warn("Could not load Soulrend background", exception);
            // Sizes and duration of 1 keep the modulo in render well defined, though render
            // returns early on an empty list.
            return new Animation(List.of(), 1, 1, 1);
        }
    }

    /**
     * Returns the first direct child with that name, or null, which attribute treats as absent.
     */
    private static Node child(Node node, String name) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    private static String attribute(Node node, String name, String fallback) {
        return node == null || node.getAttributes().getNamedItem(name) == null
                ? fallback : node.getAttributes().getNamedItem(name).getNodeValue();
    }

    private static int attributeInt(Node node, String name, int fallback) {
        // The fallback is turned into text and parsed back, so a non-numeric attribute throws
        // NumberFormatException into load's catch.
        return Integer.parseInt(attribute(node, name, Integer.toString(fallback)));
    }
}
