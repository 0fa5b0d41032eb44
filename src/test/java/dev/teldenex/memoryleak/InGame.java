package dev.teldenex.memoryleak;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.Launcher;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

/**
 * Runs each test method inside the game's class loader, the one the launcher runs the game in (mixins applied),
 * so the test sees the same classes and state as the mod.
 */
public final class InGame implements InvocationInterceptor {
    static final Path GAME_DIR = Path.of("target", "test-game").toAbsolutePath();

    @Override
    public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
                                    ExtensionContext extension) throws Throwable {
        // Skips the JUnit copy of the method, which was loaded by the test class loader. Only the
        // copy loaded through the game loader below may run.
        invocation.skip();
        ClassLoader game = Launcher.prepare(GAME_DIR);
        Method method = context.getExecutable();
        // Loading the test class by name through the game loader gives a second, distinct class
        // with the mixins applied.
        Class<?> copy = Class.forName(method.getDeclaringClass().getName(), true, game);
        Constructor<?> ctor = copy.getDeclaredConstructor();
        ctor.setAccessible(true);
        // The method is looked up with no parameter types, so test methods run this way must take
        // none.
        Method body = copy.getDeclaredMethod(method.getName());
        body.setAccessible(true);
        // Set before the call so that code resolving classes through the context loader finds the
        // game's classes.
        Thread.currentThread().setContextClassLoader(game);
        try {
            body.invoke(ctor.newInstance());
        } catch (InvocationTargetException e) {
            // Rethrows the test's own exception, so JUnit reports the assertion and not the
            // reflection wrapper.
            throw e.getCause();
        }
    }
}
