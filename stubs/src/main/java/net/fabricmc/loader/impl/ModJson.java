// Stand-in for Fabric Loader's mod metadata: the parts of fabric.mod.json the launcher uses.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** {@code mixins} entries keep their optional "environment" ("client", "server" or "*"). */
public record ModJson(String id, Map<String, List<String>> entrypoints, List<Mixin> mixins, String accessWidener,
                      URL source) {

    public record Mixin(String config, String environment) {
        public boolean appliesTo(boolean client) {
            return environment.equals("*") || environment.equals(client ? "client" : "server");
        }
    }

    public List<String> entrypoints(String key) {
        return entrypoints.getOrDefault(key, List.of());
    }

    public static ModJson read(URL url) throws IOException {
        JsonObject root;
        try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(in).getAsJsonObject();
        }
        // Fabric Loader refuses a fabric.mod.json that has no id. This stub accepts it and uses
        // "?".
        String id = root.has("id") ? root.get("id").getAsString() : "?";
        Map<String, List<String>> entrypoints = new java.util.LinkedHashMap<>();
        if (root.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("entrypoints").entrySet()) {
                List<String> names = new ArrayList<>();
                // An object entry keeps only its value class and drops its adapter. Fabric Loader
                // would hand that class to the named language adapter.
                for (JsonElement el : e.getValue().getAsJsonArray()) {
                    // an entry is "pkg.Class" or {"value": "pkg.Class", "adapter": ...}
                    names.add(el.isJsonObject() ? el.getAsJsonObject().get("value").getAsString() : el.getAsString());
                }
                entrypoints.put(e.getKey(), names);
            }
        }
        List<Mixin> mixins = new ArrayList<>();
        if (root.has("mixins")) {
            for (JsonElement el : root.getAsJsonArray("mixins")) {
                if (el.isJsonObject()) {
                    JsonObject o = el.getAsJsonObject();
                    mixins.add(new Mixin(o.get("config").getAsString(),
                            o.has("environment") ? o.get("environment").getAsString() : "*"));
                } else {
                    mixins.add(new Mixin(el.getAsString(), "*"));
                }
            }
        }
        String aw = root.has("accessWidener") ? root.get("accessWidener").getAsString() : null;
        return new ModJson(id, entrypoints, mixins, aw, url);
    }
}
