/*
 * Registers the /ml and /sounds command trees and routes each subcommand either to a haunting
 * system on the server or to the player's own client. FORCES maps subcommand names to force entry
 * points. register turns each entry into a dev-gated literal, and force runs it for the calling
 * player and turns its result into a chat reply. Dev access is granted per source by /ml code
 * through DevMode and is cleared for a player on disconnect. Client effects are sent through
 * ModNetworking as a numbered action with an int argument.
 */
package dev.teldenex.memoryleak.command;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.meta.BlockWarp;
import dev.teldenex.memoryleak.meta.ChunkLeak;
import dev.teldenex.memoryleak.meta.CriticalOverflow;
import dev.teldenex.memoryleak.meta.CrossSaveLeak;
import dev.teldenex.memoryleak.meta.CursedAura;
import dev.teldenex.memoryleak.meta.DeepAmbience;
import dev.teldenex.memoryleak.meta.DejaVu;
import dev.teldenex.memoryleak.meta.EarlyOmens;
import dev.teldenex.memoryleak.meta.FearDirector;
import dev.teldenex.memoryleak.meta.FixedWorld;
import dev.teldenex.memoryleak.meta.HauntManager;
import dev.teldenex.memoryleak.meta.InventoryDrift;
import dev.teldenex.memoryleak.meta.Laboratory;
import dev.teldenex.memoryleak.meta.LeakStructures;
import dev.teldenex.memoryleak.meta.LightInvasion;
import dev.teldenex.memoryleak.meta.LivingStructures;
import dev.teldenex.memoryleak.meta.LoreFragments;
import dev.teldenex.memoryleak.meta.LoreRuin;
import dev.teldenex.memoryleak.meta.MobAggression;
import dev.teldenex.memoryleak.meta.MobEvents;
import dev.teldenex.memoryleak.meta.MobIllusions;
import dev.teldenex.memoryleak.meta.MobOmens;
import dev.teldenex.memoryleak.meta.MobRotManager;
import dev.teldenex.memoryleak.meta.NametagCorruption;
import dev.teldenex.memoryleak.meta.NullItemGlitch;
import dev.teldenex.memoryleak.meta.PhantomBlocks;
import dev.teldenex.memoryleak.meta.PhantomEcho;
import dev.teldenex.memoryleak.meta.PhantomPresence;
import dev.teldenex.memoryleak.meta.PhantomSteps;
import dev.teldenex.memoryleak.meta.PhantomTab;
import dev.teldenex.memoryleak.meta.Poltergeist;
import dev.teldenex.memoryleak.meta.PortalMisroute;
import dev.teldenex.memoryleak.meta.RareBuildBreach;
import dev.teldenex.memoryleak.meta.Sanctuary;
import dev.teldenex.memoryleak.meta.SelfOpeningDoors;
import dev.teldenex.memoryleak.meta.ServerMetaHorror;
import dev.teldenex.memoryleak.meta.ServerTemple;
import dev.teldenex.memoryleak.meta.Silence;
import dev.teldenex.memoryleak.meta.SleepHorror;
import dev.teldenex.memoryleak.meta.SpaceCorruption;
import dev.teldenex.memoryleak.meta.StructureRegistry;
import dev.teldenex.memoryleak.meta.TempleBuilder;
import dev.teldenex.memoryleak.registry.ModNetworking;
import dev.teldenex.memoryleak.world.IntegrityManager;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Dev / test commands. {@code /ml code <code>} turns dev mode on for the source (ops always,
 * others only with {@code allowNonOpDevCode}); every other {@code /ml} subcommand needs it:
 * status, integrity, each force entry point of the haunting systems, and the client actions.
 * {@code /sounds} drives the guided sound test on the player's own client.
 */
public final class MemoryLeakCommands {

