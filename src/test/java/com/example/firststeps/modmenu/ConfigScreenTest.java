/*
 * Each test starts the game with a chosen config and works the config screen's Global,
 * Personalization and Structures tabs through Game's clicks, typing and scrolling. It then checks
 * the live ModConfig, the saved JSON, the list rows or the text the screen draws. Game.start
 * empties the config directory and drops the cached config, so no test sees another's settings.
 * Global fields change the config as soon as they are typed, while Personalization edits reach it
 * through Apply.
 */
package com.example.firststeps.modmenu;

import com.example.firststeps.Game;
import com.example.firststeps.config.ModConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One test a job of the config screen, played in the stand-in game through the mods list.
 */
class ConfigScreenTest {
    /**
     * Turns off the title, subtitle and sound, and the last test shows that this marks the igloo
     * as disabled.
     */
    private static final String IGLOO_OFF = "{\"customStructures\": {\"minecraft:igloo\": "
        + "{\"showTitle\": false, \"showSubtitle\": false, \"sound\": \"\"}}}";

    /** The texts drawn for a structure's row, each once. */
    private static List<String> drawnRows(Game game, String name) {
        // Each drawn line is split at its first four spaces and the rest is taken as the text. The
        // limit of 5 keeps spaces inside the text, so "Ancient City ✔" stays whole.
        return game.show(0, 0).lines().map(line -> line.split(" ", 5)[4]).filter(text -> text.startsWith(name)).toList();
    }

    @Test
    void theModsListOpensTheScreenOnTheGlobalTab() throws Exception {
        Game game = Game.start();
        assertInstanceOf(ModMenuIntegration.ConfigScreen.class, game.screen());
        assertFalse(game.widget("Global").f_93623_);
        assertTrue(game.widget("Personalization").f_93623_);
        assertTrue(game.widget("Structures").f_93623_);
        assertTrue(game.widget("Done").f_93623_);
        // Fails through widget's assertion if the Enabled switch does not read ON.
        game.widget("Enabled: ON");
    }

    @Test
    void switchingTabsSavesAndKeepsTheSelectionAndSearch() throws Exception {
        Game game = Game.start();
        game.click("Enabled");
        game.click("Structures");
        // Leaving the Global tab has already saved the toggled value.
        assertTrue(game.savedConfig().contains("\"enabled\": false"));
        game.enter("Search", "village");
        game.click("Plains Village");
        game.click("Global");
        game.click("Structures");
        assertEquals("village", ((EditBox) game.widget("Search")).m_94155_());
        // The search text survives the tab switch: five rows still match "village", and the
        // clicked row keeps its mark.
        assertEquals(5, game.rows().size());
        assertTrue(game.rows().contains("Plains Village ✔"));
    }

    @Test
    void theGlobalSwitchesCycle() throws Exception {
        Game game = Game.start();
        game.click("Enabled");
        game.click("Show title");
        game.click("Show subtitle");
        game.click("Show prefix");
        ModConfig cfg = game.config();
        assertFalse(cfg.enabled);
        assertFalse(cfg.showTitle);
        assertFalse(cfg.showSubtitle);
        assertTrue(cfg.showPrefix);
        assertEquals("Show prefix: ON", game.widget("Show prefix").m_6035_().getString());
        // firstTimeMode steps 0, 1, 2 and back to 0, and 2 is labelled "Per world".
        game.click("First time only");
        assertEquals(1, cfg.firstTimeMode);
        game.click("First time only");
        assertEquals("First time only: Per world", game.widget("First time only").m_6035_().getString());
        game.click("First time only");
        assertEquals(0, cfg.firstTimeMode);
    }

