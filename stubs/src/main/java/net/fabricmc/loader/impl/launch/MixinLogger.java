// Stand-in for Fabric Loader's Mixin logger adapter: Mixin's messages go to SLF4J (the default adapter drops them).
package net.fabricmc.loader.impl.launch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

final class MixinLogger extends LoggerAdapterAbstract {
    private final Logger log;

    MixinLogger(String name) {
        super(name);
        log = LoggerFactory.getLogger(name);
    }

    @Override
    public String getType() {
        return "SLF4J";
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        switch (level) {
            case FATAL, ERROR -> log.error(message, params);
            case WARN -> log.warn(message, params);
            case INFO -> log.info(message, params);
            case DEBUG -> log.debug(message, params);
            default -> log.trace(message, params);
        }
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        switch (level) {
            case FATAL, ERROR -> log.error(message, t);
            case WARN -> log.warn(message, t);
            case INFO -> log.info(message, t);
            case DEBUG -> log.debug(message, t);
            default -> log.trace(message, t);
        }
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        log.warn("Throwing " + t, t);
        return t;
    }
}
