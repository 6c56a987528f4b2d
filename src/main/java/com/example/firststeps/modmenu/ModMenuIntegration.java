/*
 * Builds the First Steps configuration screen: three tabs that edit the ModConfig singleton's
 * global settings, per-structure overrides of those settings, and a searchable list of structures.
 * Each m_7856_ call removes every widget, recompacts the saved overrides and rebuilds the
 * structure list from the en_us language file, config keys and the loaded structure registry. It
 * then builds the current tab, the three tab buttons and Done. Switching tabs saves and replaces
 * the whole screen, carrying over only the selection, search text and editing scope. Scrolling
 * shifts widget y positions in place and rebuilds activeChildren, the list m_6702_ returns, so
 * only fixed and on-screen widgets receive input.
 */
package com.example.firststeps.modmenu;

import com.example.firststeps.FirstStepLog;
import com.example.firststeps.FirstStepsClientMod;
import com.example.firststeps.StructureFilterRules;
import com.example.firststeps.config.ModConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Holds only the nested ConfigScreen; the outer class has no fields or methods of its own.
 */
@SuppressWarnings({"this-escape", "deprecation"})
public class ModMenuIntegration {

    // All screen state lives in instance fields, and switchTab replaces the instance on every tab
    // change, so a field survives a tab change only if switchTab copies it.
    public static class ConfigScreen extends Screen {
        private final Screen parent;
        /**
         * One of the TAB_* constants; m_7856_ builds the matching tab, and getScrollAreaTop gives
         * the structure list a lower scroll area than the other tabs.
         */
        private int currentTab = 0; 
        
        /**
         * Pixels scrolled down. The build methods start y at TOP_MARGIN - scrollOffset, so a
         * rebuild places widgets at the current scroll position, and setScrollOffsetClamped keeps
         * the value between 0 and maxScrollOffset.
         */
        private int scrollOffset = 0;
        /**
         * Set at the end of each tab build from the final y. While it is 0 the scrollbar is not
         * drawn, the wheel returns false and clicks never start a drag.
         */
        private int maxScrollOffset = 0;
        private boolean isDraggingScrollbar = false;
        /**
         * Distance from the thumb's top edge to the pointer when the drag began, so the thumb
         * keeps the same grab point instead of jumping its top to the pointer.
         */
        private double scrollbarDragOffsetY = 0.0;
        /**
         * Tab indices shared by currentTab, switchTab and the tab buttons; m_7856_ builds no tab
         * body for any other value.
         */
        private static final int TAB_GLOBAL = 0;
        private static final int TAB_PERSONALIZATION = 1;
        private static final int TAB_STRUCTURE_LIST = 2;
        private static final int BUTTON_WIDTH = 200;
        private static final int BUTTON_HEIGHT = 20;
        private static final int COMPACT_INPUT_WIDTH = 90;
        private static final int COMPACT_INPUT_GAP = 12;
        private static final int SPACING = 28;
        private static final int TOP_MARGIN = 50;
        private static final int BOTTOM_MARGIN = 35;
        private static final int SCROLLBAR_VISUAL_WIDTH = 8;
        /**
         * The clickable strip is wider than the drawn bar and centred on it: (24 - 8) / 2 = 8
         * extra pixels on each side.
         */
        private static final int SCROLLBAR_HITBOX_WIDTH = 24;
        private static final int SCROLLBAR_RIGHT_MARGIN = 12;
        /**
         * Lower bound for the thumb height, so a very long page still leaves a thumb that can be
         * grabbed.
         */
        private static final int SCROLLBAR_MIN_THUMB_HEIGHT = 20;
        /**
         * Static, so the parsed language-file map is shared by every ConfigScreen. It is parsed
         * once in the JVM, and later tab switches and rebuilds reuse the unmodifiable result.
         */
        private static Map<String, String> cachedBaseStructures = null;

        /**
         * Structure id to fallback display name, in insertion order. loadStructuresFromJson clears
         * and refills it on every m_7856_, so edits made here outside that method last only until
         * the next rebuild.
         */
        private final Map<String, String> allStructures = new LinkedHashMap<>();
        /**
         * Per-id results of getStructureListDisplayName. The cache is cleared on each rebuild so
         * language changes show up.
         */
        private final Map<String, String> displayNameCache = new HashMap<>();
        private final Map<String, String> buttonTextCache = new HashMap<>();
        /**
         * Keyed by id plus the current radius and filter flag (see isAutoDisabledSmallStructure),
         * and cleared on each rebuild.
         */
        private final Map<String, Boolean> autoDisabledCache = new HashMap<>();
        /**
         * Ids ticked in the structure list. switchTab copies them, the close handler m_7379_
         * clears them, and the personalize button turns them into targets.
         */
        private final Set<String> selectedStructures = new HashSet<>();
        /**
         * Together with targetStructuresForPersonalization this sets the editing scope: flag false
         * and list empty means the global settings, flag true means every listed structure,
         * otherwise the listed ids.
         */
        private boolean editingAllStructures = false;
        private List<String> targetStructuresForPersonalization = new ArrayList<>();
        /**
         * Draft shown by the personalization tab. It is kept across rebuilds while
         * editorContextKey still matches the scope, so typed values are not lost when the screen
         * rebuilds.
         */
        private ModConfig.Personalization editorPersonalization;
        private String editorContextKey = "";
        /**
         * Names of draft fields the user changed. Batch saves copy only these onto each target,
         * and the names must match the strings tested in applyDirtyFieldsToPersonalization.
         */
        private final Set<String> dirtyPersonalizationFields = new HashSet<>();
        /**
         * Time of the last radius warm-up in epoch milliseconds; 0 lets the next unforced call run
         * at once.
         */
        private long lastStructureListWarmAtMs = 0L;
        /**
         * Summary of the last failed build, shown by buildErrorFallback and cleared at the start
         * of each m_7856_.
         */
        private String screenBuildError = null;
        
        /**
         * Recreated by each structure-list build; the list tab's add and delete buttons read its
         * text, and they fall back to searchQuery when it is null.
         */
        private EditBox searchBox;
        /**
         * Kept lower-case by the search responder and matched as a substring in
         * getFilteredStructures; an empty query matches every structure.
         */
        private String searchQuery = "";
        /**
         * True after the select-disabled button, so the list shows only disabled entries. Select
         * all and deselect all set it back to false, and switchTab does not copy it.
         */
        private boolean showingDisabledStructures = false;
        /**
         * Counts from the last structure-list build, read by m_7856_ for the two info labels under
         * the list.
         */
        private int filteredStructureCount = 0;
        private int filteredModCount = 0;

        /**
         * Widgets that move with scrolling and are drawn only inside the scroll area.
         */
        private final List<AbstractWidget> scrollableWidgets = new ArrayList<>();
        /**
         * Widgets that stay in place: tab buttons, list controls, info labels and Done.
         */
        private final List<AbstractWidget> fixedWidgets = new ArrayList<>();
        /**
         * The list m_6702_ returns: every fixed widget plus the scrollable widgets inside the
         * scroll area. updateScrollableWidgetsVisibility and m_6375_ update it in place.
         */
        private final List<GuiEventListener> activeChildren = new ArrayList<>();
        private static final List<String> STRUCTURE_CATEGORY_ORDER = List.of(
            "settlements",
            "temples",
            "towers",
            "dungeons",
            "ruins",
            "nature",
            "other"
        );

        /**
         * Starts in global editing scope with no draft; switchTab then copies the caller's scope
         * onto the new instance.
         */
        public ConfigScreen(Screen parent) {
            super(Component.m_237113_("First Steps Config"));
            this.parent = parent;
            resetPersonalizationEditorState();
        }

    /**
     * Tries the game's resource manager first so a resource pack can supply the file, then falls
     * back to the same path on the classpath. Any exception from the first route is ignored.
     * Returns null when neither source has the file, and the caller closes the stream.
     */
    private static InputStream openBaseLanguageStream() {
        try {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft != null && minecraft.m_91098_() != null) {
                Optional<Resource> resource = minecraft.m_91098_()
                    .m_213713_(new ResourceLocation("firststeps:lang/en_us.json"));
                if (resource.isPresent()) {
                    return resource.get().m_215507_();
                }
            }
        } catch (Exception ignored) {
        }

        return ConfigScreen.class.getResourceAsStream("/assets/firststeps/lang/en_us.json");
    }

