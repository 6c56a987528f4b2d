package com.example.firststeps.modmenu;

import com.example.firststeps.Game;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A resource pack's language file; in a class of its own, as the screen reads the file once a game.
 */
class ResourcePackTest {
    @Test
    void thePacksLanguageFileNamesTheListAndItsShowFalseIsNeverListedAsDisabled() throws Exception {
        Game game = Game.start(
            "resourcepacks/snow/assets/firststeps/lang/en_us.json",
            "{\"structure.minecraft.igloo\": \"Snow Hut\", \"structure.minecraft.igloo.show\": \"false\"}",
            "config/firststeps.json",
            "{\"customStructures\": {\"minecraft:igloo\": {\"showTitle\": false, \"showSubtitle\": false, \"sound\": \"\"}}}");
        game.click("Structures");
        assertEquals(List.of("Snow Hut"), game.rows());
        game.click("Select disabled");
        assertEquals(List.of(), game.rows());
    }
}
