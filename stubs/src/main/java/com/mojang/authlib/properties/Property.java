// Stand-in for authlib's com.mojang.authlib.properties.Property: a named profile value, optionally signed.
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
    public Property(String name, String value) {
        this(name, value, null);
    }
}
