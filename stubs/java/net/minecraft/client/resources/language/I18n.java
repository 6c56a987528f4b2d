// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): the English language, merged from
// every namespace's lang/en_us.json, bottom pack first.
package net.minecraft.client.resources.language;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class I18n {
    private static Map<String, String> language = Map.of();

    /**
     * Only en_us.json is read, whatever language is chosen; the game also layers the selected
     * language over English.
     */
    public static void load(ResourceManager resourceManager) {
        Map<String, String> loaded = new HashMap<>();
        for (String namespace : resourceManager.getNamespaces()) {
            for (Resource resource : resourceManager.getResourceStack(new ResourceLocation(namespace + ":lang/en_us.json"))) {
                try (Reader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
                    new Gson().fromJson(reader, JsonObject.class).entrySet()
                        .forEach(entry -> loaded.put(entry.getKey(), entry.getValue().getAsString()));
                } catch (Exception e) {
                    System.err.println("Skipped language file of " + namespace + ": " + e);
                }
            }
        }
        language = loaded;
    }

    public static String m_118938_(String key, Object... args) {
        return format(key, args, "Format error: ");
    }

    /** A translatable component's text: the language's text as it stands when the arguments don't fit it. */
    public static String component(String key, Object... args) {
        return format(key, args, "");
    }

    private static String format(String key, Object[] args, String errorPrefix) {
        String format = language.getOrDefault(key, key);
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return errorPrefix + format;
        }
    }
}
