// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderManager: loads post effects from the class path and keeps
// them. File: assets/<ns>/post_effect/<path>.json, in this schema (other keys are ignored):
//   { "targets": { "<name>": {...}, ... },                       internal targets (optional)
//     "passes": [ { "program": "<id>",                           optional, only names the pass
//                   "inputs": [ {"sampler_name": "In", "target": "minecraft:main"}, ... ],   optional
//                   "output": "minecraft:main",                  optional
//                   "uniforms": { "<Block>": [ {"name": "Decay", "type": "float", "value": 0.0}, ... ] } } ] }
// Uniform types: float, int (4 bytes), vec2, vec3, vec4 (value is a number array; vec3 padded to 16 bytes), packed in
// order in native byte order into one GPU buffer per block. Targets named by inputs/outputs that are not internal are
// external: each must be among those the caller allows, else (as for a missing or malformed file) the result is null.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.Identifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShaderManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("ShaderManager");
    private final Map<Identifier, PostChain> chains = new HashMap<>();

    public PostChain getPostChain(Identifier id, Set<Identifier> allowedExternalTargets) {
        PostChain chain = chains.get(id);
        if (chain == null) {
            chain = load(id);
            if (chain == null) return null;
            chains.put(id, chain);
        }
        for (Identifier target : chain.externalTargets()) {
            if (!allowedExternalTargets.contains(target)) {
                LOGGER.error("Post chain {} uses target {} which is not allowed here", id, target);
                return null;
            }
        }
        return chain;
    }

    /** Forget loaded chains (a resource reload). */
    public void clear() {
        chains.clear();
    }

    private static PostChain load(Identifier id) {
        String file = "assets/" + id.getNamespace() + "/post_effect/" + id.getPath() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ShaderManager.class.getClassLoader();
        // The file is read from the class path through the context class loader, whereas
        // Minecraft's ShaderManager takes post effect files from the resource manager during a
        // resource reload, so resource packs have no effect here.
        try (InputStream in = loader.getResourceAsStream(file)) {
            if (in == null) return null;
            JsonObject json;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            }
            Set<Identifier> internal = new HashSet<>();
            if (json.has("targets")) {
                for (String name : json.getAsJsonObject("targets").keySet()) internal.add(Identifier.parse(name));
            }
            Set<Identifier> external = new HashSet<>();
            List<PostPass> passes = new ArrayList<>();
            JsonArray passArray = json.has("passes") ? json.getAsJsonArray("passes") : new JsonArray();
            for (JsonElement e : passArray) {
                JsonObject pass = e.getAsJsonObject();
                List<Identifier> targets = new ArrayList<>();
                if (pass.has("inputs")) {
                    for (JsonElement input : pass.getAsJsonArray("inputs")) {
                        JsonObject o = input.getAsJsonObject();
                        if (o.has("target")) targets.add(Identifier.parse(o.get("target").getAsString()));
                    }
                }
                if (pass.has("output")) targets.add(Identifier.parse(pass.get("output").getAsString()));
                for (Identifier t : targets) if (!internal.contains(t)) external.add(t);
                Map<String, GpuBuffer> blocks = new LinkedHashMap<>();
                List<PostPass.Uniform> layout = new ArrayList<>();
                if (pass.has("uniforms")) {
                    for (Map.Entry<String, JsonElement> block : pass.getAsJsonObject("uniforms").entrySet()) {
                        blocks.put(block.getKey(), uniformBlock(id, block.getKey(), block.getValue().getAsJsonArray()));
                        for (JsonElement u : block.getValue().getAsJsonArray()) {
                            layout.add(new PostPass.Uniform(block.getKey(), u.getAsJsonObject().get("name").getAsString(),
                                    u.getAsJsonObject().get("type").getAsString()));
                        }
                    }
                }
                String name = pass.has("program") ? pass.get("program").getAsString() : id + "/" + passes.size();
                passes.add(new PostPass(name, blocks, layout));
            }
            return new PostChain(id, passes, external);
        } catch (Exception e) {
            LOGGER.error("Failed to load post chain {} from {}", id, file, e);
            return null;
        }
    }

    private static GpuBuffer uniformBlock(Identifier chain, String block, JsonArray uniforms) {
        ByteBuffer data = ByteBuffer.allocate(16 * Math.max(1, uniforms.size())).order(ByteOrder.nativeOrder());
        for (JsonElement e : uniforms) {
            JsonObject u = e.getAsJsonObject();
            String type = u.get("type").getAsString();
            JsonElement value = u.get("value");
            switch (type) {
                case "float" -> data.putFloat(value.getAsFloat());
                case "int" -> data.putInt(value.getAsInt());
                case "vec2", "vec3", "vec4" -> {
                    int n = type.charAt(3) - '0';
                    JsonArray v = value.getAsJsonArray();
                    if (v.size() != n) throw new IllegalArgumentException(block + "." + u.get("name").getAsString() + ": " + type + " needs " + n + " values");
                    for (int i = 0; i < n; i++) data.putFloat(v.get(i).getAsFloat());
                    if (n == 3) data.putFloat(0.0F);
                }
                default -> throw new IllegalArgumentException("Unknown uniform type " + type + " in " + chain + " block " + block);
            }
        }
        data.flip();
        return RenderSystem.getDevice().createBuffer(() -> chain + " " + block, 128, data);
    }
}
