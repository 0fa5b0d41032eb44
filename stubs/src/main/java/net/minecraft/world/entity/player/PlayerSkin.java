// Stand-in for Minecraft's net.minecraft.world.entity.player.PlayerSkin: the textures and model of a player's skin.
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

public record PlayerSkin(ClientAsset.Texture body, ClientAsset.Texture cape, ClientAsset.Texture elytra, PlayerModelType model,
                         boolean secure) {
    public static PlayerSkin insecure(ClientAsset.Texture body, ClientAsset.Texture cape, ClientAsset.Texture elytra,
                                      PlayerModelType model) {
        return new PlayerSkin(body, cape, elytra, model, false);
    }
}
