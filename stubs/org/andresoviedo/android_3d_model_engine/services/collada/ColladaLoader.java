/*
 * Stand-in for the android-3D-model-engine library (org.andresoviedo.android_3d_model_engine), which
 * no registry serves. NOT the real library: a small replacement written for this project from its
 * caller (ModelImporter/DAE/DAE), with only the members the project uses. It reads a COLLADA (.dae)
 * document with the platform's DOM parser:
 * - every geometry the visual scene instances (or every geometry, without a scene) becomes one
 *   object whose triangles (triangles, polylist and polygons, fanned) index one vertex per distinct
 *   position/normal/texture-coordinate combination; a plain instance has its node's world
 *   transform baked into its positions and normals;
 * - a geometry instanced through a skin controller becomes an AnimatedModel with the bind shape
 *   matrix, the three strongest joints and their weights per vertex (normalised), and a skeleton
 *   (the joint nodes under the instance's skeleton root) stored by the geometry id;
 * - matrix animation channels ("node/transform") become key frames at every key time of any
 *   channel, each joint taking its last key at or before that time.
 * Matrices are handed out column-major (the file writes them row-major).
 */
package org.andresoviedo.android_3d_model_engine.services.collada;

import org.andresoviedo.android_3d_model_engine.animation.Animation;
import org.andresoviedo.android_3d_model_engine.animation.JointTransform;
import org.andresoviedo.android_3d_model_engine.animation.KeyFrame;
import org.andresoviedo.android_3d_model_engine.model.AnimatedModel;
import org.andresoviedo.android_3d_model_engine.model.Object3DData;
import org.andresoviedo.android_3d_model_engine.services.LoadListener;
import org.andresoviedo.android_3d_model_engine.services.collada.entities.JointData;
import org.andresoviedo.android_3d_model_engine.services.collada.entities.MeshData;
import org.andresoviedo.android_3d_model_engine.services.collada.entities.SkeletonData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

public class ColladaLoader {

    /**
     * The image files the document names (library_images), relative to the model's folder where
     * the file gives a plain name or path; for an absolute path, only its file name.
     */
    public static List<String> getImages(InputStream stream) throws Exception {
        Document document = parse(stream);
        List<String> images = new ArrayList<>();
        for (Element image : all(document.getDocumentElement(), "image")) {
            Element init = child(image, "init_from");
            if (init == null) continue;
            Element ref = child(init, "ref");
            String path = (ref != null ? ref.getTextContent() : init.getTextContent()).trim();
            if (path.isEmpty()) continue;
            if (path.startsWith("file://")) path = path.substring(7);
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
            if (path.startsWith("/") || path.matches("^[A-Za-z]:.*")) path = new File(path.replace('\\', '/')).getName();
            if (!images.contains(path)) images.add(path);
        }
        return images;
    }

