/*
 * Maps input in 0..1 through a float table, returning exactly 0 at or below 0 and exactly 1 at or
 * above 1.
 */
package interpolation;

import android.view.animation.Interpolator;

import numeric.FloatOps;

// Interpolates linearly between the evenly spaced entries of a lookup table.
public abstract class TableInterpolator implements Interpolator {
    public final float[] values;
    public final float step;

    public TableInterpolator(float[] values) {
        this.values = values;
        step = 1f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float x) {
        if (x >= 1f) return 1f;
        if (x <= 0f) return 0f;

        // With 5 values, step is 0.25; x = 0.6 gives index 2, lx = 0.5 and a fraction of 0.4
        // between values[2] and values[3]; min keeps index + 1 inside the table.
        int index = Math.min((int) ((values.length - 1) * x), values.length - 2);
        float lx = index * step;
        float ly = values[index];
        float ry = values[index + 1];
        return FloatOps.lerp(ry, ly, (x - lx) / step, ly);
    }
}
