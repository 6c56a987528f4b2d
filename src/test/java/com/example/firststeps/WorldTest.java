/*
 * Loads a world through Main.run commands and places structures by id and corner coordinates. Each
 * test then measures them, either by opening the structure list or by calling the warm method
 * directly, and checks the radii held in the config and in the saved file.
 */
package com.example.firststeps;

import java.util.Map;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The structures of a loaded single-player world, built with the stand-in game's commands.
 */
class WorldTest {
    private static Game startInWorld(String... structures) throws Exception {
        Game game = Game.start();
        Main.run(game.minecraft, "world");
        for (String structure : structures) {
            Main.run(game.minecraft, "structure " + structure);
        }
        return game;
    }

    private static Map<String, Integer> radii(Game game) {
        return game.config().observedStructureHorizontalRadii;
    }

    @Test
    void openingTheListMeasuresNearbyStructuresForTheSmallStructureFilter() throws Exception {
        Game game = startInWorld("minecraft:igloo 0 0 11 9", "minecraft:ancient_city -60 -40 59 39",
            "minecraft:stronghold 200 200 300 300");
        game.click("Structures");
        // The igloo is 12 by 10 blocks, giving 12/2 = 6, and the ancient city is 120 by 80, giving
        // 60. The stronghold at x 200 lies in chunk 12, beyond the default 6-chunk range, so it is
        // absent.
        assertEquals(Map.of("minecraft:igloo", 6, "minecraft:ancient_city", 60), radii(game));
        assertTrue(game.savedConfig().contains("\"minecraft:igloo\": 6"));
        game.click("Global");
        game.click("Hide small structures");
        game.click("Structures");
        // With the filter on, 6 is within the limit of 16 so the igloo row goes, while 60 keeps
        // the ancient city.
        assertFalse(game.rows().contains("Igloo"));
        assertTrue(game.rows().contains("Ancient City"));
        game.click("Select disabled");
        assertTrue(game.rows().stream().anyMatch(row -> row.startsWith("✖ Igloo")), game.rows().toString());
    }

    @Test
    void theListHoldsTheIdsOfTheWorldsStructureRegistry() throws Exception {
        Game game = startInWorld("mymod:sky_tower");
        game.click("Structures");
        assertTrue(game.rows().contains("Sky Tower"));
        assertTrue(game.texts().contains("mymod"));
    }

    @Test
    void measuringNeedsAWorldKeepsToTheRangeAndTheLargestRadius() throws Exception {
        Game game = Game.start();
        FirstStepsClientMod mod = FirstStepsClientMod.getInstance();
        // No world is loaded yet, so the early return leaves the map empty.
        mod.warmObservedStructureRadiiAroundPlayer();
        assertTrue(radii(game).isEmpty());

        Main.run(game.minecraft, "world");
        Main.run(game.minecraft, "structure mymod:hut 96 0 105 0");
        Main.run(game.minecraft, "structure mymod:far_hut 112 0 121 0");
        Main.run(game.minecraft, "structure mymod:hut -90 0 -71 0");
        Main.run(game.minecraft, "structure mymod:hut 0 0 3 3");
        mod.warmObservedStructureRadiiAroundPlayer();
        // Range 85 gives ceil(85/16) = 6 chunks, so the hut at x 96 (chunk 6) counts with 10/2 =
        // 5. The hut at x -90 gives 20/2 = 10 and the one at 0..3 gives 2, and the largest is
        // kept. The far hut at x 112 lies in chunk 7 and is not measured.
        assertEquals(Map.of("mymod:hut", 10), radii(game));
    }

    @Test
    void measuredChunksAreSkippedUntilResetState() throws Exception {
        Game game = startInWorld("mymod:hut 0 0 9 9");
        FirstStepsClientMod mod = FirstStepsClientMod.getInstance();
        mod.warmObservedStructureRadiiAroundPlayer();
        Main.run(game.minecraft, "structure mymod:hut 1 1 40 40");
        mod.warmObservedStructureRadiiAroundPlayer();
        // The second hut starts in a chunk that is already recorded, so it is not measured until
        // resetState forgets the chunks.
        assertEquals(5, radii(game).get("mymod:hut"));
        mod.resetState();
        mod.warmObservedStructureRadiiAroundPlayer();
        assertEquals(20, radii(game).get("mymod:hut"));
    }
}