    /**
     * Loads the document; null (after onLoadError) when it cannot be read.
     */
    public static ModelLoaderResult load(InputStream stream, LoadListener listener) {
        try {
            if (listener != null) listener.onStart();
            Document document = parse(stream);
            Element root = document.getDocumentElement();
            Map<String, Element> ids = new HashMap<>();
            indexIds(root, ids);

            if (listener != null) listener.onProgress("Loading visual scene");
            List<Instance> instances = new ArrayList<>();
            Map<Element, float[]> worlds = new HashMap<>();
            Element scene = visualScene(root, ids);
            if (scene != null) {
                for (Element node : children(scene, "node")) walk(node, identity(), instances, worlds);
            } else {
                for (Element geometry : all(root, "geometry")) {
                    instances.add(new Instance(geometry.getAttribute("id"), null, name(geometry), identity(), null));
                }
            }

            boolean animated = !all(root, "channel").isEmpty();
            Animation animation = null;
            List<Object3DData> objects = new ArrayList<>();
            Map<String, SkeletonData> skeletons = new LinkedHashMap<>();
            int index = 0;
            for (Instance instance : instances) {
                index++;
                if (listener != null) listener.onProgress("Loading mesh " + index + " of " + instances.size());
                Object3DData data;
                if (instance.controllerId != null) {
                    Element controller = ids.get(instance.controllerId);
                    Element skinElement = controller == null ? null : child(controller, "skin");
                    if (skinElement == null) continue;
                    Skin skin = readSkin(skinElement, ids);
                    Element geometry = ids.get(skin.geometryId);
                    if (geometry == null) continue;
                    MeshData mesh = readMesh(geometry, ids, null, skin);
                    if (mesh == null) continue;
                    JointData head = readSkeleton(root, ids, instance.skeletonRoot, skin, worlds);
                    if (head != null) skeletons.put(mesh.getId(), new SkeletonData(head));
                    if (animated && animation == null) animation = readAnimation(document);
                    data = new AnimatedModel(instance.name, mesh, animation);
                } else {
                    Element geometry = ids.get(instance.geometryId);
                    MeshData mesh = geometry == null ? null : readMesh(geometry, ids, instance.world, null);
                    if (mesh == null) continue;
                    data = new Object3DData(instance.name, mesh);
                }
                objects.add(data);
                if (listener != null) listener.onLoad(data);
            }
            ModelLoaderResult result = new ModelLoaderResult(objects, skeletons,
                    animated ? new ModelLoaderResult.AnimationLoader(document) : null);
            if (listener != null) listener.onLoadComplete();
            return result;
        } catch (Exception e) {
            if (listener != null) listener.onLoadError(e);
            return null;
        }
    }

    /* ---------------------------------------------------------------- scene */

    private static class Instance {
        final String geometryId, controllerId, name, skeletonRoot;
        final float[] world;

        Instance(String geometryId, String controllerId, String name, float[] world, String skeletonRoot) {
            this.geometryId = geometryId;
            this.controllerId = controllerId;
            this.name = name;
            this.world = world;
            this.skeletonRoot = skeletonRoot;
        }
    }

    private static Element visualScene(Element root, Map<String, Element> ids) {
        Element scene = child(root, "scene");
        Element instance = scene == null ? null : child(scene, "instance_visual_scene");
        if (instance != null && ids.containsKey(ref(instance.getAttribute("url")))) {
            return ids.get(ref(instance.getAttribute("url")));
        }
        List<Element> scenes = all(root, "visual_scene");
        return scenes.isEmpty() ? null : scenes.get(0);
    }

    private static void walk(Element node, float[] parentWorld, List<Instance> instances,
                             Map<Element, float[]> worlds) {
        float[] world = multiply(parentWorld, localMatrix(node));
        worlds.put(node, world);
        String name = name(node);
        for (Element geometry : children(node, "instance_geometry")) {
            instances.add(new Instance(ref(geometry.getAttribute("url")), null, name, world, null));
        }
        for (Element controller : children(node, "instance_controller")) {
            Element skeleton = child(controller, "skeleton");
            instances.add(new Instance(null, ref(controller.getAttribute("url")), name, world,
                    skeleton == null ? null : ref(skeleton.getTextContent().trim())));
        }
        for (Element childNode : children(node, "node")) walk(childNode, world, instances, worlds);
    }

