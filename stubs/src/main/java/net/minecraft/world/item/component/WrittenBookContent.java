// Stand-in for Minecraft's net.minecraft.world.item.component.WrittenBookContent (plain stand-in, written from the mod's calls).
package net.minecraft.world.item.component;

public record WrittenBookContent()  {
}
