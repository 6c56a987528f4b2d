/*
 * Reads config files written by Game.fresh and checks that missing keys keep their field defaults,
 * and that an unreadable file leaves no config until reset.
 */
package com.example.firststeps.config;

import com.example.firststeps.Game;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModConfigTest {
    private static final Path FILE = Path.of("config", "firststeps.json");

    @Test
    void theFileIsReadAndWhatItLacksKeepsItsDefault() throws Exception {
        Game.fresh("config/firststeps.json", "{\"soundVolume\": 55, \"customStructures\": {\"minecraft:igloo\": {\"titleScale\": 150}}}");
        ModConfig cfg = ModConfig.getInstance();
        // Only soundVolume and one override are in the file, and every other field checked keeps
        // the value from its initialiser.
        assertEquals(55, cfg.soundVolume);
        assertEquals(150, cfg.customStructures.get("minecraft:igloo").titleScale);
        assertTrue(cfg.enabled);
        assertEquals(20, cfg.checkInterval);
        assertEquals(85, cfg.detectionRangeAboveGround);
        assertEquals(16, cfg.smallStructureMaxHorizontalRadius);
    }

    @Test
    void anUnreadableFileGivesNoConfigAndIsKeptUntilReset() throws Exception {
        Game.fresh("config/firststeps.json", "[1, 2");
        assertNull(ModConfig.getInstance());
        // With no config loaded, save returns at once and leaves the malformed file as it was.
        ModConfig.save();
        assertEquals("[1, 2", Files.readString(FILE));
        ModConfig.reset();
        assertEquals(10, ModConfig.getInstance().soundVolume);
        assertTrue(Files.readString(FILE).contains("\"soundVolume\": 10"));
    }
}
