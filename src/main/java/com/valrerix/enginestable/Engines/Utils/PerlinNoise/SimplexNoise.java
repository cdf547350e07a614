package com.valrerix.enginestable.Engines.Utils.PerlinNoise;

/**
 * 2D simplex noise: a smooth, repeatable value in about -1..1 for every point of the plane, made
 * from gradients on a triangular (skewed) grid. The same input always gives the same output.
 */
public class SimplexNoise {

    private static final int[][] GRADIENTS = {
            {1, 1}, {-1, 1}, {1, -1}, {-1, -1},
            {1, 0}, {-1, 0}, {0, 1}, {0, -1}
    };

    /**
     * A fixed permutation of 0..255, repeated once so indices up to 511 need no wrapping.
     */
    private static final int[] PERM = new int[512];

    static {
        int[] base = new int[256];
        for (int i = 0; i < 256; i++) {
            base[i] = i;
        }
        // Fixed-seed shuffle (linear congruential steps), so the noise never changes between runs.
        long seed = 1234567L;
        for (int i = 255; i > 0; i--) {
            seed = (seed * 6364136223846793005L + 1442695040888963407L);
            int j = (int) ((seed >>> 33) % (i + 1));
            int swap = base[i];
            base[i] = base[j];
            base[j] = swap;
        }
        for (int i = 0; i < 512; i++) {
            PERM[i] = base[i & 255];
        }
    }

    private static final double F2 = 0.5 * (Math.sqrt(3.0) - 1.0);
    private static final double G2 = (3.0 - Math.sqrt(3.0)) / 6.0;

    private static int fastFloor(double x) {
        int xi = (int) x;
        return x < xi ? xi - 1 : xi;
    }

    private static double corner(int gradientIndex, double x, double y) {
        double t = 0.5 - x * x - y * y;
        if (t < 0) {
            return 0.0;
        }
        int[] g = GRADIENTS[gradientIndex & 7];
        t *= t;
        return t * t * (g[0] * x + g[1] * y);
    }

    public static double noise(double xin, double yin) {
        // Skew the input space to find the simplex cell the point is in.
        double s = (xin + yin) * F2;
        int i = fastFloor(xin + s);
        int j = fastFloor(yin + s);
        double t = (i + j) * G2;
        double x0 = xin - (i - t);
        double y0 = yin - (j - t);

        // The lower or the upper triangle of the cell.
        int i1 = x0 > y0 ? 1 : 0;
        int j1 = x0 > y0 ? 0 : 1;

        double x1 = x0 - i1 + G2;
        double y1 = y0 - j1 + G2;
        double x2 = x0 - 1.0 + 2.0 * G2;
        double y2 = y0 - 1.0 + 2.0 * G2;

        int ii = i & 255;
        int jj = j & 255;
        double n0 = corner(PERM[ii + PERM[jj]], x0, y0);
        double n1 = corner(PERM[ii + i1 + PERM[jj + j1]], x1, y1);
        double n2 = corner(PERM[ii + 1 + PERM[jj + 1]], x2, y2);

        // Scaled so the result stays within -1..1.
        return 70.0 * (n0 + n1 + n2);
    }
}