    /** A force entry point run for the command's player in the player's level. */
    @FunctionalInterface
    private interface Force {
        /**
         * Returns DONE, a Boolean, null, or any other object; force() turns each of these into a
         * different reply.
         */
        Object run(ServerLevel level, ServerPlayer player);
    }

    /** Result of a force entry point that returns nothing. */
    private static final Object DONE = new Object();

    /**
     * A LinkedHashMap keeps insertion order, so the literals are registered in the order listed
     * below; a repeated key would replace the earlier entry.
     */
    private static final Map<String, Force> FORCES = new LinkedHashMap<>();

    static {
        // A method reference fits directly when the target takes (level, player) and returns a
        // value; calls that return nothing are wrapped in done() so they report DONE.
        FORCES.put("blockwarp", BlockWarp::forceWarp);
        FORCES.put("chunkleak", ChunkLeak::force);
        // overflow ignores the player and acts on the whole server.
        FORCES.put("overflow", (l, p) -> done(() -> CriticalOverflow.force(l.getServer())));
        FORCES.put("aura", CursedAura::force);
        FORCES.put("ambience", (l, p) -> done(() -> DeepAmbience.force(l, p)));
        FORCES.put("dejavu", DejaVu::force);
        FORCES.put("omen_ambient", (l, p) -> done(() -> EarlyOmens.forceAmbient(l, p)));
        FORCES.put("omen_footsteps", (l, p) -> done(() -> EarlyOmens.forceFootsteps(l, p)));
        FORCES.put("omen_structure", (l, p) -> done(() -> EarlyOmens.forceStructure(l, p)));
        FORCES.put("omen_distant", (l, p) -> done(() -> EarlyOmens.forceDistant(l, p)));
        // FixedWorld takes the player first, so the arguments are swapped here.
        FORCES.put("relocate", (l, p) -> done(() -> FixedWorld.forceRelocate(p, l)));
        FORCES.put("watcher", (l, p) -> done(() -> HauntManager.spawnWatcherNow(l, p)));
        FORCES.put("null", (l, p) -> done(() -> HauntManager.spawnNullNow(l, p)));
        // The integrity passed on is read from the server at the moment the command runs.
        FORCES.put("tell", (l, p) -> done(() ->
                HauntManager.forceTell(l, p, IntegrityManager.getIntegrity(l.getServer()))));
        FORCES.put("sign", (l, p) -> done(() -> HauntManager.forceSign(l, p)));
        FORCES.put("rot", (l, p) -> done(() -> HauntManager.forceRot(l, p)));
        FORCES.put("house", (l, p) -> done(() -> HauntManager.forceBreakHouse(l, p)));
        FORCES.put("drift", (l, p) -> InventoryDrift.forceDrift(p));
        FORCES.put("laboratory", Laboratory::force);
        FORCES.put("light", LightInvasion::force);
        FORCES.put("living", LivingStructures::force);
        FORCES.put("ruin", LoreRuin::force);
        FORCES.put("aggression", MobAggression::force);
        FORCES.put("illusions", MobIllusions::force);
        FORCES.put("mob_stare", MobOmens::forceStare);
        FORCES.put("mob_freeze", MobOmens::forceFreeze);
        FORCES.put("mob_turn", MobOmens::forceTurn);
        FORCES.put("mob_whisper", MobOmens::forceWhisper);
        FORCES.put("mob_call", MobOmens::forceCall);
        FORCES.put("mob_swing", MobOmens::forceSwing);
        FORCES.put("mob_fear", MobOmens::forceFear);
        FORCES.put("mob_sink", MobOmens::forceSink);
        FORCES.put("mobrot", MobRotManager::force);
        FORCES.put("nametag", NametagCorruption::forceCorrupt);
        FORCES.put("nullitem", (l, p) -> NullItemGlitch.forceGlitch(p));
        FORCES.put("phantomblock", PhantomBlocks::forcePhantom);
        FORCES.put("echo", (l, p) -> done(() -> PhantomEcho.forceEcho(l, p)));
        FORCES.put("creak", (l, p) -> done(() -> PhantomPresence.forceCreak(l, p)));
        FORCES.put("steps", (l, p) -> done(() -> PhantomSteps.forceWalk(p)));
        FORCES.put("portal", PortalMisroute::force);
        FORCES.put("breach", RareBuildBreach::force);
        FORCES.put("sanctuary", Sanctuary::force);
        FORCES.put("doors", SelfOpeningDoors::force);
        // These three act on the server, not on the level or player, and return their own result
        // for force() to report.
        FORCES.put("whisper", (l, p) -> ServerMetaHorror.forceWhisper(l.getServer()));
        FORCES.put("selfchat", (l, p) -> ServerMetaHorror.forceSelfChat(l.getServer()));
        FORCES.put("fakedeath", (l, p) -> ServerMetaHorror.forceFakeDeath(l.getServer()));
        FORCES.put("sleepghost", SleepHorror::forceGhost);
        FORCES.put("sleepbreak", SleepHorror::forceBreak);
        FORCES.put("space", SpaceCorruption::force);
        FORCES.put("temple", (l, p) -> done(() -> ServerTemple.forceTempleHere(l, p)));
        FORCES.put("castle", TempleBuilder::build);
    }

