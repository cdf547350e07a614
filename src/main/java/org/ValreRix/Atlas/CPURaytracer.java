/*
 * Bakes light into a lightmap texture by tracing photons on the CPU. generate clears the map to
 * opaque black, then runs batches of point-light and spot-light tracing, blurs every channel
 * blurCount times, and applies the result. In each batch, rows of photons are traced in parallel
 * streams; every photon finds the nearest hit among the VertexEntity list, adds light to the
 * texels around the hit UV, and may spawn a jittered reflection up to maxReflections deep. The
 * atomic counters, the shared timeCounter and the lightmap are touched by many worker threads, so
 * the code locks or uses atomics around them. Scratch vectors come from ThreadLocals so parallel
 * workers never share temporaries.
 */
package org.ValreRix.Atlas;

import JAVARuntime.GizmoPath;
import JAVARuntime.Vertex;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.Light.Light;
import com.valrerix.enginestable.Engines.Engine.Laser.LaserHit;
import com.valrerix.enginestable.Engines.Engine.Laser.Ray;
import com.valrerix.enginestable.Engines.Engine.Profiller.Extends.TimeCounter;
import com.valrerix.enginestable.Engines.Engine.Quaternion.Quaternion;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.FastTextureAdapter;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Utils.AtomicCounter;
import com.valrerix.enginestable.Engines.Utils.CPUGaussianBlur.BlurListener;
import com.valrerix.enginestable.Engines.Utils.CPUGaussianBlur.CPUGaussianBlur;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.RandomF;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

/**
 * Settings are plain fields changed through the setters and read when generate runs; the vertex
 * and light lists are only read, never modified.
 */
public class CPURaytracer {

    private static final boolean ALLOW_LOG = false;
    private static final boolean ALLOW_GIZMO = false;
    private static final boolean ALLOW_NO_COLLISION_GIZMO = false;

    /**
     * Each parallel worker thread gets its own scratch instance, so concurrent photons do not
     * overwrite each other's temporaries; an instance keeps old contents between uses, so it must
     * be fully written before it is read.
     */
    private static final ThreadLocal<Vector3> tmpReflectedTL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    /**
     * Filled on the thread that calls tracePoint or traceSpot; inside the stream, workers only
     * read the captured reference.
     */
    private static final ThreadLocal<Vector3> tmpPositionTL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    private static final ThreadLocal<Quaternion> tmpRotationTL = new ThreadLocal<Quaternion>() {
        @Override
        protected Quaternion initialValue() {
            return new Quaternion();
        }
    };