    /**
     * Turns every plain "structure.*" key into an id mapped to its string value, for example
     * "structure.minecraft.village_plains" becomes "minecraft:village_plains". A missing file or a
     * null JSON document gives an empty map. If a value is not a string, getAsString throws, the
     * exception is swallowed and only the keys read before it are returned.
     */
    private static Map<String, String> loadBaseStructuresFromJson() {
        Map<String, String> loadedStructures = new LinkedHashMap<>();
        try (InputStream is = openBaseLanguageStream()) {
            if (is == null) {
                return Collections.emptyMap();
            }
            try (InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                JsonObject json = new Gson().fromJson(reader, JsonObject.class);
                if (json == null) {
                    return Collections.emptyMap();
                }
                for (String key : json.keySet()) {
                    // Only plain structure name keys; per-structure setting keys are skipped
                    if (key.startsWith("structure.") && !key.endsWith(".show") && !key.endsWith(".showtitle") && !key.endsWith(".showsubtitle") && !key.endsWith(".color") && !key.endsWith(".opacity") && !key.endsWith(".scale") && !key.endsWith(".posx") && !key.endsWith(".posy") && !key.endsWith(".shadow") && !key.endsWith(".stay") && !key.endsWith(".fadein") && !key.endsWith(".fadeout") && !key.endsWith(".bold") && !key.endsWith(".italic") && !key.endsWith(".underline") && !key.endsWith(".strikethrough") && !key.endsWith(".volume") && !key.endsWith(".sound")) {
                        String id = structureTranslationKeyToId(key);
                        if (id != null) {
                            loadedStructures.put(id, json.get(key).getAsString());
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return Collections.unmodifiableMap(loadedStructures);
    }

        /**
         * Splits at the first dot after the prefix, so "structure.mymod.big.house" becomes
         * "mymod:big.house". A key with no further dot, such as "structure.village", gets the
         * minecraft namespace: "minecraft:village".
         */
        private static String structureTranslationKeyToId(String key) {
            if (key == null || !key.startsWith("structure.")) return null;
            String id = key.substring("structure.".length());
            int firstDot = id.indexOf('.');
            if (firstDot != -1) {
                return id.substring(0, firstDot) + ":" + id.substring(firstDot + 1);
            }
            return "minecraft:" + id;
        }

        /**
         * Used when no translation exists. "minecraft:village_plains" becomes "Village Plains";
         * empty parts from doubled or trailing underscores are skipped. If nothing is left, as
         * with "mod:_", the raw id is returned, and null yields "null".
         */
        private static String formatStructureNameForList(String id) {
            String path = id != null && id.contains(":") ? id.substring(id.indexOf(':') + 1) : String.valueOf(id);
            String[] parts = path.split("_");
            StringBuilder result = new StringBuilder();
            for (String part : parts) {
                if (part.isEmpty()) continue;
                if (result.length() > 0) result.append(' ');
                result.append(Character.toUpperCase(part.charAt(0)));
                if (part.length() > 1) result.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
            return result.length() > 0 ? result.toString() : String.valueOf(id);
        }

        private static String safeInputValue(String value) {
            return value == null ? "" : value;
        }

        /**
         * Looks up "structure.<ns>.<path>". I18n hands back the key itself when it has no entry,
         * so a result equal to the key counts as missing. A lower-cased key is tried next, and the
         * formatted id is the last resort. Results are cached per id until the next rebuild; blank
         * ids are not cached.
         */
        private String getStructureListDisplayName(String id) {
            if (id == null || id.isBlank()) return String.valueOf(id);

            String cached = displayNameCache.get(id);
            if (cached != null) return cached;

            int separator = id.indexOf(':');
            String ns = separator >= 0 ? id.substring(0, separator) : "minecraft";
            String path = separator >= 0 ? id.substring(separator + 1) : id;
            String key = "structure." + ns + "." + path;
            String result = formatStructureNameForList(id);
            try {
                String translated = I18n.m_118938_(key);
                if (translated != null && !translated.isEmpty() && !translated.equals(key)) {
                    result = translated;
                } else {
                    String lowerKey = "structure." + ns.toLowerCase(Locale.ROOT) + "." + path.toLowerCase(Locale.ROOT);
                    if (!lowerKey.equals(key)) {
                        translated = I18n.m_118938_(lowerKey);
                        if (translated != null && !translated.isEmpty() && !translated.equals(lowerKey)) {
                            result = translated;
                        }
                    }
                }
            } catch (Exception ignored) {}

            displayNameCache.put(id, result);
            return result;
        }

        /**
         * Trims, lower-cases and adds the minecraft namespace when there is none, so " Village "
         * becomes "minecraft:village". Null or blank input gives "".
         */
        private static String normalizeKnownStructureId(String rawId) {
            if (rawId == null) {
                return "";
            }
            String normalized = rawId.trim().toLowerCase(Locale.ROOT);
            if (normalized.isEmpty()) {
                return "";
            }
            if (!normalized.contains(":")) {
                normalized = "minecraft:" + normalized;
            }
            return normalized;
        }

        private void appendKnownStructureId(String rawId) {
            appendKnownStructureId(rawId, null);
        }

        /**
         * putIfAbsent keeps whatever name an earlier source stored, so a translated name from the
         * language file is never replaced by the formatted fallback of a config-only id.
         */
        private void appendKnownStructureId(String rawId, String fallbackName) {
            String normalized = normalizeKnownStructureId(rawId);
            if (normalized.isEmpty()) {
                return;
            }

            String fallback = fallbackName == null || fallbackName.isBlank()
                ? formatStructureNameForList(normalized)
                : fallbackName;
            allStructures.putIfAbsent(normalized, fallback);
        }

        /**
         * Null entries are dropped and duplicates are collapsed in first-seen order before
         * normalizing. Two raw spellings that normalize to the same id still collapse, through
         * putIfAbsent.
         */
        private void appendKnownStructureIds(Collection<String> ids) {
            if (ids == null) {
                return;
            }
            LinkedHashSet<String> uniqueIds = new LinkedHashSet<>();
            for (String id : ids) {
                if (id != null) {
                    uniqueIds.add(id);
                }
            }

            for (String id : uniqueIds) {
                appendKnownStructureId(id);
            }
        }

        /**
         * Runs only when minecraft.f_91073_ is non-null. Every key from the Structure registry
         * lookup is added, then the list is deduplicated again. Any exception is swallowed,
         * leaving the list as built from the language file and the config.
         */
        private void appendRuntimeStructuresFromRegistry() {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft == null || minecraft.f_91073_ == null) {
                return;
            }

            try {
                HolderLookup.RegistryLookup<Structure> registry =
                    minecraft.f_91073_.m_9598_().m_255025_(Registries.f_256944_);
                LinkedHashSet<String> runtimeIds = new LinkedHashSet<>();
                registry.m_214062_().forEach(reference -> {
                    ResourceLocation key = reference.m_205785_().m_135782_();
                    if (key != null) {
                        runtimeIds.add(key.toString());
                    }
                });

                for (String id : runtimeIds) {
                    appendKnownStructureId(id);
                }
                dedupeStructureListPreservingOrder();
            } catch (Exception ignored) {
            }
        }

    /**
     * Sources are added in a fixed order: language file, then ids in the config's added, custom,
     * auto-disabled and observed-radius maps, then the registry. Earlier sources win the display
     * name through putIfAbsent. A final dedupe folds equivalent ids from the later sources into
     * one canonical key.
     */
    private void loadStructuresFromJson() {
        allStructures.clear();

        if (cachedBaseStructures == null) {
            cachedBaseStructures = loadBaseStructuresFromJson();
        }
        allStructures.putAll(cachedBaseStructures);
        dedupeStructureListPreservingOrder();

        ModConfig cfg = ModConfig.getInstance();
        if (cfg != null) {
            appendKnownStructureIds(cfg.addedStructures);
            appendKnownStructureIds(cfg.customStructures != null ? cfg.customStructures.keySet() : null);
            appendKnownStructureIds(cfg.autoDisabledStructures != null ? cfg.autoDisabledStructures.keySet() : null);
            appendKnownStructureIds(cfg.observedStructureHorizontalRadii != null ? cfg.observedStructureHorizontalRadii.keySet() : null);
        }
        appendRuntimeStructuresFromRegistry();
        dedupeStructureListPreservingOrder();
    }

        /**
         * Rebuilds the map keyed by canonical ids. For a group of equivalent ids, the first one
         * met in the current order supplies the name and later ones are dropped. Blank or null ids
         * are removed, and the order of the survivors is preserved.
         */
        private void dedupeStructureListPreservingOrder() {
            LinkedHashMap<String, String> deduped = new LinkedHashMap<>();
            for (Map.Entry<String, String> entry : allStructures.entrySet()) {
                String id = entry.getKey();
                if (id == null || id.isBlank()) {
                    continue;
                }
                String canonicalId = getCanonicalStructureListId(id);
                if (deduped.containsKey(canonicalId)) {
                    continue;
                }
                deduped.put(canonicalId, entry.getValue());
            }

            allStructures.clear();
            allStructures.putAll(deduped);
        }

        /**
         * Uses the first element that the StructureFilterRules equivalence set yields. An id with
         * no equivalents, or a null or empty set, stays as it is.
         */
        private String getCanonicalStructureListId(String id) {
            Set<String> equivalents = StructureFilterRules.getEquivalentStructureIdsForList(id);
            if (equivalents != null && !equivalents.isEmpty()) {
                return equivalents.iterator().next();
            }
            return id;
        }

        /**
         * Both add helpers pass the widget to super.m_142416_ and then record it. The list chosen
         * decides whether scrolling moves the widget and whether it is drawn clipped to the scroll
         * area.
         */
        private <T extends AbstractWidget> T addScrollableWidget(T widget) {
            super.m_142416_(widget);
            scrollableWidgets.add(widget);
            return widget;
        }

        private <T extends AbstractWidget> T addFixedWidget(T widget) {
            super.m_142416_(widget);
            fixedWidgets.add(widget);
            return widget;
        }

        /**
         * A scrollable widget is visible when any part of it overlaps the scroll area. With top
         * 50, a 20-pixel widget at y 40 ends at 60 and is visible, while one at y 30 ends at 50
         * and is hidden. Hidden widgets are left out of activeChildren, so they neither receive
         * clicks nor get drawn.
         */
        private void updateScrollableWidgetsVisibility() {
            int scrollAreaTop = getScrollAreaTop();
            int scrollAreaBottom = getScrollAreaBottom();
            activeChildren.clear();
            activeChildren.addAll(fixedWidgets);
            for (AbstractWidget widget : scrollableWidgets) {
                boolean visible = widget.m_252907_() + widget.m_93694_() > scrollAreaTop && widget.m_252907_() < scrollAreaBottom;
                widget.f_93624_ = visible;
                if (visible) {
                    activeChildren.add(widget);
                }
            }
        }

        /**
         * Moves every scrollable widget by the difference instead of rebuilding the page. With max
         * 120 and offset 100, a request for 140 clamps to 120, so every widget moves up 20 pixels.
         * A request that changes nothing returns before touching any widget.
         */
        private void setScrollOffsetClamped(int newOffset) {
            int clampedOffset = Math.max(0, Math.min(newOffset, maxScrollOffset));
            int diff = clampedOffset - scrollOffset;
            if (diff == 0) {
                return;
            }
            scrollOffset = clampedOffset;
            for (AbstractWidget widget : scrollableWidgets) {
                widget.m_253211_(widget.m_252907_() - diff);
            }
            updateScrollableWidgetsVisibility();
        }

        /**
         * Copies the 20 display fields from the global config into a new Personalization. It is
         * the base that overrides are merged onto and compacted against for structures whose
         * language file does not disable them.
         */
        private ModConfig.Personalization createPersonalizationFromGlobal(ModConfig cfg) {
            ModConfig.Personalization p = new ModConfig.Personalization();
            p.showTitle = cfg.showTitle; p.titleColor = cfg.titleColor; p.titleOpacity = cfg.titleOpacity;
            p.titlePosX = cfg.titlePosX; p.titlePosY = cfg.titlePosY; p.titleScale = cfg.titleScale;
            p.titleStay = cfg.titleStay; p.titleShadow = cfg.titleShadow;
            p.showSubtitle = cfg.showSubtitle; p.subtitleColor = cfg.subtitleColor; p.subtitleOpacity = cfg.subtitleOpacity;
            p.subtitlePosX = cfg.subtitlePosX; p.subtitlePosY = cfg.subtitlePosY; p.subtitleScale = cfg.subtitleScale;
            p.subtitleStay = cfg.subtitleStay; p.subtitleShadow = cfg.subtitleShadow;
            p.showPrefix = cfg.showPrefix; p.prefixColor = cfg.prefixColor;
            p.sound = cfg.enterSound; p.volume = cfg.soundVolume;
            return p;
        }

        /**
         * Returns false whenever the size filter is off or the config is missing. Otherwise the
         * StructureFilterRules answer is cached under a key such as "minecraft:igloo|16|true", so
         * changing the radius looks up a fresh key instead of reusing the old answer.
         */
        private boolean isAutoDisabledSmallStructure(String id) {
            ModConfig cfg = ModConfig.getInstance();
            if (cfg == null || !cfg.autoHideSmallStructuresBySize) {
                return false;
            }
            String key = id + "|" + cfg.smallStructureMaxHorizontalRadius + "|" + cfg.autoHideSmallStructuresBySize;
            Boolean cached = autoDisabledCache.get(key);
            if (cached != null) {
                return cached;
            }
            boolean result = StructureFilterRules.isAutoDisabledSmallStructureId(id);
            autoDisabledCache.put(key, result);
            return result;
        }

        /**
         * For id "mymod:Hut" and setting "show" it first tries "structure.mymod.Hut.show" and then
         * "structure.mymod.hut.show". It returns null when neither resolves to a recognised
         * boolean, or when the lookup throws. A missing namespace is treated as minecraft.
         */
        private Boolean getStructureBooleanSetting(String id, String setting) {
        if (id == null || id.isBlank() || setting == null || setting.isBlank()) {
            return null;
        }

        int separator = id.indexOf(':');
        String ns = separator >= 0 ? id.substring(0, separator) : "minecraft";
        String path = separator >= 0 ? id.substring(separator + 1) : id;
        String key = "structure." + ns + "." + path + "." + setting;
        try {
            String translated = I18n.m_118938_(key);
            Boolean parsed = parseBool(translated, key);
            if (parsed != null) {
                return parsed;
            }

            String lowerKey = "structure." + ns.toLowerCase(Locale.ROOT) + "." + path.toLowerCase(Locale.ROOT) + "." + setting.toLowerCase(Locale.ROOT);
            if (lowerKey.equals(key)) {
                return null;
            }
            translated = I18n.m_118938_(lowerKey);
            return parseBool(translated, lowerKey);
        } catch (Exception ignored) {
            return null;
        }
        }

        /**
         * Trims and lower-cases the value, then accepts true, yes or 1 and false, no or 0. A null
         * or empty value, a value equal to the unresolved key, or any other text gives null.
         */
        private Boolean parseBool(String value, String unresolvedKey) {
            if (value == null || value.isEmpty() || value.equals(unresolvedKey)) {
                return null;
            }
            String lower = value.trim().toLowerCase(Locale.ROOT);
            if (lower.equals("true") || lower.equals("yes") || lower.equals("1")) {
                return true;
            }
            if (lower.equals("false") || lower.equals("no") || lower.equals("0")) {
                return false;
            }
            return null;
        }

        /**
         * Only an explicit false for "show" disables a structure; a missing or unparsable entry
         * leaves it enabled.
         */
        private boolean isLangDisabledStructure(String id) {
        return Boolean.FALSE.equals(getStructureBooleanSetting(id, "show"));
        }

        /**
         * Decides which base a structure gets: the silent base from
         * createDisabledDefaultPersonalization when true, the global copy otherwise.
         */
        private boolean isDefaultDisabledStructure(String id) {
            return isLangDisabledStructure(id);
        }

    private boolean isAutoDisabledOnly(String id) {
        return isAutoDisabledStructure(id);
    }

    /**
     * Decides the red mark and membership in the select-disabled list. Language-disabled
     * structures are excluded first, so they never count as listed-disabled. For the others, the
     * size filter, an explicit silencing override, or an effective merge with nothing shown or
     * heard is enough.
     */
    private boolean isListedDisabledStructure(String id) {
        ModConfig cfg = ModConfig.getInstance();
        if (isLangDisabledStructure(id)) {
            return false;
        }

        return isAutoDisabledStructure(id)
            || isStructureExplicitlyConfiguredDisabled(id)
            || isEffectivelyDisabledStructure(cfg, id);
    }

        private String getStructureDisableReason(String id) {
            return "";
        }

        private void syncAutoDisabledSelection(ModConfig cfg) {
            if (cfg == null) {
                return;
            }
            if (cfg.autoDisabledStructures == null) {
                cfg.autoDisabledStructures = new HashMap<>();
            }
            if (cfg.customStructures == null) {
                cfg.customStructures = new HashMap<>();
            }

            cfg.autoDisabledStructures.clear();
            for (String id : new ArrayList<>(allStructures.keySet())) {
                if (isAutoDisabledSmallStructure(id)) {
                    cfg.autoDisabledStructures.put(id, createAutoDisabledPersonalization(cfg));
                }
            }
        }

        /**
         * Global values with title and subtitle off, an empty sound and volume 0, so both the show
         * flags and isSoundDisabled treat the result as silent.
         */
        private ModConfig.Personalization createAutoDisabledPersonalization(ModConfig cfg) {
            ModConfig.Personalization p = createPersonalizationFromGlobal(cfg);
            p.showTitle = false;
            p.showSubtitle = false;
            p.sound = "";
            p.volume = 0;
            return p;
        }

        /**
         * For language-disabled structures that the size filter does not also hide, this drops any
         * override that leaves title, subtitle and sound all off. An override that turns one of
         * them back on is left for the following steps of rebuildAllStructureState.
         */
        private void pruneDefaultDisabledStructures(ModConfig cfg) {
            if (cfg == null || cfg.customStructures == null) {
                return;
            }

            for (Iterator<Map.Entry<String, ModConfig.Personalization>> iterator = cfg.customStructures.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, ModConfig.Personalization> entry = iterator.next();
                String id = entry.getKey();
                if (!isLangDisabledStructure(id) || isAutoDisabledOnly(id)) {
                    continue;
                }
                ModConfig.Personalization p = entry.getValue();
                if (p == null || (!Boolean.TRUE.equals(p.showTitle)
                    && !Boolean.TRUE.equals(p.showSubtitle)
                    && isSoundDisabled(p.sound, p.volume))) {
                    iterator.remove();
                }
            }
        }

        /**
         * Removes the override of every listed language-disabled structure, so such a structure
         * always falls back to its silent base after rebuildAllStructureState runs.
         */
        private void rebuildCustomStructureState(ModConfig cfg) {
            if (cfg == null || cfg.customStructures == null) {
                return;
            }

            for (String id : new ArrayList<>(allStructures.keySet())) {
                if (isLangDisabledStructure(id)) {
                    cfg.customStructures.remove(id);
                }
            }
        }

        /**
         * The order matters: overrides are pruned and removed first, the auto-disabled map is
         * rebuilt from the current filter settings, and then every remaining override is compacted
         * against its base. A final dedupe keeps the list keys canonical.
         */
        private void rebuildAllStructureState(ModConfig cfg) {
            if (cfg == null) {
                return;
            }
            pruneDefaultDisabledStructures(cfg);
            rebuildCustomStructureState(cfg);
            rebuildAutoDisabledOnlyState(cfg);
            normalizeCustomStructures(cfg);
            dedupeStructureListPreservingOrder();
        }

        /**
         * Same field values as the auto-disabled entry; used as the base for structures whose
         * language file sets show to false.
         */
        private ModConfig.Personalization createDisabledDefaultPersonalization(ModConfig cfg) {
            ModConfig.Personalization p = createPersonalizationFromGlobal(cfg);
            p.showTitle = false;
            p.showSubtitle = false;
            p.sound = "";
            p.volume = 0;
            return p;
        }

        /**
         * The silent base is chosen only when every target is language-disabled. One ordinary
         * target, a null list or an empty list gives the global copy.
         */
        private ModConfig.Personalization createPersonalizationBaseForTargets(ModConfig cfg, List<String> targets) {
            if (targets != null
                    && !targets.isEmpty()
                    && targets.stream().allMatch(this::isDefaultDisabledStructure)) {
                return createDisabledDefaultPersonalization(cfg);
            }
            return createPersonalizationFromGlobal(cfg);
        }

        /**
         * A missing config gives a new Personalization with its default field values, so merging
         * and compacting still have a base to work on.
         */
        private ModConfig.Personalization getPersonalizationBaseForStructure(ModConfig cfg, String id) {
            if (cfg == null) {
                return new ModConfig.Personalization();
            }
            return isDefaultDisabledStructure(id)
                    ? createDisabledDefaultPersonalization(cfg)
                    : createPersonalizationFromGlobal(cfg);
        }

        /**
         * Drops only the custom override; any auto-disabled entry stays, since
         * rebuildAutoDisabledOnlyState regenerates it. Expects cfg.customStructures to be
         * non-null.
         */
        private void resetStructurePersonalization(ModConfig cfg, String id) {
            cfg.customStructures.remove(id);
        }

        /**
         * Sound counts as off for a null or blank id, "minecraft:empty", or a volume of 0 or less.
         * A null volume by itself does not count, so sound "x" with a null volume is on.
         */
        private boolean isSoundDisabled(String sound, Integer volume) {
            return sound == null
                    || sound.isBlank()
                    || "minecraft:empty".equals(sound)
                    || (volume != null && volume <= 0);
        }

        /**
         * Merges the base with the custom override only, not the auto-disabled entry. A structure
         * is disabled when neither title nor subtitle is TRUE and the sound is off. A
         * language-disabled structure with no override is disabled because its base is silent.
         * Expects cfg.customStructures to be non-null.
         */
        private boolean isEffectivelyDisabledStructure(ModConfig cfg, String id) {
            if (cfg == null || id == null) {
                return false;
            }
            ModConfig.Personalization effective = mergePersonalizationWithBase(
                getPersonalizationBaseForStructure(cfg, id),
                cfg.customStructures.get(id)
            );
            return !Boolean.TRUE.equals(effective.showTitle)
                    && !Boolean.TRUE.equals(effective.showSubtitle)
                    && isSoundDisabled(effective.sound, effective.volume);
        }

        /**
         * Starts from the list with auto-disabled structures still in (the true flag), and keeps
         * only the entries isListedDisabledStructure marks.
         */
        private List<String> getFilteredDisabledStructures() {
            return getFilteredStructures(true).stream()
                    .filter(this::isListedDisabledStructure)
                    .collect(Collectors.toList());
        }

        /**
         * True only when a non-null override exists for the id and the merged result is silent.
         * The silent base of a language-disabled structure alone does not count.
         */
        private boolean isStructureExplicitlyConfiguredDisabled(String id) {
            ModConfig cfg = ModConfig.getInstance();
            if (cfg == null || cfg.customStructures == null) {
                return false;
            }

            if (!cfg.customStructures.containsKey(id)) {
                return false;
            }

            ModConfig.Personalization personalization = cfg.customStructures.get(id);
            return personalization != null && isEffectivelyDisabledStructure(cfg, id);
        }

        private boolean isAutoDisabledStructure(String id) {
            return isAutoDisabledSmallStructure(id);
        }

        /**
         * Clears or creates the map, then adds a silent entry for every listed id that the size
         * filter hides. With the filter off, no id qualifies and the map ends up empty.
         */
        private void rebuildAutoDisabledOnlyState(ModConfig cfg) {
            if (cfg == null) {
                return;
            }

            if (cfg.autoDisabledStructures == null) {
                cfg.autoDisabledStructures = new HashMap<>();
            } else {
                cfg.autoDisabledStructures.clear();
            }

            for (String id : new ArrayList<>(allStructures.keySet())) {
                if (isAutoDisabledSmallStructure(id)) {
                    cfg.autoDisabledStructures.put(id, createAutoDisabledPersonalization(cfg));
                }
            }
        }

        /**
         * Returns to global scope and drops the draft, so the personalization tab next opens on
         * the global settings.
         */
        private void resetPersonalizationEditorState() {
            editingAllStructures = false;
            targetStructuresForPersonalization.clear();
            clearPersonalizationEditorDraft();
        }

        /**
         * The next getEditorPersonalization call builds a fresh draft from the config, because
         * editorPersonalization is null.
         */
        private void clearPersonalizationEditorDraft() {
            editorPersonalization = null;
            editorContextKey = "";
            dirtyPersonalizationFields.clear();
        }

        /**
         * Recomputes the derived structure state, saves, and resets the client mod's state. The
         * warm timestamp is cleared so the next warm-up is not throttled. Warm-up is forced only
         * for a rebuild or on the list tab; the global tab's callers pass false, so from there
         * nothing is warmed or rebuilt.
         */
        private void refreshStructureFilterState(boolean rebuildScreen) {
            ModConfig cfg = ModConfig.getInstance();
            rebuildAllStructureState(cfg);
            ModConfig.save();

            FirstStepsClientMod clientMod = FirstStepsClientMod.getInstance();
            if (clientMod != null) {
                clientMod.resetState();
            }

            lastStructureListWarmAtMs = 0L;
            if (rebuildScreen || currentTab == TAB_STRUCTURE_LIST) {
                maybeWarmObservedStructureRadii(true);
            }

            if (rebuildScreen) {
                scrollOffset = 0;
                this.m_7856_();
            }
        }

        /**
         * Throttled to one call per 1500 ms unless force is set. A call at 11,000 ms after one at
         * 10,000 ms is skipped, while one at 11,600 ms runs. This matters because the list tab
         * rebuilds on every click and keystroke. Nothing happens without a client mod instance.
         */
        private void maybeWarmObservedStructureRadii(boolean force) {
            FirstStepsClientMod clientMod = FirstStepsClientMod.getInstance();
            if (clientMod == null) {
                return;
            }

            long now = System.currentTimeMillis();
            if (!force && now - lastStructureListWarmAtMs < 1500L) {
                return;
            }

            clientMod.warmObservedStructureRadiiAroundPlayer();
            lastStructureListWarmAtMs = now;
        }

        private boolean isEditingGlobalPersonalization() {
            return !editingAllStructures && targetStructuresForPersonalization.isEmpty();
        }

        /**
         * A single target saves the whole draft, while a batch copies only the fields marked
         * dirty, so values shown from the fallback do not overwrite differing per-structure
         * settings.
         */
        private boolean isBatchPersonalizationEdit() {
            return editingAllStructures || getActivePersonalizationTargets().size() > 1;
        }

        /**
         * Drops nulls and duplicates, then sorts case-insensitively by display name. The sort is
         * stable, so ids with equal names keep their incoming order.
         */
        private List<String> sortStructureIds(Collection<String> ids) {
            return ids.stream()
                    .filter(Objects::nonNull)
                    .distinct()
                    .sorted(Comparator.comparing(this::getStructureListDisplayName, String.CASE_INSENSITIVE_ORDER))
                    .collect(Collectors.toList());
        }

        /**
         * In all-structures mode this returns every listed id, including auto-disabled and
         * language-disabled ones.
         */
        private List<String> getActivePersonalizationTargets() {
            if (editingAllStructures) {
                return sortStructureIds(allStructures.keySet());
            }
            return sortStructureIds(targetStructuresForPersonalization);
        }

        /**
         * When the key has no translation, Component returns the key and the English fallback is
         * used. Otherwise the "%s" placeholder is removed, so "Every structure (%s)" becomes
         * "Every structure".
         */
        private String getAllStructuresTargetText() {
            String translated = Component.m_237115_("firststeps.config.target.every_structure").getString();
            if ("firststeps.config.target.every_structure".equals(translated)) {
                return "All structures";
            }
            return translated.replace(" (%s)", "").replace("%s", "").trim();
        }

        /**
         * "global", "all", or the sorted targets joined by '|', such as
         * "minecraft:igloo|minecraft:village". getEditorPersonalization compares it with
         * editorContextKey to notice a change of scope.
         */
        private String getPersonalizationEditorContextKey() {
            if (isEditingGlobalPersonalization()) {
                return "global";
            }
            if (editingAllStructures) {
                return "all";
            }
            return String.join("|", getActivePersonalizationTargets());
        }

        /**
         * The draft and its dirty set are reused while the scope stays the same and rebuilt as
         * soon as it changes, so edits from one scope never leak into another.
         */
        private ModConfig.Personalization getEditorPersonalization(ModConfig cfg) {
            String contextKey = getPersonalizationEditorContextKey();
            if (editorPersonalization == null || !Objects.equals(editorContextKey, contextKey)) {
                editorPersonalization = createInitialEditorPersonalization(cfg);
                editorContextKey = contextKey;
                dirtyPersonalizationFields.clear();
            }
            return editorPersonalization;
        }

        /**
         * Global scope, or a scope with no targets, starts from the global values. One target
         * starts from its merged effective values, and several targets start from their shared
         * values.
         */
        private ModConfig.Personalization createInitialEditorPersonalization(ModConfig cfg) {
            if (isEditingGlobalPersonalization()) {
                return createPersonalizationFromGlobal(cfg);
            }

            List<String> targets = getActivePersonalizationTargets();
            if (targets.isEmpty()) {
                return createPersonalizationFromGlobal(cfg);
            }

            if (targets.size() == 1) {
                return getEffectivePersonalization(cfg, targets.get(0));
            }

            return createBatchEditorPersonalization(cfg, targets);
        }

        /**
         * Each field shows the value all targets share, or the fallback base's value where they
         * differ. With titleScale 150 on one target and 120 on another, the fallback's titleScale
         * is shown. The fallback copy supplies the result object itself.
         */
        private ModConfig.Personalization createBatchEditorPersonalization(ModConfig cfg, List<String> targets) {
            ModConfig.Personalization fallback = createPersonalizationBaseForTargets(cfg, targets);
            List<ModConfig.Personalization> effectiveTargets = targets.stream()
                    .map(id -> getEffectivePersonalization(cfg, id))
                    .collect(Collectors.toList());

            ModConfig.Personalization editor = fallback.copy();
            editor.showTitle = resolveSharedPersonalizationValue(effectiveTargets, value -> value.showTitle, fallback.showTitle);
            editor.titleColor = resolveSharedPersonalizationValue(effectiveTargets, value -> value.titleColor, fallback.titleColor);
            editor.titleOpacity = resolveSharedPersonalizationValue(effectiveTargets, value -> value.titleOpacity, fallback.titleOpacity);
            editor.titlePosX = resolveSharedPersonalizationValue(effectiveTargets, value -> value.titlePosX, fallback.titlePosX);
            editor.titlePosY = resolveSharedPersonalizationValue(effectiveTargets, value -> value.titlePosY, fallback.titlePosY);
            editor.titleScale = resolveSharedPersonalizationValue(effectiveTargets, value -> value.titleScale, fallback.titleScale);
            editor.titleStay = resolveSharedPersonalizationValue(effectiveTargets, value -> value.titleStay, fallback.titleStay);
            editor.titleShadow = resolveSharedPersonalizationValue(effectiveTargets, value -> value.titleShadow, fallback.titleShadow);
            editor.showSubtitle = resolveSharedPersonalizationValue(effectiveTargets, value -> value.showSubtitle, fallback.showSubtitle);
            editor.subtitleColor = resolveSharedPersonalizationValue(effectiveTargets, value -> value.subtitleColor, fallback.subtitleColor);
            editor.subtitleOpacity = resolveSharedPersonalizationValue(effectiveTargets, value -> value.subtitleOpacity, fallback.subtitleOpacity);
            editor.subtitlePosX = resolveSharedPersonalizationValue(effectiveTargets, value -> value.subtitlePosX, fallback.subtitlePosX);
            editor.subtitlePosY = resolveSharedPersonalizationValue(effectiveTargets, value -> value.subtitlePosY, fallback.subtitlePosY);
            editor.subtitleScale = resolveSharedPersonalizationValue(effectiveTargets, value -> value.subtitleScale, fallback.subtitleScale);
            editor.subtitleStay = resolveSharedPersonalizationValue(effectiveTargets, value -> value.subtitleStay, fallback.subtitleStay);
            editor.subtitleShadow = resolveSharedPersonalizationValue(effectiveTargets, value -> value.subtitleShadow, fallback.subtitleShadow);
            editor.showPrefix = resolveSharedPersonalizationValue(effectiveTargets, value -> value.showPrefix, fallback.showPrefix);
            editor.prefixColor = resolveSharedPersonalizationValue(effectiveTargets, value -> value.prefixColor, fallback.prefixColor);
            editor.sound = resolveSharedPersonalizationValue(effectiveTargets, value -> value.sound, fallback.sound);
            editor.volume = resolveSharedPersonalizationValue(effectiveTargets, value -> value.volume, fallback.volume);
            return editor;
        }

        /**
         * Structures the size filter hides read their auto-disabled entry, or their custom
         * override when that map is null. All other structures read the custom override. The
         * chosen entry is merged onto a fresh base, so the config's own objects are not modified.
         */
        private ModConfig.Personalization getEffectivePersonalization(ModConfig cfg, String id) {
            ModConfig.Personalization overrides = null;
            if (cfg != null) {
                if (isAutoDisabledStructure(id) && cfg.autoDisabledStructures != null) {
                    overrides = cfg.autoDisabledStructures.get(id);
                } else if (cfg.customStructures != null) {
                    overrides = cfg.customStructures.get(id);
                }
            }
            return mergePersonalizationWithBase(getPersonalizationBaseForStructure(cfg, id), overrides);
        }

        /**
         * Returns the first value only if every later value equals it, with two nulls counting as
         * equal. An empty or null list gives the fallback.
         */
        private <T> T resolveSharedPersonalizationValue(List<ModConfig.Personalization> values, Function<ModConfig.Personalization, T> getter, T fallback) {
            if (values == null || values.isEmpty()) {
                return fallback;
            }

            T first = getter.apply(values.get(0));
            for (int i = 1; i < values.size(); i++) {
                if (!Objects.equals(first, getter.apply(values.get(i)))) {
                    return fallback;
                }
            }
            return first;
        }

        private void markPersonalizationFieldDirty(String fieldName) {
            if (fieldName != null && !fieldName.isBlank()) {
                dirtyPersonalizationFields.add(fieldName);
            }
        }

        /**
         * Mutates and returns the first argument: every non-null override field replaces the base
         * value. Callers pass a freshly built base, so stored config objects stay unchanged.
         */
        private ModConfig.Personalization mergePersonalizationWithBase(ModConfig.Personalization merged, ModConfig.Personalization overrides) {
            if (overrides == null) {
                return merged;
            }

            if (overrides.showTitle != null) merged.showTitle = overrides.showTitle;
            if (overrides.titleColor != null) merged.titleColor = overrides.titleColor;
            if (overrides.titleOpacity != null) merged.titleOpacity = overrides.titleOpacity;
            if (overrides.titlePosX != null) merged.titlePosX = overrides.titlePosX;
            if (overrides.titlePosY != null) merged.titlePosY = overrides.titlePosY;
            if (overrides.titleScale != null) merged.titleScale = overrides.titleScale;
            if (overrides.titleStay != null) merged.titleStay = overrides.titleStay;
            if (overrides.titleShadow != null) merged.titleShadow = overrides.titleShadow;
            if (overrides.showSubtitle != null) merged.showSubtitle = overrides.showSubtitle;
            if (overrides.subtitleColor != null) merged.subtitleColor = overrides.subtitleColor;
            if (overrides.subtitleOpacity != null) merged.subtitleOpacity = overrides.subtitleOpacity;
            if (overrides.subtitlePosX != null) merged.subtitlePosX = overrides.subtitlePosX;
            if (overrides.subtitlePosY != null) merged.subtitlePosY = overrides.subtitlePosY;
            if (overrides.subtitleScale != null) merged.subtitleScale = overrides.subtitleScale;
            if (overrides.subtitleStay != null) merged.subtitleStay = overrides.subtitleStay;
            if (overrides.subtitleShadow != null) merged.subtitleShadow = overrides.subtitleShadow;
            if (overrides.showPrefix != null) merged.showPrefix = overrides.showPrefix;
            if (overrides.prefixColor != null) merged.prefixColor = overrides.prefixColor;
            if (overrides.sound != null) merged.sound = overrides.sound;
            if (overrides.volume != null) merged.volume = overrides.volume;
            return merged;
        }

        private ModConfig.Personalization compactPersonalization(ModConfig cfg, ModConfig.Personalization source) {
            return compactPersonalizationAgainstBase(createPersonalizationFromGlobal(cfg), source);
        }

        private ModConfig.Personalization compactPersonalizationForStructure(ModConfig cfg, String id, ModConfig.Personalization source) {
            return compactPersonalizationAgainstBase(getPersonalizationBaseForStructure(cfg, id), source);
        }

        /**
         * Keeps only non-null fields that differ from the base. Base titleScale 100 with source
         * 100 drops the field, while source 150 keeps it. Storing diffs means later changes to the
         * global values reach every structure that has not overridden that field. Returns null
         * when nothing differs or the source is null.
         */
        private ModConfig.Personalization compactPersonalizationAgainstBase(ModConfig.Personalization base, ModConfig.Personalization source) {
            if (source == null) {
                return null;
            }

            ModConfig.Personalization compact = new ModConfig.Personalization();
            if (source.showTitle != null && !Objects.equals(source.showTitle, base.showTitle)) compact.showTitle = source.showTitle;
            if (source.titleColor != null && !Objects.equals(source.titleColor, base.titleColor)) compact.titleColor = source.titleColor;
            if (source.titleOpacity != null && !Objects.equals(source.titleOpacity, base.titleOpacity)) compact.titleOpacity = source.titleOpacity;
            if (source.titlePosX != null && !Objects.equals(source.titlePosX, base.titlePosX)) compact.titlePosX = source.titlePosX;
            if (source.titlePosY != null && !Objects.equals(source.titlePosY, base.titlePosY)) compact.titlePosY = source.titlePosY;
            if (source.titleScale != null && !Objects.equals(source.titleScale, base.titleScale)) compact.titleScale = source.titleScale;
            if (source.titleStay != null && !Objects.equals(source.titleStay, base.titleStay)) compact.titleStay = source.titleStay;
            if (source.titleShadow != null && !Objects.equals(source.titleShadow, base.titleShadow)) compact.titleShadow = source.titleShadow;
            if (source.showSubtitle != null && !Objects.equals(source.showSubtitle, base.showSubtitle)) compact.showSubtitle = source.showSubtitle;
            if (source.subtitleColor != null && !Objects.equals(source.subtitleColor, base.subtitleColor)) compact.subtitleColor = source.subtitleColor;
            if (source.subtitleOpacity != null && !Objects.equals(source.subtitleOpacity, base.subtitleOpacity)) compact.subtitleOpacity = source.subtitleOpacity;
            if (source.subtitlePosX != null && !Objects.equals(source.subtitlePosX, base.subtitlePosX)) compact.subtitlePosX = source.subtitlePosX;
            if (source.subtitlePosY != null && !Objects.equals(source.subtitlePosY, base.subtitlePosY)) compact.subtitlePosY = source.subtitlePosY;
            if (source.subtitleScale != null && !Objects.equals(source.subtitleScale, base.subtitleScale)) compact.subtitleScale = source.subtitleScale;
            if (source.subtitleStay != null && !Objects.equals(source.subtitleStay, base.subtitleStay)) compact.subtitleStay = source.subtitleStay;
            if (source.subtitleShadow != null && !Objects.equals(source.subtitleShadow, base.subtitleShadow)) compact.subtitleShadow = source.subtitleShadow;
            if (source.showPrefix != null && !Objects.equals(source.showPrefix, base.showPrefix)) compact.showPrefix = source.showPrefix;
            if (source.prefixColor != null && !Objects.equals(source.prefixColor, base.prefixColor)) compact.prefixColor = source.prefixColor;
            if (source.sound != null && !Objects.equals(source.sound, base.sound)) compact.sound = source.sound;
            if (source.volume != null && !Objects.equals(source.volume, base.volume)) compact.volume = source.volume;
            return hasCustomValues(compact) ? compact : null;
        }

        /**
         * True when any of the 20 display fields is set; used to turn an empty diff into null.
         */
        private boolean hasCustomValues(ModConfig.Personalization p) {
            return p != null && (
                p.showTitle != null || p.titleColor != null || p.titleOpacity != null || p.titlePosX != null || p.titlePosY != null || p.titleScale != null || p.titleStay != null || p.titleShadow != null ||
                p.showSubtitle != null || p.subtitleColor != null || p.subtitleOpacity != null || p.subtitlePosX != null || p.subtitlePosY != null || p.subtitleScale != null || p.subtitleStay != null || p.subtitleShadow != null ||
                p.showPrefix != null || p.prefixColor != null || p.sound != null || p.volume != null
            );
        }

        /**
         * Creates an empty map when there is none. Each stored override is then rewritten as its
         * diff against that structure's base, and entries with nothing left, or a null value, are
         * removed.
         */
        private void normalizeCustomStructures(ModConfig cfg) {
            if (cfg == null) {
                return;
            }
            if (cfg.customStructures == null) {
                cfg.customStructures = new HashMap<>();
                return;
            }

            for (Iterator<Map.Entry<String, ModConfig.Personalization>> iterator = cfg.customStructures.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, ModConfig.Personalization> entry = iterator.next();
                ModConfig.Personalization compact = compactPersonalizationForStructure(cfg, entry.getKey(), entry.getValue());
                if (compact == null) {
                    iterator.remove();
                } else {
                    entry.setValue(compact);
                }
            }
        }

        /**
         * Null draft fields fall back to fixed defaults, the same values
         * resetGlobalPersonalization writes.
         */
        private void applyPersonalizationToGlobal(ModConfig cfg, ModConfig.Personalization p) {
            cfg.showTitle = p.showTitle != null ? p.showTitle : true;
            cfg.titleColor = p.titleColor != null ? p.titleColor : 0xFFFFFF;
            cfg.titleOpacity = p.titleOpacity != null ? p.titleOpacity : 100;
            cfg.titlePosX = p.titlePosX != null ? p.titlePosX : 0;
            cfg.titlePosY = p.titlePosY != null ? p.titlePosY : 0;
            cfg.titleScale = p.titleScale != null ? p.titleScale : 100;
            cfg.titleStay = p.titleStay != null ? p.titleStay : 60;
            cfg.titleShadow = p.titleShadow != null ? p.titleShadow : true;
            cfg.showSubtitle = p.showSubtitle != null ? p.showSubtitle : true;
            cfg.subtitleColor = p.subtitleColor != null ? p.subtitleColor : 0xFFFFFF;
            cfg.subtitleOpacity = p.subtitleOpacity != null ? p.subtitleOpacity : 100;
            cfg.subtitlePosX = p.subtitlePosX != null ? p.subtitlePosX : 0;
            cfg.subtitlePosY = p.subtitlePosY != null ? p.subtitlePosY : 0;
            cfg.subtitleScale = p.subtitleScale != null ? p.subtitleScale : 100;
            cfg.subtitleStay = p.subtitleStay != null ? p.subtitleStay : 60;
            cfg.subtitleShadow = p.subtitleShadow != null ? p.subtitleShadow : true;
            cfg.showPrefix = p.showPrefix != null ? p.showPrefix : false;
            cfg.prefixColor = p.prefixColor != null ? p.prefixColor : 0xFFAA00;
            cfg.enterSound = p.sound != null ? p.sound : "entity.experience_orb.pickup";
            cfg.soundVolume = p.volume != null ? p.volume : 10;
        }

        /**
         * After the defaults are written, normalization recompacts every override against the new
         * global base, so an override that now equals the default disappears.
         */
        private void resetGlobalPersonalization(ModConfig cfg) {
            cfg.showTitle = true; cfg.titleColor = 0xFFFFFF; cfg.titleOpacity = 100;
            cfg.titlePosX = 0; cfg.titlePosY = 0; cfg.titleScale = 100; cfg.titleStay = 60; cfg.titleShadow = true;
            cfg.showSubtitle = true; cfg.subtitleColor = 0xFFFFFF; cfg.subtitleOpacity = 100;
            cfg.subtitlePosX = 0; cfg.subtitlePosY = 0; cfg.subtitleScale = 100; cfg.subtitleStay = 60; cfg.subtitleShadow = true;
            cfg.showPrefix = false; cfg.prefixColor = 0xFFAA00; cfg.enterSound = "entity.experience_orb.pickup"; cfg.soundVolume = 10;
            normalizeCustomStructures(cfg);
            rebuildAllStructureState(cfg);
        }

        /**
         * The draft is cleared first so the rebuild reloads from the config. Global scope resets
         * the global fields, all-structures scope drops every custom override, and otherwise only
         * the targets' overrides are removed; auto-disabled entries are regenerated by
         * rebuildAllStructureState.
         */
        private void resetPersonalizationTargets(ModConfig cfg) {
            clearPersonalizationEditorDraft();
            if (isEditingGlobalPersonalization()) {
                resetGlobalPersonalization(cfg);
            } else if (editingAllStructures) {
                cfg.customStructures.clear();
                rebuildAllStructureState(cfg);
            } else {
                for (String target : getActivePersonalizationTargets()) {
                    resetStructurePersonalization(cfg, target);
                }
                rebuildAllStructureState(cfg);
            }
        }

        /**
         * Saves first, then opens a fresh screen. The tab index, the selection, the search text,
         * the personalization targets and the all-structures flag are copied across; every other
         * field starts as the constructor leaves it. The tab is set before the screen is shown, so
         * the first build already draws that tab.
         */
        private void switchTab(int tabIndex) {
            ModConfig.save();
            // Any tab other than personalization drops the editing scope here, before it is
            // copied, so the new screen starts in global scope.
            if (tabIndex != TAB_PERSONALIZATION) {
                resetPersonalizationEditorState();
            }
            ConfigScreen newScreen = new ConfigScreen(parent);
            newScreen.currentTab = tabIndex;
            newScreen.selectedStructures.addAll(this.selectedStructures);
            newScreen.searchQuery = this.searchQuery;
            newScreen.targetStructuresForPersonalization.addAll(this.targetStructuresForPersonalization);
            newScreen.editingAllStructures = this.editingAllStructures;
            // When this.f_96541_ is null the new screen is never shown, although the config has
            // already been saved.
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(newScreen);
            }
        }

        @Override
        protected void m_7856_() {
            // Each tracked widget is passed to m_169411_ separately and failures are ignored, so
            // one widget that cannot be removed does not stop the rebuild; super.m_169413_ runs
            // afterwards.
            scrollableWidgets.forEach((widget) -> {
                try {
                    m_169411_(widget);
                } catch (Exception ignored) {
                }
            });
            fixedWidgets.forEach((widget) -> {
                try {
                    m_169411_(widget);
                } catch (Exception ignored) {
                }
            });
            super.m_169413_();
            scrollableWidgets.clear();
            fixedWidgets.clear();
            activeChildren.clear();
            // Caches are emptied so names and filter answers reflect current translations and
            // settings.
            displayNameCache.clear();
            buttonTextCache.clear();
            autoDisabledCache.clear();
            isDraggingScrollbar = false;
            scrollbarDragOffsetY = 0.0;
            // Paired with clearing the drag fields above, matching m_6348_, which also passes
            // false when a drag ends.
            this.m_7897_(false);
            screenBuildError = null;

            try {
                ModConfig cfg = ModConfig.getInstance();
                if (cfg == null) {
                    throw new IllegalStateException("Config unavailable");
                }

                // Compaction runs before the list is loaded, so overrides that reduce to nothing
                // are removed and do not add their ids to the list through customStructures.
                normalizeCustomStructures(cfg);
                loadStructuresFromJson();

                // The tab body is built before the fixed buttons because it sets maxScrollOffset
                // and the list counts that the code below reads.
                if (currentTab == TAB_GLOBAL) {
                    buildGlobalTab();
                } else if (currentTab == TAB_PERSONALIZATION) {
                    buildPersonalizationTab();
                } else if (currentTab == TAB_STRUCTURE_LIST) {
                    buildStructureListTab();
                }

                int tabWidth = 110;
                int tabSpacing = 6;
                // Centres the three tabs: 3 × 110 + 2 × 6 = 342 pixels, so on a 427-pixel-wide
                // screen they start at 213 - 171 = 42.
                int startX = (this.f_96543_ / 2) - (tabWidth * 3 + tabSpacing * 2) / 2;

                Button tabGlobal = Button.m_253074_(
                        Component.m_237115_("firststeps.config.tab.global"),
                        (btn) -> switchTab(TAB_GLOBAL)
                ).m_252987_(startX, 10, tabWidth, BUTTON_HEIGHT).m_253136_();
                tabGlobal.f_93623_ = currentTab != TAB_GLOBAL;
                addFixedWidget(tabGlobal);

                Button tabPers = Button.m_253074_(
                        Component.m_237115_("firststeps.config.tab.personalization"),
                        (btn) -> {
                            // Opening the tab from its button always edits global settings: the
                            // scope is cleared, and switchTab then copies the empty targets.
                            resetPersonalizationEditorState();
                            switchTab(TAB_PERSONALIZATION);
                        }
                ).m_252987_(startX + tabWidth + tabSpacing, 10, tabWidth, BUTTON_HEIGHT).m_253136_();
                tabPers.f_93623_ = currentTab != TAB_PERSONALIZATION;
                addFixedWidget(tabPers);

                Button tabList = Button.m_253074_(
                        Component.m_237115_("firststeps.config.tab.structures"),
                        (btn) -> switchTab(TAB_STRUCTURE_LIST)
                ).m_252987_(startX + (tabWidth + tabSpacing) * 2, 10, tabWidth, BUTTON_HEIGHT).m_253136_();
                tabList.f_93623_ = currentTab != TAB_STRUCTURE_LIST;
                addFixedWidget(tabList);

                int doneX = this.f_96543_ / 2 - 100;
                int doneY = this.f_96544_ - 27;

                if (currentTab == TAB_STRUCTURE_LIST) {
                    // The counts were set a moment earlier by buildStructureListTab, so the labels
                    // match the current filter and view.
                    String totalText = Component.m_237110_("firststeps.config.info.total", filteredStructureCount).getString();
                    String modText = Component.m_237110_("firststeps.config.info.modules", filteredModCount).getString();
                    // Placed 8 pixels to the right of Done's 200-pixel width, but moved left when
                    // needed so the wider label ends 8 pixels from the screen's right edge.
                    int infoX = Math.min(this.f_96543_ - Math.max(this.f_96547_.m_92895_(totalText), this.f_96547_.m_92895_(modText)) - 8, doneX + 208);
                    addFixedLabel(totalText, infoX, doneY + 1, 0xFFFFFF99);
                    addFixedLabel(modText, infoX, doneY + 11, 0xFFFFFF99);
                }

                addFixedWidget(Button.m_253074_(
                        Component.m_237115_("gui.done"),
                        (btn) -> {
                            // Saves, then hands off to m_7379_, which saves again, resets the
                            // client mod and returns to the parent screen.
                            ModConfig.save();
                            m_7379_();
                        }
                ).m_252987_(doneX, doneY, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());

                // Runs last so that activeChildren includes every widget added above.
                updateScrollableWidgetsVisibility();
            } catch (Throwable throwable) {
                FirstStepLog.error("modmenu config screen init failed", throwable);
                buildErrorFallback(throwable);
            }
        }

        /**
         * Gives "ClassName: message", or just the simple class name when the message is blank,
         * such as "IllegalStateException: Config unavailable".
         */
        private String summarizeThrowable(Throwable throwable) {
            if (throwable == null) {
                return "unknown";
            }
            String message = throwable.getMessage();
            if (message == null || message.isBlank()) {
                return throwable.getClass().getSimpleName();
            }
            return throwable.getClass().getSimpleName() + ": " + message;
        }

        /**
         * Removes any half-built widgets and zeroes the scroll, then lays out a fixed page: a red
         * title, the error wrapped to 280 pixels, a reset button and Done. The reset button resets
         * the config and scope and rebuilds on the global tab; if that fails again, the screen
         * returns to this page.
         */
        private void buildErrorFallback(Throwable throwable) {
            this.m_169413_();
            scrollableWidgets.clear();
            fixedWidgets.clear();
            activeChildren.clear();
            screenBuildError = summarizeThrowable(throwable);
            maxScrollOffset = 0;
            scrollOffset = 0;

            int centerX = this.f_96543_ / 2;
            int y = 52;
            String titleText = "First Steps 配置页加载失败";
            addFixedLabel(titleText, centerX - this.f_96547_.m_92895_(titleText) / 2, y, 0xFFFF8080);

            y += 18;
            List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(screenBuildError), 280);
            // Ensures at least one line is drawn even if wrapping returns nothing.
            if (lines.isEmpty()) {
                lines = List.of(Component.m_237113_(screenBuildError).m_7532_());
            }
            for (FormattedCharSequence line : lines) {
                addFixedFormattedLabel(line, centerX - this.f_96547_.m_92724_(line) / 2, y, 0xFFE0E0E0);
                y += 11;
            }

            y += 12;
            addFixedWidget(Button.m_253074_(Component.m_237113_("重置 First Steps 配置"), btn -> {
                ModConfig.reset();
                resetPersonalizationEditorState();
                selectedStructures.clear();
                searchQuery = "";
                loadStructuresFromJson();
                currentTab = TAB_GLOBAL;
                this.m_7856_();
            }).m_252987_(centerX - 100, y, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());

            y += SPACING;
            addFixedWidget(Button.m_253074_(Component.m_237115_("gui.done"), btn -> this.m_7379_())
                .m_252987_(centerX - 100, y, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());

            updateScrollableWidgetsVisibility();
        }

        /**
         * Every control writes straight into the live config object. The sound and volume boxes
         * save on each edit, and the other controls rely on the saves done by tab switches, Done
         * and closing. Layout starts at TOP_MARGIN - scrollOffset and advances SPACING per button
         * row.
         */
        private void buildGlobalTab() {
            ModConfig cfg = ModConfig.getInstance();
            int centerX = this.f_96543_ / 2;
            int y = TOP_MARGIN - scrollOffset;

            addScrollableWidget(CycleButton.m_168916_(cfg.enabled)
                .m_168936_(centerX - 100, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237115_("firststeps.config.enabled"), (btn, val) -> cfg.enabled = val)
            );
            y += SPACING;

            addScrollableWidget(CycleButton.m_168916_(cfg.showTitle)
                .m_168936_(centerX - 100, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237115_("firststeps.config.show_title"), (btn, val) -> cfg.showTitle = val)
            );
            y += SPACING;

            addScrollableWidget(CycleButton.m_168916_(cfg.showSubtitle)
                .m_168936_(centerX - 100, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237115_("firststeps.config.show_subtitle"), (btn, val) -> cfg.showSubtitle = val)
            );
            y += SPACING;

            addScrollableWidget(CycleButton.m_168916_(cfg.showPrefix)
                .m_168936_(centerX - 100, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237115_("firststeps.config.show_prefix"), (btn, val) -> cfg.showPrefix = val)
            );
            y += SPACING;

            // Cycles through 0, 1 and 2; a stored value outside these is displayed as "Unknown".
            addScrollableWidget(CycleButton.<Integer>m_168894_(val -> {
                switch (val) {
                    case 0: return Component.m_237115_("firststeps.config.first_time_mode.off");
                    case 1: return Component.m_237115_("firststeps.config.first_time_mode.session");
                    case 2: return Component.m_237115_("firststeps.config.first_time_mode.world");
                    default: return Component.m_237113_("Unknown");
                }
            }).m_168961_(0, 1, 2)
                .m_168948_(cfg.firstTimeMode)
                .m_168936_(centerX - 100, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237115_("firststeps.config.first_time_mode"), (btn, val) -> cfg.firstTimeMode = val)
            );
            y += SPACING;
            
            y = addPersInput(centerX, y, Component.m_237115_("firststeps.config.detection_speed").getString() + " (ticks)", 
                    String.valueOf(cfg.checkInterval), (val) -> {
                try {
                    if (val == null || val.isBlank()) {
                        return;
                    }
                    int interval = Integer.parseInt(val);
                    cfg.checkInterval = Math.max(1, Math.min(600, interval));
                    cfg.fastDetection = cfg.checkInterval <= 40;
                } catch (Exception ignored) {}
            });
            y += 4;

            addTextLabel(Component.m_237115_("firststeps.config.sound").getString(), centerX - 100, y);
            y += 10;
            // Holds at most 100 characters. The trimmed text becomes the global enter sound, and
            // the config is saved on each change.
            EditBox soundInput = new EditBox(this.f_96547_, centerX - 100, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237113_("Sound"));
            soundInput.m_94144_(safeInputValue(cfg.enterSound));
            soundInput.m_94199_(100);
            soundInput.m_94151_((val) -> {
                cfg.enterSound = val == null ? "" : val.trim();
                ModConfig.save();
            });
            addScrollableWidget(soundInput);
            y += 24;
            
            addTextLabel(Component.m_237115_("firststeps.config.volume").getString(), centerX - 100, y);
            y += 10;
            // Holds at most 3 characters. Clearing the box sets volume 0, numbers are clamped to
            // 0..100 so "250" becomes 100, and non-numbers leave the old value.
            EditBox volumeInput = new EditBox(this.f_96547_, centerX - 100, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237113_("Volume"));
            volumeInput.m_94144_(String.valueOf(cfg.soundVolume));
            volumeInput.m_94199_(3);
            volumeInput.m_94151_((val) -> {
                if (val == null || val.isBlank()) {
                    cfg.soundVolume = 0;
                    ModConfig.save();
                    return;
                }
                try {
                    cfg.soundVolume = Math.max(0, Math.min(100, Integer.parseInt(val.trim())));
                    ModConfig.save();
                } catch (NumberFormatException ignored) {
                }
            });
            addScrollableWidget(volumeInput);
            y += 24;

            y += 10;
            addTextLabel(Component.m_237115_("firststeps.config.section.global_title_params").getString(), centerX - 100, y);
            y += 20;
            
            // Colour is parsed as hex, with "#" allowed, so "FF8800" gives 0xFF8800. The title
            // fields below take integers with no clamping, and unparsable text leaves the old
            // value.
            y = addCompactGlobalInput(centerX, y, Component.m_237115_("firststeps.config.prop.color").getString(), 
                   String.format("%06X", cfg.titleColor), (val) -> {try{cfg.titleColor=parseHex(val);}catch(Exception e){}});
            y = addCompactGlobalInput(centerX, y, Component.m_237115_("firststeps.config.prop.opacity").getString(), 
                   String.valueOf(cfg.titleOpacity), (val) -> {try{cfg.titleOpacity=Integer.parseInt(val);}catch(Exception e){}});
            y = addCompactGlobalInput(centerX, y, Component.m_237115_("firststeps.config.prop.posx").getString(), 
                   String.valueOf(cfg.titlePosX), (val) -> {try{cfg.titlePosX=Integer.parseInt(val);}catch(Exception e){}});
            y = addCompactGlobalInput(centerX, y, Component.m_237115_("firststeps.config.prop.posy").getString(), 
                   String.valueOf(cfg.titlePosY), (val) -> {try{cfg.titlePosY=Integer.parseInt(val);}catch(Exception e){}});
            y = addCompactGlobalInput(centerX, y, Component.m_237115_("firststeps.config.prop.scale").getString(), 
                   String.valueOf(cfg.titleScale), (val) -> {try{cfg.titleScale=Integer.parseInt(val);}catch(Exception e){}});
            y = addCompactGlobalInput(centerX, y, Component.m_237115_("firststeps.config.prop.stay").getString(), 
                   String.valueOf(cfg.titleStay), (val) -> {try{cfg.titleStay=Integer.parseInt(val);}catch(Exception e){}});

            y += 10;
            addTextLabel(Component.m_237115_("firststeps.config.section.detection_range").getString(), centerX - 100, y);
            y += 20;
            // Because the responder runs on every edit, an out-of-range or partial entry writes
            // the default at once: typing "400", or clearing the box, sets 85. The two ranges
            // below fall back to 75 in the same way.
            y = addCompactGlobalInput(centerX, y, Component.m_237115_("firststeps.config.detection_range.above_ground").getString(),
                String.valueOf(cfg.detectionRangeAboveGround), (val) -> {
                try {
                int v = Integer.parseInt(val);
                if (v < 0 || v > 300) {
                    v = 85;
                }
                cfg.detectionRangeAboveGround = v;
                } catch (Exception e) {
                cfg.detectionRangeAboveGround = 85;
                }
                });
            y = addCompactGlobalInput(centerX, y, Component.m_237115_("firststeps.config.detection_range.underground").getString(),
                String.valueOf(cfg.detectionRangeUnderground), (val) -> {
                try {
                int v = Integer.parseInt(val);
                if (v < 0 || v > 300) {
                    v = 75;
                }
                cfg.detectionRangeUnderground = v;
                } catch (Exception e) {
                cfg.detectionRangeUnderground = 75;
                }
                });
            y = addCompactGlobalInput(centerX, y, Component.m_237115_("firststeps.config.detection_range.other_dimension").getString(),
                String.valueOf(cfg.detectionRangeOtherDimension), (val) -> {
                try {
                int v = Integer.parseInt(val);
                if (v < 0 || v > 300) {
                    v = 75;
                }
                cfg.detectionRangeOtherDimension = v;
                } catch (Exception e) {
                cfg.detectionRangeOtherDimension = 75;
                }
                });
            // Accepts 0..128; anything else, including unparsable text, becomes 64.
            y = addCompactGlobalInput(centerX, y, Component.m_237115_("firststeps.config.underground_depth_threshold").getString(),
                String.valueOf(cfg.undergroundDepthThreshold), (val) -> {
                try {
                int v = Integer.parseInt(val);
                if (v < 0 || v > 128) {
                    v = 64;
                }
                cfg.undergroundDepthThreshold = v;
                } catch (Exception e) {
                cfg.undergroundDepthThreshold = 64;
                }
                });

            y += 10;
            addTextLabel(Component.m_237115_("firststeps.config.section.small_structure_filter").getString(), centerX - 100, y);
            y += 20;
            // The toggle refreshes the derived structure state and saves at once, but does not
            // rebuild this tab's widgets.
            addScrollableWidget(CycleButton.m_168916_(cfg.autoHideSmallStructuresBySize)
                .m_168936_(centerX - 100, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                    Component.m_237115_("firststeps.config.auto_hide_small_structures"),
                    (btn, val) -> {
                        cfg.autoHideSmallStructuresBySize = val;
                        refreshStructureFilterState(false);
                    })
            );
            y += SPACING;

            // Blank text is ignored. Other values are clamped to 1..128, so "0" becomes 1 and
            // "500" becomes 128, and every accepted edit refreshes the state and saves.
            y = addCompactGlobalInput(centerX, y, Component.m_237115_("firststeps.config.small_structure_radius").getString(),
                    String.valueOf(cfg.smallStructureMaxHorizontalRadius), (val) -> {
                        if (val == null || val.isBlank()) {
                return;
            }
            try {
                int v = Integer.parseInt(val.trim());
                if (v < 1) v = 1;
                if (v > 128) v = 128;
                cfg.smallStructureMaxHorizontalRadius = v;
                refreshStructureFilterState(false);
            } catch (Exception ignored) {}
                    });

            y += 25;
            // First click arms the reset by appending a marker, second click performs it
            addScrollableWidget(Button.m_253074_(Component.m_237115_("firststeps.config.button.reset_all"), (btn) -> {
                // After a confirmed reset the whole screen is rebuilt, which also restores the
                // button's text without the marker.
                if (btn.m_6035_().getString().contains("❓")) { ModConfig.reset(); targetStructuresForPersonalization.clear(); selectedStructures.clear(); scrollOffset = 0; this.m_7856_(); }
                else btn.m_93666_(btn.m_6035_().m_6881_().m_130946_(" ❓"));
            }).m_252987_(centerX - 100, y, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
            y += 25;
            
            // y is a screen position after scrolling, so adding scrollOffset gives the unscrolled
            // end of the content. With height 240 the area ends at 205; content ending at 300
            // gives 300 - 205 + 10 = 105.
            maxScrollOffset = Math.max(0, (y - (this.f_96544_ - BOTTOM_MARGIN)) + scrollOffset + 10);
        }

        /**
         * Shows the scope at the top, then edits the draft from getEditorPersonalization: every
         * control writes into the draft and marks the field dirty, and nothing reaches the config
         * until apply. Reset clears the current targets' settings and rebuilds, while apply saves
         * through savePers and moves to the structure list with the scope cleared.
         */
        private void buildPersonalizationTab() {
            ModConfig cfg = ModConfig.getInstance();
            int centerX = this.f_96543_ / 2;
            int y = TOP_MARGIN - scrollOffset;

            if (isEditingGlobalPersonalization()) {
                String allTargetText = Component.m_237115_("firststeps.config.target.all").getString();
                addTextLabel(allTargetText, centerX - this.f_96547_.m_92895_(allTargetText)/2, y, 0xFFFFFF00);
                y += 15;
            } else if (editingAllStructures) {
                String allTargetText = getAllStructuresTargetText();
                addTextLabel(allTargetText, centerX - this.f_96547_.m_92895_(allTargetText)/2, y, 0xFFFFFF00);
                y += 15;
            } else {
                String prefix = Component.m_237115_("firststeps.config.target.selected").getString() + " ";
                String names = getActivePersonalizationTargets().stream().map(this::getStructureListDisplayName).collect(Collectors.joining(", "));
                String fullText = prefix + names;
                // Long target lists wrap at 300 pixels, and each line is centred and takes 10
                // pixels.
                List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(fullText), 300);
                for (FormattedCharSequence line : lines) {
                    int lw = this.f_96547_.m_92724_(line);
                    addTextLabel(line, centerX - lw/2, y, 0xFFFFFF00);
                    y += 10;
                }
                y += 5;
            }

            ModConfig.Personalization p = getEditorPersonalization(cfg);

            addTextLabel(Component.m_237115_("firststeps.config.section.maintitle").getString(), centerX - 100, y);
            y += 20;
            addScrollableWidget(CycleButton.m_168916_(Boolean.TRUE.equals(p.showTitle)).m_168936_(centerX - 100, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237115_("firststeps.config.show_title"), (btn, val) -> {
                p.showTitle = val;
                markPersonalizationFieldDirty("showTitle");
            }));
            y += SPACING;
            // Colours are shown as six upper-case hex digits, for example 0xFFAA00 as "FFAA00".
            y = addPersInput(centerX, y, Component.m_237115_("firststeps.config.prop.color").getString(), String.format("%06X", p.titleColor), (val) -> { try{ p.titleColor=parseHex(val); markPersonalizationFieldDirty("titleColor"); }catch(Exception e){} });
            y = addPersInput(centerX, y, Component.m_237115_("firststeps.config.prop.opacity").getString(), String.valueOf(p.titleOpacity), (val) -> { try{ p.titleOpacity=Integer.parseInt(val); markPersonalizationFieldDirty("titleOpacity"); }catch(Exception e){} });
            y = addPersInput(centerX, y, Component.m_237115_("firststeps.config.prop.posx").getString(), String.valueOf(p.titlePosX), (val) -> { try{ p.titlePosX=Integer.parseInt(val); markPersonalizationFieldDirty("titlePosX"); }catch(Exception e){} });
            y = addPersInput(centerX, y, Component.m_237115_("firststeps.config.prop.posy").getString(), String.valueOf(p.titlePosY), (val) -> { try{ p.titlePosY=Integer.parseInt(val); markPersonalizationFieldDirty("titlePosY"); }catch(Exception e){} });
            y = addPersInput(centerX, y, Component.m_237115_("firststeps.config.prop.scale").getString(), String.valueOf(p.titleScale), (val) -> { try{ p.titleScale=Integer.parseInt(val); markPersonalizationFieldDirty("titleScale"); }catch(Exception e){} });
            y = addPersInput(centerX, y, Component.m_237115_("firststeps.config.prop.stay").getString(), String.valueOf(p.titleStay), (val) -> { try{ p.titleStay=Integer.parseInt(val); markPersonalizationFieldDirty("titleStay"); }catch(Exception e){} });
            addScrollableWidget(CycleButton.m_168916_(Boolean.TRUE.equals(p.titleShadow)).m_168936_(centerX - 100, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237115_("firststeps.config.title_shadow"), (btn, val) -> {
                p.titleShadow = val;
                markPersonalizationFieldDirty("titleShadow");
            })); y += SPACING;

            y += 10;
            addTextLabel(Component.m_237115_("firststeps.config.section.subtitle").getString(), centerX - 100, y);
            y += 20;
            addScrollableWidget(CycleButton.m_168916_(Boolean.TRUE.equals(p.showSubtitle)).m_168936_(centerX - 100, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237115_("firststeps.config.show_subtitle"), (btn, val) -> {
                p.showSubtitle = val;
                markPersonalizationFieldDirty("showSubtitle");
            }));
            y += SPACING;
            y = addPersInput(centerX, y, Component.m_237115_("firststeps.config.prop.color").getString(), String.format("%06X", p.subtitleColor), (val) -> { try{ p.subtitleColor=parseHex(val); markPersonalizationFieldDirty("subtitleColor"); }catch(Exception e){} });
            y = addPersInput(centerX, y, Component.m_237115_("firststeps.config.prop.opacity").getString(), String.valueOf(p.subtitleOpacity), (val) -> { try{ p.subtitleOpacity=Integer.parseInt(val); markPersonalizationFieldDirty("subtitleOpacity"); }catch(Exception e){} });
            y = addPersInput(centerX, y, Component.m_237115_("firststeps.config.prop.posx").getString(), String.valueOf(p.subtitlePosX), (val) -> { try{ p.subtitlePosX=Integer.parseInt(val); markPersonalizationFieldDirty("subtitlePosX"); }catch(Exception e){} });
            y = addPersInput(centerX, y, Component.m_237115_("firststeps.config.prop.posy").getString(), String.valueOf(p.subtitlePosY), (val) -> { try{ p.subtitlePosY=Integer.parseInt(val); markPersonalizationFieldDirty("subtitlePosY"); }catch(Exception e){} });
            y = addPersInput(centerX, y, Component.m_237115_("firststeps.config.prop.scale").getString(), String.valueOf(p.subtitleScale), (val) -> { try{ p.subtitleScale=Integer.parseInt(val); markPersonalizationFieldDirty("subtitleScale"); }catch(Exception e){} });
            y = addPersInput(centerX, y, Component.m_237115_("firststeps.config.prop.stay").getString(), String.valueOf(p.subtitleStay), (val) -> { try{ p.subtitleStay=Integer.parseInt(val); markPersonalizationFieldDirty("subtitleStay"); }catch(Exception e){} });
            addScrollableWidget(CycleButton.m_168916_(Boolean.TRUE.equals(p.subtitleShadow)).m_168936_(centerX - 100, y, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237115_("firststeps.config.subtitle_shadow"), (btn, val) -> {
                p.subtitleShadow = val;
                markPersonalizationFieldDirty("subtitleShadow");
            })); y += SPACING;

            y += 10;
            addTextLabel(Component.m_237115_("firststeps.config.section.sound").getString(), centerX - 100, y);
            y += 20;
            // Falls back to the global enter sound when the draft has no sound; typed text is
            // trimmed.
            y = addPersInput(centerX, y, Component.m_237115_("firststeps.config.prop.sound").getString(), p.sound != null ? p.sound : cfg.enterSound, (val) -> {
                p.sound = val == null ? "" : val.trim();
                markPersonalizationFieldDirty("sound");
            });
            // Unlike the global tab, the volume is not clamped here. Clearing the box stores 0,
            // which isSoundDisabled treats as silent.
            y = addPersInput(centerX, y, Component.m_237115_("firststeps.config.prop.volume").getString(),
                    String.valueOf(p.volume != null ? p.volume : cfg.soundVolume), (val) -> {
                if (val == null || val.isBlank()) {
                    p.volume = 0;
                    markPersonalizationFieldDirty("volume");
                    return;
                }
                try {
                    p.volume = Integer.parseInt(val);
                    markPersonalizationFieldDirty("volume");
                } catch(Exception e) {
                }
            });

            y += 10;
            addScrollableWidget(Button.m_253074_(Component.m_237115_("firststeps.config.button.reset_pers"), (btn) -> {
                // resetPersonalizationTargets clears the draft, so the rebuild shows the values
                // now in the config.
                resetPersonalizationTargets(cfg);
                ModConfig.save();
                scrollOffset = 0;
                this.m_7856_();
            }).m_252987_(centerX - 100, y, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
            y += 25;
            addScrollableWidget(Button.m_253074_(Component.m_237115_("firststeps.config.button.apply"), (btn) -> {
                // The draft is saved before the scope is cleared, since savePers reads the scope
                // to choose its targets.
                savePers(p); ModConfig.save();
                resetPersonalizationEditorState();
                scrollOffset = 0;
                switchTab(TAB_STRUCTURE_LIST);
            }).m_252987_(centerX - 100, y, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
            y += 25;
            
            maxScrollOffset = Math.max(0, (y - (this.f_96544_ - BOTTOM_MARGIN)) + scrollOffset + 10);
        }

        /**
         * Lays out two fixed control rows at y 35 and 53 above a scrolling list that starts at 73,
         * just below the scroll area's top of 72. Rows are grouped by namespace, and every click
         * rebuilds the screen while the scroll offset is kept. The first row is 108 + 8 + 58 + 108
         * + 58 + 2 × 4 = 348 pixels wide, centred on the screen.
         */
        private void buildStructureListTab() {
            maybeWarmObservedStructureRadii(false);

            int centerX = this.f_96543_ / 2;
            int y = TOP_MARGIN - scrollOffset;
            int controlsY = 35;
            int compactGap = 4;

            int searchWidth = 108;
            int selectAllW = 58;
            int selectDisabledW = 108;
            int deselectAllW = 58;
            int row1ButtonsWidth = selectAllW + selectDisabledW + deselectAllW + compactGap * 2;
            int row1TotalWidth = searchWidth + 8 + row1ButtonsWidth;
            int row1StartX = centerX - row1TotalWidth / 2;
            int row1ButtonsStartX = row1StartX + searchWidth + 8;
            searchBox = new EditBox(this.f_96547_, row1StartX, controlsY, searchWidth, 16, Component.m_237115_("firststeps.config.search"));
            searchBox.m_94144_(safeInputValue(searchQuery));
            // Every keystroke rebuilds the screen, which creates a new searchBox; focus is then
            // handed to that new box so typing continues in it.
            searchBox.m_94151_(val -> {
                searchQuery = val == null ? "" : val.toLowerCase(Locale.ROOT);
                scrollOffset = 0;
                this.m_7856_();
                if (searchBox != null) this.m_7522_(searchBox);
            });
            addFixedWidget(searchBox);

            // Adds the currently filtered structures, without the auto-disabled ones, to the
            // existing selection and leaves the disabled view.
            addFixedWidget(Button.m_253074_(Component.m_237115_("firststeps.config.button.select_all"), btn -> {
                showingDisabledStructures = false;
                selectedStructures.addAll(getFilteredStructures());
                this.m_7856_();
            }).m_252987_(row1ButtonsStartX, controlsY + 1, selectAllW, 14).m_253136_());

            // Replaces the selection with the filtered disabled structures and switches the list
            // to show only those.
            addFixedWidget(Button.m_253074_(Component.m_237115_("firststeps.config.button.select_disabled"), btn -> {
                showingDisabledStructures = true;
                selectedStructures.clear();
                selectedStructures.addAll(getFilteredDisabledStructures());
                scrollOffset = 0;
                this.m_7856_();
            }).m_252987_(row1ButtonsStartX + selectAllW + compactGap, controlsY + 1, selectDisabledW, 14).m_253136_());

            addFixedWidget(Button.m_253074_(Component.m_237115_("firststeps.config.button.deselect_all"), btn -> {
                showingDisabledStructures = false;
                selectedStructures.clear();
                this.m_7856_();
            }).m_252987_(row1ButtonsStartX + selectAllW + compactGap + selectDisabledW + compactGap, controlsY + 1, deselectAllW, 14).m_253136_());

            int row2Y = controlsY + 18;
            int actionGap = compactGap;

            int personalizeW = 76;
            int resetW = 76;
            int addW = 72;
            int deleteW = 72;

            int row2StartX = centerX - (personalizeW + resetW + addW + deleteW + actionGap * 3) / 2;
            // With nothing selected the editor opens in all-structures mode; otherwise the
            // selection, sorted by display name, becomes the target list.
            addFixedWidget(Button.m_253074_(Component.m_237115_("firststeps.config.button.enable_pers"), btn -> {
                editingAllStructures = selectedStructures.isEmpty();
                targetStructuresForPersonalization.clear();
                if (!editingAllStructures) {
                    targetStructuresForPersonalization.addAll(sortStructureIds(selectedStructures));
                }
                switchTab(TAB_PERSONALIZATION);
            }).m_252987_(row2StartX, row2Y, personalizeW, 14).m_253136_());

            // Removes the selected structures' overrides; with nothing selected it clears every
            // override. The selection is emptied and the config saved either way.
            addFixedWidget(Button.m_253074_(Component.m_237115_("firststeps.config.button.reset_selected"), btn -> {
                    ModConfig cfg = ModConfig.getInstance();
                    for (String id : selectedStructures) {
                        resetStructurePersonalization(cfg, id);
                    }
                    if (selectedStructures.isEmpty() && cfg.customStructures != null) {
                        cfg.customStructures.clear();
                    }
                    rebuildAllStructureState(cfg);
                    selectedStructures.clear();
                    ModConfig.save();
                    this.m_7856_();
                }).m_252987_(row2StartX + personalizeW + actionGap, row2Y, resetW, 14).m_253136_());

                // Normalizes the typed text, so "Foo" becomes "minecraft:foo", and stores it once
                // in addedStructures. It then selects it and sets it as the search query, so the
                // rebuilt list shows it. Empty input does nothing.
                addFixedWidget(Button.m_253074_(Component.m_237115_("firststeps.config.button.add_struct"), btn -> {
                    ModConfig cfg = ModConfig.getInstance();
                    String rawInput = searchBox != null ? searchBox.m_94155_() : searchQuery;
                    String id = normalizeStructureIdInput(rawInput);
                    if (!id.isEmpty()) {
                        if (!cfg.addedStructures.contains(id)) {
                            cfg.addedStructures.add(id);
                        }
                        allStructures.putIfAbsent(id, id);
                        selectedStructures.clear();
                        selectedStructures.add(id);
                        searchQuery = id;
                        if (searchBox != null) {
                            searchBox.m_94144_(id);
                        }
                        ModConfig.save();
                        scrollOffset = 0;
                        this.m_7856_();
                    }
                }).m_252987_(row2StartX + personalizeW + actionGap + resetW + actionGap, row2Y, addW, 14).m_253136_());

                // Deletes selected ids, or the typed id when nothing is selected. Only ids found
                // in addedStructures are removed, so structures from the language file or the
                // registry stay listed. The search and scroll are reset only when something was
                // removed.
                addFixedWidget(Button.m_253074_(Component.m_237115_("firststeps.config.button.del_struct"), btn -> {
                    ModConfig cfg = ModConfig.getInstance();
                    String rawInput = searchBox != null ? searchBox.m_94155_() : searchQuery;
                    String typedId = normalizeStructureIdInput(rawInput);
                    LinkedHashSet<String> targetsToDelete = new LinkedHashSet<>(selectedStructures);
                    if (targetsToDelete.isEmpty() && !typedId.isEmpty()) {
                        targetsToDelete.add(typedId);
                    }

                    boolean changed = false;
                    for (String id : targetsToDelete) {
                        if (cfg.addedStructures.remove(id)) {
                            allStructures.remove(id);
                            cfg.customStructures.remove(id);
                            selectedStructures.remove(id);
                            changed = true;
                        }
                    }

                    if (changed) {
                        searchQuery = "";
                        if (searchBox != null) {
                            searchBox.m_94144_("");
                        }
                        ModConfig.save();
                        scrollOffset = 0;
                        this.m_7856_();
                    }
                }).m_252987_(row2StartX + personalizeW + actionGap + resetW + actionGap + addW + actionGap, row2Y, deleteW, 14).m_253136_());

                // Counts reflect the view actually shown, so the disabled view reports only
                // disabled structures.
                List<String> filtered = showingDisabledStructures ? getFilteredDisabledStructures() : getFilteredStructures();
                        Map<String, List<String>> groupedStructures = groupStructuresByNamespace(filtered);
                        filteredStructureCount = filtered.size();
            filteredModCount = (int) filtered.stream()
                .map(this::getStructureNamespace)
                .distinct()
                .count();

                int listStartY = row2Y + 20;
            y = listStartY - scrollOffset;
            ModConfig cfg = ModConfig.getInstance();

            // Groups arrive with minecraft first and the rest in first-seen order of the sorted
            // list; each group is sorted again by the same comparator.
            for (Map.Entry<String, List<String>> entry : groupedStructures.entrySet()) {
                entry.getValue().sort(this::compareStructureListOrder);

                // Adds a 4-pixel gap before every group except the first.
                if (y != listStartY - scrollOffset) {
                    y += 4;
                }

                String groupDisplayName = getNamespaceGroupDisplayName(entry.getKey());
                addTextLabel(groupDisplayName, centerX - this.f_96547_.m_92895_(groupDisplayName) / 2, y, 0xFFFFFF00);
                y += 10;

                for (String id : entry.getValue()) {
                    boolean isSelected = selectedStructures.contains(id);
                    String desc = getCustomDescription(cfg, id);
                    boolean isDisabled = isListedDisabledStructure(id);
                    String disableReason = getStructureDisableReason(id);
                    String displayDesc = disableReason.isEmpty()
                        ? desc
                        : (desc.isEmpty() ? disableReason : disableReason + "；" + desc);
                    // Rows are 310 pixels wide, centred, and 18 pixels apart. The lambda captures
                    // id, so each row toggles its own structure and rebuilds the screen.
                    StructureButton btn = new StructureButton(centerX - 155, y, 310, 16, getStructureListButtonText(id), isSelected, isDisabled, displayDesc, b -> {
                        if (selectedStructures.contains(id)) {
                            selectedStructures.remove(id);
                        } else {
                            selectedStructures.add(id);
                        }
                        this.m_7856_();
                    });
                    addScrollableWidget(btn);
                    y += 18;
                }
            }
            
            y += 10;
            maxScrollOffset = Math.max(0, (y - (this.f_96544_ - BOTTOM_MARGIN)) + scrollOffset + 10);
        }

        private List<String> getFilteredStructures() {
            return getFilteredStructures(false);
        }

        /**
         * Collapses ids that share a namespace and a lower-cased display name, keeping the first
         * in list order. The query then matches against the id or the name. Auto-disabled
         * structures are removed unless showDisabledOnly is set; the flag keeps them but does not
         * restrict the list to disabled ones. Results follow compareStructureListOrder.
         */
        private List<String> getFilteredStructures(boolean showDisabledOnly) {
            String q = searchQuery == null ? "" : searchQuery.toLowerCase(Locale.ROOT);
            LinkedHashMap<String, String> uniqueByDisplayKey = new LinkedHashMap<>();
            for (String id : allStructures.keySet()) {
                if (id == null) {
                    continue;
                }
                String canonicalId = getCanonicalStructureListId(id);
                String displayKey = getStructureNamespace(canonicalId).toLowerCase(Locale.ROOT) + "|" + getStructureListDisplayName(canonicalId).toLowerCase(Locale.ROOT);
                uniqueByDisplayKey.putIfAbsent(displayKey, canonicalId);
            }

            return uniqueByDisplayKey.values().stream()
                    .filter((id) -> {
                        String translatedName = getStructureListDisplayName(id);
                        String safeTranslatedName = translatedName == null ? id : translatedName;
                        return id.toLowerCase(Locale.ROOT).contains(q)
                                || safeTranslatedName.toLowerCase(Locale.ROOT).contains(q);
                    })
                .filter(id -> showDisabledOnly || !isAutoDisabledStructure(id))
                .sorted(this::compareStructureListOrder)
                .collect(Collectors.toList());
        }

        /**
         * The minecraft namespace comes before all others, then entries sort by display namespace
         * and then by display name, both case-insensitively.
         */
        private int compareStructureListOrder(String left, String right) {
            boolean leftVanilla = "minecraft".equals(getStructureNamespace(left));
            boolean rightVanilla = "minecraft".equals(getStructureNamespace(right));
            if (leftVanilla != rightVanilla) {
                return leftVanilla ? -1 : 1;
            }
            int namespaceCompare = getDisplayNamespace(left).compareToIgnoreCase(getDisplayNamespace(right));
            if (namespaceCompare != 0) {
                return namespaceCompare;
            }
            return getStructureListDisplayName(left).compareToIgnoreCase(getStructureListDisplayName(right));
        }

        /**
         * Null, blank or colon-less ids count as minecraft, matching how ids are normalized
         * elsewhere.
         */
        private String getStructureNamespace(String id) {
            if (id == null || id.isBlank() || !id.contains(":")) {
                return "minecraft";
            }
            return id.substring(0, id.indexOf(':'));
        }

        /**
         * Minecraft and a fixed set of namespaces get a set label; any other namespace is shown as
         * written.
         */
        private String getDisplayNamespace(String id) {
            String namespace = getStructureNamespace(id);
            if (namespace == null || namespace.isBlank() || "minecraft".equalsIgnoreCase(namespace)) {
                return "Minecraft";
            }
            return switch (namespace.toLowerCase(Locale.ROOT)) {
                case "terralith" -> "Terralith";
                case "qraftyfied", "qrafty", "mr_qraftyfied" -> "qraftyfied: STRUCTURES";
                case "repurposed_structures" -> "Repurposed Structures";
                case "biomesoplenty" -> "BiomesOPlenty";
                case "mvs" -> "MVS - Moog's Voyager Structures";
                case "structory" -> "Structory";
                case "additionalstructures" -> "AdditionalStructures";
                case "dungeonsandtaverns" -> "Dungeons and Taverns";
                default -> namespace;
            };
        }

        private String getStructureCategory(String id) {
            String normalized = normalizeKnownStructureId(id);
            String path = normalized.contains(":") ? normalized.substring(normalized.indexOf(':') + 1) : normalized;
            if (matchesCategoryRules(path, "village", "town", "city", "settlement", "camp", "campsite", "outpost", "fort", "fortress", "castle", "keep", "manor", "mansion", "residence", "citadel", "lodge", "barn", "smithy")) {
                return "settlements";
            }
            if (matchesCategoryRules(path, "temple", "shrine", "pyramid", "monument", "church", "cathedral", "monastery", "mausoleum", "sanctum", "sanctuary")) {
                return "temples";
            }
            if (matchesCategoryRules(path, "tower", "watchtower", "lighthouse", "spire", "obelisk", "windmill", "watermill")) {
                return "towers";
            }
            if (matchesCategoryRules(path, "dungeon", "crypt", "catacomb", "lair", "stronghold", "mineshaft", "chambers", "cave", "bunker", "burrow", "sewer", "grotto", "vault")) {
                return "dungeons";
            }
            if (matchesCategoryRules(path, "ruin", "ruins", "rubble", "fossil", "wreck", "portal", "remains", "remain", "debris", "shipwreck")) {
                return "ruins";
            }
            if (matchesCategoryRules(path, "tree", "hive", "oasis", "spring", "waterfall", "island", "reef", "geode", "vent", "garden", "hill", "pool", "pit")) {
                return "nature";
            }
            return "other";
        }

        private boolean matchesCategoryRules(String path, String... rules) {
            if (path == null || path.isBlank() || rules == null) {
                return false;
            }
            String lowerPath = path.toLowerCase(Locale.ROOT);
            for (String rule : rules) {
                if (rule == null || rule.isBlank()) {
                    continue;
                }
                String lowerRule = rule.toLowerCase(Locale.ROOT);
                if (lowerPath.equals(lowerRule)
                    || lowerPath.startsWith(lowerRule + "_")
                    || lowerPath.endsWith("_" + lowerRule)
                    || lowerPath.contains("_" + lowerRule + "_")) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Builds a dummy "<namespace>:any" id so the group heading reuses getDisplayNamespace's
         * labels.
         */
        private String getNamespaceGroupDisplayName(String namespace) {
            if (namespace == null || namespace.isBlank() || "minecraft".equalsIgnoreCase(namespace)) {
                return getDisplayNamespace("minecraft:any");
            }
            return getDisplayNamespace(namespace + ":any");
        }

        private String getStructureListModLabel(String id) {
            return getDisplayNamespace(id);
        }

        /**
         * Cached per id until the next rebuild; the text is currently just the display name.
         */
        private String getStructureListButtonText(String id) {
            String cached = buttonTextCache.get(id);
            if (cached != null) {
                return cached;
            }

            String result = getStructureListDisplayName(id);
            buttonTextCache.put(id, result);
            return result;
        }

        /**
         * The minecraft key is inserted first so its group always leads; groups that stay empty
         * are removed at the end. Namespaces are lower-cased, so "MyMod" and "mymod" share one
         * group and "Minecraft" joins minecraft.
         */
        private Map<String, List<String>> groupStructuresByNamespace(List<String> ids) {
            LinkedHashMap<String, List<String>> grouped = new LinkedHashMap<>();
            grouped.put("minecraft", new ArrayList<>());

            LinkedHashSet<String> uniqueIds = new LinkedHashSet<>();
            if (ids != null) {
                uniqueIds.addAll(ids);
            }

            for (String id : uniqueIds) {
                String namespace = getStructureNamespace(id);
                if ("minecraft".equalsIgnoreCase(namespace)) {
                    grouped.computeIfAbsent("minecraft", key -> new ArrayList<>()).add(id);
                    continue;
                }
                String namespaceKey = namespace.toLowerCase(Locale.ROOT);
                grouped.computeIfAbsent(namespaceKey, key -> new ArrayList<>()).add(id);
            }
            grouped.entrySet().removeIf(entry -> entry.getValue().isEmpty());
            return grouped;
        }

        /**
         * Same rules as normalizeKnownStructureId: trim, lower-case, and add the minecraft
         * namespace when none is given.
         */
        private String normalizeStructureIdInput(String rawInput) {
            if (rawInput == null) {
                return "";
            }
            String val = rawInput.trim().toLowerCase(Locale.ROOT);
            if (val.isEmpty()) {
                return "";
            }
            if (!val.contains(":")) {
                val = "minecraft:" + val;
            }
            return val;
        }

        /**
         * The label sits at the left edge and the 90-pixel box is right-aligned to centerX + 100.
         * The label is lowered 4 pixels to line up with the 16-pixel box, and the return value is
         * the next row's y, 20 pixels down.
         */
        private int addCompactGlobalInput(int centerX, int y, String label, String value, Consumer<String> responder) {
            addTextLabel(label, centerX - 100, y + 4);

            int inputRightX = centerX + 100;
            int inputX = inputRightX - COMPACT_INPUT_WIDTH;
            EditBox input = new EditBox(this.f_96547_, inputX, y, COMPACT_INPUT_WIDTH, 16, Component.m_237113_(label));
            input.m_94144_(safeInputValue(value));
            input.m_94151_(responder);
            addScrollableWidget(input);

            return y + 20;
        }

        /**
         * The 100-pixel box starts at centerX, so its right edge lines up with the compact inputs.
         * The return value is the next row's y, 20 pixels down.
         */
        private int addPersInput(int centerX, int y, String label, String value, Consumer<String> responder) { addTextLabel(label, centerX - 100, y + 4); EditBox input = new EditBox(this.f_96547_, centerX, y, 100, 16, Component.m_237113_(label)); input.m_94144_(safeInputValue(value)); input.m_94151_(responder); addScrollableWidget(input); return y + 20; }

        /**
         * A scrollable label for pre-wrapped text. It draws at its current position, so it moves
         * with scrolling, and its m_6375_ returns false so clicks pass through.
         */
        private void addTextLabel(FormattedCharSequence text, int x, int y, int color) { addScrollableWidget(new AbstractWidget(x, y, this.f_96547_.m_92724_(text), 10, Component.m_237119_()) { { this.f_93623_ = false; } @Override protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { graphics.m_280648_(Minecraft.m_91087_().f_91062_, text, m_252754_(), m_252907_(), color); } @Override protected void m_168797_(NarrationElementOutput narrationElementOutput) {} @Override public boolean m_6375_(double mouseX, double mouseY, int button) { return false; } }); }

        /**
         * Same label, added as a fixed widget so it neither scrolls nor is clipped; the error page
         * uses it.
         */
        private void addFixedFormattedLabel(FormattedCharSequence text, int x, int y, int color) {
            addFixedWidget(new AbstractWidget(x, y, this.f_96547_.m_92724_(text), 10, Component.m_237119_()) {
                {
                    this.f_93623_ = false;
                }

                @Override
                protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
                    graphics.m_280648_(Minecraft.m_91087_().f_91062_, text, m_252754_(), m_252907_(), color);
                }

                @Override
                protected void m_168797_(NarrationElementOutput narrationElementOutput) {
                }

                @Override
                public boolean m_6375_(double mouseX, double mouseY, int button) {
                    return false;
                }
            });
        }

        /**
         * Fixed single-line label used for the list counts and the error title.
         */
        private void addFixedLabel(String text, int x, int y, int color) {
            addFixedWidget(new AbstractWidget(x, y, this.f_96547_.m_92895_(text), 10, Component.m_237113_(text)) {
                {
                    this.f_93623_ = false;
                }

                @Override
                protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
                    graphics.m_280488_(Minecraft.m_91087_().f_91062_, text, m_252754_(), m_252907_(), color);
                }

                @Override
                protected void m_168797_(NarrationElementOutput narrationElementOutput) {
                }

                @Override
                public boolean m_6375_(double mouseX, double mouseY, int button) {
                    return false;
                }
            });
        }

        private void addTextLabel(String text, int x, int y) { addTextLabel(text, x, y, 0xFFFFFFFF); }
        /**
         * Scrollable single-line label; the three-argument form draws it in opaque white.
         */
        private void addTextLabel(String text, int x, int y, int color) { addScrollableWidget(new AbstractWidget(x, y, this.f_96547_.m_92895_(text), 10, Component.m_237113_(text)) { { this.f_93623_ = false; } @Override protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { graphics.m_280488_(Minecraft.m_91087_().f_91062_, text, m_252754_(), m_252907_(), color); } @Override protected void m_168797_(NarrationElementOutput narrationElementOutput) {} @Override public boolean m_6375_(double mouseX, double mouseY, int button) { return false; } }); }
        
        /**
         * Removes every "#", parses as a long and keeps the low 32 bits, so "FF8800" gives
         * 0xFF8800 and "FFFFFFFF" gives -1. Non-hex or null input throws, and every caller catches
         * it.
         */
        private int parseHex(String val) { return (int) Long.parseLong(val.replace("#", ""), 16); }

        /**
         * Global scope writes the draft into the global fields and then recompacts every override
         * against the new values. One target stores the whole draft as a diff against that
         * target's base. Batches are handled below. Every path finishes by rebuilding the derived
         * state and dropping the draft.
         */
        private void savePers(ModConfig.Personalization p) {
            ModConfig cfg = ModConfig.getInstance();

            if (isEditingGlobalPersonalization()) {
                applyPersonalizationToGlobal(cfg, p);
                normalizeCustomStructures(cfg);
                rebuildAllStructureState(cfg);
                clearPersonalizationEditorDraft();
                return;
            }

            List<String> targets = getActivePersonalizationTargets();
            if (isBatchPersonalizationEdit()) {
                // Batch edits only apply the fields the user actually changed
                for (String target : targets) {
                    // Starting from each target's own values, its base and override without the
                    // small-structure filter's entry, means untouched fields keep its own setting.
                    ModConfig.Personalization effective = mergePersonalizationWithBase(getPersonalizationBaseForStructure(cfg, target), cfg.customStructures.get(target));
                    applyDirtyFieldsToPersonalization(effective, p);

                    // A target whose merged result now equals its base loses its override
                    // completely instead of keeping an empty entry.
                    ModConfig.Personalization compact = compactPersonalizationForStructure(cfg, target, effective);
                    if (compact == null) {
                        cfg.customStructures.remove(target);
                    } else {
                        cfg.customStructures.put(target, compact.copy());
                    }
                }
            } else {
                for (String target : targets) {
                    // The draft began as this target's effective values, so compacting it keeps
                    // the earlier differences together with the new edits.
                    ModConfig.Personalization compact = compactPersonalizationForStructure(cfg, target, p);
                    if (compact == null) {
                        cfg.customStructures.remove(target);
                    } else {
                        cfg.customStructures.put(target, compact.copy());
                    }
                }
            }

            normalizeCustomStructures(cfg);
            rebuildAllStructureState(cfg);
            clearPersonalizationEditorDraft();
        }

        /**
         * Copies only fields whose names were recorded by markPersonalizationFieldDirty; every
         * other field of the target keeps its value.
         */
        private void applyDirtyFieldsToPersonalization(ModConfig.Personalization target, ModConfig.Personalization source) {
            if (dirtyPersonalizationFields.contains("showTitle")) target.showTitle = source.showTitle;
            if (dirtyPersonalizationFields.contains("titleColor")) target.titleColor = source.titleColor;
            if (dirtyPersonalizationFields.contains("titleOpacity")) target.titleOpacity = source.titleOpacity;
            if (dirtyPersonalizationFields.contains("titlePosX")) target.titlePosX = source.titlePosX;
            if (dirtyPersonalizationFields.contains("titlePosY")) target.titlePosY = source.titlePosY;
            if (dirtyPersonalizationFields.contains("titleScale")) target.titleScale = source.titleScale;
            if (dirtyPersonalizationFields.contains("titleStay")) target.titleStay = source.titleStay;
            if (dirtyPersonalizationFields.contains("titleShadow")) target.titleShadow = source.titleShadow;
            if (dirtyPersonalizationFields.contains("showSubtitle")) target.showSubtitle = source.showSubtitle;
            if (dirtyPersonalizationFields.contains("subtitleColor")) target.subtitleColor = source.subtitleColor;
            if (dirtyPersonalizationFields.contains("subtitleOpacity")) target.subtitleOpacity = source.subtitleOpacity;
            if (dirtyPersonalizationFields.contains("subtitlePosX")) target.subtitlePosX = source.subtitlePosX;
            if (dirtyPersonalizationFields.contains("subtitlePosY")) target.subtitlePosY = source.subtitlePosY;
            if (dirtyPersonalizationFields.contains("subtitleScale")) target.subtitleScale = source.subtitleScale;
            if (dirtyPersonalizationFields.contains("subtitleStay")) target.subtitleStay = source.subtitleStay;
            if (dirtyPersonalizationFields.contains("subtitleShadow")) target.subtitleShadow = source.subtitleShadow;
            if (dirtyPersonalizationFields.contains("showPrefix")) target.showPrefix = source.showPrefix;
            if (dirtyPersonalizationFields.contains("prefixColor")) target.prefixColor = source.prefixColor;
            if (dirtyPersonalizationFields.contains("sound")) target.sound = source.sound;
            if (dirtyPersonalizationFields.contains("volume")) target.volume = source.volume;
        }

        /**
         * Builds a short summary of how a structure differs from its base, used by the list row.
         * The base is merged with the auto-disabled entry and then the custom override, and the
         * diff is grouped into title, subtitle, prefix and sound sections. A structure with only a
         * titleScale override gives one title section naming scale. No difference gives "", and an
         * explicitly silenced structure gives the manually-disabled label.
         */
        private String getCustomDescription(ModConfig cfg, String id) {
            if (isStructureExplicitlyConfiguredDisabled(id)) {
                return Component.m_237115_("firststeps.config.label.manually_disabled").getString();
            }

            ModConfig.Personalization source = getPersonalizationBaseForStructure(cfg, id);
            if (cfg != null) {
                if (isAutoDisabledStructure(id) && cfg.autoDisabledStructures != null) {
                    ModConfig.Personalization autoEntry = cfg.autoDisabledStructures.get(id);
                    if (autoEntry != null) {
                        source = mergePersonalizationWithBase(source, autoEntry);
                    }
                }
                if (cfg.customStructures != null) {
                    ModConfig.Personalization customEntry = cfg.customStructures.get(id);
                    if (customEntry != null) {
                        source = mergePersonalizationWithBase(source, customEntry);
                    }
                }
            }

            ModConfig.Personalization p = compactPersonalizationAgainstBase(getPersonalizationBaseForStructure(cfg, id), source);
            if (p == null) return "";

            if (isStructureExplicitlyConfiguredDisabled(id)) {
                return Component.m_237115_("firststeps.config.label.manually_disabled").getString();
            }

            String shadowText = Component.m_237115_("firststeps.config.prop.shadow").getString();
            String onText = Component.m_237115_("firststeps.config.prop.on").getString();
            String offText = Component.m_237115_("firststeps.config.prop.off").getString();
            String volumeText = Component.m_237115_("firststeps.config.prop.volume").getString();

            List<String> titleChanged = new ArrayList<>();
            // A title turned off is reported only as off; its other changed fields are not listed.
            if (p.showTitle != null && !p.showTitle) {
                titleChanged.add(offText);
            } else {
                if (p.showTitle != null) titleChanged.add(onText);
                if (p.titleColor != null) titleChanged.add(Component.m_237115_("firststeps.config.prop.color").getString());
                if (p.titleOpacity != null) titleChanged.add(Component.m_237115_("firststeps.config.prop.opacity").getString());
                if (p.titlePosX != null) titleChanged.add(Component.m_237115_("firststeps.config.prop.posx").getString());
                if (p.titlePosY != null) titleChanged.add(Component.m_237115_("firststeps.config.prop.posy").getString());
                if (p.titleScale != null) titleChanged.add(Component.m_237115_("firststeps.config.prop.scale").getString());
                if (p.titleStay != null) titleChanged.add(Component.m_237115_("firststeps.config.prop.stay").getString());
                if (p.titleShadow != null) titleChanged.add(shadowText + (p.titleShadow ? onText : offText));
            }

            List<String> subtitleChanged = new ArrayList<>();
            if (p.showSubtitle != null && !p.showSubtitle) {
                subtitleChanged.add(offText);
            } else {
                if (p.showSubtitle != null) subtitleChanged.add(onText);
                if (p.subtitleColor != null) subtitleChanged.add(Component.m_237115_("firststeps.config.prop.color").getString());
                if (p.subtitleOpacity != null) subtitleChanged.add(Component.m_237115_("firststeps.config.prop.opacity").getString());
                if (p.subtitlePosX != null) subtitleChanged.add(Component.m_237115_("firststeps.config.prop.posx").getString());
                if (p.subtitlePosY != null) subtitleChanged.add(Component.m_237115_("firststeps.config.prop.posy").getString());
                if (p.subtitleScale != null) subtitleChanged.add(Component.m_237115_("firststeps.config.prop.scale").getString());
                if (p.subtitleStay != null) subtitleChanged.add(Component.m_237115_("firststeps.config.prop.stay").getString());
                if (p.subtitleShadow != null) subtitleChanged.add(shadowText + (p.subtitleShadow ? onText : offText));
            }

            List<String> prefixChanged = new ArrayList<>();
            if (p.showPrefix != null && !p.showPrefix) {
                prefixChanged.add(offText);
            } else {
                if (p.showPrefix != null) prefixChanged.add(onText);
                if (p.prefixColor != null) prefixChanged.add(Component.m_237115_("firststeps.config.prop.color").getString());
            }

            List<String> soundChanged = new ArrayList<>();
            // Uses the isSoundDisabled rule on the effective values when the override sets the
            // sound or the volume; when sound is off, the replacement and volume are not listed.
            boolean soundIsOff = (p.sound != null || p.volume != null) && isSoundDisabled(source.sound, source.volume);
            if (soundIsOff) {
                soundChanged.add(offText);
            } else {
                if (p.sound != null) soundChanged.add(Component.m_237115_("firststeps.config.prop.replace").getString());
                if (p.volume != null) soundChanged.add(volumeText + " " + p.volume);
            }

            // Each section is its translated heading, the code's separator and its items joined by
            // "/"; sections are joined by the second separator string.
            List<String> sections = new ArrayList<>();
            if (!titleChanged.isEmpty()) sections.add(Component.m_237115_("firststeps.config.section.maintitle").getString() + "：" + String.join("/", titleChanged));
            if (!subtitleChanged.isEmpty()) sections.add(Component.m_237115_("firststeps.config.section.subtitle").getString() + "：" + String.join("/", subtitleChanged));
            if (!prefixChanged.isEmpty()) sections.add(Component.m_237115_("firststeps.config.show_prefix").getString() + "：" + String.join("/", prefixChanged));
            if (!soundChanged.isEmpty()) sections.add(Component.m_237115_("firststeps.config.section.sound").getString() + "：" + String.join("/", soundChanged));

            String result = String.join("；", sections);
            return result.isEmpty() ? Component.m_237115_("firststeps.config.label.modified").getString() : result;
        }

        private boolean isPersonalizationFullyDisabled(ModConfig.Personalization p) {
            return p != null
                    && Boolean.FALSE.equals(p.showTitle)
                    && Boolean.FALSE.equals(p.showSubtitle)
                    && isSoundDisabled(p.sound, p.volume);
        }

        /**
         * The list tab's area starts at 72 so the two fixed control rows above it stay unclipped
         * and clickable.
         */
        private int getScrollAreaTop() {
            return currentTab == TAB_STRUCTURE_LIST ? 72 : TOP_MARGIN;
        }

        private int getScrollAreaBottom() {
            return this.f_96544_ - BOTTOM_MARGIN;
        }

        /**
         * The bar is 8 pixels wide with 12 pixels to its right; on a 400-pixel-wide screen it
         * covers 380..388, and the hitbox covers 372..396.
         */
        private int getScrollbarVisualX() {
            return this.f_96543_ - SCROLLBAR_RIGHT_MARGIN - SCROLLBAR_VISUAL_WIDTH;
        }

        private int getScrollbarHitboxLeft() {
            return getScrollbarVisualX() - Math.max(0, (SCROLLBAR_HITBOX_WIDTH - SCROLLBAR_VISUAL_WIDTH) / 2);
        }

        private int getScrollbarHitboxRight() {
            return getScrollbarHitboxLeft() + SCROLLBAR_HITBOX_WIDTH;
        }

        private int getScrollbarTrackHeight() {
            return Math.max(1, getScrollAreaBottom() - getScrollAreaTop());
        }

        /**
         * The thumb is sized in proportion to the visible share of the content. A 155-pixel track
         * with max offset 105 gives 155 / 260 × 155 ≈ 92 pixels, and the result is never below 20.
         */
        private int getThumbHeight(int trackHeight) {
            return Math.max(SCROLLBAR_MIN_THUMB_HEIGHT, (int) ((float) trackHeight / (maxScrollOffset + trackHeight) * trackHeight));
        }

        /**
         * Maps the offset onto the thumb's travel. With offset 52 of 105 and 63 pixels of travel,
         * the thumb sits round(0.495 × 63) = 31 pixels below the top.
         */
        private int getThumbY(int scrollAreaTop, int trackHeight, int thumbHeight) {
            if (maxScrollOffset <= 0) {
                return scrollAreaTop;
            }
            int travel = trackHeight - thumbHeight;
            if (travel <= 0) {
                return scrollAreaTop;
            }
            return scrollAreaTop + Math.round((float) scrollOffset / maxScrollOffset * travel);
        }

        private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
            return maxScrollOffset > 0
                    && mouseX >= getScrollbarHitboxLeft()
                    && mouseX <= getScrollbarHitboxRight()
                    && mouseY >= getScrollAreaTop()
                    && mouseY <= getScrollAreaBottom();
        }

        /**
         * The pointer minus the grab offset gives the thumb's new top, which is turned into a
         * fraction of travel and then an offset. With top 50, grab offset 10, pointer at 91 and
         * travel 63: (91 - 50 - 10) / 63 ≈ 0.49, times 105 gives 52.
         */
        private void updateScrollbarDrag(double mouseY) {
            int scrollAreaTop = getScrollAreaTop();
            int trackHeight = getScrollbarTrackHeight();
            int thumbHeight = getThumbHeight(trackHeight);
            int travel = trackHeight - thumbHeight;
            if (travel <= 0) {
                setScrollOffsetClamped(0);
                return;
            }

            double scrollFraction = (mouseY - scrollAreaTop - scrollbarDragOffsetY) / travel;
            scrollFraction = Math.max(0.0, Math.min(1.0, scrollFraction));
            setScrollOffsetClamped((int) Math.round(scrollFraction * maxScrollOffset));
        }

        /**
         * Draws everything itself instead of calling super: a dark full-screen fill, then the
         * visible scrollable widgets between m_280588_ (given the scroll area's bounds) and
         * m_280618_. The fixed widgets come next, then the scrollbar track and thumb when there is
         * something to scroll.
         */
        @Override
        public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xCC101018);

            int scrollAreaTop = getScrollAreaTop();
            int scrollAreaBottom = getScrollAreaBottom();
            graphics.m_280588_(0, scrollAreaTop, this.f_96543_, scrollAreaBottom);
            for (GuiEventListener widget : activeChildren) {
                if (!fixedWidgets.contains(widget)) {
                    ((AbstractWidget) widget).m_88315_(graphics, mouseX, mouseY, partialTick);
                }
            }
            graphics.m_280618_();

            for (AbstractWidget widget : fixedWidgets) {
                if (widget.f_93624_) {
                    widget.m_88315_(graphics, mouseX, mouseY, partialTick);
                }
            }

            if (maxScrollOffset > 0) {
                int scrollBarX = getScrollbarVisualX();
                int trackHeight = getScrollbarTrackHeight();
                int thumbHeight = getThumbHeight(trackHeight);
                int thumbY = getThumbY(scrollAreaTop, trackHeight, thumbHeight);
                graphics.m_280509_(scrollBarX, scrollAreaTop, scrollBarX + SCROLLBAR_VISUAL_WIDTH, scrollAreaBottom, 0xAA000000);
                // The thumb is drawn in a brighter colour while it is being dragged.
                graphics.m_280509_(scrollBarX, thumbY, scrollBarX + SCROLLBAR_VISUAL_WIDTH, thumbY + thumbHeight, isDraggingScrollbar ? 0xFFE0C56A : 0xFFD8B84A);
            }
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // A left press on the bar starts a drag and records where on the thumb it was grabbed;
            // the event goes no further.
            if (button == 0 && isMouseOverScrollbar(mouseX, mouseY)) {
                isDraggingScrollbar = true;
                this.m_7897_(true);
                scrollbarDragOffsetY = mouseY - getThumbY(getScrollAreaTop(), getScrollbarTrackHeight(), getThumbHeight(getScrollbarTrackHeight()));
                return true;
            }

            int top = getScrollAreaTop();
            int bottom = getScrollAreaBottom();
            List<GuiEventListener> temporarilyRemoved = new ArrayList<>();

            // Clicks outside the scroll area must not reach scrolled-away widgets
            if (mouseY < top || mouseY > bottom) {
                for (int i = activeChildren.size() - 1; i >= 0; i--) {
                    GuiEventListener w = activeChildren.get(i);
                    if (!fixedWidgets.contains(w)) {
                        temporarilyRemoved.add(w);
                        activeChildren.remove(i);
                    }
                }
            }

            // The scrollable widgets leave activeChildren only for this call, and it is rebuilt
            // from the current widgets afterwards, whatever super returns, so a click that rebuilt
            // the page brings back no old rows. A click above or below the scroll area therefore
            // reaches only the tabs, the control rows and the bottom buttons.
            boolean res = super.m_6375_(mouseX, mouseY, button);

            // Scrollable widgets are restored only when some were taken out, by recomputing them
            // from the current widget lists.
            if (!temporarilyRemoved.isEmpty()) {
                updateScrollableWidgetsVisibility();
            }

            return res;
        }

        @Override
        public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
            // A left-button drag while the thumb is held scrolls the page; all other drags go to
            // super.
            if (isDraggingScrollbar && button == 0) {
                updateScrollbarDrag(mouseY);
                return true;
            }
            return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
        }

        @Override
        public void m_94757_(double mouseX, double mouseY) {
            // Also follows the pointer during a drag, so this and m_7979_ may both feed
            // updateScrollbarDrag. Repeated calls at the same position change nothing, since
            // setScrollOffsetClamped returns when the offset is unchanged.
            if (isDraggingScrollbar) {
                updateScrollbarDrag(mouseY);
            }
            super.m_94757_(mouseX, mouseY);
        }

        @Override
        public boolean m_6348_(double mouseX, double mouseY, int button) {
            // Releasing ends a drag and consumes the event, so the release does not reach a widget
            // under the pointer.
            if (isDraggingScrollbar) {
                isDraggingScrollbar = false;
                scrollbarDragOffsetY = 0.0;
                this.m_7897_(false);
                return true;
            }
            return super.m_6348_(mouseX, mouseY, button);
        }

        @Override
        public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
            if (maxScrollOffset > 0) {
                // Each unit of scrollY moves 20 pixels: 1.0 lowers the offset by 20, scrolling up.
                // Returns false when the page does not scroll.
                setScrollOffsetClamped(scrollOffset - (int) Math.round(scrollY * 20.0));
                return true;
            }
            return false;
        }

        @Override
        public List<? extends GuiEventListener> m_6702_() {
            // Returns the live list, not a copy, so changes made by
            // updateScrollableWidgetsVisibility and m_6375_ are seen at once.
            return activeChildren;
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            // The focused widget gets the key first, so a focused text box handles it before super
            // does.
            GuiEventListener focused = this.m_7222_();
            if (focused != null && focused.m_7933_(keyCode, scanCode, modifiers)) {
                return true;
            }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }

        @Override
        public boolean m_5534_(char codePoint, int modifiers) {
            GuiEventListener focused = this.m_7222_();
            if (focused != null && focused.m_5534_(codePoint, modifiers)) {
                return true;
            }
            return super.m_5534_(codePoint, modifiers);
        }

        @Override
        public void m_7379_() { 
            resetPersonalizationEditorState();
            selectedStructures.clear();
            ModConfig.save();
            FirstStepsClientMod clientMod = FirstStepsClientMod.getInstance();
            if (clientMod != null) {
                clientMod.resetState();
            }
            Minecraft.m_91087_().m_91152_(parent); 
        }

        /**
         * A list row that builds two labels up front, a short one and a fuller one for hovering,
         * and switches between them while drawing. m_87963_ here draws only the text and does not
         * call super.
         */
        private class StructureButton extends Button {
            private final String baseText; private final String desc; private final boolean selected; private final boolean disabled;
            private final Component normalMessage;
            private final Component hoverMessage;
            public StructureButton(int x, int y, int width, int height, String baseText, boolean selected, boolean disabled, String desc, OnPress onPress) {
                super(x, y, width, height, Component.m_237113_(baseText), onPress, Button.f_252438_);
                this.baseText = baseText;
                this.selected = selected;
                this.disabled = disabled;
                this.desc = desc;
                this.normalMessage = buildNormalMessage();
                // Must come after normalMessage, because buildHoverMessage returns that same
                // object when there is no description.
                this.hoverMessage = buildHoverMessage();
                m_93666_(this.normalMessage);
            }

            /**
             * Disabled rows get a cross prefix and red text.
             */
            private Component buildBaseLabel() {
                return disabled
                        ? Component.m_237113_("✖ " + baseText).m_130940_(ChatFormatting.RED)
                        : Component.m_237113_(baseText);
            }

            private Component appendSelectionMarker(Component message) {
                return selected
                        ? message.m_6881_().m_7220_(Component.m_237113_(" ✔").m_130940_(ChatFormatting.GREEN))
                        : message;
            }

            /**
             * Rows with a description get a short yellow tag: the manually-disabled text when the
             * description is exactly that, otherwise the modified label. A selected row also gets
             * a green tick.
             */
            private Component buildNormalMessage() {
                Component message = buildBaseLabel();
                if (!desc.isEmpty()) {
                    String manualDisabledText = Component.m_237115_("firststeps.config.label.manually_disabled").getString();
                    String label = desc.equals(manualDisabledText)
                        ? manualDisabledText
                        : Component.m_237115_("firststeps.config.label.modified").getString();
                    message = message.m_6881_().m_7220_(Component.m_237113_(" " + label).m_130940_(ChatFormatting.YELLOW));
                }
                return appendSelectionMarker(message);
            }

            /**
             * The hover label adds the full description after the modified label, unless the
             * description already is one of the two fixed labels, in which case that label is
             * shown alone.
             */
            private Component buildHoverMessage() {
                if (desc.isEmpty()) {
                    return normalMessage;
                }

                String customizedText = Component.m_237115_("firststeps.config.label.modified").getString();
                String manualDisabledText = Component.m_237115_("firststeps.config.label.manually_disabled").getString();
                String hoverSuffix;
                if (desc.equals(manualDisabledText)) {
                    hoverSuffix = " " + manualDisabledText;
                } else if (desc.equals(customizedText)) {
                    hoverSuffix = " " + customizedText;
                } else {
                    hoverSuffix = " " + customizedText + "：" + desc;
                }

                Component message = buildBaseLabel().m_6881_()
                        .m_7220_(Component.m_237113_(hoverSuffix).m_130940_(ChatFormatting.YELLOW));
                return appendSelectionMarker(message);
            }

            @Override
            protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                // Chooses the hover label when m_274382_() is true and there is a description; the
                // reference comparison swaps the message only when it actually changes.
                Component expectedMessage = this.m_274382_() && !desc.isEmpty() ? hoverMessage : normalMessage;
                if (this.m_6035_() != expectedMessage) {
                    m_93666_(expectedMessage);
                }

                // Disabled rows are red; other rows are white, or grey when f_93623_ is false.
                int textColor = disabled ? 0xFFFF5555 : (this.f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
                // The text is centred but kept at least 4 pixels from the left edge: a 100-pixel
                // label in a 310-pixel row starts 105 pixels in.
                int textX = this.m_252754_() + Math.max(4, (this.m_5711_() - ConfigScreen.this.f_96547_.m_92852_(expectedMessage)) / 2);
                // Centres 8-pixel-high text vertically: (16 - 8) / 2 = 4 pixels below the row's
                // top.
                int textY = this.m_252907_() + (this.m_93694_() - 8) / 2;
                guiGraphics.m_280430_(ConfigScreen.this.f_96547_, expectedMessage, textX, textY, textColor);
            }
        }
    }
}
