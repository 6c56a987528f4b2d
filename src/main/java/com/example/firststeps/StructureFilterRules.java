package com.example.firststeps;

import com.example.firststeps.config.ModConfig;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public final class StructureFilterRules {
    private StructureFilterRules() {
    }

    /**
     * Ids that normalise alike (trimmed, lower-cased, "minecraft:" added when there is no
     * namespace) are equivalent. The normalised id comes first, then the id as given and, for
     * vanilla ids, the bare path. Example: " Igloo" gives "minecraft:igloo", " Igloo", "igloo".
     */
    public static Set<String> getEquivalentStructureIdsForList(String id) {
        LinkedHashSet<String> equivalents = new LinkedHashSet<>();
        if (id == null || id.isBlank()) {
            return equivalents;
        }
        String normalized = id.trim().toLowerCase(Locale.ROOT);
        if (!normalized.contains(":")) {
            normalized = "minecraft:" + normalized;
        }
        equivalents.add(normalized);
        equivalents.add(id);
        if (normalized.startsWith("minecraft:")) {
            equivalents.add(normalized.substring("minecraft:".length()));
        }
        return equivalents;
    }

    /**
     * True when the small-structure filter is on and the measured radius of the id, looked up
     * through its equivalents, is known and at most the configured radius.
     */
    public static boolean isAutoDisabledSmallStructureId(String id) {
        ModConfig cfg = ModConfig.getInstance();
        if (cfg == null || !cfg.autoHideSmallStructuresBySize || cfg.observedStructureHorizontalRadii == null) {
            return false;
        }
        for (String equivalent : getEquivalentStructureIdsForList(id)) {
            Integer radius = cfg.observedStructureHorizontalRadii.get(equivalent);
            if (radius != null) {
                return radius <= cfg.smallStructureMaxHorizontalRadius;
            }
        }
        return false;
    }
}
