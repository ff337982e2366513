// Stand-in for support palette-v7's Target (not served here): the lightness and saturation a
// palette colour is looked for at, and the range it must fall in.
package android.support.v7.graphics;

public final class Target {
    public static final Target LIGHT_MUTED = new Target(0.55f, 0.74f, 1f, 0f, 0.3f, 0.4f);
    public static final Target VIBRANT = new Target(0.3f, 0.5f, 0.7f, 0.35f, 1f, 1f);

    /**
     * No getters, unlike palette's Target (getTargetLightness and the like).
     */
    final float minLightness, targetLightness, maxLightness;
    final float minSaturation, targetSaturation, maxSaturation;

    private Target(float minLightness, float targetLightness, float maxLightness,
                   float minSaturation, float targetSaturation, float maxSaturation) {
        this.minLightness = minLightness;
        this.targetLightness = targetLightness;
        this.maxLightness = maxLightness;
        this.minSaturation = minSaturation;
        this.targetSaturation = targetSaturation;
        this.maxSaturation = maxSaturation;
    }
}
