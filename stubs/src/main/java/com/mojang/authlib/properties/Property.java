// Stand-in for authlib's com.mojang.authlib.properties.Property (plain stand-in, written from the mod's calls).
package com.mojang.authlib.properties;

public class Property {
}