    @Test
    void theGlobalValuesKeepToTheirRules() throws Exception {
        Game game = Game.start();
        ModConfig cfg = game.config();
        game.enter("Detection speed", "25");
        assertEquals(25, cfg.checkInterval);
        // 25 is within the 40-tick limit noted on checkInterval, so fast detection stays on.
        assertTrue(cfg.fastDetection);
        game.enter("Detection speed", "1000");
        // 1000 is cut to 600, and fast detection turns off above 40.
        assertEquals(600, cfg.checkInterval);
        assertFalse(cfg.fastDetection);
        // Spaces around the sound name are trimmed before saving.
        game.enter("Sound", " block.note_block.bell ");
        assertTrue(game.savedConfig().contains("\"enterSound\": \"block.note_block.bell\""));
        game.enter("Volume", "");
        // An empty box gives 0, and 150 is cut to 100.
        assertEquals(0, cfg.soundVolume);
        game.enter("Volume", "150");
        assertEquals(100, cfg.soundVolume);
        game.enter("Color (hex)", "#FF8800");
        assertEquals(0xFF8800, cfg.titleColor);
        game.enter("Above ground", "120");
        assertEquals(120, cfg.detectionRangeAboveGround);
        game.enter("Above ground", "301");
        // 301 is not cut to a limit: the range falls back to its default of 85, not to the 120
        // typed before.
        assertEquals(85, cfg.detectionRangeAboveGround);
        game.enter("Underground below depth", "deep");
        // Text that is not a number leaves the threshold at 64.
        assertEquals(64, cfg.undergroundDepthThreshold);
    }

    @Test
    void theSmallStructureFilterRecomputesTheAutoDisabledStructures() throws Exception {
        Game game = Game.startWithConfig("{\"observedStructureHorizontalRadii\": "
            + "{\"minecraft:igloo\": 6, \"minecraft:ancient_city\": 60}}");
        game.click("Hide small structures");
        assertTrue(game.savedConfig().contains("\"autoHideSmallStructuresBySize\": true"));
        // Turning the filter on saves it and rebuilds autoDisabledStructures: 6 is within the
        // default 16, and 60 is not.
        assertEquals(Set.of("minecraft:igloo"), game.config().autoDisabledStructures.keySet());
        game.enter("Max radius", "500");
        assertEquals(128, game.config().smallStructureMaxHorizontalRadius);
        // 500 is cut to 128, and the rebuild now takes in the ancient city's 60 too.
        assertEquals(Set.of("minecraft:igloo", "minecraft:ancient_city"), game.config().autoDisabledStructures.keySet());
        assertTrue(game.savedConfig().contains("\"smallStructureMaxHorizontalRadius\": 128"));
    }

    @Test
    void resetAllIsArmedByTheFirstClickAndDoneByTheSecond() throws Exception {
        Game game = Game.start();
        game.click("Enabled");
        game.click("Reset all settings");
        // The first click only changes the label to ask again, and the config still has enabled
        // false.
        assertEquals("Reset all settings ❓", game.widget("Reset all settings").m_6035_().getString());
        assertFalse(game.config().enabled);
        game.click("Reset all settings");
        // The second click restores the defaults, and the rebuilt screen shows them.
        assertTrue(game.config().enabled);
        game.widget("Enabled: ON");
    }

    @Test
    void personalizingTheGlobalLookWritesTheGlobalValues() throws Exception {
        Game game = Game.start();
        game.click("Personalization");
        // With nothing selected, the Personalization tab edits the global values.
        assertTrue(game.show(0, 0).contains("Editing: global defaults"));
        game.enter("Color (hex)", "FF0000");
        game.click("Apply");
        assertEquals(0xFF0000, game.config().titleColor);
        // 16711680 is 0xFF0000 written in decimal.
        assertTrue(game.savedConfig().contains("\"titleColor\": 16711680"));
        assertFalse(game.widget("Structures").f_93623_);
    }

