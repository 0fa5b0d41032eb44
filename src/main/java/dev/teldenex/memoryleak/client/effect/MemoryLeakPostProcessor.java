/*
 * Applies a post-processing shader chain to the game's main render target, finding the needed game
 * methods by reflection from their shape rather than fixed signatures. process, once enabled and
 * with a level loaded, resolves the chain through the shader manager, writes four floats derived
 * from an integrity value into the chain's MLData uniform buffer, then invokes the chain's process
 * method on the main target. Integrity and a derived dread level are eased gradually toward their
 * targets on each push, and a new buffer is uploaded only when a value has moved enough. Errors
 * are caught per frame and warned about once until a success clears the flag. setEnabled clears
 * the warning flags and the chain and uniform caches.
 */
package dev.teldenex.memoryleak.client.effect;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.teldenex.memoryleak.MemoryLeak;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;

public final class MemoryLeakPostProcessor {

	/**
	 * Typed as Object; its runtime class supplies both the identifier factory searched in
	 * mainTargetId and the parameter type matched when binding the chain lookup.
	 */
	public static final Object CHAIN_ID = MemoryLeak.id("memory_leak");

	private static volatile boolean enabled = true;
	private static boolean failed = false;
	private static boolean diagDumped = false;
	private static boolean chainDumped = false;
	private static boolean ranOnce = false;
	private static boolean bindWarned = false;

	private MemoryLeakPostProcessor() {}

	/**
	 * Unlike isRequested, this also requires failed to be false.
	 */
	public static boolean isEnabled() {
		return enabled && !failed;
	}

	public static boolean isRequested() {
		return enabled;
	}

