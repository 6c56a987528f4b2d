package com.example.firststeps.config;

import com.example.firststeps.FirstStepLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mod's settings, kept in config/firststeps.json under the game directory.
 */
public class ModConfig {
    private static final Path CONFIG_FILE = Path.of("config", "firststeps.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static ModConfig instance;

    public boolean enabled = true;
    public boolean showTitle = true;
    public boolean showSubtitle = true;
    public boolean showPrefix = false;
    /** 0 off, 1 once a session, 2 once a world. */
    public int firstTimeMode = 0;
    /** Ticks between detections; 40 or less goes with fastDetection. */
    public int checkInterval = 20;
    public boolean fastDetection = true;
    public String enterSound = "entity.experience_orb.pickup";
    public int soundVolume = 10;

    public int titleColor = 0xFFFFFF;
    public int titleOpacity = 100;
    public int titlePosX = 0;
    public int titlePosY = 0;
    public int titleScale = 100;
    public int titleStay = 60;
    public boolean titleShadow = true;
    public int subtitleColor = 0xFFFFFF;
    public int subtitleOpacity = 100;
    public int subtitlePosX = 0;
    public int subtitlePosY = 0;
    public int subtitleScale = 100;
    public int subtitleStay = 60;
    public boolean subtitleShadow = true;
    public int prefixColor = 0xFFAA00;

    public int detectionRangeAboveGround = 85;
    public int detectionRangeUnderground = 75;
    public int detectionRangeOtherDimension = 75;
    public int undergroundDepthThreshold = 64;

    public boolean autoHideSmallStructuresBySize = false;
    public int smallStructureMaxHorizontalRadius = 16;

    /** Ids added by hand on the structure list. */
    public List<String> addedStructures = new ArrayList<>();
    /** Per-structure overrides, keeping only what differs from the structure's base. */
    public Map<String, Personalization> customStructures = new HashMap<>();
    /** Rebuilt by the config screen for the structures that the small-structure filter hides. */
    public Map<String, Personalization> autoDisabledStructures = new HashMap<>();
    /** The largest horizontal radius measured for each structure id, in blocks. */
    public Map<String, Integer> observedStructureHorizontalRadii = new HashMap<>();

    /**
     * A structure's look; a null field keeps the value of the structure's base.
     */
    public static class Personalization {
        public Boolean showTitle;
        public Integer titleColor;
        public Integer titleOpacity;
        public Integer titlePosX;
        public Integer titlePosY;
        public Integer titleScale;
        public Integer titleStay;
        public Boolean titleShadow;
        public Boolean showSubtitle;
        public Integer subtitleColor;
        public Integer subtitleOpacity;
        public Integer subtitlePosX;
        public Integer subtitlePosY;
        public Integer subtitleScale;
        public Integer subtitleStay;
        public Boolean subtitleShadow;
        public Boolean showPrefix;
        public Integer prefixColor;
        public String sound;
        public Integer volume;

        public Personalization copy() {
            return GSON.fromJson(GSON.toJson(this), Personalization.class);
        }
    }

    /**
     * Reads the file on first use; with no file the defaults are used. A file that can't be read
     * is logged and gives null, and is read again on the next call.
     */
    public static ModConfig getInstance() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static ModConfig load() {
        if (!Files.exists(CONFIG_FILE)) {
            return new ModConfig();
        }
        try (Reader reader = Files.newBufferedReader(CONFIG_FILE, StandardCharsets.UTF_8)) {
            ModConfig loaded = GSON.fromJson(reader, ModConfig.class);
            return loaded != null ? loaded : new ModConfig();
        } catch (Exception e) {
            FirstStepLog.error("could not read " + CONFIG_FILE.toAbsolutePath(), e);
            return null;
        }
    }

    /**
     * Writes the config; does nothing while it could not be read.
     */
    public static void save() {
        if (instance == null) {
            return;
        }
        try {
            Files.createDirectories(CONFIG_FILE.getParent());
            Files.writeString(CONFIG_FILE, GSON.toJson(instance), StandardCharsets.UTF_8);
        } catch (Exception e) {
            FirstStepLog.error("could not save " + CONFIG_FILE.toAbsolutePath(), e);
        }
    }

    /**
     * Puts the defaults in place and saves them.
     */
    public static void reset() {
        instance = new ModConfig();
        save();
    }
}
