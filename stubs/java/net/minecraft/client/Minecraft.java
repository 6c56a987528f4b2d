// Stand-in for the Minecraft 1.20.1 client (stubs/, not the game's code): the window, its screen,
// the resources and, once a world is loaded, the level, the player and the integrated server.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    /** The game's default window at GUI scale 2. */
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;
    private static Minecraft instance;
    public final Font f_91062_ = new Font();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public IntegratedServer singleplayerServer;
    public Screen screen;
    private final ResourceManager resourceManager = new ResourceManager();

    public Minecraft() {
        instance = this;
        I18n.load(resourceManager);
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public IntegratedServer m_91092_() {
        return singleplayerServer;
    }

    public void m_91152_(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.m_6575_(this, WIDTH, HEIGHT);
        }
    }
}