    /**
     * These per-thread vectors are passed down through shotPhoton into VertexEntity.traceRay as
     * its working buffers, which avoids allocating them for every ray.
     */
    private static final ThreadLocal<Vector3> verticeTL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    private static final ThreadLocal<Vector3> perfTest1TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };
    private static final ThreadLocal<Vector3> perfTest2TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    private static final ThreadLocal<Vector3> perfTest3TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    private static final ThreadLocal<Vector3> perfTest4TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    private static final ThreadLocal<Vector3> vertice1TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    private static final ThreadLocal<Vector3> vertice2TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    private static final ThreadLocal<Vector3> vertice3TL = new ThreadLocal<Vector3>() {
        @Override
        protected Vector3 initialValue() {
            return new Vector3();
        }
    };

    //basic
    private int
            photonsPerPointLight = 10000,
            photonsPerDegreeInSpotLight = 1000,
            maxReflections = 2;

    /**
     * Passed to Photon.travel on every hit, together with the hit distance.
     */
    private float
            photonCollisionReduction = 0.2f;

    /**
     * Scales the radius of the disk painted around each hit; it is multiplied by 0.001 to give a
     * UV-space radius, see shotPhoton.
     */
    private double
            photonLightCircle = 0.08;

    /**
     * Blur pass j uses a radius of blurSize + blurSizeIncrement * j, so the defaults give 0.001 on
     * the first pass and 0.002 on the second.
     */
    private float
            blurSize = 0.001f,
            blurSizeIncrement = 0.001f,
            blurDirections = 8,
            blurQuality = 4;

    /**
     * Number of blur passes; a value of 0 skips blurring entirely.
     */
    private int
            blurCount = 1;

    /**
     * globalIntensity multiplies every painted contribution. The absolute value of
     * diffuseDistortion is the largest random offset added to each axis of a reflected direction
     * before it is renormalized.
     */
    private float
            globalIntensity = 0.25f,
            diffuseDistortion = 0.5f;

    /**
     * measuredPhotons holds the expected number of shotPhoton calls for the current light,
     * lastProgress the last reported per-mille value, and lastNotifyEmited the emittedPhotons
     * count at the last report.
     */
    private final AtomicInteger
            measuredPhotons = new AtomicInteger(),
            lastProgress = new AtomicInteger(),
            lastNotifyEmited = new AtomicInteger();

    /**
     * Counts finished photon segments; bounces that will never happen are added up front so the
     * count can approach measuredPhotons.
     */
    private final AtomicCounter emittedPhotons = new AtomicCounter();

    private List<VertexEntity> vertexes;
    private final FastTextureAdapter lightMap;
    private List<Light> lights;
    private final Listener listener;

    /**
     * Times the interval between photon progress reports and also serves as the lock object in
     * updatePhotonProgress.
     */
    private final TimeCounter timeCounter = new TimeCounter();

    private final List<GizmoPath> gizmoObjects = new ArrayList<>();

    public CPURaytracer(List<VertexEntity> vertexes, FastTextureAdapter lightMap, List<Light> lights, Listener listener) {
        this.vertexes = vertexes;
        this.lightMap = lightMap;
        this.lights = lights;
        this.listener = listener;
    }

    /**
     * The phases run in a fixed order: fill, point lights, spot lights, blur, apply. Tracing adds
     * onto existing texel values, so the black fill must run first.
     */
    public void generate() {
        log("Generate lights:" + lights.size() + " vertexes:" + vertexes.size());

        //fill black
        listener.beginStep("Filling");
        // Progress is checked once per column and reported only when the per-mille value changes.
        // For a 512x512 map, the first column gives 512/262144*1000 ≈ 1.95, whose integer 1
        // differs from 0, so 0.195 percent is reported.
        final int total = lightMap.getWidth() * lightMap.getHeight();
        int byte100 = 0;
        int last = 0;
        for (int x = 0; x < lightMap.getWidth(); x++) {
            for (int y = 0; y < lightMap.getHeight(); y++) {
                // Zero RGB with alpha 1, so that later photon contributions add up starting from
                // nothing.
                lightMap.set(x, y, 0, 0, 0, 1);
                byte100++;
            }
            float p1 = ((float) byte100) / ((float) total);
            p1 *= 1000;
            if ((int) p1 != last) {
                p1 /= 10;
                last = (int) p1;
                listener.updateProgress(byte100, total, p1, "");
            }
        }

        // This local counter is separate from the timeCounter field that updatePhotonProgress
        // uses, and it times one whole batch.
        TimeCounter timeCounter = new TimeCounter();

        //Point
        {
            // Each batch traces every point light with up to max photons. batchCount = ceil(10000
            // / 2000) = 5, so the per-light total is batchCount * max and rounds up to a multiple
            // of 2000.
            int max = 2000;
            float lasttime = 0f;

            final int batchCount = (int) Mathf.ceil(((float) photonsPerPointLight) / max);
            List<Light> pointlights = new ArrayList<>();
            for (int l = 0; l < lights.size(); l++) {
                Light light = lights.get(l);
                if (light.type == Light.Type.Point) {
                    pointlights.add(light);
                }
            }
            for (int j = 0; j < batchCount; j++) {
                timeCounter.start();

                int f = j;
                // Estimates the remaining time as the last batch's duration times (1 + batches
                // left). For j = 2 of 5 with lasttime 4000, that is 4000 + 3 * 4000 = 16000, which
                // calculateRemainTime shows as "24 seconds". On the first batch, lasttime is 0 and
                // the text is empty.
                float rtf = lasttime + (batchCount - j) * lasttime;

                for (int k = 0; k < pointlights.size(); k++) {
                    Light param = pointlights.get(k);
                    int a = k;
                    listener.beginStep("Tracing photons for (" + param.gameObject.getName() + ":" + (a + 1) + ")\n" + (f + 1) + "/" + batchCount + " " + calculateRemainTime(rtf));
                    // The counters are reset per light, so the progress in updatePhotonProgress
                    // covers this light only; tracePoint then sets the expected total.
                    measuredPhotons.set(0);
                    emittedPhotons.set(0);
                    int finalMax = f + 1 == batchCount ? max : max;
                    tracePoint(param, lightMap, finalMax);
                }

                // apply runs once per batch, after every point light of that batch has painted.
                lightMap.apply();

                timeCounter.finish();
                lasttime = timeCounter.getTime();

                timeCounter.reset();
            }
        }

        //Spot
        {
            // Spot lights are batched by "degree" units, 200 per call; the defaults give ceil(1000
            // / 200) = 5 batches.
            int max = 200;
            float lasttime = 0f;
            final int batchCount = (int) Mathf.ceil(((float) photonsPerDegreeInSpotLight) / max);
            List<Light> spotlights = new ArrayList<>();
            for (int l = 0; l < lights.size(); l++) {
                Light light = lights.get(l);
                if (light.type == Light.Type.Spot) {
                    spotlights.add(light);
                }
            }
            for (int j = 0; j < batchCount; j++) {
                timeCounter.start();

                int f = j;
                float rtf = lasttime + (batchCount - j) * lasttime;

                for (int k = 0; k < spotlights.size(); k++) {
                    Light param = spotlights.get(k);
                    int a = k;
                    listener.beginStep("Tracing photons for (" + param.gameObject.getName() + ":" + (a + 1) + ")\n" + (f + 1) + "/" + batchCount + " " + calculateRemainTime(rtf));
                    measuredPhotons.set(0);
                    emittedPhotons.set(0);
                    int finaldegree = f + 1 == batchCount ? max : max;
                    traceSpot(param, lightMap, finaldegree);
                }

                lightMap.apply();

                timeCounter.finish();
                lasttime = timeCounter.getTime();

                timeCounter.reset();
            }
        }

        log("Start blur");
        //blur
        listener.beginStep("Blurring");
        for (int j = 0; j < blurCount; j++) {
            final int width = lightMap.getWidth();
            final int height = lightMap.getHeight();
            final int totalPixels = width * height;
            final AtomicInteger byte1001 = new AtomicInteger();
            final AtomicInteger last1001 = new AtomicInteger();
            // Each successive pass widens the blur radius by blurSizeIncrement.
            final float blurSep = blurSize + blurSizeIncrement * j;
            final int a = j;
            // Blurred values go into a separate buffer, so the parallel reads below see only the
            // unblurred map; writing back in place would let a column sample neighbours that are
            // already blurred. Layout is (x * height + y) * 4, so with height 256, texel (2,3)
            // starts at 2060.
            final float[] blurred = new float[totalPixels * 4];
            // Columns are blurred in parallel, and each worker writes only its own slots of
            // blurred.
            IntStream.range(0, width).parallel().forEach(x -> {
                for (int y = 0; y < height; y++) {
                    float directions = blurDirections;
                    float quality = blurQuality;
                    // CPUGaussianBlur samples in normalized 0..1 coordinates; the listener scales
                    // them back to texel indices. R, G, B and A are each blurred separately with
                    // the same settings.
                    float value = CPUGaussianBlur.blur((float) x / width, (float) y / height, directions, quality, blurSep, true, new BlurListener() {
                        @Override
                        public float getValue(float x, float y) {
                            return lightMap.getR((int) (x * width), (int) (y * height));
                        }
                    });

                    float value1 = CPUGaussianBlur.blur((float) x / width, (float) y / height, blurDirections, blurQuality, blurSep, true, new BlurListener() {
                        @Override
                        public float getValue(float x, float y) {
                            return lightMap.getG((int) (x * width), (int) (y * height));
                        }
                    });

                    float value2 = CPUGaussianBlur.blur((float) x / width, (float) y / height, blurDirections, blurQuality, blurSep, true, new BlurListener() {
                        @Override
                        public float getValue(float x, float y) {
                            return lightMap.getB((int) (x * width), (int) (y * height));
                        }
                    });

                    float value3 = CPUGaussianBlur.blur((float) x / width, (float) y / height, blurDirections, blurQuality, blurSep, true, new BlurListener() {
                        @Override
                        public float getValue(float x, float y) {
                            return lightMap.getA((int) (x * width), (int) (y * height));
                        }
                    });

                    // Results are clamped to 0..1 before they are stored.
                    value = Mathf.clamp01(value);
                    value1 = Mathf.clamp01(value1);
                    value2 = Mathf.clamp01(value2);
                    value3 = Mathf.clamp01(value3);

                    int idx = (x * height + y) * 4;
                    blurred[idx] = value;
                    blurred[idx + 1] = value1;
                    blurred[idx + 2] = value2;
                    blurred[idx + 3] = value3;

                    // Atomic, because every column worker increments the same counter.
                    byte1001.getAndIncrement();
                }

                float p1 = ((float) byte1001.get()) / ((float) totalPixels);
                p1 *= 1000;
                if ((int) p1 != last1001.get()) {
                    p1 /= 10;
                    last1001.set((int) p1);
                    listener.updateProgress(byte1001.get(), totalPixels, p1, "Blur " + (a + 1) + " / " + blurCount);
                }
            });
            // Runs sequentially after the parallel pass has finished, copying the buffer back into
            // the lightmap.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    int idx = (x * height + y) * 4;
                    lightMap.set(x, y, blurred[idx], blurred[idx + 1], blurred[idx + 2], blurred[idx + 3]);
                }
            }
        }

        //apply
        listener.beginStep("Applying");
        lightMap.apply();

        //end
        log("Finish");

        Photon.turnOff();
        LightMap.turnOff();
    }

    /**
     * Casts photons on a jittered grid of two angles, each spanning 360 degrees in photonsPerRow
     * steps. Jitter is up to half a step either way. The inner loop is inclusive, so each row
     * casts photonsPerRow + 1 photons; with 2000 photons and a row count of about 44, that is
     * about 44 * 45 = 1980 rays.
     */
    private void tracePoint(Light light, FastTextureAdapter lightmap, int photons) {
        Vector3 gp = light.gameObject.transform.getGlobalPosition(tmpPositionTL.get());

        // Half the light's diameter becomes each photon's starting reach, which both limits ray
        // length and drives the falloff in shotPhoton.
        float d = light.getDiameter() / 2;

        float defalutR = light.color.getFRed();
        float defaultG = light.color.getFGreen();
        float defaultB = light.color.getFBlue();
        float defaultA = light.color.getFAlpha();
        float baseIntensity = light.intensity;

        // A photon can produce up to m segments: the first shot plus one per reflection. The
        // expected total is therefore photons * m, or 6000 for 2000 photons with maxReflections 2.
        final int m = maxReflections + 1;
        measuredPhotons.set((photons) * m);

        final int photonsPerRow = Mathf.sqrt(photons);
        final float totalRowDegrees = 360f;
        final float deltaRow = totalRowDegrees / photonsPerRow;

        IntStream.range(0, photonsPerRow).parallel().forEach(row -> {

            Vector3 vertice1 = vertice1TL.get();
            Vector3 vertice2 = vertice2TL.get();
            Vector3 vertice3 = vertice3TL.get();

            Vector3 vertice = verticeTL.get();

            Vector3 perfTest1 = perfTest1TL.get();
            Vector3 perfTest2 = perfTest2TL.get();
            Vector3 perfTest3 = perfTest3TL.get();
            Vector3 perfTest4 = perfTest4TL.get();

            final float colided_d = d;

            // One Photon serves a whole row and is destroyed at the end. Every field is reset
            // before each shot because shotPhoton's travel call changes it.
            Photon inst = Photon.emit();

            for (int col = 0; col <= photonsPerRow; col++) {
                float hdeg = row * deltaRow + RandomF.floatRange(-deltaRow / 2, deltaRow / 2);
                float vdeg = col * deltaRow + RandomF.floatRange(-deltaRow / 2, deltaRow / 2);

                inst.setIntensity(baseIntensity * defaultA);

                inst.getRayOrigin().set(gp);
                inst.setRGB(defalutR, defaultG, defaultB);
                inst.setRemainDistance(colided_d);

                // Builds a direction from the two angles. Its length is cos²h(cos²v + sin²v) +
                // sin²h = 1, so no normalization is needed here; the components are stored in (y,
                // z, x) order.
                float x = Mathf.cos(hdeg) * 1 * Mathf.cos(vdeg);
                float y = Mathf.cos(hdeg) * -1 * Mathf.sin(vdeg);
                float z = Mathf.sin(hdeg) * 1;

                inst.getRayDir().set(y, z, x);

                shotPhoton(inst, 0, lightmap, vertice1, vertice2, vertice3, vertice, perfTest1, perfTest2, perfTest3, perfTest4);
            }

            inst.destroy();
        });
    }

    /**
     * Sweeps a square grid of angle pairs spanning ±getMaxAngle around the forward axis and keeps
     * only pairs inside the circular cone. Intensity and reach fall off between the min and max
     * angles.
     */
    private void traceSpot(Light light, FastTextureAdapter lightmap, int degree) {
        Vector3 gp = light.gameObject.transform.getGlobalPosition(tmpPositionTL.get());

        Quaternion rot = light.gameObject.transform.getGlobalRotation(tmpRotationTL.get());

        float rx = rot.getEulerX();
        float ry = rot.getEulerY();
        float rz = rot.getEulerZ();

        float maxDistance = light.getDistance();

        float maxAngle = light.getMaxAngle() * 2;
        float minAngle = light.getMinAngle() * 2;

        float defalutR = light.color.getFRed();
        float defaultG = light.color.getFGreen();
        float defaultB = light.color.getFBlue();
        float defaultA = light.color.getFAlpha();
        float baseIntensity = light.intensity;

        // With degree 200 and getMaxAngle 30, maxAngle is 60, so the grid has sqrt(200 * 30) ≈ 77
        // rows of about 0.78 each. A zero angle gives zero rows, and nothing is traced.
        final int photonsPerRow = (int) Mathf.sqrt(degree * (maxAngle / 2));
        final float totalRowDegrees = maxAngle;
        final float deltaRow = totalRowDegrees / photonsPerRow;

        final int m = maxReflections + 1;
        // For the example above, the expected total is 6000 * 3 = 18000, counted even for grid
        // corners that fall outside the cone.
        this.measuredPhotons.set((int) ((degree * (maxAngle / 2)) * m));

        IntStream.range(0, photonsPerRow).parallel().forEach(hdeg -> {
            Vector3 vertice1 = vertice1TL.get();
            Vector3 vertice2 = vertice2TL.get();
            Vector3 vertice3 = vertice3TL.get();

            Vector3 vertice = verticeTL.get();

            Vector3 perfTest1 = perfTest1TL.get();
            Vector3 perfTest2 = perfTest2TL.get();
            Vector3 perfTest3 = perfTest3TL.get();
            Vector3 perfTest4 = perfTest4TL.get();

            Photon inst = Photon.emit();

            for (int vdeg = 0; vdeg <= photonsPerRow; vdeg++) {
                float vd = 1;

                // The angle runs from -maxAngle/2 upwards in deltaRow steps, plus jitter; row 0 of
                // the example gives about -30 ± 0.39.
                float hdeg1 = hdeg * deltaRow - maxAngle / 2 + RandomF.floatRange(-deltaRow / 2, deltaRow / 2);
                float vdeg1 = vdeg * deltaRow - maxAngle / 2 + RandomF.floatRange(-deltaRow / 2, deltaRow / 2);

                // The radial angle from the cone axis; pairs beyond getMaxAngle sit in the corners
                // of the square grid and are skipped.
                float posvec = Vector2.length(hdeg1, vdeg1);
                if (posvec <= maxAngle / 2) {
                    float bd = minAngle / 2;
                    float md = maxAngle / 2;
                    // pd is 1 inside getMinAngle and falls linearly to 0 at getMaxAngle. With min
                    // 10, max 30 and posvec 20, pd = 1 - 10/20 = 0.5, which halves both intensity
                    // and reach.
                    float pd = Mathf.clamp01(1 - ((posvec - bd) / (md - bd)));
                    float colided_d = pd * maxDistance;

                    float x = Mathf.cos(hdeg1) * 1 * Mathf.cos(vdeg1);
                    float y = Mathf.cos(hdeg1) * -1 * Mathf.sin(vdeg1);
                    float z = Mathf.sin(hdeg1) * 1;

                    inst.getRayDir().set(y, z, x);

                    // The direction is normalized, then turned by the light's Euler angles so the
                    // cone follows the light's global rotation.
                    inst.getRayDir().normalizeLocal();
                    inst.getRayDir().rotateLocal(rx, ry, rz);

                    inst.setIntensity(vd * pd * baseIntensity * defaultA);

                    inst.getRayOrigin().set(gp);
                    inst.setRGB(defalutR, defaultG, defaultB);
                    inst.setRemainDistance(colided_d);

                    shotPhoton(inst, 0, lightmap, vertice1, vertice2, vertice3, vertice, perfTest1, perfTest2, perfTest3, perfTest4);
                }
            }

            inst.destroy();
        });
    }

    /**
     * Follows one photon segment: finds the closest hit within the photon's remaining distance,
     * paints it, and recurses for a reflection. count is the current bounce depth, and the scratch
     * vectors are handed down unchanged.
     */
    private void shotPhoton(Photon photon, int count, FastTextureAdapter lightmap, Vector3 vertice1, Vector3 vertice2, Vector3 vertice3, Vector3 vertice, Vector3 perfTest1, Vector3 perfTest2, Vector3 perfTest3, Vector3 perfTest4) {
        Ray ray = photon.getRay();
        ray.distance = photon.getRemainDistance();

        LaserHit nearesthit = null;
        for (int i = 0; i < vertexes.size(); i++) {
            VertexEntity fc = vertexes.get(i);
            LaserHit result = fc.traceRay(ray, Vertex.RayMode.ClosestPoint, vertice1, vertice2, vertice3, vertice, perfTest1, perfTest2, perfTest3, perfTest4);
            if (result != null) {
                // Uses <=, so on equal distances the later entity in the list wins.
                if (nearesthit == null) {
                    nearesthit = result;
                } else if (result.distance <= nearesthit.distance) {
                    nearesthit = result;
                }
            }
        }

        if (nearesthit != null) {
            float distance = nearesthit.distance;

            // Intensity falls with the square of hit distance over the remaining reach. With reach
            // 10 and a hit at 5, it becomes (1 - 25/100) * I = 0.75 I; a hit at or beyond the
            // reach gives 0, so nothing is painted and there is no bounce.
            float ldist = photon.getRemainDistance() * photon.getRemainDistance();
            float fi = photon.getIntensity();

            float convertedintensity = Mathf.clamp01(1 - ((distance * distance) / ldist)) * fi;

            // travel changes the photon after convertedintensity was taken from the earlier
            // values, so the reflection below inherits the post-travel state.
            photon.travel(distance, photonCollisionReduction);

            if (convertedintensity > 0f) {

                // The centre texel gets the full converted intensity; the disk below adds weighted
                // neighbours on top of it.
                paintPixel(nearesthit, convertedintensity, photon, lightmap);

                // One texel width in UV; it is the step for both axes of the disk loop.
                float pm = 1f / lightmap.getWidth();
                float pdu = 1f / lightmap.getWidth();

                // Hits at a shallow angle give a small dot, which enlarges the disk through
                // clamp01(1 - dot).
                float dot = -nearesthit.faceNormal.dot(nearesthit.laserNormal);

                // The radius is photonLightCircle * 0.001, with a floor of 0.00001, times
                // (distance + clamp01(1 - dot)). The defaults give 0.00008; a hit at distance 2
                // facing the ray makes it 0.00016.
                double ldistance = 1;
                ldistance *= photonLightCircle;
                ldistance *= 0.001;

                if (ldistance <= 0.00001) {
                    ldistance = 0.00001;
                }

                ldistance *= distance + Mathf.clamp01(1 - dot);

                // Samples lie on a texel-step grid starting at (-r, -r), a point outside the disk,
                // so only radii larger than about one texel add texels beyond the centre.
                for (double uu = -ldistance; uu <= ldistance; uu += pm) {
                    for (double vu = -ldistance; vu <= ldistance; vu += pdu) {
                        double vec2 = Vector2.length(uu, vu);
                        if (vec2 <= ldistance) {
                            paintPixel(nearesthit, convertedintensity, uu, vu, vec2, photon, ldistance, lightmap);
                        }
                    }
                }

                // A bounce happens only while reach remains and the depth is below maxReflections.
                // The child is a new Photon starting at the hit point with the parent's colour,
                // intensity and reach, and it is destroyed after the recursion returns.
                if (photon.getRemainDistance() > 0 && count < maxReflections) {
                    // This per-thread vector is reused at every depth; it is copied into the
                    // child's direction before recursing, so deeper calls that overwrite it do not
                    // affect this one.
                    Vector3 tmpReflected = Vector3.reflect(photon.getRayDir(), nearesthit.faceNormal, tmpReflectedTL.get());
                    float pi = Mathf.abs(diffuseDistortion);
                    tmpReflected.x += RandomF.floatRange(-pi, pi);
                    tmpReflected.y += RandomF.floatRange(-pi, pi);
                    tmpReflected.z += RandomF.floatRange(-pi, pi);
                    tmpReflected.normalizeLocal();

                    Photon photon1b = Photon.emit();
                    photon1b.setIntensity(photon.getIntensity());
                    photon1b.getRayOrigin().set(nearesthit.point);
                    photon1b.setRGB(photon.getR(), photon.getG(), photon.getB());
                    photon1b.setRemainDistance(photon.getRemainDistance());
                    photon1b.getRayDir().set(tmpReflected);

                    this.shotPhoton(photon1b, count + 1, lightmap, vertice1, vertice2, vertice3, vertice, perfTest1, perfTest2, perfTest3, perfTest4);

                    photon1b.destroy();
                } else {
                    // Counts the bounces that will not happen. With maxReflections 2 at count 0
                    // this adds 2, and the unconditional increment below makes 3, matching m.
                    emittedPhotons.increment(maxReflections - count);
                }
            }
        } else {
            // On a miss this adds maxReflections - count - 1 besides the increment below; at count
            // 0 with maxReflections 2, that is 1 + 1.
            emittedPhotons.increment(maxReflections - count - 1);
        }

        // Every call counts its own segment once.
        emittedPhotons.increment();

        updatePhotonProgress();
    }

    /**
     * Reports progress whenever the per-mille value changes. The remaining time scales the
     * interval since the last report by how many photons are left. With measured 6000, emitted
     * 600, 540 at the last report and 50 elapsed, this is 50 + (5400/60) * 50 = 4550, shown as "6
     * seconds".
     */
    private void updatePhotonProgress() {
        float p1 = ((float) emittedPhotons.value()) / ((float) measuredPhotons.get());
        p1 *= 1000;

        // The lock makes the check, the timer stop and reset, and the snapshot update happen
        // together, so only one thread reports each step and the timer is not reset concurrently.
        synchronized (timeCounter) {
            if (lastProgress.get() != (int) p1) {
                lastProgress.set((int) p1);

                timeCounter.finish();
                float time = timeCounter.getTime();

                int delta = emittedPhotons.value() - lastNotifyEmited.get();
                float remainPhotons = ((float) (measuredPhotons.get() - emittedPhotons.value())) / delta;
                float remain = time + remainPhotons * time;

                String remainTime = calculateRemainTime(remain);
                listener.updateProgress(emittedPhotons.value(), measuredPhotons.get(), p1 / 10, remainTime);

                timeCounter.reset();
                timeCounter.start();

                lastNotifyEmited.set(emittedPhotons.value());
            }
        }
    }

    /**
     * Takes milliseconds, returns an empty string for 0, pads the estimate by 1.5 and clamps
     * negatives to 0. For example, 100000 becomes 150 seconds, which prints as "2:30 minutes";
     * anything under 60 seconds prints as whole seconds.
     */
    private String calculateRemainTime(float r) {
        if (r == 0) {
            return "";
        }

        r /= 1000;

        //safe factor
        r *= 1.5f;

        if (r < 0) {
            r = 0;
        }
        String result;

        if (r >= 60) {
            r /= 60;
            int minutes = (int) r;
            r -= minutes;
            int sec = (int) (r * 60);
            String secs = StringUtils.addPaddingZerosToNumber(sec, 2);
            result = minutes + ":" + secs + " minutes";
        } else {
            int t = (int) r;
            result = t + " seconds";
        }
        return result;
    }

    /**
     * Paints one disk sample at the hit UV plus an offset, with weight 1 -
     * (distance/maxdistance)². Half the radius gives 0.75, and the rim gives 0. The row index is
     * flipped vertically and clamped so the texel stays inside the map.
     */
    private void paintPixel(LaserHit laer, float intensity, double x, double y, double distance, Photon photon, double maxdistance, FastTextureAdapter lightmap) {
        int px = (int) ((laer.uvCoord.x + x) * lightmap.getWidth());
        int py = (int) ((laer.uvCoord.y + y) * lightmap.getHeight());
        px = Mathf.clamp(0, px, lightmap.getWidth() - 1);
        py = Mathf.clamp(0, py, lightmap.getHeight() - 1);
        py = lightmap.getHeight() - py - 1;
        py = Mathf.clamp(0, py, lightmap.getHeight() - 1);

        float weight = Mathf.clamp01((float) (1 - ((distance * distance) / (maxdistance * maxdistance))));

        float ar = photon.getR() * intensity * weight * globalIntensity;
        float ag = photon.getG() * intensity * weight * globalIntensity;
        float ab = photon.getB() * intensity * weight * globalIntensity;

        // Parallel photons can land on the same texel. The lock makes the read, add and write one
        // step, so contributions are not lost; channels saturate at 1 and alpha is forced to 1.
        synchronized (lightmap) {
            ar += lightmap.getR(px, py);
            ag += lightmap.getG(px, py);
            ab += lightmap.getB(px, py);

            lightmap.set(px, py, Mathf.clamp01(ar), Mathf.clamp01(ag), Mathf.clamp01(ab), 1);
        }
    }

    /**
     * Paints the centre texel of a hit without distance weighting, using the same clamping,
     * vertical flip, additive blend and lock as the disk version.
     */
    private void paintPixel(LaserHit laer, float intensity, Photon photon, FastTextureAdapter lightmap) {
        int px = (int) (laer.uvCoord.x * lightmap.getWidth());
        int py = (int) (laer.uvCoord.y * lightmap.getHeight());
        px = Mathf.clamp(0, px, lightmap.getWidth() - 1);
        py = Mathf.clamp(0, py, lightmap.getHeight() - 1);
        py = lightmap.getHeight() - py - 1;
        py = Mathf.clamp(0, py, lightmap.getHeight() - 1);

        float mr = photon.getR();
        float mg = photon.getG();
        float mb = photon.getB();

        float ar = mr * intensity * globalIntensity;
        float ag = mg * intensity * globalIntensity;
        float ab = mb * intensity * globalIntensity;

        synchronized (lightmap) {
            ar += lightmap.getR(px, py);
            ag += lightmap.getG(px, py);
            ab += lightmap.getB(px, py);

            lightmap.set(px, py, Mathf.clamp01(ar), Mathf.clamp01(ag), Mathf.clamp01(ab), 1);
        }
    }

    /**
     * Writes opaque black into every texel of the given texture instance.
     */
    private void fillBlack(TextureInstance textureInstance) {
        for (int x = 0; x < textureInstance.getWidth(); x++) {
            for (int y = 0; y < textureInstance.getHeight(); y++) {
                textureInstance.setFloats(x, y, 0, 0, 0, 1);
            }
        }
    }

    public List<VertexEntity> getVertexes() {
        return vertexes;
    }

    /**
     * Replaces the list reference; the next generate traces against the new list.
     */
    public void setVertexes(List<VertexEntity> vertexes) {
        this.vertexes = vertexes;
    }

    public List<Light> getLights() {
        return lights;
    }

    public void setLights(List<Light> lights) {
        this.lights = lights;
    }

    //Basic
    public int getPhotonsPerPointLight() {
        return photonsPerPointLight;
    }

    public void setPhotonsPerPointLight(int photonsPerPointLight) {
        this.photonsPerPointLight = photonsPerPointLight;
    }

    public int getPhotonsPerDegreeInSpotLight() {
        return photonsPerDegreeInSpotLight;
    }

    public void setPhotonsPerDegreeInSpotLight(int photonsPerDegreeInSpotLight) {
        this.photonsPerDegreeInSpotLight = photonsPerDegreeInSpotLight;
    }

    public double getPhotonLightCircle() {
        return photonLightCircle;
    }

    public void setPhotonLightCircle(double photonLightCircle) {
        this.photonLightCircle = photonLightCircle;
    }

    public int getMaxReflections() {
        return maxReflections;
    }

    /**
     * Changes both the bounce depth and the per-photon segment count m, which the progress totals
     * use.
     */
    public void setMaxReflections(int maxReflections) {
        this.maxReflections = maxReflections;
    }

    public float getGlobalIntensity() {
        return globalIntensity;
    }

    public void setGlobalIntensity(float globalIntensity) {
        this.globalIntensity = globalIntensity;
    }

    public float getBlurSize() {
        return blurSize;
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    public float getBlurDirections() {
        return blurDirections;
    }

    public void setBlurDirections(float blurDirections) {
        this.blurDirections = blurDirections;
    }

    public float getBlurQuality() {
        return blurQuality;
    }

    public void setBlurQuality(float blurQuality) {
        this.blurQuality = blurQuality;
    }

    public int getBlurCount() {
        return blurCount;
    }

    public void setBlurCount(int blurCount) {
        this.blurCount = blurCount;
    }

    public float getPhotonCollisionReduction() {
        return photonCollisionReduction;
    }

    public void setPhotonCollisionReduction(float photonCollisionReduction) {
        this.photonCollisionReduction = photonCollisionReduction;
    }

    public float getDiffuseDistortion() {
        return diffuseDistortion;
    }

    public void setDiffuseDistortion(float diffuseDistortion) {
        this.diffuseDistortion = diffuseDistortion;
    }

    public float getBlurSizeIncrement() {
        return blurSizeIncrement;
    }

    public void setBlurSizeIncrement(float blurSizeIncrement) {
        this.blurSizeIncrement = blurSizeIncrement;
    }

    /**
     * The body discards its argument, but the callers still build the message strings.
     */
    private static void log(String a) {}

    /**
     * beginStep marks each phase or light. updateProgress gets the current and maximum counts, a
     * 0–100 percent value and a text that is a time estimate, a blur label or empty; both can be
     * called from stream worker threads.
     */
    public interface Listener {
        void beginStep(String name);

        void updateProgress(int current, int maximum, float percent, String timeRemain);
    }
}