    @Test
    void personalizingOneStructureKeepsOnlyWhatDiffers() throws Exception {
        Game game = Game.start();
        game.click("Structures");
        game.enter("Search", "igloo");
        game.click("Igloo");
        game.click("Personalize");
        assertTrue(game.show(0, 0).contains("Editing: Igloo"));
        game.enter("Scale", "150");
        game.click("Apply");
        ModConfig.Personalization igloo = game.config().customStructures.get("minecraft:igloo");
        // Only the changed scale is stored, and the untouched fields stay null so they keep the
        // base's values.
        assertEquals(150, igloo.titleScale);
        assertNull(igloo.titleColor);
        assertNull(igloo.subtitleScale);
        AbstractWidget row = game.widget("Igloo");
        assertEquals("Igloo (modified) ✔", row.m_6035_().getString());
        String hovered = game.show(row.m_252754_() + 1, row.m_252907_() + 1);
        // Hovering the row lists what was changed, here the main title's scale.
        assertTrue(hovered.contains("Igloo (modified)：Main title：Scale ✔"), hovered);
    }

    @Test
    void personalizingSeveralOrAllWritesOnlyTheChangedFields() throws Exception {
        Game game = Game.startWithConfig("{\"customStructures\": {\"minecraft:stronghold\": {\"titleColor\": 255}}, "
            + "\"autoHideSmallStructuresBySize\": true, \"observedStructureHorizontalRadii\": {\"minecraft:desert_pyramid\": 6}}");
        game.click("Structures");
        game.enter("Search", "igloo");
        game.click("Igloo");
        game.enter("Search", "stronghold");
        game.click("Stronghold");
        // The selection is kept across the two searches, so both the igloo and the stronghold are
        // edited.
        game.click("Personalize");
        game.enter("Scale", "150");
        game.click("Apply");
        Map<String, ModConfig.Personalization> custom = game.config().customStructures;
        assertEquals(150, custom.get("minecraft:igloo").titleScale);
        assertEquals(150, custom.get("minecraft:stronghold").titleScale);
        // Applying one field leaves the stronghold's earlier colour in place.
        assertEquals(255, custom.get("minecraft:stronghold").titleColor);

        game.click("Deselect");
        game.click("Personalize");
        // With the selection cleared, the heading line reads "Editing: all structures" after a #
        // and eight hex digits.
        assertTrue(game.show(0, 0).matches("(?s).* #[0-9A-F]{8} Editing: all structures\\R.*"));
        game.enter("Stay", "99");
        game.click("Apply");
        custom = game.config().customStructures;
        // 33 overrides now hold the stay of 99, one for each vanilla row counted in the namespace
        // test (35 rows less its two extra ids).
        assertEquals(33, custom.values().stream().filter(p -> p.titleStay == 99).count());
        assertEquals(150, custom.get("minecraft:igloo").titleScale);
        assertEquals(255, custom.get("minecraft:stronghold").titleColor);
        // The desert pyramid, hidden by the filter at radius 6, gets an override too, but its
        // showTitle stays unset.
        assertNull(custom.get("minecraft:desert_pyramid").showTitle);
    }

    @Test
    void resettingPersonalizationRestoresTheDefaultsOrDropsTheTargetsOverrides() throws Exception {
        Game game = Game.startWithConfig("{\"titleColor\": 1193046, \"customStructures\": {"
            + "\"minecraft:igloo\": {\"titleScale\": 150}, \"minecraft:stronghold\": {\"titleScale\": 150}}}");
        game.click("Personalization");
        game.click("Reset personalization");
        // Resetting from the global view restores the default white title.
        assertEquals(0xFFFFFF, game.config().titleColor);
        game.click("Structures");
        game.enter("Search", "igloo");
        game.click("Igloo");
        game.click("Personalize");
        game.click("Reset personalization");
        // From a structure's view, the reset drops only that structure's override.
        assertEquals(Set.of("minecraft:stronghold"), game.config().customStructures.keySet());
    }

