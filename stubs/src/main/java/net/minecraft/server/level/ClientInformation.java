// Stand-in for Minecraft's net.minecraft.server.level.ClientInformation: the client settings a player's client reports.
package net.minecraft.server.level;

public record ClientInformation(String language) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us");
    }
}