    private static float[] localMatrix(Element node) {
        float[] m = identity();
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            String kind = tag(e);
            if (!kind.equals("matrix") && !kind.equals("translate") && !kind.equals("rotate") && !kind.equals("scale")) continue;
            float[] v = floats(e.getTextContent());
            switch (kind) {
                case "matrix":
                    if (v.length >= 16) m = multiply(m, columnMajor(v, 0));
                    break;
                case "translate":
                    if (v.length >= 3) android.opengl.Matrix.translateM(m, 0, v[0], v[1], v[2]);
                    break;
                case "rotate":
                    if (v.length >= 4) android.opengl.Matrix.rotateM(m, 0, v[3], v[0], v[1], v[2]);
                    break;
                case "scale":
                    if (v.length >= 3) android.opengl.Matrix.scaleM(m, 0, v[0], v[1], v[2]);
                    break;
                default:
                    break;
            }
        }
        return m;
    }

    /* ----------------------------------------------------------------- mesh */

    private static class Source {
        final float[] data;
        final int stride;

        Source(float[] data, int stride) {
            this.data = data;
            this.stride = Math.max(1, stride);
        }
    }

    private static Source source(Element source) {
        if (source == null) return null;
        Element array = child(source, "float_array");
        float[] data = array == null ? new float[0] : floats(array.getTextContent());
        int stride = 1;
        Element common = child(source, "technique_common");
        Element accessor = common == null ? null : child(common, "accessor");
        if (accessor != null && !accessor.getAttribute("stride").isEmpty()) {
            stride = Integer.parseInt(accessor.getAttribute("stride").trim());
        }
        return new Source(data, stride);
    }

    /**
     * world: a transform to bake into positions and normals (null: none); skin: weights to give
     * each vertex (null: not skinned).
     */
    private static MeshData readMesh(Element geometry, Map<String, Element> ids,
                                     float[] world, Skin skin) {
        Element mesh = child(geometry, "mesh");
        if (mesh == null) return null;
        Element vertices = child(mesh, "vertices");
        String verticesId = vertices == null ? "" : vertices.getAttribute("id");
        Source positions = null, vertexNormals = null, vertexTextures = null;
        if (vertices != null) {
            for (Element input : children(vertices, "input")) {
                Source s = source(ids.get(ref(input.getAttribute("source"))));
                switch (input.getAttribute("semantic")) {
                    case "POSITION": positions = s; break;
                    case "NORMAL": vertexNormals = s; break;
                    case "TEXCOORD": if (vertexTextures == null) vertexTextures = s; break;
                    default: break;
                }
            }
        }
        if (positions == null) return null;

        List<Float> outPositions = new ArrayList<>(), outNormals = new ArrayList<>(), outTextures = new ArrayList<>();
        List<Integer> outPositionIndex = new ArrayList<>();
        Map<String, Integer> corners = new HashMap<>();
        List<org.andresoviedo.android_3d_model_engine.model.Element> elements = new ArrayList<>();
        boolean hasNormals = false, hasTextures = false;

        for (Node n = mesh.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element primitive = (Element) n;
            String kind = tag(primitive);
            if (!kind.equals("triangles") && !kind.equals("polylist") && !kind.equals("polygons")) continue;

            int stride = 1, vertexOffset = -1, normalOffset = -1, textureOffset = -1;
            Source normals = vertexNormals, textures = vertexTextures;
            int textureSet = Integer.MAX_VALUE;
            for (Element input : children(primitive, "input")) {
                int offset = Integer.parseInt(input.getAttribute("offset").trim());
                stride = Math.max(stride, offset + 1);
                String semantic = input.getAttribute("semantic");
                String src = ref(input.getAttribute("source"));
                if (semantic.equals("VERTEX") && src.equals(verticesId)) {
                    vertexOffset = offset;
                } else if (semantic.equals("NORMAL")) {
                    normalOffset = offset;
                    normals = source(ids.get(src));
                } else if (semantic.equals("TEXCOORD")) {
                    int set = input.getAttribute("set").isEmpty() ? 0 : Integer.parseInt(input.getAttribute("set").trim());
                    if (set < textureSet) {
                        textureSet = set;
                        textureOffset = offset;
                        textures = source(ids.get(src));
                    }
                }
            }
            if (vertexOffset < 0) continue;

            List<int[]> polygons = new ArrayList<>();
            if (kind.equals("polygons")) {
                for (Element p : children(primitive, "p")) polygons.add(ints(p.getTextContent()));
            } else {
                StringBuilder all = new StringBuilder();
                for (Element p : children(primitive, "p")) all.append(p.getTextContent()).append(' ');
                int[] p = ints(all.toString());
                int[] counts;
                if (kind.equals("polylist")) {
                    counts = ints(child(primitive, "vcount").getTextContent());
                } else {
                    counts = new int[p.length / (3 * stride)];
                    Arrays.fill(counts, 3);
                }
                int at = 0;
                for (int count : counts) {
                    if (at + count * stride > p.length) break;
                    polygons.add(Arrays.copyOfRange(p, at, at + count * stride));
                    at += count * stride;
                }
            }

            List<Integer> indices = new ArrayList<>();
            for (int[] polygon : polygons) {
                int cornerCount = polygon.length / stride;
                int[] vertexIds = new int[cornerCount];
                for (int c = 0; c < cornerCount; c++) {
                    int base = c * stride;
                    int pi = polygon[base + vertexOffset];
                    int ni = normalOffset >= 0 ? polygon[base + normalOffset] : (normals != null ? pi : -1);
                    int ti = textureOffset >= 0 ? polygon[base + textureOffset] : (textures != null ? pi : -1);
                    String key = pi + "/" + ni + "/" + ti;
                    Integer id = corners.get(key);
                    if (id == null) {
                        id = outPositionIndex.size();
                        corners.put(key, id);
                        outPositionIndex.add(pi);
                        for (int k = 0; k < 3; k++) outPositions.add(at(positions, pi, k));
                        if (normals != null && ni >= 0) {
                            hasNormals = true;
                            for (int k = 0; k < 3; k++) outNormals.add(at(normals, ni, k));
                        } else {
                            for (int k = 0; k < 3; k++) outNormals.add(0f);
                        }
                        if (textures != null && ti >= 0) {
                            hasTextures = true;
                            for (int k = 0; k < 2; k++) outTextures.add(at(textures, ti, k));
                        } else {
                            for (int k = 0; k < 2; k++) outTextures.add(0f);
                        }
                    }
                    vertexIds[c] = id;
                }
                for (int c = 1; c + 1 < cornerCount; c++) {
                    indices.add(vertexIds[0]);
                    indices.add(vertexIds[c]);
                    indices.add(vertexIds[c + 1]);
                }
            }
            elements.add(new org.andresoviedo.android_3d_model_engine.model.Element(indices));
        }

        float[] vertexArray = toArray(outPositions);
        float[] normalArray = hasNormals ? toArray(outNormals) : null;
        if (world != null) {
            bake(vertexArray, world, 1f);
            if (normalArray != null) {
                float[] normalMatrix = new float[16], inverse = new float[16];
                android.opengl.Matrix.invertM(inverse, 0, world, 0);
                android.opengl.Matrix.transposeM(normalMatrix, 0, inverse, 0);
                bake(normalArray, normalMatrix, 0f);
                normalize(normalArray);
            }
        }

        float[] joints = null, weights = null, bindShape = null;
        if (skin != null) {
            bindShape = skin.bindShapeMatrix;
            int count = outPositionIndex.size();
            joints = new float[count * 3];
            weights = new float[count * 3];
            for (int v = 0; v < count; v++) {
                int pi = outPositionIndex.get(v);
                if (pi * 3 + 2 < skin.joints.length) {
                    System.arraycopy(skin.joints, pi * 3, joints, v * 3, 3);
                    System.arraycopy(skin.weights, pi * 3, weights, v * 3, 3);
                }
            }
        }
        return new MeshData(geometry.getAttribute("id"), vertexArray, normalArray,
                hasTextures ? toArray(outTextures) : null, elements, bindShape, joints, weights);
    }

    private static float at(Source source, int index, int component) {
        int i = index * source.stride + component;
        return component < source.stride && i < source.data.length ? source.data[i] : 0f;
    }

    private static void bake(float[] xyz, float[] m, float w) {
        for (int i = 0; i + 2 < xyz.length; i += 3) {
            float x = xyz[i], y = xyz[i + 1], z = xyz[i + 2];
            xyz[i] = m[0] * x + m[4] * y + m[8] * z + m[12] * w;
            xyz[i + 1] = m[1] * x + m[5] * y + m[9] * z + m[13] * w;
            xyz[i + 2] = m[2] * x + m[6] * y + m[10] * z + m[14] * w;
        }
    }

    private static void normalize(float[] xyz) {
        for (int i = 0; i + 2 < xyz.length; i += 3) {
            float len = (float) Math.sqrt(xyz[i] * xyz[i] + xyz[i + 1] * xyz[i + 1] + xyz[i + 2] * xyz[i + 2]);
            if (len > 0) {
                xyz[i] /= len;
                xyz[i + 1] /= len;
                xyz[i + 2] /= len;
            }
        }
    }

    /* ----------------------------------------------------------------- skin */

    private static class Skin {
        String geometryId;
        float[] bindShapeMatrix = identity();
        final List<String> jointNames = new ArrayList<>();
        final Map<String, float[]> inverseBinds = new HashMap<>();
        /** three joint indices and three weights per position of the geometry */
        float[] joints = new float[0];
        float[] weights = new float[0];
    }

    private static Skin readSkin(Element skinElement, Map<String, Element> ids) {
        Skin skin = new Skin();
        skin.geometryId = ref(skinElement.getAttribute("source"));
        Element bindShape = child(skinElement, "bind_shape_matrix");
        if (bindShape != null) {
            float[] v = floats(bindShape.getTextContent());
            if (v.length >= 16) skin.bindShapeMatrix = columnMajor(v, 0);
        }
        Element jointsElement = child(skinElement, "joints");
        float[] inverse = new float[0];
        if (jointsElement != null) {
            for (Element input : children(jointsElement, "input")) {
                Element src = ids.get(ref(input.getAttribute("source")));
                if (src == null) continue;
                if (input.getAttribute("semantic").equals("JOINT")) {
                    skin.jointNames.addAll(names(src));
                } else if (input.getAttribute("semantic").equals("INV_BIND_MATRIX")) {
                    Element array = child(src, "float_array");
                    if (array != null) inverse = floats(array.getTextContent());
                }
            }
        }
        for (int j = 0; j < skin.jointNames.size() && (j + 1) * 16 <= inverse.length; j++) {
            skin.inverseBinds.put(skin.jointNames.get(j), columnMajor(inverse, j * 16));
        }

        Element vertexWeights = child(skinElement, "vertex_weights");
        if (vertexWeights == null) return skin;
        int jointOffset = 0, weightOffset = 1, stride = 1;
        float[] weightValues = new float[0];
        for (Element input : children(vertexWeights, "input")) {
            int offset = Integer.parseInt(input.getAttribute("offset").trim());
            stride = Math.max(stride, offset + 1);
            if (input.getAttribute("semantic").equals("JOINT")) {
                jointOffset = offset;
            } else if (input.getAttribute("semantic").equals("WEIGHT")) {
                weightOffset = offset;
                Source s = source(ids.get(ref(input.getAttribute("source"))));
                if (s != null) weightValues = s.data;
            }
        }
        Element vcountElement = child(vertexWeights, "vcount");
        Element vElement = child(vertexWeights, "v");
        int[] vcount = vcountElement == null ? new int[0] : ints(vcountElement.getTextContent());
        int[] v = vElement == null ? new int[0] : ints(vElement.getTextContent());
        skin.joints = new float[vcount.length * 3];
        skin.weights = new float[vcount.length * 3];
        int at = 0;
        for (int position = 0; position < vcount.length; position++) {
            int[] best = {-1, -1, -1};
            float[] bestWeight = {0, 0, 0};
            for (int k = 0; k < vcount[position] && at + stride <= v.length; k++, at += stride) {
                int joint = v[at + jointOffset];
                int wi = v[at + weightOffset];
                float weight = wi >= 0 && wi < weightValues.length ? weightValues[wi] : 0f;
                if (joint < 0) continue;
                for (int slot = 0; slot < 3; slot++) {
                    if (weight > bestWeight[slot] || best[slot] < 0) {
                        for (int s = 2; s > slot; s--) {
                            best[s] = best[s - 1];
                            bestWeight[s] = bestWeight[s - 1];
                        }
                        best[slot] = joint;
                        bestWeight[slot] = weight;
                        break;
                    }
                }
            }
            float sum = bestWeight[0] + bestWeight[1] + bestWeight[2];
            for (int slot = 0; slot < 3; slot++) {
                skin.joints[position * 3 + slot] = Math.max(0, best[slot]);
                skin.weights[position * 3 + slot] = sum > 0 && best[slot] >= 0 ? bestWeight[slot] / sum : 0f;
            }
        }
        return skin;
    }

    private static List<String> names(Element source) {
        Element array = child(source, "Name_array");
        if (array == null) array = child(source, "IDREF_array");
        List<String> names = new ArrayList<>();
        if (array == null) return names;
        for (String s : array.getTextContent().trim().split("\\s+")) if (!s.isEmpty()) names.add(s);
        return names;
    }

    private static JointData readSkeleton(Element root, Map<String, Element> ids,
                                          String skeletonRoot, Skin skin, Map<Element, float[]> worlds) {
        Element head = skeletonRoot == null ? null : ids.get(skeletonRoot);
        if (head == null) {
            for (Element node : all(root, "node")) {
                if (!"JOINT".equals(node.getAttribute("type"))) continue;
                Node parent = node.getParentNode();
                if (!(parent instanceof Element) || !"JOINT".equals(((Element) parent).getAttribute("type"))) {
                    head = node;
                    break;
                }
            }
        }
        if (head == null) return null;
        Node parent = head.getParentNode();
        float[] parentWorld = parent instanceof Element && worlds.containsKey(parent)
                ? worlds.get(parent) : identity();
        return joint(head, parentWorld, skin);
    }

    private static JointData joint(Element node, float[] parentWorld, Skin skin) {
        float[] local = localMatrix(node);
        float[] world = multiply(parentWorld, local);
        String key = null;
        for (String candidate : new String[]{node.getAttribute("sid"), node.getAttribute("name"), node.getAttribute("id")}) {
            if (!candidate.isEmpty() && skin.jointNames.contains(candidate)) {
                key = candidate;
                break;
            }
        }
        float[] inverse = key != null && skin.inverseBinds.containsKey(key) ? skin.inverseBinds.get(key) : null;
        if (inverse == null) {
            inverse = new float[16];
            android.opengl.Matrix.invertM(inverse, 0, world, 0);
        }
        JointData joint = new JointData(key == null ? -1 : skin.jointNames.indexOf(key),
                node.getAttribute("id"), name(node), local, inverse);
        for (Element childNode : children(node, "node")) {
            if ("JOINT".equals(childNode.getAttribute("type"))) joint.children.add(joint(childNode, world, skin));
        }
        return joint;
    }

    /* ------------------------------------------------------------ animation */

    /**
     * The document's matrix animation, or null when it has none.
     */
    static Animation readAnimation(Document document) {
        Element root = document.getDocumentElement();
        Map<String, Element> ids = new HashMap<>();
        indexIds(root, ids);
        Map<String, float[]> times = new LinkedHashMap<>();
        Map<String, float[][]> matrices = new LinkedHashMap<>();
        for (Element channel : all(root, "channel")) {
            String target = channel.getAttribute("target");
            int slash = target.indexOf('/');
            if (slash <= 0) continue;
            String nodeId = target.substring(0, slash);
            Element sampler = ids.get(ref(channel.getAttribute("source")));
            if (sampler == null) continue;
            Source input = null, output = null;
            for (Element in : children(sampler, "input")) {
                if (in.getAttribute("semantic").equals("INPUT")) input = source(ids.get(ref(in.getAttribute("source"))));
                if (in.getAttribute("semantic").equals("OUTPUT")) output = source(ids.get(ref(in.getAttribute("source"))));
            }
            if (input == null || output == null || output.stride != 16) continue;
            int keys = Math.min(input.data.length, output.data.length / 16);
            float[][] keyMatrices = new float[keys][];
            for (int k = 0; k < keys; k++) keyMatrices[k] = columnMajor(output.data, k * 16);
            times.put(nodeId, Arrays.copyOf(input.data, keys));
            matrices.put(nodeId, keyMatrices);
        }
        if (times.isEmpty()) return null;

        TreeSet<Float> allTimes = new TreeSet<>();
        for (float[] t : times.values()) for (float f : t) allTimes.add(f);
        List<KeyFrame> frames = new ArrayList<>();
        float last = Float.NEGATIVE_INFINITY;
        for (float time : allTimes) {
            if (time - last < 1e-4f) continue;
            last = time;
            Map<String, JointTransform> pose = new LinkedHashMap<>();
            for (Map.Entry<String, float[]> entry : times.entrySet()) {
                float[] t = entry.getValue();
                if (t.length == 0) continue;
                int k = 0;
                while (k + 1 < t.length && t[k + 1] <= time + 1e-4f) k++;
                pose.put(entry.getKey(), new JointTransform(matrices.get(entry.getKey())[k]));
            }
            frames.add(new KeyFrame(time, pose));
        }
        return new Animation(frames.toArray(new KeyFrame[0]));
    }

    /* -------------------------------------------------------------- helpers */

    private static Document parse(InputStream stream) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        return factory.newDocumentBuilder().parse(stream);
    }

    private static void indexIds(Element element, Map<String, Element> ids) {
        if (!element.getAttribute("id").isEmpty()) ids.put(element.getAttribute("id"), element);
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) indexIds((Element) n, ids);
        }
    }

    private static String tag(Element e) {
        String name = e.getTagName();
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && tag((Element) n).equals(tag)) list.add((Element) n);
        }
        return list;
    }

    private static Element child(Element parent, String tag) {
        List<Element> list = children(parent, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Element> all(Element root, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = root.getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            if (tag(e).equals(tag)) list.add(e);
        }
        return list;
    }

    private static String name(Element e) {
        if (!e.getAttribute("name").isEmpty()) return e.getAttribute("name");
        if (!e.getAttribute("sid").isEmpty()) return e.getAttribute("sid");
        return e.getAttribute("id");
    }

    private static String ref(String url) {
        return url.startsWith("#") ? url.substring(1) : url;
    }

    private static float[] floats(String text) {
        String t = text.trim();
        if (t.isEmpty()) return new float[0];
        String[] parts = t.split("\\s+");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) values[i] = Float.parseFloat(parts[i]);
        return values;
    }

    private static int[] ints(String text) {
        String t = text.trim();
        if (t.isEmpty()) return new int[0];
        String[] parts = t.split("\\s+");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) values[i] = Integer.parseInt(parts[i]);
        return values;
    }

    private static float[] toArray(List<Float> list) {
        float[] array = new float[list.size()];
        for (int i = 0; i < array.length; i++) array[i] = list.get(i);
        return array;
    }

    private static float[] identity() {
        float[] m = new float[16];
        android.opengl.Matrix.setIdentityM(m, 0);
        return m;
    }

    /** The file's row-major 4x4 at offset, as column-major. */
    private static float[] columnMajor(float[] rowMajor, int offset) {
        float[] m = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) m[col * 4 + row] = rowMajor[offset + row * 4 + col];
        }
        return m;
    }

    private static float[] multiply(float[] a, float[] b) {
        float[] r = new float[16];
        android.opengl.Matrix.multiplyMM(r, 0, a, 0, b, 0);
        return r;
    }
}
