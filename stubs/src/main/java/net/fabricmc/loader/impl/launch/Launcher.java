// Stand-in for Fabric Loader's launcher (KnotClient/KnotServer main): reads the mod, applies its mixins, starts the game.
package net.fabricmc.loader.impl.launch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.ModJson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.transformer.Config;

/**
 * {@code Launcher [--gameDir DIR] [--player NAME] [--world NAME] [--noCheats]}: the game folder (default run/) becomes
 * FabricLoader's game dir; fabric.mod.json is read from the class path, its mixin configs applied; then the game side
 * ({@code net.fabricmc.loader.impl.game.Game}, loaded through the {@link GameClassLoader}) runs the entrypoints, the
 * integrated server and the console on standard input.
 */
public final class Launcher {
    private static final Logger LOG = LoggerFactory.getLogger("Launcher");
    private static final String GAME = "net.fabricmc.loader.impl.game.Game";
    /** Mixin boots once per JVM: later launches (tests) reuse the loader and its transformed classes. */
    private static GameClassLoader gameLoader;

    private Launcher() {
    }

    public static void main(String[] args) {
        Path gameDir = Path.of("run");
        String player = "Player";
        String world = "world";
        boolean cheats = true;
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--noCheats" -> {
                    cheats = false;
                    continue;
                }
                case "--gameDir" -> gameDir = Path.of(require(args[i], value));
                case "--player" -> player = require(args[i], value);
                case "--world" -> world = require(args[i], value);
                default -> {
                    System.err.println("usage: Launcher [--gameDir DIR] [--player NAME] [--world NAME] [--noCheats]");
                    System.exit(2);
                }
            }
            i++;
        }
        int code;
        try {
            code = launch(gameDir, world, player, cheats, System.in);
        } catch (Throwable t) {
            LOG.error("Game crashed", t);
            code = 1;
        }
        System.exit(code);
    }

    private static String require(String option, String value) {
        if (value == null) {
            System.err.println(option + " needs a value");
            System.exit(2);
        }
        return value;
    }

    /**
     * Prepares the game (see {@link #prepare}) and runs it on the given input, the player an operator only with
     * {@code cheats}; returns the exit code.
     */
    public static int launch(Path gameDir, String world, String player, boolean cheats, InputStream in) throws Throwable {
        ClassLoader loader = prepare(gameDir);
        Thread.currentThread().setContextClassLoader(loader);
        Method run = Class.forName(GAME, true, loader).getMethod("run", String.class, String.class, boolean.class,
                InputStream.class);
        try {
            return (Integer) run.invoke(null, world, player, cheats, in);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Sets the game dir, and the first time reads the mods and boots Mixin with their configs. Returns the class loader
     * the game runs in: a class loaded through it (game, Fabric API, mod, or a test's own class) sees the mixins.
     */
    public static synchronized ClassLoader prepare(Path gameDir) throws IOException {
        FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
        loader.setGameDir(gameDir);
        Files.createDirectories(loader.getConfigDir());
        LOG.info("Game folder: {}", loader.getGameDir());
        if (gameLoader != null) return gameLoader;

        List<ModJson> mods = new ArrayList<>();
        for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
            mods.add(ModJson.read(url));
        }
        if (mods.isEmpty()) LOG.warn("No fabric.mod.json on the class path: starting without mods");
        loader.setMods(mods);
        for (ModJson mod : mods) {
            LOG.info("Loading mod {} from {}", mod.id(), mod.source());
            if (mod.accessWidener() != null) checkAccessWidener(mod);
        }
        // the client side runs when a client entrypoint is there to run (the stand-in is one process: client + server)
        boolean client = loader.getEntrypoints("client").stream().anyMatch(n -> MixinServiceStandIn.classFileUrl(n) != null);

        gameLoader = new GameClassLoader(Launcher.class.getClassLoader());
        MixinServiceStandIn.loader = gameLoader;
        startMixin(mods, client);
        return gameLoader;
    }

    /** The stand-in declares the widened members as they are after widening: only check the file is there. */
    private static void checkAccessWidener(ModJson mod) throws IOException {
        URL url = Launcher.class.getClassLoader().getResource(mod.accessWidener());
        if (url == null) throw new IllegalStateException("Mod " + mod.id() + ": access widener " + mod.accessWidener() + " not found");
        String header;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
            header = in.readLine();
        }
        if (header == null || !header.startsWith("accessWidener")) {
            throw new IllegalStateException("Mod " + mod.id() + ": " + mod.accessWidener() + " is not an access widener");
        }
        LOG.info("Access widener {} ({}): members already widened in the stand-in", mod.accessWidener(), header.trim());
    }

    private static void startMixin(List<ModJson> mods, boolean client) {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        LOG.info("Mixin side: {}", MixinEnvironment.getDefaultEnvironment().getSide());
        Map<String, String> configOwners = new HashMap<>();
        for (ModJson mod : mods) {
            for (ModJson.Mixin mixin : mod.mixins()) {
                if (!mixin.appliesTo(client)) continue;
                if (Launcher.class.getClassLoader().getResource(mixin.config()) == null) {
                    throw new IllegalStateException("Mod " + mod.id() + ": mixin config " + mixin.config() + " not found");
                }
                Mixins.addConfiguration(mixin.config());
                configOwners.put(mixin.config(), mod.id());
                LOG.info("Mixin config {}", mixin.config());
            }
        }
        for (Config config : Mixins.getConfigs()) {  // Mixin's errors then name the mod
            String owner = configOwners.get(config.getName());
            if (owner != null) config.getConfig().decorate(FabricUtil.KEY_MOD_ID, owner);
        }
        // Mixin applies nothing before the DEFAULT phase; its phase change is package-private
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move Mixin to the DEFAULT phase", e);
        }
    }
}
