// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (plain stand-in, written from the mod's calls).
package net.minecraft.network.chat;

public class MutableComponent implements net.minecraft.network.chat.Component {
}
