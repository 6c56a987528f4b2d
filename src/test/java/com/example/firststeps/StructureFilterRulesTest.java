/*
 * Checks how structure ids expand into equivalent spellings, and how a measured radius stored
 * under any one of those spellings turns on the small-structure filter for an id.
 */
package com.example.firststeps;

import com.example.firststeps.config.ModConfig;

import java.util.List;

import org.junit.jupiter.api.Test;

import static com.example.firststeps.StructureFilterRules.getEquivalentStructureIdsForList;
import static com.example.firststeps.StructureFilterRules.isAutoDisabledSmallStructureId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StructureFilterRulesTest {
    @Test
    void equivalentIdsStartWithTheNormalisedId() {
        // The lower-cased, namespaced form comes first, then the raw input with its space and
        // case, then the bare path because the namespace is minecraft.
        assertEquals(List.of("minecraft:igloo", " Igloo", "igloo"), List.copyOf(getEquivalentStructureIdsForList(" Igloo")));
        // A namespace other than minecraft gives no bare path, so there are only two entries.
        assertEquals(List.of("mymod:tower", "MyMod:Tower"), List.copyOf(getEquivalentStructureIdsForList("MyMod:Tower")));
        assertTrue(getEquivalentStructureIdsForList(" ").isEmpty());
    }

    @Test
    void aStructureIsAutoDisabledWhenTheFilterIsOnAndItsKnownRadiusIsSmall() throws Exception {
        Game.fresh("config/firststeps.json", "{\"observedStructureHorizontalRadii\": {\"igloo\": 16, \"minecraft:mansion\": 17}}");
        assertFalse(isAutoDisabledSmallStructureId("minecraft:igloo"));
        ModConfig.getInstance().autoHideSmallStructuresBySize = true;
        // The radius is found only through the bare "igloo" key, and 16 is not above the default
        // limit of 16, so the igloo counts as small.
        assertTrue(isAutoDisabledSmallStructureId("minecraft:igloo"));
        assertFalse(isAutoDisabledSmallStructureId("minecraft:mansion"));
        assertFalse(isAutoDisabledSmallStructureId("minecraft:stronghold"));
    }
}
