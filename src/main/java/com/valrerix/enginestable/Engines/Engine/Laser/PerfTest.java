/*
 * Ray–triangle intersection tests and interpolation of texture coordinates at a hit point, with
 * variants that write into caller-supplied or per-thread scratch vectors instead of creating new
 * ones. The three rayTriangleIntersect overloads run the same edge and determinant procedure and
 * use Float.NEGATIVE_INFINITY as the miss value. The widest overload also stores t, u and v in a
 * caller vector. Each calculateUV overload without an output argument creates a result and
 * delegates to the overload that takes one. That overload blends the three texture coordinates
 * with weights taken from cross-product lengths, keeping its intermediates in static per-thread
 * scratch vectors.
 */
package com.valrerix.enginestable.Engines.Engine.Laser;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public class PerfTest {

    /// A lista de Vector3 e Vector2 temporários para o método calculateUV.
    private static final ThreadLocal<Vector3> tmp1TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> tmp2TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> tmp3TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> tmp4TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> tmp5TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> tmp6TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> tmp7TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> tmp8TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    /**
     * Vector2 scratch values that hold the weighted sum of the 2D texture coordinates in the
     * Vector2 overload of calculateUV.
     */
    private static final ThreadLocal<Vector2> tmp9TL = new ThreadLocal<Vector2>() {
        @Override
        protected Vector2 initialValue() {
            return new Vector2();
        }
    };
    private static final ThreadLocal<Vector2> tmp10TL = new ThreadLocal<Vector2>() {
        @Override
        protected Vector2 initialValue() {
            return new Vector2();
        }
    };
    private static final ThreadLocal<Vector2> tmp11TL = new ThreadLocal<Vector2>() {
        @Override
        protected Vector2 initialValue() {
            return new Vector2();
        }
    };
    private static final ThreadLocal<Vector2> tmp12TL = new ThreadLocal<Vector2>() {
        @Override
        protected Vector2 initialValue() {
            return new Vector2();
        }
    };
    private static final ThreadLocal<Vector2> tmp13TL = new ThreadLocal<Vector2>() {
        @Override
        protected Vector2 initialValue() {
            return new Vector2();
        }
    };
    //A lista de Vector3 e Vector2 temporários para o método calculateUV.
    private static final ThreadLocal<Vector3> tmp14TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> tmp15TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> tmp16TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> tmp17TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> tmp18TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    /**
     Calcula a distância entre um raio e um triângulo.
     @param ray o raio a ser testado
     @param v0 o vértice 0 do triângulo
     @param v1 o vértice 1 do triângulo
     @param v2 o vértice 2 do triângulo
     @return a distância entre o raio e o triângulo
     */
    public static float rayTriangleIntersect(
            Ray ray, Vector3 v0, Vector3 v1, Vector3 v2) {
        // Calcula as coordenadas baricêntricas do ponto de intersecção entre o raio e o triângulo
        Vector3 edge1 = v1.sub(v0);
        Vector3 edge2 = v2.sub(v0);
        Vector3 pvec = ray.rayDirection.dir.cross(edge2);
        double det = edge1.dot(pvec);

        // A negative or near-zero determinant is rejected, so rays almost parallel to the plane
        // miss, and so do triangles whose v0, v1, v2 winding faces away from the ray; only one
        // side of each triangle can be hit.
        if (det < 0.000001d) {
            return Float.NEGATIVE_INFINITY;

        }

        // The reciprocal is computed once in double and then used to scale u, v and t.
        float inv_det = (float) (1.0d / det);
        Vector3 tvec = ray.rayDirection.origin.sub(v0);

        float u = tvec.dot(pvec) * inv_det;
        // u is the weight along edge1; a value outside [0, 1] puts the point beyond the triangle's
        // edges.
        if (u < 0 || u > 1) {
            return Float.NEGATIVE_INFINITY;
        }

        Vector3 qvec = tvec.cross(edge1);

        float v = ray.rayDirection.dir.dot(qvec) * inv_det;
        // v is the weight along edge2, and u + v above 1 puts the point past the third edge; for
        // example, u = 0.6 and v = 0.5 sum to 1.1 and miss.
        if (v < 0 || u + v > 1) {
            return Float.NEGATIVE_INFINITY;
        }

        // Calcula a distância entre o raio e o triângulo
        float t = edge2.dot(qvec) * inv_det;

        // No sign check is made, so a negative t means the plane is crossed behind the origin.
        // Example: v0 (0,0,0), v1 (1,0,0), v2 (0,1,0), origin (0.25,0.25,1), direction (0,0,-1)
        // give det 1, u 0.25, v 0.25 and t 1.
        return t;
    }

    /**
     * Same test as the overload above, but edge1, edge2, pvec and tvec are written into the
     * caller's vectors and stay readable afterwards; on an early miss only those computed before
     * the return are updated.
     */
    public static float rayTriangleIntersect(
            Ray ray, Vector3 v0, Vector3 v1, Vector3 v2, Vector3 edge1, Vector3 edge2, Vector3 pvec, Vector3 tvec) {
        // Calcula as coordenadas baricêntricas do ponto de intersecção entre o raio e o triângulo
        v1.sub(v0, edge1);
        v2.sub(v0, edge2);
        ray.rayDirection.dir.cross(edge2, pvec);
        double det = edge1.dot(pvec);

        if (det < 0.000001d) {
            return Float.NEGATIVE_INFINITY;

        }

        float inv_det = (float) (1.0d / det);
        ray.rayDirection.origin.sub(v0, tvec);

        float u = tvec.dot(pvec) * inv_det;
        if (u < 0 || u > 1) {
            return Float.NEGATIVE_INFINITY;
        }

        Vector3 qvec = tvec.cross(edge1);

        float v = ray.rayDirection.dir.dot(qvec) * inv_det;
        if (v < 0 || u + v > 1) {
            return Float.NEGATIVE_INFINITY;
        }

        // Calcula a distância entre o raio e o triângulo
        return edge2.dot(qvec) * inv_det;
    }

    /**
     * Same as the previous overload; on a hit it also stores (t, u, v) in uv, while on any miss uv
     * is left as it was.
     */
    public static float rayTriangleIntersect(
            Ray ray, Vector3 v0, Vector3 v1, Vector3 v2, Vector3 edge1, Vector3 edge2, Vector3 pvec, Vector3 tvec, Vector3 uv) {
        // Calcula as coordenadas baricêntricas do ponto de intersecção entre o raio e o triângulo
        v1.sub(v0, edge1);
        v2.sub(v0, edge2);
        ray.rayDirection.dir.cross(edge2, pvec);
        double det = edge1.dot(pvec);

        if (det < 0.000001d) {
            return Float.NEGATIVE_INFINITY;

        }

        float inv_det = (float) (1.0d / det);
        ray.rayDirection.origin.sub(v0, tvec);

        float u = tvec.dot(pvec) * inv_det;
        if (u < 0 || u > 1) {
            return Float.NEGATIVE_INFINITY;
        }

        Vector3 qvec = tvec.cross(edge1);

        float v = ray.rayDirection.dir.dot(qvec) * inv_det;
        if (v < 0 || u + v > 1) {
            return Float.NEGATIVE_INFINITY;
        }

        // Calcula a distância entre o raio e o triângulo
        float t = edge2.dot(qvec) * inv_det;

        uv.set(t, u, v);

        return t;
    }

    /**
     * Creates a new Vector2 for each call; callers that want to reuse a result object can pass one
     * to the eight-argument overload.
     */
    public static Vector2 calculateUV(Vector3 hitPoint, Vector3 v0, Vector3 v1, Vector3 v2, Vector2 vt0, Vector2 vt1, Vector2 vt2) {
        return calculateUV(hitPoint, v0, v1, v2, vt0, vt1, vt2, new Vector2());
    }

    /**
     * The result is written into uv, and the same uv object is returned so that calls can be
     * chained.
     */
    public static Vector2 calculateUV(Vector3 hitPoint, Vector3 v0, Vector3 v1, Vector3 v2,
                                      Vector2 t0, Vector2 t1, Vector2 t2, Vector2 uv) {
        // Calcula as coordenadas baricêntricas do ponto de impacto

        Vector3 v2ToHitPoint = hitPoint.sub(v2, tmp1TL.get());
        Vector3 v2ToV0 = v0.sub(v2, tmp2TL.get());
        Vector3 v2ToV1 = v1.sub(v2, tmp3TL.get());
        // d is the length of the cross product of hit−v0 and hit−v1, so it is zero when the hit
        // point lies on the line through v0 and v1. The float divisions below then give infinity
        // or NaN instead of throwing.
        float d = Vector3.crossProduct(hitPoint.sub(v0, tmp4TL.get()), hitPoint.sub(v1, tmp5TL.get())).lengthF();
        // Each weight is a cross-product length divided by the same d. The three weights scale t0,
        // t1 and t2 in that order.
        float u = Vector3.crossProduct(v2ToV0, v2ToV1, tmp6TL.get()).lengthF() / d;
        float v = Vector3.crossProduct(v2ToV1, v2ToHitPoint, tmp7TL.get()).lengthF() / d;
        float w = Vector3.crossProduct(v2ToHitPoint, v2ToV0, tmp8TL.get()).lengthF() / d;

        // Calcula a UV da textura correspondente ao ponto de impacto
        uv.set(
                t0.multiply(u, tmp9TL.get())
                        .add(t1.multiply(v, tmp10TL.get()), tmp11TL.get())
                        .add(t2.multiply(w, tmp12TL.get()), tmp13TL.get())
        );

        return uv;
    }

    /**
     * Three-component counterpart of the Vector2 wrapper; it creates a new Vector3 for the result
     * on each call.
     */
    public static Vector3 calculateUV(Vector3 hitPoint, Vector3 v0, Vector3 v1, Vector3 v2, Vector3 vt0, Vector3 vt1, Vector3 vt2) {
        return calculateUV(hitPoint, v0, v1, v2, vt0, vt1, vt2, new Vector3());
    }


    /**
     * Computes the same weights as the Vector2 version from tmp1 to tmp8, then forms the weighted
     * sum with mul and tmp14 to tmp18.
     */
    public static Vector3 calculateUV(Vector3 hitPoint, Vector3 v0, Vector3 v1, Vector3 v2,
                                      Vector3 t0, Vector3 t1, Vector3 t2, Vector3 uv) {
        // Calcula as coordenadas baricêntricas do ponto de impacto

        Vector3 v2ToHitPoint = hitPoint.sub(v2, tmp1TL.get());
        Vector3 v2ToV0 = v0.sub(v2, tmp2TL.get());
        Vector3 v2ToV1 = v1.sub(v2, tmp3TL.get());
        float d = Vector3.crossProduct(hitPoint.sub(v0, tmp4TL.get()), hitPoint.sub(v1, tmp5TL.get())).lengthF();
        float u = Vector3.crossProduct(v2ToV0, v2ToV1, tmp6TL.get()).lengthF() / d;
        float v = Vector3.crossProduct(v2ToV1, v2ToHitPoint, tmp7TL.get()).lengthF() / d;
        float w = Vector3.crossProduct(v2ToHitPoint, v2ToV0, tmp8TL.get()).lengthF() / d;

        // Calcula a UV da textura correspondente ao ponto de impacto
        uv.set(
                t0.mul(u, tmp18TL.get())
                        .add(t1.mul(v, tmp14TL.get()), tmp16TL.get())
                        .add(t2.mul(w, tmp15TL.get()), tmp17TL.get())
        );

        return uv;
    }

}
