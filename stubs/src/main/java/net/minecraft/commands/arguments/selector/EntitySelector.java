// Stand-in for Minecraft's net.minecraft.commands.arguments.selector.EntitySelector: finds the entities a name or @-selector names.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;

public final class EntitySelector {
    private final char kind;          // 's', 'p', 'a', 'e', or 0 for a player name
    private final String playerName;
    private final Identifier type;    // [type=...] filter, or null
    private final boolean typeInverted;

    private EntitySelector(char kind, String playerName, Identifier type, boolean typeInverted) {
        this.kind = kind;
        this.playerName = playerName;
        this.type = type;
        this.typeInverted = typeInverted;
    }

    public boolean single() {
        return kind == 0 || kind == 's' || kind == 'p';
    }

    public boolean playersOnly() {
        return kind != 'e' || (type != null && !typeInverted && type.equals(Identifier.withDefaultNamespace("player")));
    }

    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != '@') {
            int start = reader.getCursor();
            String name = reader.readUnquotedString();
            if (name.isEmpty()) throw CommandSyntaxException.at(reader, "Invalid name or UUID");
            // Names longer than 16 characters fail, so a UUID is rejected here, though Minecraft's
            // selector accepts an entity UUID as well as a name.
            if (name.length() > 16) {
                reader.setCursor(start);
                throw CommandSyntaxException.at(reader, "Invalid name or UUID");
            }
            return new EntitySelector((char) 0, name, null, false);
        }
        reader.skip();
        // Only @s, @p, @a and @e are accepted here; Minecraft also accepts @r for a random player.
        if (!reader.canRead() || "spae".indexOf(reader.peek()) < 0) {
            throw CommandSyntaxException.at(reader, "Unknown selector type '" + (reader.canRead() ? "@" + reader.peek() : "@") + "'");
        }
        char kind = reader.read();
        Identifier type = null;
        boolean inverted = false;
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                reader.skipWhitespace();
                int optionStart = reader.getCursor();
                String option = reader.readUnquotedString();
                // Every option but type is rejected here, while Minecraft also accepts options
                // such as limit, distance, sort, name and tag.
                if (!option.equals("type")) {
                    reader.setCursor(optionStart);
                    throw CommandSyntaxException.at(reader, "Unknown option '" + option + "'");
                }
                reader.skipWhitespace();
                if (!reader.canRead() || reader.read() != '=') {
                    throw CommandSyntaxException.at(reader, "Expected value for option 'type'");
                }
                reader.skipWhitespace();
                inverted = reader.canRead() && reader.peek() == '!';
                if (inverted) reader.skip();
                int idStart = reader.getCursor();
                while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']') reader.skip();
                String id = reader.getString().substring(idStart, reader.getCursor()).trim();
                try {
                    type = Identifier.parse(id);
                } catch (IllegalArgumentException e) {
                    reader.setCursor(idStart);
                    throw CommandSyntaxException.at(reader, "Invalid ID: " + id);
                }
                if (reader.canRead() && reader.peek() == ',') reader.skip();
            }
            if (!reader.canRead()) throw CommandSyntaxException.at(reader, "Expected end of options");
            reader.skip();
        }
        return new EntitySelector(kind, null, type, inverted);
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) {
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        List<Entity> result = new ArrayList<>();
        switch (kind) {
            case 0 -> {
                for (ServerPlayer p : players) {
                    // The match is case-sensitive here, while Minecraft's player list matches
                    // names ignoring case.
                    if (p.getName().getString().equals(playerName)) result.add(p);
                }
            }
            case 's' -> {
                if (source.getEntity() != null) result.add(source.getEntity());
            }
            case 'p' -> {
                Vec3 at = source.getPosition();
                ServerPlayer nearest = null;
                double best = Double.MAX_VALUE;
                for (ServerPlayer p : source.getLevel().players()) {
                    double d = p.position().distanceToSqr(at);
                    if (d < best) { best = d; nearest = p; }
                }
                if (nearest != null) result.add(nearest);
            }
            case 'a' -> result.addAll(players);
            default -> {
                // The stand-in's @e names the non-player entities; @e[type=player] names the players.
                if (playersOnly()) {
                    result.addAll(players);
                    break;
                }
                for (ServerLevel level : source.getServer().getAllLevels()) {
                    for (Entity e : level.getAllEntities()) {
                        if (!(e instanceof ServerPlayer)) result.add(e);
                    }
                }
            }
        }
        result.removeIf(e -> !e.isAlive());
        if (type != null) result.removeIf(e -> typeMatches(e) == typeInverted);
        return result;
    }

    private boolean typeMatches(Entity entity) {
        return type.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
    }
}
