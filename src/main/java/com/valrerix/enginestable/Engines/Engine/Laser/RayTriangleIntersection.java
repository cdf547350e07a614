package com.valrerix.enginestable.Engines.Engine.Laser;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

public class RayTriangleIntersection {
    private static final float EPSILON = 0.000001f;

    // Temporários para evitar alocações dentro do método
    private final Vector3 edge1;
    private final Vector3 edge2;
    private final Vector3 tvec;
    private final Vector3 pvec;
    private final Vector3 qvec;

    public RayTriangleIntersection(Vector3 edge1, Vector3 edge2, Vector3 tvec, Vector3 pvec, Vector3 qvec) {
        this.edge1 = edge1;
        this.edge2 = edge2;
        this.tvec = tvec;
        this.pvec = pvec;
        this.qvec = qvec;
    }

    public boolean intersectTriangle(Ray ray, Vector3 v0, Vector3 v1, Vector3 v2, Vector3 intersectionPoint) {


        // Computa os vetores de aresta do triângulo
        v1.sub(v0, edge1);
        v2.sub(v0, edge2);

        // Calcula a determinante da matriz do sistema de equações
        ray.getDirection().cross(edge2, pvec);
        // Only |det| < EPSILON is rejected, so triangles are hit from either side. A negative det
        // gives a negative invDet, which keeps the signs of u, v and t consistent.
        float det = edge1.dot(pvec);

        // Verifica se o raio é paralelo ao triângulo
        if(det > -EPSILON && det < EPSILON){
            return false;
        }

        float invDet = 1.0f / det;

        // Calcula o vetor da origem do raio até v0
        ray.getOrigin().sub(v0, tvec);

        // Calcula o parâmetro u da intersecção entre o raio e o plano do triângulo
        float u = tvec.dot(pvec) * invDet;

        // Verifica se a intersecção está fora do triângulo
        if(u < 0 || u > 1){
            return false;
        }

        // Calcula o vetor cruzado entre o vetor da origem do raio até v0 e edge1
        tvec.cross(edge1, qvec);

        // Calcula o parâmetro v da intersecção entre o raio e o plano do triângulo
        float v = ray.getDirection().dot(qvec) * invDet;

        // Verifica se a intersecção está fora do triângulo
        if(v < 0 || u + v > 1){
            return false;
        }

        // Calcula a distância entre a origem do raio e a intersecção
        float t = edge2.dot(qvec) * invDet;

        // Armazena t, u e v no vetor de resultado
        intersectionPoint.set(t, u, v);

        // intersectionPoint receives (t, u, v), not a position. t is not checked against zero or
        // the ray's distance, so hits behind the origin also return true.
        return true;
    }

    public boolean intersectTriangleBackfaceCulling(Ray ray, Vector3 v0, Vector3 v1, Vector3 v2, Vector3 intersectionPoint) {

        // Define the vectors for the two edges from v0
        v1.sub(v0, edge1);
        v2.sub(v0, edge2);

        // Calculate determinant to test if ray is parallel to triangle
        ray.getDirection().cross( edge2,pvec);
        float det = edge1.dot(pvec);

        // Back faces are culled because det must be at least EPSILON. With det positive, u and v
        // can be compared against det before dividing. For example, det 2 and u 1.5 give u/det =
        // 0.75, which is still inside.
        if (det < EPSILON) {
            // If determinant is negative or near zero, the triangle is back-facing or parallel to the ray
            return false;
        }

        // Calculate vector from v0 to ray origin
        ray.getOrigin().sub(v0, tvec);
        float u = tvec.dot(pvec);

        if (u < 0 || u > det) {
            // If u parameter is outside of range [0, det], then the intersection lies outside the triangle
            return false;
        }

        // Calculate v parameter and test if intersection lies inside triangle
        tvec.cross(edge1,qvec);
        float v = ray.getDirection().dot(qvec);

        if (v < 0 || u + v > det) {
            // If v parameter is outside of range [0, det - u], then the intersection lies outside the triangle
            return false;
        }

        // Calculate t and scale t, u and v by the inverse determinant
        float t = edge2.dot(qvec);
        // The single division happens only after the hit is confirmed.
        float invDet = 1.0f / det;
        intersectionPoint.set(t * invDet, u * invDet, v * invDet);

        return true;

    }
}
