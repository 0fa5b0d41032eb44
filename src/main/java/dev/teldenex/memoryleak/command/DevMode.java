package dev.teldenex.memoryleak.command;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/**
 * Dev mode на сервере. Состояние хранится только в памяти: режим живёт до deactivate/clear
 * или до перезапуска сервера.
 */
public final class DevMode {
    public static final int CODE = 1931;

    /** UUID-ы игроков с включённым dev-режимом. */
    private static final Set<UUID> ACTIVE = new HashSet<>();
    /** Консоль как отдельный источник (у неё нет ServerPlayer/UUID). */
    private static boolean consoleActive = false;
    /** Включён ли режим хоть у кого-то — пишется только в recompute(). */
    private static volatile boolean anyActive = false;

    private DevMode() {}

    public static boolean isActive(CommandSourceStack src) {
        ServerPlayer p = src.getPlayer();
        if (p == null) return consoleActive;
        return ACTIVE.contains(p.getUUID());
    }

    public static boolean anyActive() { return anyActive; }

    public static void activate(CommandSourceStack src) {
        ServerPlayer p = src.getPlayer();
        if (p == null) consoleActive = true;
        else ACTIVE.add(p.getUUID());
        recompute();
    }

    public static void deactivate(CommandSourceStack src) {
        ServerPlayer p = src.getPlayer();
        if (p == null) consoleActive = false;
        else ACTIVE.remove(p.getUUID());
        recompute();
    }

    public static void clear(UUID id) {
        if (id != null) ACTIVE.remove(id);
        recompute();
    }

    private static void recompute() {
        anyActive = consoleActive || !ACTIVE.isEmpty();
    }
}
