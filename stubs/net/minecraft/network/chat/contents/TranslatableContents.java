// Stand-in for the Minecraft/Forge API (not part of StageBox): translation key with arguments, resolved through the lang file.
package net.minecraft.network.chat.contents;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private static final String[] LANG_FILES = {
        "/assets/minecraft/lang/en_us.json",
        "/assets/stagebox/lang/en_us.json"
    };
    private static volatile Map<String, String> language;

    private final String key;
    @Nullable
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String resolve() {
        String pattern = language().get(key);
        if (pattern == null) {
            pattern = fallback != null ? fallback : key;
        }
        return format(pattern, args);
    }

    /** Replaces %s, %d and %N$s with the arguments (components by their text), %% with %. */
    static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                i++;
                continue;
            }
            int j = i + 1;
            int explicit = -1;
            int digitsEnd = j;
            while (digitsEnd < pattern.length() && Character.isDigit(pattern.charAt(digitsEnd))) {
                digitsEnd++;
            }
            if (digitsEnd > j && digitsEnd < pattern.length() && pattern.charAt(digitsEnd) == '$') {
                explicit = Integer.parseInt(pattern.substring(j, digitsEnd)) - 1;
                j = digitsEnd + 1;
            }
            if (j >= pattern.length()) {
                out.append(pattern, i, j);
                break;
            }
            char type = pattern.charAt(j);
            if (type == '%' && explicit < 0) {
                out.append('%');
            } else if (type == 's' || type == 'd') {
                // Minecraft accepts only %s and %n$s, and it shows the whole pattern unformatted
                // when a conversion is unsupported or an index has no argument; this stub also
                // fills %d and writes an empty string for a missing argument.
                int index = explicit >= 0 ? explicit : next++;
                out.append(index < args.length ? argText(args[index]) : "");
            } else {
                out.append(pattern, i, j + 1);
            }
            i = j + 1;
        }
        return out.toString();
    }

    private static String argText(@Nullable Object arg) {
        if (arg == null) {
            return "null";
        }
        if (arg instanceof Component component) {
            return component.getString();
        }
        return String.valueOf(arg);
    }

    private static Map<String, String> language() {
        Map<String, String> map = language;
        if (map == null) {
            map = new HashMap<>();
            // Unlike Minecraft, which looks keys up in the language the client has selected, this
            // stub reads two fixed en_us files from the classpath, and keys in the later file
            // replace the same keys in the earlier one.
            for (String file : LANG_FILES) {
                try (InputStream in = TranslatableContents.class.getResourceAsStream(file)) {
                    if (in != null) {
                        map.putAll(parseFlatJson(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("Could not read " + file, e);
                }
            }
            language = map;
        }
        return map;
    }

    /** Reads a JSON object whose values are all strings. */
    static Map<String, String> parseFlatJson(String json) {
        Map<String, String> result = new HashMap<>();
        int[] pos = {0};
        skipSpace(json, pos);
        expect(json, pos, '{');
        skipSpace(json, pos);
        if (json.charAt(pos[0]) == '}') {
            return result;
        }
        while (true) {
            skipSpace(json, pos);
            String k = readString(json, pos);
            skipSpace(json, pos);
            expect(json, pos, ':');
            skipSpace(json, pos);
            String v = readString(json, pos);
            result.put(k, v);
            skipSpace(json, pos);
            char c = json.charAt(pos[0]++);
            if (c == '}') {
                return result;
            }
            if (c != ',') {
                throw new IllegalArgumentException("Expected , or } at " + (pos[0] - 1));
            }
        }
    }

    private static void skipSpace(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static void expect(String s, int[] pos, char c) {
        if (s.charAt(pos[0]) != c) {
            throw new IllegalArgumentException("Expected " + c + " at " + pos[0]);
        }
        pos[0]++;
    }

    private static String readString(String s, int[] pos) {
        expect(s, pos, '"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = s.charAt(pos[0]++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = s.charAt(pos[0]++);
            switch (e) {
                case 'n' -> sb.append('\n');
                case 't' -> sb.append('\t');
                case 'r' -> sb.append('\r');
                case 'b' -> sb.append('\b');
                case 'f' -> sb.append('\f');
                case 'u' -> {
                    sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
                    pos[0] += 4;
                }
                default -> sb.append(e);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof TranslatableContents t && key.equals(t.key)
                && java.util.Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