	/**
	 * Scans public static methods of the identifier class taking two Strings and returning a
	 * compatible type, and calls the first one found with ("minecraft", "main"); returns null if
	 * none matches or the call throws.
	 */
	private static Object mainTargetId() {
		try {
			Class<?> idc = CHAIN_ID.getClass();
			for (Method method : idc.getMethods()) {
				if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 2) {
					continue;
				}
				if (method.getParameterTypes()[0] != String.class || method.getParameterTypes()[1] != String.class) {
					continue;
				}
				if (idc.isAssignableFrom(method.getReturnType())) {
					return method.invoke(null, "minecraft", "main");
				}
			}
			return null;
		} catch (Throwable t) {
			MemoryLeak.devLog("[MemoryLeak] shader: could not build main target id -- " + t);
			return null;
		}
	}

	/**
	 * Resetting the one-time flags makes diagnostics, the chain dump and first-run logs happen
	 * again, and the -1 last values can never lie within 0.0015 of the clamped 0..1 values, so the
	 * next push always uploads.
	 */
	public static void setEnabled(boolean on) {
		enabled = on;
		failed = false;
		diagDumped = false;
		chainDumped = false;
		ranOnce = false;
		bindWarned = false;
		processWarned = false;
		postChain = null;
		uniformChain = null;
		pushedOnce = false;
		lastCrit = -1f;
		lastGlitch = -1f;
		lastDread = -1f;
		lastDecay = -1f;
		MemoryLeak.devLog("[MemoryLeak] shader: setEnabled(" + on + ") -- GLSL post chain");
	}

	public static void process(Minecraft mc) {
		if (!enabled || failed || mc == null) {
			return;
		}
		// With no level, pushSeeded is cleared so the next world's first push snaps smoothing to
		// the current integrity instead of easing from the old one.
		if (mc.level == null) {
			pushSeeded = false;
			uniformChain = null;
			pushedOnce = false;
			lastCrit = -1f; lastGlitch = -1f; lastDread = -1f; lastDecay = -1f;
			return;
		}
		try {
			if (!diagDumped) {
				diagDumped = true;
				dumpDiagnostics(mc);
			}
			// The chain is resolved every frame; null means it isn't available yet, so the frame
			// is skipped and retried later.
			Object chain = chain(mc);
			if (chain == null) {
				if (!bindWarned) {
					bindWarned = true;
					MemoryLeak.devLog("[MemoryLeak] shader: post chain memoryleak:memory_leak not resolved yet -- retrying on later frames (no black frame).");
				}
				return;
			}
			runChain(mc, chain);
			// Success clears both warning flags, so a later failure is logged again.
			bindWarned = false;
			processWarned = false;
			if (!ranOnce) {
				ranOnce = true;
				MemoryLeak.devLog("[MemoryLeak] shader: chain ran OK -- post effect applied to the main target (no errors).");
			}
		} catch (Throwable t) {
			if (!processWarned) {
				processWarned = true;
				MemoryLeak.LOGGER.warn("[MemoryLeak] shader: process error (will retry next frame) -- " + t);
			}
		}
	}

	private static Object postChain = null;

	/**
	 * Cached after the first successful bind and kept across setEnabled calls.
	 */
	private static Method postChainMethod = null;
	private static boolean postChainTwoArg = false;
	private static boolean processWarned = false;

	/**
	 * Gets the shader manager through a no-arg getter. On first use it binds the first method
	 * whose lower-cased name contains "postchain" and that takes either (id) or (id, Set). The
	 * two-argument form receives a set holding the main target id, or an empty set if that id
	 * could not be built. An invocation failure returns null.
	 */
	private static Object chain(Minecraft mc) {
		Object shaderManager = invokeNoArg(mc, "getShaderManager");
		if (shaderManager == null) {
			return null;
		}
		if (postChainMethod == null) {
			MemoryLeak.devLog("[MemoryLeak] shader: shaderManager = " + shaderManager.getClass().getName());
			for (Method m : shaderManager.getClass().getMethods()) {
				if (!m.getName().toLowerCase().contains("postchain")) {
					continue;
				}
				Class<?>[] p = m.getParameterTypes();
				if (p.length == 1 && p[0].isInstance(CHAIN_ID)) {
					postChainMethod = m; postChainTwoArg = false;
					MemoryLeak.devLog("[MemoryLeak] shader: bound " + sig(m)); break;
				}
				if (p.length == 2 && p[0].isInstance(CHAIN_ID) && Set.class.isAssignableFrom(p[1])) {
					postChainMethod = m; postChainTwoArg = true;
					MemoryLeak.devLog("[MemoryLeak] shader: bound " + sig(m)); break;
				}
			}
			if (postChainMethod == null) {
				return null;
			}
		}
		try {
			Object result;
			if (postChainTwoArg) {
				Set<Object> targets = new HashSet<>();
				Object mainId = mainTargetId();
				if (mainId != null) {
					targets.add(mainId);
				}
				result = postChainMethod.invoke(shaderManager, CHAIN_ID, targets);
			} else {
				result = postChainMethod.invoke(shaderManager, CHAIN_ID);
			}
			// dumpChain logs only once until setEnabled clears chainDumped.
			if (result != null) {
				dumpChain(result);
			}
			return result;
		} catch (Throwable t) {
			MemoryLeak.devLog("[MemoryLeak] shader: getPostChain invoke failed -- " + t);
			return null;
		}
	}

	/**
	 * Uniforms are pushed before processing so this frame's passes read current values. Among
	 * methods named "process" whose first parameter accepts the main target, the two-argument form
	 * is preferred. If the main target is null, nothing matches and the thrown exception is caught
	 * by process.
	 */
	private static void runChain(Minecraft mc, Object chain) throws Exception {
		pushState(chain);
		Object mainTarget = invokeNoArg(mc, "getMainRenderTarget");

		Method oneArg = null, twoArg = null;
		for (Method m : chain.getClass().getMethods()) {
			if (!m.getName().equals("process")) continue;
			Class<?>[] p = m.getParameterTypes();
			if (mainTarget == null || p.length < 1 || !p[0].isInstance(mainTarget)) continue;
			if (p.length == 1) oneArg = m;
			else if (p.length == 2) twoArg = m;
		}

		if (twoArg != null) {
			// Falls back to a null allocator when no UNPOOLED field is found on either type.
			Object alloc = unpooledAllocator(twoArg.getParameterTypes()[1]);
			twoArg.invoke(chain, mainTarget, alloc);
		} else if (oneArg != null) {
			oneArg.invoke(chain, mainTarget);
		} else {
			throw new NoSuchMethodException("no compatible chain.process(RenderTarget[, GraphicsResourceAllocator]) found");
		}
	}

	/**
	 * Reads a static UNPOOLED field from the parameter type first, then from the named allocator
	 * class.
	 */
	private static Object unpooledAllocator(Class<?> allocType) {
		try {
			return allocType.getField("UNPOOLED").get(null);
		} catch (Throwable t) {
			try {
				Class<?> c = Class.forName("com.mojang.blaze3d.resource.GraphicsResourceAllocator");
				return c.getField("UNPOOLED").get(null);
			} catch (Throwable t2) {
				return null;
			}
		}
	}

	/**
	 * Moves 2% of the remaining gap per push; easing from 100 toward 40 gives 100 + (40 - 100) *
	 * 0.02 = 98.8 after one step.
	 */
	private static float smoothedIntegrity = 100f;

	private static float dread = 0f;

	// previous MLData buffer, closed on the next push once the GPU no longer needs it
	private static GpuBuffer deferredClose = null;

	private static boolean pushWarned = false;
	private static boolean pushedOnce = false;
	/**
	 * False means the next push snaps smoothedIntegrity and dread to their targets instead of
	 * easing.
	 */
	private static boolean pushSeeded = false;
	private static Object uniformChain = null;
	/**
	 * Values last uploaded, compared against new ones to skip redundant uploads; -1 forces the
	 * next upload.
	 */
	private static float lastDecay = -1f, lastDread = -1f, lastGlitch = -1f, lastCrit = -1f;

	private static void pushState(Object chain) {
		// If the VisualEffectManager lookup fails, the default 100 means full integrity and zero
		// decay.
		float integrity = vemFloat("currentIntegrity", 100f);
		boolean firstPush = !pushSeeded;
		pushSeeded = true;
		if (firstPush) {
			smoothedIntegrity = integrity;
		} else {
			smoothedIntegrity += (integrity - smoothedIntegrity) * 0.02f;
		}
		float si = smoothedIntegrity;
		float target;
		// Strict comparisons put boundaries in the lower band: si of exactly 80 targets 0.25, si
		// 70 targets 0.25, and si 10 targets 0.85.
		if (si > 80f) {
			target = 0.05f;
		} else if (si > 60f) {
			target = 0.25f;
		} else if (si > 35f) {
			target = 0.5f;
		} else if (si > 15f) {
			target = 0.7f;
		} else {
			target = 0.85f;
		}
		if (firstPush) {
			dread = target;
		} else {
			dread += (target - dread) * 0.02f;
		}
		// decay rises linearly from 0 at integrity 100 to 1 at integrity 0. gBoost ramps from
		// decay 0.15 and crit from decay 0.75; at si = 50, decay 0.5 gives t ≈ 0.412, so gBoost ≈
		// 0.369 and crit = 0.
		float decay = clamp01((100f - si) / 100f);
		float dr = clamp01(dread);
		float gBoost  = smoothstep(0.15f, 1.00f, decay);
		float crit    = smoothstep(0.75f, 1.00f, decay);

		// A different chain instance means its map has never received our buffer, so the
		// last-upload record is discarded.
		if (uniformChain != chain) {
			uniformChain = chain;
			pushedOnce = false;
			lastCrit = lastGlitch = lastDread = lastDecay = -1f;
		}
		// The buffer replaced on the previous upload is closed only now, one call later.
		if (deferredClose != null) {
			try { deferredClose.close(); } catch (Throwable ignored) {}
			deferredClose = null;
		}
		// Skips uploading when all four values are within 0.0015 of the last upload.
		if (pushedOnce && Math.abs(decay - lastDecay) < 0.0015f && Math.abs(dr - lastDread) < 0.0015f
				&& Math.abs(gBoost - lastGlitch) < 0.0015f && Math.abs(crit - lastCrit) < 0.0015f) {
			return;
		}
		try {
			// Treats the chain's first non-null List field as its passes and each pass's first
			// non-null Map field as its uniforms. Only the first pass whose map has an "MLData"
			// key is updated.
			Object passesObj = firstFieldOfType(chain, List.class);
			if (!(passesObj instanceof List<?> passes)) {
				return;
			}
			for (Object pass : passes) {
				if (pass == null) {
					continue;
				}
				Object mapObj = firstFieldOfType(pass, Map.class);
				if (!(mapObj instanceof Map<?, ?> rawMap)) {
					continue;
				}
				@SuppressWarnings("unchecked")
				Map<Object, Object> customUniforms = (Map<Object, Object>) rawMap;
				if (!customUniforms.containsKey("MLData")) {
					continue;
				}
				// Holds the four floats in native byte order; flip sets the limit to 16 so the
				// buffer is created from exactly those bytes.
				ByteBuffer data = ByteBuffer.allocateDirect(16).order(ByteOrder.nativeOrder());
				data.putFloat(decay).putFloat(dr).putFloat(gBoost).putFloat(crit);
				data.flip();
				GpuBuffer newBuf = RenderSystem.getDevice()
						.createBuffer(() -> "memoryleak MLData", 128, data);
				// The buffer returned by put is parked for closing on the next call rather than
				// freed while this frame may still use it.
				Object old = customUniforms.put("MLData", newBuf);
				if (old instanceof GpuBuffer ob) {
					deferredClose = ob;
				}
				lastDecay = decay; lastDread = dr; lastGlitch = gBoost; lastCrit = crit;
				pushedOnce = true;
				break;
			}
		} catch (Throwable t) {
			// pushWarned is never cleared in this class, so this warning appears at most once.
			if (!pushWarned) {
				pushWarned = true;
				MemoryLeak.LOGGER.warn("[MemoryLeak] shader: MLData push failed (shader falls back to last/default look) -- " + t);
			}
		}
	}

	/**
	 * Walks from the concrete class up to, but excluding, Object, returning the first assignable
	 * field holding a non-null value; inaccessible fields are skipped.
	 */
	private static Object firstFieldOfType(Object obj, Class<?> type) {
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!type.isAssignableFrom(f.getType())) continue;
				try {
					f.setAccessible(true);
					Object v = f.get(obj);
					if (v != null) return v;
				} catch (Throwable ignored) {
				}
			}
		}
		return null;
	}

	/**
	 * Hermite easing that is 0 at or below e0 and 1 at or above e1, with zero slope at both ends.
	 */
	private static float smoothstep(float e0, float e1, float x) {
		float t = clamp01((x - e0) / (e1 - e0));
		return t * t * (3f - 2f * t);
	}


	/**
	 * Logs every public no-arg method on the game instance whose name mentions shaders, post
	 * chains, post effects or render or main targets.
	 */
	private static void dumpDiagnostics(Minecraft mc) {
		MemoryLeak.devLog("[MemoryLeak] shader: ==== DIAGNOSTICS (copy these lines to the dev) ====");
		MemoryLeak.devLog("[MemoryLeak] shader: Minecraft = " + mc.getClass().getName());
		for (Method m : mc.getClass().getMethods()) {
			if (m.getParameterCount() != 0) {
				continue;
			}
			String n = m.getName().toLowerCase();
			if (n.contains("shader") || n.contains("postchain") || n.contains("rendertarget") || n.contains("posteffect") || n.contains("maintarget")) {
				MemoryLeak.devLog("[MemoryLeak] shader:   mc." + sig(m));
			}
		}
		MemoryLeak.devLog("[MemoryLeak] shader: ==== END DIAGNOSTICS ====");
	}

	private static void dumpChain(Object chain) {
		if (chainDumped) {
			return;
		}
		chainDumped = true;
		MemoryLeak.devLog("[MemoryLeak] shader: postChain = " + chain.getClass().getName());
		for (Method m : chain.getClass().getMethods()) {
			String n = m.getName().toLowerCase();
			if (n.contains("uniform") || n.equals("process") || n.contains("resize")) {
				MemoryLeak.devLog("[MemoryLeak] shader:   chain." + sig(m));
			}
		}
	}


	/**
	 * Matches the name case-insensitively; if a matching call throws, later matches are still
	 * tried, and null means none succeeded.
	 */
	private static Object invokeNoArg(Object obj, String exactName) {
		for (Method m : obj.getClass().getMethods()) {
			if (m.getParameterCount() == 0 && m.getName().equalsIgnoreCase(exactName)) {
				try {
					return m.invoke(obj);
				} catch (Throwable t) {
				}
			}
		}
		return null;
	}

	/**
	 * Calls a public static no-arg method on VisualEffectManager by name; a non-Number result or
	 * any failure returns def.
	 */
	private static float vemFloat(String method, float def) {
		try {
			Class<?> vem = Class.forName("dev.teldenex.memoryleak.client.effect.VisualEffectManager");
			Object v = vem.getMethod(method).invoke(null);
			if (!(v instanceof Number n)) {
				return def;
			}
			return n.floatValue();
		} catch (Throwable t) {
			return def;
		}
	}

	private static float clamp01(float v) {
		return v < 0f ? 0f : v > 1f ? 1f : v;
	}

	/**
	 * Builds a short signature from simple type names, for example "void foo(String, int)".
	 */
	private static String sig(Method m) {
		StringBuilder sb = new StringBuilder(m.getReturnType().getSimpleName()).append(' ').append(m.getName()).append('(');
		Class<?>[] p = m.getParameterTypes();
		for (int i = 0; i < p.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(p[i].getSimpleName());
		}
		return sb.append(')').toString();
	}
}