    private MemoryLeakCommands() {}

    public static void register() {
        // Dev mode is cleared by UUID on disconnect, so it does not carry over when the player
        // rejoins.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> DevMode.clear(handler.player.getUUID()));
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            LiteralArgumentBuilder<CommandSourceStack> ml = Commands.literal("ml");
            // code is the only /ml literal without the dev requirement, which is how dev mode is
            // first turned on; any int parses, and activate checks it.
            ml.then(Commands.literal("code")
                    .then(Commands.argument("code", IntegerArgumentType.integer())
                            .executes(ctx -> activate(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "code")))));
            ml.then(dev("off").executes(ctx -> {
                DevMode.deactivate(ctx.getSource());
                return ok(ctx.getSource(), "Dev mode off.");
            }));
            ml.then(dev("status").executes(ctx -> status(ctx.getSource())));
            // The parser bounds the value to 0..100, so setIntegrity gets no out-of-range value
            // from this command.
            ml.then(dev("integrity")
                    .then(Commands.argument("value", FloatArgumentType.floatArg(0f, 100f))
                            .executes(ctx -> setIntegrity(ctx.getSource(), FloatArgumentType.getFloat(ctx, "value")))));
            for (Map.Entry<String, Force> e : FORCES.entrySet()) {
                // Each iteration captures its own entry e, so every literal runs its own force
                // under its own name.
                ml.then(dev(e.getKey()).executes(ctx -> force(ctx.getSource(), e.getKey(), e.getValue())));
            }
            ml.then(dev("leak")
                    .executes(ctx -> leak(ctx.getSource(), "random"))
                    .then(Commands.argument("kind", StringArgumentType.word())
                            .executes(ctx -> leak(ctx.getSource(), StringArgumentType.getString(ctx, "kind")))));
            ml.then(dev("poltergeist")
                    .then(Commands.argument("kind", IntegerArgumentType.integer(0, 6))
                            .executes(ctx -> force(ctx.getSource(), "poltergeist",
                                    (l, p) -> Poltergeist.force(l, p, IntegerArgumentType.getInteger(ctx, "kind"))))));
            ml.then(dev("mobevent")
                    .then(Commands.argument("kind", IntegerArgumentType.integer(0, 5))
                            .executes(ctx -> force(ctx.getSource(), "mobevent",
                                    (l, p) -> MobEvents.force(l, p, IntegerArgumentType.getInteger(ctx, "kind"))))));
            ml.then(dev("omen_site")
                    .then(Commands.argument("kind", StringArgumentType.word())
                            .executes(ctx -> force(ctx.getSource(), "omen_site", (l, p) ->
                                    EarlyOmens.forceStructureKind(l, p, StringArgumentType.getString(ctx, "kind"))))));
            ml.then(dev("silence")
                    .then(Commands.argument("ticks", IntegerArgumentType.integer(1))
                            .executes(ctx -> force(ctx.getSource(), "silence",
                                    (l, p) -> Silence.forceSilence(IntegerArgumentType.getInteger(ctx, "ticks"))))));
            // The bare form calls the one-argument forceJoin, and the named form also passes the
            // word.
            ml.then(dev("phantomtab")
                    .executes(ctx -> force(ctx.getSource(), "phantomtab", (l, p) -> PhantomTab.forceJoin(l.getServer())))
                    .then(Commands.argument("name", StringArgumentType.word())
                            .executes(ctx -> force(ctx.getSource(), "phantomtab", (l, p) ->
                                    PhantomTab.forceJoin(l.getServer(), StringArgumentType.getString(ctx, "name"))))));
            ml.then(dev("client")
                    .then(Commands.argument("action", IntegerArgumentType.integer(0, 27))
                            .executes(ctx -> client(ctx, 0))
                            .then(Commands.argument("arg", IntegerArgumentType.integer())
                                    .executes(ctx -> client(ctx, IntegerArgumentType.getInteger(ctx, "arg"))))));
            ml.then(dev("illusion")
                    .then(Commands.argument("sound", StringArgumentType.string())
                            .executes(ctx -> illusion(ctx, 0f, 0f, 0f))
                            .then(Commands.argument("dx", FloatArgumentType.floatArg())
                                    .then(Commands.argument("dy", FloatArgumentType.floatArg())
                                            .then(Commands.argument("dz", FloatArgumentType.floatArg())
                                                    .executes(ctx -> illusion(ctx,
                                                            FloatArgumentType.getFloat(ctx, "dx"),
                                                            FloatArgumentType.getFloat(ctx, "dy"),
                                                            FloatArgumentType.getFloat(ctx, "dz"))))))));
            dispatcher.register(ml);

