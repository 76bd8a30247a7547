// Stand-in for Minecraft's Component: literal or translated text with a colour; keys resolve
// through the en_us lang files on the classpath, and a key with no entry shows as itself.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;

public class Component {
    private static final Map<String, String> LANG = new HashMap<>();
    private static final Set<String> LOADED_NAMESPACES = new HashSet<>();

    private final String text;
    private final boolean translatable;
    private final Object[] args;
    private Integer color;

    private Component(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, false, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, true, args);
    }

    public Component copy() {
        return new Component(text, translatable, args).withColor(color);
    }

    public Component withColor(Integer color) {
        this.color = color;
        return this;
    }

    public Component withStyle(ChatFormatting format) {
        return withColor(format.getColor());
    }

    public Integer getColor() {
        return color;
    }

    public Object[] getArgs() {
        return args;
    }

    public String getString() {
        if (!translatable) return text;
        Object[] shown = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        // String.format accepts any Java conversion, where Minecraft's translations take only %s,
        // %n$s and %%.
        return String.format(translate(text), shown);
    }

    /**
     * Lang files load lazily, only for namespaces that appear as a dot-separated part of a key. A
     * key whose entry sits in another namespace's file therefore shows as itself, unlike
     * Minecraft, which merges every namespace's lang file.
     */
    private static synchronized String translate(String key) {
        // Any part of the key may be the namespace whose lang file holds it.
        for (String namespace : key.split("\\.")) {
            if (LOADED_NAMESPACES.add(namespace)) load(namespace);
        }
        return LANG.getOrDefault(key, key);
    }

    private static void load(String namespace) {
        try (InputStream in = Component.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .entrySet().forEach(e -> LANG.put(e.getKey(), e.getValue().getAsString()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