    @Test
    void theListGroupsLanguageAndConfigIdsByNamespaceAndCountsThem() throws Exception {
        Game game = Game.startWithConfig("{\"addedStructures\": [\"mymod:sky_tower\"], "
            + "\"observedStructureHorizontalRadii\": {\"othermod:crypt\": 20}}");
        game.click("Structures");
        List<String> rows = game.rows();
        // The list holds 33 vanilla rows, plus the id added by hand and the id known only from a
        // measured radius.
        assertEquals(35, rows.size());
        assertEquals("Ancient City", rows.get(0));
        assertEquals(List.of("Sky Tower", "Crypt"), rows.subList(33, 35));
        List<String> texts = game.texts();
        assertTrue(texts.indexOf("Minecraft") < texts.indexOf("mymod"));
        assertTrue(texts.indexOf("mymod") < texts.indexOf("othermod"));
        game.widget("Structures: 35");
        // The counters give 35 structures across three namespaces.
        game.widget("Mods: 3");
    }

    @Test
    void searchFiltersByIdOrName() throws Exception {
        Game game = Game.start();
        game.click("Structures");
        game.enter("Search", "badlands");
        assertEquals(List.of("Badlands Mineshaft"), game.rows());
        game.enter("Search", "ocean_ruin");
        assertEquals(List.of("Cold Ocean Ruin", "Warm Ocean Ruin"), game.rows());
    }

    @Test
    void rowsToggleAndTheButtonsSelect() throws Exception {
        Game game = Game.start();
        game.click("Structures");
        game.click("Ancient City");
        assertEquals("Ancient City ✔", game.rows().get(0));
        // A second click on the same row removes the mark.
        game.click("Ancient City");
        assertEquals("Ancient City", game.rows().get(0));
        game.click("Select all");
        assertTrue(game.rows().stream().allMatch(row -> row.endsWith(" ✔")));
        // Though every row is selected, the drawn text holds the Ancient City row only once.
        assertEquals(List.of("Ancient City ✔"), drawnRows(game, "Ancient City"));
        game.click("Deselect");
        assertTrue(game.rows().stream().noneMatch(row -> row.endsWith(" ✔")));
        game.click("Select disabled");
        // With no structure disabled, Select disabled leaves an empty list.
        assertEquals(List.of(), game.rows());
    }

    @Test
    void resetSelectedDropsTheSelectedOverridesOrEveryOverride() throws Exception {
        Game game = Game.startWithConfig("{\"customStructures\": {\"minecraft:igloo\": {\"titleScale\": 150}, "
            + "\"minecraft:stronghold\": {\"titleScale\": 150}, \"minecraft:trail_ruins\": {\"titleScale\": 150}}}");
        game.click("Structures");
        game.enter("Search", "igloo");
        game.click("Igloo");
        game.click("Reset");
        // With the igloo selected, Reset drops only its override.
        assertEquals(Set.of("minecraft:stronghold", "minecraft:trail_ruins"), game.config().customStructures.keySet());
        game.click("Reset");
        // A second Reset empties the map, the case where every override goes.
        assertTrue(game.config().customStructures.isEmpty());
    }

    @Test
    void addingAStructureRecordsTheTypedIdOnceAndShowsIt() throws Exception {
        Game game = Game.start();
        game.click("Structures");
        game.enter("Search", "Tower");
        game.click("Add");
        // The typed "Tower" is stored lower-cased with the minecraft namespace, and the new row is
        // selected.
        assertEquals(List.of("minecraft:tower"), game.config().addedStructures);
        assertEquals(List.of("Tower ✔"), game.rows());
        assertTrue(game.savedConfig().contains("minecraft:tower"));
        game.click("Add");
        game.enter("Search", "");
        game.click("Add");
        // Adding the same id again, or adding with an empty search, changes nothing.
        assertEquals(List.of("minecraft:tower"), game.config().addedStructures);
    }

