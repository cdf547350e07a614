/*
 * Combines two finger direction vectors into one factor vector in the constructor, one axis at a
 * time. On each axis the factor is nonzero only when both inputs are nonzero with the same sign,
 * and it then takes the one of larger size. getSlide and getFactor create their vectors on first
 * use if still null.
 */
package com.valrerix.enginestable.Engines.Input.VOS;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;

public class TwoFingerSwipe {

    private Vector2 slide;
    private Vector2 factor;

    public TwoFingerSwipe(Vector2 direcion, Vector2 direcion2) {

        // factor is always null at this point, so a new zero vector is made here.
        if (factor == null) {
            factor = new Vector2();
        }
        // A positive pair keeps the larger value and a negative pair keeps the more negative one;
        // for example, x values 3 and 5 give 5, -2 and -4 give -4, and 3 and -1 give 0.
        if (direcion.x == 0) {
            factor.x = 0;
        } else if (direcion.x > 0) {
            //positivo

            if (direcion2.x == 0) {
                factor.x = 0;
            } else if (direcion2.x > 0) {
                //permitido
                factor.x = getMaxFrom(direcion.x, direcion2.x);

            } else {
                //Left
                factor.x = 0;
            }

        } else {
            //negativo

            if (direcion2.x < 0) {
                //permitido
                factor.x = getMinFrom(direcion.x, direcion2.x);
            } else {
                factor.x = 0;
            }
        }


        // Same rule as for x: directions (1, -2) and (4, 3) give y = 0 because the signs differ.
        if (direcion.y == 0) {
            factor.y = 0;
        } else if (direcion.y > 0) {
            //positivo

            if (direcion2.y == 0) {
                factor.y = 0;
            } else if (direcion2.y > 0) {
                //permitido
                factor.y = getMaxFrom(direcion.y, direcion2.y);

            } else {
                factor.y = 0;
            }

        } else {
            //negativo

            if (direcion2.y < 0) {
                //permitido
                factor.y = getMinFrom(direcion.y, direcion2.y);
            } else {
                factor.y = 0;
            }
        }
    }

    public Vector2 getSlide() {
        if (slide == null) {
            slide = new Vector2();
        }
        return slide;
    }

    public Vector2 getFactor() {
        if (factor == null) {
            factor = new Vector2();
        }

        return factor;
    }

    private boolean isPositiveDirection(Vector2 fault, Vector2 compareTo) {
        return (fault.x * compareTo.x + fault.y * compareTo.y > 0);
    }

    private float getMaxFrom(float val, float val2) {
        if (val > val2) {
            return val;
        } else {
            return val2;
        }
    }

    private float getMinFrom(float val, float val2) {
        if (val < val2) {
            return val;
        } else {
            return val2;
        }
    }
}
