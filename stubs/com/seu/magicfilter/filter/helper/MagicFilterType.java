// Stand-in for the GPU filter renderer's filter types (the renderer is not rebuilt here): each type
// names a plain colour matrix, none for the first.
package com.seu.magicfilter.filter.helper;

import android.graphics.ColorMatrixColorFilter;

public enum MagicFilterType {
    NONE(null),
    GRAYSCALE(new float[]{
            0.3f, 0.59f, 0.11f, 0, 0,
            0.3f, 0.59f, 0.11f, 0, 0,
            0.3f, 0.59f, 0.11f, 0, 0,
            0, 0, 0, 1, 0}),
    SEPIA(new float[]{
            0.393f, 0.769f, 0.189f, 0, 0,
            0.349f, 0.686f, 0.168f, 0, 0,
            0.272f, 0.534f, 0.131f, 0, 0,
            0, 0, 0, 1, 0}),
    INVERT(new float[]{
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0});

    private final float[] matrix;

    MagicFilterType(float[] matrix) {
        this.matrix = matrix;
    }

    /**
     * A colour matrix stands in for the library's GPU shader filters; NONE gives null, which
     * clears any filter.
     */
    public ColorMatrixColorFilter colorFilter() {
        return matrix == null ? null : new ColorMatrixColorFilter(matrix);
    }
}
