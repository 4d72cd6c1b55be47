/*
 * Implements ZoomInfo over four mutable floats whose meaning depends on kind. In kind 0 only the
 * maximum and minimum are set at construction. setZoomRatio validates a requested ratio against
 * those bounds and derives the matching linear fraction. expandBounds widens the four values field
 * by field. toString prints all four to one decimal place for kind 1 and falls back to Object's
 * form otherwise.
 */
package app.camera;

import camerabase.ZoomInfo;
import numbers.NumberUtilsKt;

/**
 * Holds either a zoom state (kind 0) or the four edges of a rectangle (kind 1).
 */
public class MutableZoomRect implements ZoomInfo {

    /**
     * Set by the chosen constructor: 0 for the two-value form and 1 for the four-value form. Only
     * toString reads it.
     */
    public final int kind;
    public float zoomRatio;
    public float maxZoomRatio;
    public float minZoomRatio;
    public float zoomFraction;

    /**
     * Leaves zoomRatio and zoomFraction at 0 until setZoomRatio is called.
     */
    public MutableZoomRect(float maxZoomRatio, float minZoomRatio) {
        this.kind = 0;
        this.maxZoomRatio = maxZoomRatio;
        this.minZoomRatio = minZoomRatio;
    }

    public MutableZoomRect(float zoomRatio, float maxZoomRatio, float minZoomRatio, float zoomFraction) {
        this.kind = 1;
        this.zoomRatio = zoomRatio;
        this.maxZoomRatio = maxZoomRatio;
        this.minZoomRatio = minZoomRatio;
        this.zoomFraction = zoomFraction;
    }


    /**
     * Ratios outside [min, max] throw. Equal bounds and the max endpoint are fixed at 0 and 1, and
     * otherwise the fraction is linear in 1/ratio. For example, with min 1 and max 4, a ratio of 2
     * gives (0.5 − 1) / (0.25 − 1) ≈ 0.667.
     */
    public void setZoomRatio(float changedRatio) {
        float newFraction;

        if (changedRatio > this.maxZoomRatio || changedRatio < this.minZoomRatio) {
            String s = "Requested zoomRatio " + changedRatio + " is not within valid range [" + this.minZoomRatio + " , " + this.maxZoomRatio + "]";
            throw new IllegalArgumentException(s);
        }
        this.zoomRatio = changedRatio;
        float minZoomRatio = this.minZoomRatio;
        float f = this.maxZoomRatio;
        // Equal bounds would make the divisor zero, so the fraction is pinned to 0 instead.
        if (minZoomRatio == f) {
            newFraction = 0.0f;
        } else if (changedRatio == f) {
            newFraction = 1.0f;
        } else if (changedRatio == minZoomRatio) {
            newFraction = 0.0f;
        } else {
            newFraction = ((1.0f / changedRatio) - (1.0f / minZoomRatio)) / ((1.0f / f) - (1.0f / minZoomRatio));
        }
        this.zoomFraction = newFraction;
    }

    public boolean isOutOfRange() {
        if (this.zoomRatio >= this.minZoomRatio || this.maxZoomRatio >= this.zoomFraction) {
            return true;
        }
        return false;
    }

    /**
     * The first two values only grow through max and the last two only shrink through min, so
     * repeated calls never narrow the stored values.
     */
    public void expandBounds(float f, float f2, float f3, float f4) {
        this.zoomRatio = Math.max(f, this.zoomRatio);
        this.maxZoomRatio = Math.max(f2, this.maxZoomRatio);
        this.minZoomRatio = Math.min(f3, this.minZoomRatio);
        this.zoomFraction = Math.min(f4, this.zoomFraction);
    }

    @Override
    public String toString() {
        switch (kind) {
            case 1:
                StringBuilder sb = new StringBuilder();
                sb.append("MutableRect(");
                sb.append(NumberUtilsKt.toFixed(this.zoomRatio, 1));
                sb.append(", ");
                sb.append(NumberUtilsKt.toFixed(this.maxZoomRatio, 1));
                sb.append(", ");
                sb.append(NumberUtilsKt.toFixed(this.minZoomRatio, 1));
                sb.append(", ");
                sb.append(NumberUtilsKt.toFixed(this.zoomFraction, 1));
                sb.append(')');
                return sb.toString();
            default:
                return super.toString();
        }
    }
}
