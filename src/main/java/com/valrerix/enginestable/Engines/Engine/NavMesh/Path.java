/*
 * Holds an ordered list of points produced by a path search and can collapse points that lie close
 * together into midpoints. Points are stored by reference, so merging changes the same Vector3
 * objects that pointAt hands out.
 */
package com.valrerix.enginestable.Engines.Engine.NavMesh;

import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;

import java.util.ArrayList;
import java.util.List;

public class Path {

    private final List<Vector3> points = new ArrayList<>();
    private final List<Vector3> removePoints = new ArrayList<>();

    public int pointCount(){
        return points.size();
    }

    public Vector3 pointAt(int index){
        return points.get(index);
    }

    public Path appendPoint(Vector3 point){
        points.add(point);
        return this;
    }

    /**
     * Merge points that are closer than 'range', averaging each merged pair
     * @param range merge distance
     */
    public void mergeClosePoints(float range){

        // The threshold is squared: a range of 0.5 compares against 0.25.
        float rangeS = range*range;

        boolean change = true;
        int from = 0;

        while (change == true){
            change = false;

            //I = FROM
            for(int i = from; i < points.size(); i ++){

                Vector3 pointA = points.get(i);

                //J = ALL
                for(int c = 0; c < points.size(); c ++){

                    if(c == i){
                        continue;
                    }

                    Vector3 pointB = points.get(c);

                    if(pointB == pointA){
                        continue;
                    }

                    // Merges run one after another, so pointA moves each time; after merging B and
                    // then C it is ((A+B)/2+C)/2.
                    if(pointA.sqrtDistance(pointB) < rangeS){
                        removePoints.add(pointB);
                        pointA.addLocal(pointB);
                        pointA.divLocal(2);
                    }
                }

                if(removePoints.isEmpty() == false){
                    points.removeAll(removePoints);
                    removePoints.clear();

                    // The scan restarts at index i because removal shifted the list, and the loop
                    // ends only after a pass merges nothing; (0,0,0), (0.1,0,0), (5,0,0) with
                    // range 0.5 become (0.05,0,0) and (5,0,0).
                    from = i;
                    change = true;

                    break;
                }
            }

        }

    }
}
