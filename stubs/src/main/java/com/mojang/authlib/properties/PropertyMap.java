// Stand-in for authlib's com.mojang.authlib.properties.PropertyMap (plain stand-in, written from the mod's calls).
package com.mojang.authlib.properties;

public class PropertyMap {
}
