package dev.teldenex.memoryleak.client.render;

/** Internal mixin accessor for storing the rot overlay strength on a render state. */
public interface RotOverlayRenderState {

    void memoryleak$setRotOverlayStrength(float strength);

    float memoryleak$getRotOverlayStrength();
}
