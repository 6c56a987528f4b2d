package com.example.firststeps;

import com.example.firststeps.config.ModConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;

import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * Plays the stand-in game as a player does: it starts the game in a fresh game directory (the
 * tests' working directory), then finds widgets by the start of their text, clicks and types.
 */
public final class Game {
    private static final int SCROLL_AREA_BOTTOM = Minecraft.HEIGHT - 35;
    public final Minecraft minecraft;

    private Game(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Starts the game with these files (path in the game directory, then content) and nothing else. */
    public static Game start(String... files) throws Exception {
        fresh(files);
        return new Game(Main.start());
    }

    public static Game startWithConfig(String json) throws Exception {
        return start("config/firststeps.json", json);
    }

    /** Empties the game directory but for these files, and lets the config be read again. */
    public static void fresh(String... files) throws Exception {
        delete(Path.of("config"));
        delete(Path.of("resourcepacks"));
        for (int i = 0; i < files.length; i += 2) {
            Files.createDirectories(Path.of(files[i]).getParent());
            Files.writeString(Path.of(files[i]), files[i + 1]);
        }
        Field instance = ModConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void delete(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> files = Files.walk(path)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
    }

    public Screen screen() {
        return minecraft.screen;
    }

    public ModConfig config() {
        return ModConfig.getInstance();
    }

    public String savedConfig() {
        try {
            return Files.readString(Path.of("config", "firststeps.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public List<AbstractWidget> widgets(String text) {
        return screen().renderables.stream().filter(widget -> widget.m_6035_().getString().startsWith(text)).toList();
    }

    public AbstractWidget widget(String text) {
        List<AbstractWidget> found = widgets(text);
        assertFalse(found.isEmpty(), "no widget " + text + " in " + texts());
        return found.get(0);
    }

    public List<String> texts() {
        return screen().renderables.stream().map(widget -> widget.m_6035_().getString()).toList();
    }

    /** The structure list's rows, top to bottom. */
    public List<String> rows() {
        return screen().renderables.stream().filter(widget -> widget.getClass().getSimpleName().equals("StructureButton"))
            .map(widget -> widget.m_6035_().getString()).toList();
    }

    public void click(String text) {
        click(widget(text));
    }

    /** Scrolls the widget into view when it lies below the scroll area, then presses and releases on it. */
    public void click(AbstractWidget widget) {
        for (int y = Integer.MAX_VALUE; widget.m_252907_() + widget.m_93694_() > SCROLL_AREA_BOTTOM && widget.m_252907_() != y; ) {
            y = widget.m_252907_();
            screen().m_6050_(200, 120, -1);
        }
        click(widget.m_252754_() + 2, widget.m_252907_() + widget.m_93694_() / 2);
    }

    public void click(int x, int y) {
        Main.run(minecraft, "click " + x + " " + y);
        Main.run(minecraft, "release " + x + " " + y);
    }

    public void type(String text) {
        Main.run(minecraft, "type " + text);
    }

    public void key(int keyCode) {
        Main.run(minecraft, "key " + keyCode);
    }

    /** Clicks the index-th box with this label, empties it with Backspace and types the value. */
    public void enter(String label, int index, String value) {
        EditBox box = (EditBox) widgets(label).stream().filter(EditBox.class::isInstance).toList().get(index);
        click(box);
        for (int i = box.m_94155_().length(); i > 0; i--) {
            key(259);
        }
        type(value);
    }

    public void enter(String label, String value) {
        enter(label, 0, value);
    }

    /** What the screen draws with the mouse at x, y. */
    public String show(int mouseX, int mouseY) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        screen().m_88315_(new GuiGraphics(new PrintStream(out, true, StandardCharsets.UTF_8)), mouseX, mouseY, 0);
        return out.toString(StandardCharsets.UTF_8);
    }
}
