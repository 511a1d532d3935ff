// Stand-in for Minecraft 1.20.1's Component: only the members TallaRen uses.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

/** Chat text: literal or translatable contents, then appended siblings; getString() resolves keys through Language. */
public interface Component extends FormattedText {
    static MutableComponent m_237113_(String text) { // literal
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent m_237115_(String key) { // translatable
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent m_237110_(String key, Object... args) { // translatable
        return new MutableComponent(null, key, args);
    }

    static MutableComponent m_237119_() { // empty
        return m_237113_("");
    }

    List<Component> m_7360_(); // getSiblings

    MutableComponent m_6881_(); // copy

    class Serializer {
        private Serializer() {
        }

        public static String m_130703_(Component component) { // toJson
            return toTree(component).toString();
        }

        @Nullable
        public static MutableComponent m_130701_(String json) { // fromJson
            if (json == null || json.isBlank()) return null;
            return fromTree(JsonParser.parseString(json));
        }

        private static JsonElement toTree(Component component) {
            JsonObject json = new JsonObject();
            if (!(component instanceof MutableComponent c)) {
                json.addProperty("text", component.getString());
                return json;
            }
            if (c.key() == null) {
                json.addProperty("text", c.text());
            } else {
                json.addProperty("translate", c.key());
                if (c.args().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : c.args()) {
                        with.add(arg instanceof Component a ? toTree(a) : new com.google.gson.JsonPrimitive(String.valueOf(arg)));
                    }
                    json.add("with", with);
                }
            }
            for (ChatFormatting f : c.formats()) {
                if (f.m_126664_()) json.addProperty("color", f.m_126666_());
                else json.addProperty(f.m_126666_(), true);
            }
            if (!c.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                c.m_7360_().forEach(s -> extra.add(toTree(s)));
                json.add("extra", extra);
            }
            return json;
        }

        private static MutableComponent fromTree(JsonElement element) {
            if (element.isJsonPrimitive()) return Component.m_237113_(element.getAsString());
            if (element.isJsonArray()) {
                MutableComponent first = null;
                for (JsonElement e : element.getAsJsonArray()) {
                    if (first == null) first = fromTree(e);
                    else first.m_7220_(fromTree(e));
                }
                // An empty array gives an empty literal here, whereas the game throws a
                // JsonParseException.
                return first == null ? Component.m_237119_() : first;
            }
            JsonObject json = element.getAsJsonObject();
            MutableComponent c;
            if (json.has("translate")) {
                JsonArray with = json.has("with") ? json.getAsJsonArray("with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    JsonElement arg = with.get(i);
                    args[i] = arg.isJsonPrimitive() ? arg.getAsString() : fromTree(arg);
                }
                c = Component.m_237110_(json.get("translate").getAsString(), args);
            } else {
                // An object with neither text nor translate becomes an empty literal here; the
                // game also reads score, selector, keybind and nbt contents and throws on anything
                // else.
                c = Component.m_237113_(json.has("text") ? json.get("text").getAsString() : "");
            }
            if (json.has("color")) {
                // Only colour names are read here; hex colours such as #FF0000, which the game
                // accepts, are dropped.
                ChatFormatting color = ChatFormatting.m_126657_(json.get("color").getAsString());
                if (color != null) c.m_130940_(color);
            }
            for (ChatFormatting f : ChatFormatting.values()) {
                if (!f.m_126664_() && json.has(f.m_126666_()) && json.get(f.m_126666_()).getAsBoolean()) c.m_130940_(f);
            }
            if (json.has("extra")) {
                for (JsonElement e : json.getAsJsonArray("extra")) c.m_7220_(fromTree(e));
            }
            return c;
        }
    }
}
