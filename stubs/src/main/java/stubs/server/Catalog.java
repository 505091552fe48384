/*
 * Stand-in for the app's backend and CDN (not part of the app): the material catalogues
 * (server-data/catalog/<category>.json, in the shapes of the app's *GroupListBean classes) and the
 * placeholder files their sourceUrl / thumbnailUrl name. URLs in the data files start with "/res/"
 * and are answered with this server's base URL in front. The art behind each URL is made on its
 * first request and kept.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

final class Catalog {

    static final String[] CATEGORIES = {"color", "frame", "paper", "poster", "scene", "wall", "sign"};

    private final Map<String, JsonArray> lists = new LinkedHashMap<>();
    private final Map<String, Supplier<byte[]>> makers = new ConcurrentHashMap<>();
    private final Map<String, byte[]> made = new ConcurrentHashMap<>();

    Catalog(File dataDir) throws IOException {
        File dir = new File(dataDir, "catalog");
        for (String category : CATEGORIES) {
            File f = new File(dir, category + ".json");
            if (!f.isFile()) {
                continue;
            }
            JsonArray groups = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
            lists.put(category, groups);
            for (JsonElement g : groups) {
                JsonArray items = g.getAsJsonObject().getAsJsonArray("sourceList");
                if (items == null) {
                    continue;
                }
                for (JsonElement it : items) {
                    registerArt(category, it.getAsJsonObject());
                }
            }
        }
    }

    Set<String> categories() {
        return Collections.unmodifiableSet(lists.keySet());
    }

    /** The category's groups with every "/res/..." URL made absolute; null for an unknown one. */
    JsonArray list(String category, String baseUrl) {
        JsonArray groups = lists.get(category);
        if (groups == null) {
            return null;
        }
        JsonArray copy = groups.deepCopy();
        absolutize(copy, baseUrl);
        return copy;
    }

    /** Bytes of a catalogue file ("/res/..."), or null. */
    byte[] resource(String path) {
        Supplier<byte[]> maker = makers.get(path);
        if (maker == null) {
            return null;
        }
        return made.computeIfAbsent(path, p -> maker.get());
    }

    void addResource(String path, Supplier<byte[]> maker) {
        makers.put(path, maker);
    }

    private void registerArt(String category, JsonObject item) {
        String unique = str(item, "uniqueCode");
        String seed = unique != null ? unique : category;
        int rgb = PlaceholderArt.parseColor(firstColour(item), seed);
        String thumb = str(item, "thumbnailUrl");
        if (thumb != null && thumb.startsWith("/res/")) {
            makers.put(thumb, () -> PlaceholderArt.png(160, 160, rgb));
        }
        String src = str(item, "sourceUrl");
        if (src == null || !src.startsWith("/res/")) {
            return;
        }
        if (src.endsWith(".zip")) {
            String name = src.substring(src.lastIndexOf('/') + 1);
            String folder = name.substring(0, name.length() - ".zip".length());
            int cutType = item.has("cutType") ? item.get("cutType").getAsInt() : 1;
            makers.put(src, () -> PlaceholderArt.frameZip(folder, cutType, rgb));
            return;
        }
        int w;
        int h;
        switch (category) {
            case "poster":
                w = 1000;
                h = 1000;
                int[] slot = posterSlot(item, w);
                if (slot != null) {
                    makers.put(src, () -> PlaceholderArt.pngWithWindow(w, h, rgb, slot));
                    return;
                }
                break;
            case "paper":
                w = 600;
                h = 800;
                break;
            case "sign":
                w = 200;
                h = 200;
                break;
            default: // wall, scene
                w = 720;
                h = 1280;
        }
        makers.put(src, () -> PlaceholderArt.png(w, h, rgb));
    }

    /**
     * The first photo slot of a poster in pixels of a w-wide poster, corners in the order leftUp,
     * rightUp, rightDown, leftDown (x,y pairs). PosterView reads the coordinates in 2000 units of
     * the width, for y too, and StampRenderer.overlayCentered lays the poster over the photo, so
     * the poster has to be see-through there. Null when the item has no slot.
     */
    private static int[] posterSlot(JsonObject item, int w) {
        JsonArray slots = item.getAsJsonArray("positionDetailDTOList");
        if (slots == null || slots.size() == 0) {
            return null;
        }
        JsonObject p = slots.get(0).getAsJsonObject();
        String[] corners = {"leftUp", "rightUp", "rightDown", "leftDown"};
        int[] xy = new int[8];
        for (int i = 0; i < 4; i++) {
            xy[2 * i] = p.get(corners[i] + "XCoordinate").getAsInt() * w / 2000;
            xy[2 * i + 1] = p.get(corners[i] + "YCoordinate").getAsInt() * w / 2000;
        }
        return xy;
    }

    private static String firstColour(JsonObject item) {
        JsonArray colours = item.getAsJsonArray("colorList");
        if (colours != null && colours.size() > 0) {
            return str(colours.get(0).getAsJsonObject(), "colour");
        }
        return str(item, "colour");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void absolutize(JsonElement e, String baseUrl) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                absolutize(x, baseUrl);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/res/")) {
                    entry.setValue(new com.google.gson.JsonPrimitive(baseUrl + v.getAsString()));
                } else {
                    absolutize(v, baseUrl);
                }
            }
        }
    }
}
