// Stand-in for authlib's com.mojang.authlib.GameProfile (plain stand-in, written from the mod's calls).
package com.mojang.authlib;

public class GameProfile {
}
