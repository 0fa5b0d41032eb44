// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.WorldCoordinates: x y z, each absolute or relative (~, ~N) to the source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public record WorldCoordinates(Coordinate x, Coordinate y, Coordinate z) {
    public record Coordinate(boolean relative, double value) {
        double resolve(double origin) {
            return relative ? origin + value : value;
        }
    }

    /** Reads three space-separated coordinates; integers only when {@code blocks}; absolute x/z centre on the block when not. */
    public static WorldCoordinates parse(StringReader reader, boolean blocks) throws CommandSyntaxException {
        int start = reader.getCursor();
        Coordinate x = coordinate(reader, blocks, !blocks);
        Coordinate y = next(reader, start, blocks, false);
        Coordinate z = next(reader, start, blocks, !blocks);
        return new WorldCoordinates(x, y, z);
    }

    private static Coordinate next(StringReader reader, int start, boolean blocks, boolean centre)
            throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Incomplete (expected 3 coordinates)");
        }
        reader.skip();
        return coordinate(reader, blocks, centre);
    }

    private static Coordinate coordinate(StringReader reader, boolean blocks, boolean centre)
            throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '^') {
            // A ^ raises an error here, where Minecraft parses local coordinates relative to the
            // source's facing.
            throw CommandSyntaxException.at(reader, "Local coordinates (^) are not supported here");
        }
        boolean relative = reader.canRead() && reader.peek() == '~';
        if (relative) reader.skip();
        if (relative && (!reader.canRead() || reader.peek() == ' ')) return new Coordinate(true, 0);
        if (!reader.canRead() || reader.peek() == ' ') {
            throw CommandSyntaxException.at(reader, "Expected a coordinate");
        }
        int start = reader.getCursor();
        double value = reader.readDouble();
        String text = reader.getString().substring(start, reader.getCursor());
        if (blocks && !relative && text.contains(".")) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Expected integer");
        }
        if (centre && !relative && !text.contains(".")) value += 0.5;
        return new Coordinate(relative, value);
    }

    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 origin = source.getPosition();
        return new Vec3(x.resolve(origin.x), y.resolve(origin.y), z.resolve(origin.z));
    }

    public BlockPos getBlockPos(CommandSourceStack source) {
        Vec3 p = getPosition(source);
        return BlockPos.containing(p.x, p.y, p.z);
    }
}
