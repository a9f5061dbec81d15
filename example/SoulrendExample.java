// The start: does the game's and Forge's part for the mod on the stand-ins in stubs/, with the
// realms of example/realms.json served on loopback. Its game folder is the first argument, or run/.
import co.renlarel.soulrend.SoulrendCompanion;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLPaths;

import standin.RealmNetwork;

public final class SoulrendExample {
    public static void main(String[] args) throws Exception {
        // The game folder is made absolute, so the picture path printed at the end is a full path
        // even when the default run/ is used.
        Path game = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        // The game folder is set before the mod is constructed, the same order Game.serve keeps in
        // the tests.
        FMLPaths.setGameDir(game);
        RealmNetwork.Realm[] realms = new Gson().fromJson(
                Files.readString(Path.of("example/realms.json")), RealmNetwork.Realm[].class);
        try (RealmNetwork network = new RealmNetwork(List.of(realms))) {
            // The property must be set before SoulrendCompanion is constructed on the next line,
            // so the mod asks this loopback network for its realms.
            System.setProperty("soulrend.directory", network.directory());
            new SoulrendCompanion();
            Minecraft minecraft = Minecraft.m_91087_();
            minecraft.m_91152_(new TitleScreen());
            // As SelectorTest shows, a multiplayer screen opened from the title screen is replaced
            // by the mod's realm selector, so the class name printed next is the selector's.
            minecraft.m_91152_(new JoinMultiplayerScreen(minecraft.f_91080_));
            System.out.println("Opened the multiplayer screen; showing " + minecraft.f_91080_.getClass().getSimpleName());
            // Twenty ticks a second, until every card has its status.
            for (int tick = 0; tick < 200 && (cards(minecraft).isEmpty()
                    || cards(minecraft).stream().anyMatch(card -> card.m_6035_().getString().contains("Checking"))); tick++) {
                // The loop stops after at most 200 ticks of 50 ms each (about 10 s), even if some
                // card still reads "Checking".
                minecraft.tick();
                Thread.sleep(50);
            }
            // The selector fades in over its first 380 ms: the second frame is the settled one.
            render(minecraft);
            Thread.sleep(400);
            GuiGraphics frame = render(minecraft);
            File picture = game.resolve("selector.png").toFile();
            ImageIO.write(frame.image(), "png", picture);
            System.out.println("Wrote " + picture);
            for (Button card : cards(minecraft)) {
                System.out.println("Card: " + card.m_6035_().getString());
            }
            // The first card is the first of the current page, in the order the selector lays the
            // cards out.
            cards(minecraft).get(0).onPress();
            System.out.println("Pressed the first card; joining " + minecraft.m_91089_().f_105362_ + " at "
                    + minecraft.m_91089_().f_105363_ + " on " + minecraft.f_91080_.getClass().getSimpleName());
        }
    }

    /**
     * Cards are found by label: any button whose label starts with "Join " counts, whatever its
     * class.
     */
    private static List<Button> cards(Minecraft minecraft) {
        return minecraft.f_91080_.m_6702_().stream()
                .filter(child -> child instanceof Button button && button.m_6035_().getString().startsWith("Join "))
                .map(Button.class::cast).toList();
    }

    private static GuiGraphics render(Minecraft minecraft) {
        GuiGraphics graphics = new GuiGraphics(minecraft.width, minecraft.height);
        // Render.Pre is posted before drawing, as Game.render does, because the mod's listeners
        // act on it before a frame is drawn; InGameTest shows it repositioning a button.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(minecraft.f_91080_));
        minecraft.f_91080_.m_88315_(graphics, -1, -1, 0f);
        return graphics;
    }
}
