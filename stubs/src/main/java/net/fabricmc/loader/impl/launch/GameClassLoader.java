// Stand-in for Fabric Loader's KnotClassLoader: defines the game's and the mod's classes itself, after Mixin's transformer.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.net.URL;

/**
 * Child-first over the application class path: every class found there as a class file is defined here, passed through
 * Mixin, except the libraries and the loader itself (shared with the launcher, so FabricLoader's state is one).
 * The game-side half of the launcher ({@code net.fabricmc.loader.impl.game}) is defined here too.
 */
public final class GameClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final String GAME_SIDE = "net.fabricmc.loader.impl.game.";
    private static final String SYNTHETIC = "org.spongepowered.asm.synthetic.";
    private static final String[] SHARED = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.xml.", "org.w3c.", "org.ietf.",
        "org.spongepowered.", "org.objectweb.asm.", "org.slf4j.", "com.google.", "io.netty.",
        "net.fabricmc.api.", "net.fabricmc.loader.",
        "org.joml.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.",
    };

    public GameClassLoader(ClassLoader parent) {
        super("game", parent);
    }

    private static boolean shared(String name) {
        if (name.startsWith(GAME_SIDE)) return false;
        for (String prefix : SHARED) if (name.startsWith(prefix)) return true;
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (shared(name) && !name.startsWith(SYNTHETIC)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes;
                if (name.startsWith(SYNTHETIC)) {
                    bytes = MixinServiceStandIn.generate(name);
                    if (bytes == null) throw new ClassNotFoundException(name);
                } else {
                    URL url = MixinServiceStandIn.classFileUrl(name);
                    if (url == null || "jrt".equals(url.getProtocol())) return super.loadClass(name, resolve);
                    try {
                        bytes = MixinServiceStandIn.read(url);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    bytes = MixinServiceStandIn.transform(name, bytes);
                }
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
