// Stand-in for the Minecraft 1.20.1 client's start (stubs/, not the game's code): it loads the mods
// as Forge does, opens the Mods list and from it the mod's config screen, then reads commands from
// standard input, one a line:
//   click X Y | release X Y | drag X Y | move X Y | scroll X Y AMOUNT   the mouse (left button)
//   type TEXT | key CODE                                                the keyboard (Esc is 256)
//   show                                 renders the screen and prints what is drawn
//   world                                loads a single-player world, the player at chunk 0 0
//   structure ID [MINX MINZ MAXX MAXZ]   registers a structure and places a start with that box
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;

public class Main {
    private static int mouseX;
    private static int mouseY;

    public static void main(String[] args) throws Exception {
        Minecraft minecraft = start();
        printScreen(minecraft);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            Screen before = minecraft.screen;
            try {
                run(minecraft, line.strip());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            if (minecraft.screen != before) {
                printScreen(minecraft);
            }
        }
    }

    /** Starts the game: the mods are constructed, and the Mods list opens the mod's config screen. */
    public static Minecraft start() throws Exception {
        Minecraft minecraft = new Minecraft();
        loadMods();
        ModsScreen mods = new ModsScreen();
        minecraft.m_91152_(mods);
        mods.config.m_5691_();
        return minecraft;
    }

    /** Constructs each @Mod class in the classpath folders that hold META-INF/mods.toml. */
    public static void loadMods() throws Exception {
        ClassLoader loader = Main.class.getClassLoader();
        for (URL modsToml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            Path root = Path.of(modsToml.toURI()).getParent().getParent();
            List<Path> classFiles;
            try (Stream<Path> files = Files.walk(root)) {
                classFiles = files.filter(file -> file.toString().endsWith(".class")).toList();
            }
            for (Path file : classFiles) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, loader);
                if (type.isAnnotationPresent(Mod.class)) {
                    // Forge builds mods through its own loader and fires lifecycle events such as
                    // common setup afterwards; here only the public no-argument constructor runs
                    // and no events follow.
                    type.getConstructor().newInstance();
                }
            }
        }
    }

    public static void run(Minecraft minecraft, String line) {
        String[] words = line.split(" +");
        Screen screen = minecraft.screen;
        if (words[0].equals("world")) {
            loadWorld(minecraft);
        } else if (words[0].equals("structure")) {
            addStructure(minecraft, words);
        } else if (screen == null) {
            System.out.println("no screen is open");
        } else if (words[0].equals("type")) {
            for (char character : line.substring(Math.min(line.length(), 5)).toCharArray()) {
                if (minecraft.screen != null) {
                    minecraft.screen.m_5534_(character, 0);
                }
            }
        } else if (words[0].equals("key")) {
            screen.m_7933_(Integer.parseInt(words[1]), 0, 0);
        } else if (words[0].equals("show")) {
            screen.m_88315_(new GuiGraphics(System.out), mouseX, mouseY, 0);
        } else if (words[0].equals("scroll")) {
            screen.m_6050_(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Double.parseDouble(words[3]));
        } else {
            int x = Integer.parseInt(words[1]);
            int y = Integer.parseInt(words[2]);
            int dragX = x - mouseX;
            int dragY = y - mouseY;
            mouseX = x;
            mouseY = y;
            switch (words[0]) {
                case "click" -> screen.m_6375_(x, y, 0);
                case "release" -> screen.m_6348_(x, y, 0);
                case "move" -> screen.m_94757_(x, y);
                case "drag" -> {
                    screen.m_94757_(x, y);
                    screen.m_7979_(x, y, 0, dragX, dragY);
                }
                default -> System.out.println("unknown command: " + words[0]);
            }
        }
    }

    private static void loadWorld(Minecraft minecraft) {
        ResourceKey<Level> overworld = new ResourceKey<>(new ResourceLocation("minecraft:overworld"));
        RegistryAccess registries = new RegistryAccess(Map.<ResourceKey<?>, Registry<?>>of(Registries.f_256944_, new Registry<Structure>()));
        minecraft.f_91073_ = new ClientLevel(overworld, registries);
        minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, new ChunkPos(0, 0));
        minecraft.singleplayerServer = new IntegratedServer(Map.of(overworld, new ServerLevel(overworld, registries)));
        System.out.println("world loaded: the player is in the overworld at chunk 0 0");
    }

    private static void addStructure(Minecraft minecraft, String[] words) {
        if (minecraft.f_91074_ == null) {
            System.out.println("no world is loaded");
            return;
        }
        ServerLevel level = minecraft.m_91092_().m_129880_(minecraft.f_91074_.m_9236_().m_46472_());
        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        Structure structure = registry.register(new ResourceLocation(words[1]), new Structure());
        if (words.length == 6) {
            int minX = Integer.parseInt(words[2]);
            int minZ = Integer.parseInt(words[3]);
            BoundingBox box = new BoundingBox(minX, 0, minZ, Integer.parseInt(words[4]), 0, Integer.parseInt(words[5]));
            level.m_6325_(Math.floorDiv(minX, 16), Math.floorDiv(minZ, 16)).setStartForStructure(structure, new StructureStart(box));
        }
    }

    private static void printScreen(Minecraft minecraft) {
        System.out.println("screen: " + (minecraft.screen == null ? "none" : minecraft.screen.title.getString()));
    }

    /** The mods list, reduced to this game's one mod: Config opens the screen its factory makes. */
    private static class ModsScreen extends Screen {
        private Button config;

        ModsScreen() {
            super(Component.m_237113_("Mods"));
        }

        @Override
        protected void m_7856_() {
            config = m_142416_(Button.m_253074_(Component.m_237113_("Config"), button -> {
                // The factory comes from ModLoadingContext.get() after loading, not from the
                // selected mod's container as in Forge's mods list.
                ConfigScreenHandler.ConfigScreenFactory factory =
                    ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class);
                f_96541_.m_91152_(factory.screenFunction().apply(f_96541_, this));
            }).m_252987_(f_96543_ / 2 - 100, f_96544_ - 27, 200, 20).m_253136_());
        }
    }
}