            // /sounds is registered without the dev requirement and maps start, stop and play to
            // client actions 16, 17 and 18 for the player's own client.
            dispatcher.register(Commands.literal("sounds")
                    .then(Commands.literal("start").executes(ctx -> sendClientAction(ctx.getSource(), 16, 0)))
                    .then(Commands.literal("stop").executes(ctx -> sendClientAction(ctx.getSource(), 17, 0)))
                    .then(Commands.literal("play")
                            .then(Commands.argument("index", IntegerArgumentType.integer(0))
                                    .executes(ctx -> sendClientAction(ctx.getSource(), 18,
                                            IntegerArgumentType.getInteger(ctx, "index"))))));
        });
    }

    /** A {@code /ml} subcommand that only runs while dev mode is on for the source. */
    private static LiteralArgumentBuilder<CommandSourceStack> dev(String name) {
        // requires hides the node from sources without dev mode, so they can neither run it nor
        // see it in suggestions.
        return Commands.literal(name).requires(DevMode::isActive);
    }

    /**
     * Lets void force calls fit Force: it runs the action and returns the DONE marker.
     */
    private static Object done(Runnable action) {
        action.run();
        return DONE;
    }

    private static int activate(CommandSourceStack src, int code) {
        // The code is checked first, so a wrong code fails the same way for ops and non-ops;
        // permission level 2 is the operator check.
        if (code != DevMode.CODE) return fail(src, "Wrong code.");
        if (!src.hasPermission(2) && !MemoryLeakConfig.get().allowNonOpDevCode) {
            return fail(src, "Only operators may enter the dev code on this server.");
        }
        DevMode.activate(src);
        MemoryLeak.devLog("[Memory Leak] dev mode on for " + src.getTextName());
        return ok(src, "Dev mode on.");
    }

    private static int status(CommandSourceStack src) {
        // Locale.ROOT fixes the decimal point, so 42.5 always prints as 42.50.
        return ok(src, String.format(Locale.ROOT,
                "Integrity %.2f | %s | structures %d | lore fragments %d",
                IntegrityManager.getIntegrity(src.getServer()), FearDirector.describe(),
                StructureRegistry.count(), LoreFragments.count()));
    }

    private static int setIntegrity(CommandSourceStack src, float value) {
        // Integrity is stored in the overworld's state, whatever dimension the source is in.
        IntegrityManager.state(src.getServer().overworld()).setIntegrity(value);
        MemoryLeak.devLog("[Memory Leak] integrity set to " + value);
        return ok(src, "Integrity set to " + value + ".");
    }

    private static int force(CommandSourceStack src, String name, Force force) {
        ServerPlayer player = src.getPlayer();
        // Non-player sources such as the console get this failure, because every Force needs a
        // player.
        if (player == null) return fail(src, "Run /ml " + name + " as a player.");
        Object result = force.run(player.level(), player);
        // DONE is logged as "done" because the marker object has no readable string form.
        MemoryLeak.devLog("[Memory Leak] /ml " + name + " -> " + (result == DONE ? "done" : result));
        if (result == DONE) return ok(src, name + ": done.");
        // null and false count as failures and return 0; true replies "triggered", and any other
        // value is printed, so a returned "spawned 3" replies "name: spawned 3".
        if (result == null || Boolean.FALSE.equals(result)) return fail(src, name + ": nothing happened.");
        return ok(src, name + ": " + (Boolean.TRUE.equals(result) ? "triggered." : result));
    }

    private static int leak(CommandSourceStack src, String kind) {
        ServerPlayer player = src.getPlayer();
        if (player == null) return fail(src, "Run /ml leak as a player.");
        String placed = CrossSaveLeak.forceLeak(player.level(), player, kind);
        // forceLeak returns null when it places nothing, and the reply then lists the kinds that
        // can be used.
        if (placed != null) return ok(src, "leak: placed " + placed + ".");
        return fail(src, "leak: nothing placed. Kinds: random, " + LeakStructures.idList());
    }

    private static int client(CommandContext<CommandSourceStack> ctx, int arg) {
        int action = IntegerArgumentType.getInteger(ctx, "action");
        // 19 lies inside the parser's 0..27 range but is refused here without sending.
        if (action == 19) return fail(ctx.getSource(), "client: no action 19.");
        return sendClientAction(ctx.getSource(), action, arg);
    }

    private static int illusion(CommandContext<CommandSourceStack> ctx, float dx, float dy, float dz) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return fail(ctx.getSource(), "Run /ml illusion as a player.");
        String sound = StringArgumentType.getString(ctx, "sound");
        // A bare name such as "whisper" gets the mod's namespace, while "minecraft:x" is parsed as
        // given.
        Identifier id = sound.contains(":") ? Identifier.parse(sound) : MemoryLeak.id(sound);
        ModNetworking.sendIllusion(player, id, dx, dy, dz, 1.0f, 1.0f);
        return ok(ctx.getSource(), "illusion: " + id + " sent.");
    }

    /** Sends a client action (MemoryLeakClient's debug switch) to the source's own client. */
    private static int sendClientAction(CommandSourceStack src, int action, int arg) {
        ServerPlayer player = src.getPlayer();
        if (player == null) return fail(src, "Only a player has a client.");
        ModNetworking.sendDebugTrigger(player, action, arg);
        return ok(src, "client action " + action + " (" + arg + ") sent.");
    }

    private static int ok(CommandSourceStack src, String text) {
        src.sendSuccess(() -> Component.literal(text), false);
        // Brigadier reads the returned int as the result: 1 here, 0 from fail.
        return 1;
    }

    private static int fail(CommandSourceStack src, String text) {
        src.sendFailure(Component.literal(text));
        return 0;
    }
}