    @Test
    void onlyAddedStructuresAreDeleted() throws Exception {
        Game game = Game.startWithConfig("{\"addedStructures\": [\"minecraft:tower\", \"minecraft:hut\"]}");
        game.click("Structures");
        game.enter("Search", "igloo");
        game.click("Igloo");
        game.click("Delete");
        // The igloo is not in addedStructures, so Delete leaves its row and its selection.
        assertEquals(List.of("Igloo ✔"), game.rows());
        game.click("Deselect");
        game.enter("Search", "hut");
        game.click("Hut");
        game.click("Delete");
        assertEquals(List.of("minecraft:tower"), game.config().addedStructures);
        game.enter("Search", "tower");
        game.click("Delete");
        // The tower is removed with no row clicked, after the search narrows the list to it.
        assertEquals(List.of(), game.config().addedStructures);
    }

    @Test
    void scrollingMovesTheRowsAndClicksAboveTheAreaMissThem() throws Exception {
        Game game = Game.start();
        game.click("Structures");
        AbstractWidget first = game.widget("Ancient City");
        assertEquals(83, first.m_252907_());
        game.screen().m_6050_(200, 120, -1);
        // One scroll step at (200, 120) moves the rows up by 20.
        assertEquals(63, first.m_252907_());
        assertEquals(List.of("Ancient City"), drawnRows(game, "Ancient City"));
        game.click(213, 70);
        // At y 70 the click lies inside the row's box yet above the list area, so it is missed; at
        // y 75 it lands.
        assertEquals("Ancient City", game.rows().get(0));
        game.click(213, 75);
        assertEquals("Ancient City ✔", game.rows().get(0));

        game.screen().m_6375_(411, 100, 0);
        game.screen().m_7979_(411, 400, 0, 0, 300);
        game.screen().m_6348_(411, 400, 0);
        AbstractWidget last = game.widget("Woodland Mansion");
        assertTrue(last.f_93624_);
        // The press at (411, 100), the move to y 400 and the release take the list to its end,
        // where the last row is visible and ends by y 205.
        assertTrue(last.m_252907_() + last.m_93694_() <= 205);
    }

    @Test
    void doneAndEscSaveAndReturnToTheModsList() throws Exception {
        Game game = Game.start();
        game.click("Enabled");
        game.click("Done");
        // Done saves and returns to the mods list, whose Config button reopens the screen.
        assertEquals("Mods", game.screen().title.getString());
        assertTrue(game.savedConfig().contains("\"enabled\": false"));
        game.click("Config");
        game.click("Enabled");
        // Escape (key 256) also saves on the way back.
        game.key(256);
        assertEquals("Mods", game.screen().title.getString());
        assertTrue(game.savedConfig().contains("\"enabled\": true"));
    }

    @Test
    void anUnreadableConfigShowsTheErrorViewUntilItsResetButton() throws Exception {
        Game game = Game.startWithConfig("{ not json");
        assertTrue(game.show(0, 0).contains("IllegalStateException: Config unavailable"));
        // The error view leaves the unreadable file untouched.
        assertEquals("{ not json", game.savedConfig());
        // The error view's reset button writes the defaults and opens the normal screen.
        game.click("重置 First Steps 配置");
        game.widget("Enabled: ON");
        assertTrue(game.savedConfig().contains("\"enabled\": true"));
    }

    @Test
    void disabledStructuresAreMarkedAndSmallOnesLeftOutUntilSelectDisabled() throws Exception {
        Game game = Game.startWithConfig(IGLOO_OFF.replace("}}}", "}}, \"autoHideSmallStructuresBySize\": true, "
            + "\"observedStructureHorizontalRadii\": {\"minecraft:swamp_hut\": 5}}"));
        game.click("Structures");
        // The igloo row stays, marked ✖ and "(disabled)", while the swamp hut, small at radius 5,
        // is left out.
        assertTrue(game.rows().contains("✖ Igloo (disabled)"));
        assertTrue(game.rows().stream().noneMatch(row -> row.contains("Swamp Hut")));
        game.click("Select disabled");
        // Select disabled shows both rows and selects them, and the auto-hidden hut gets ✖ without
        // "(disabled)".
        assertEquals(List.of("✖ Igloo (disabled) ✔", "✖ Swamp Hut ✔"), game.rows());
    }
}
