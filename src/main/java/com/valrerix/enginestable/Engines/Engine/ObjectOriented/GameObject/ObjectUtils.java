/*
 * Static helpers that walk a GameObject tree recursively. They upgrade legacy components into the
 * newer component and physics model, and add children with a few retries on failure. They also
 * count descendants, search them by one of three kinds of GUID, and rewrite components, materials
 * or transform state across a whole subtree. Most searches test a node's children in order and
 * descend depth-first, returning the first match. Several tree-wide edits visit children through
 * ListInterator and recurse into each one. Many methods catch exceptions, print them and carry on
 * or retry, so a failing step can leave the tree partly processed instead of throwing.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject;

import android.content.Context;

import com.valrerix.enginestable.Engines.Engine.ComponentsV1.Component;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Transform.Transform;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.Interator;
import com.valrerix.enginestable.Engines.Utils.ListInterator;

import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.List;

public class ObjectUtils {

    /**
     * Retry limit used by destroy and by the addToChild overload that takes only a try count. The
     * index-based addToChild uses its own limit of 3.
     */
    private static final int MAX_TRIES = 5;

    /**
     * Turns each deprecated component into its newer counterpart and then drops the deprecated
     * list. Physics-type entries (Rigidbody, AreaTrigger, ForceField, Staticbody) install a
     * controller only while none is set. Other types are added as ordinary components. An
     * exception on one entry is printed and the loop moves on to the next entry.
     */
    public static void upgradeObject(GameObject gameObject, boolean lookFromChilds){
        if(gameObject == null) return;
        // A null list, as left by an earlier call, returns at once. It also skips the children,
        // even when lookFromChilds is true.
        if(gameObject.getDeprecatedComponents() == null) return;
        for(Component c : gameObject.getDeprecatedComponents()) {
            try {
                // The first physics-type entry in list order wins. For example, a Rigidbody
                // followed by a Staticbody keeps the Rigidbody's upgraded controller, and the
                // Staticbody is ignored.
                if(c.type == Component.Type.Rigidbody && gameObject.getObjectPhysics().getPhysicsController() == null) gameObject.getObjectPhysics().setPhysicsController(c.rigidbody.upgrade());
                if(c.type == Component.Type.AreaTrigger && gameObject.getObjectPhysics().getPhysicsController() == null) gameObject.getObjectPhysics().setPhysicsController(c.areaTrigger.upgrade());
                if(c.type == Component.Type.ForceField){
                    if(gameObject.getObjectPhysics().getPhysicsController() == null)
                        gameObject.getObjectPhysics().setPhysicsController(c.forceField.upgrade());
                }
                if(c.type == Component.Type.Camera) gameObject.addComponent(c.camera.upgrade());
                if(c.type == Component.Type.MeshRenderer) gameObject.addComponent(c.meshRenderer.upgrade());
                if(c.type == Component.Type.Staticbody){
                    if(gameObject.getObjectPhysics().getPhysicsController() == null)
                        gameObject.getObjectPhysics().setPhysicsController(c.staticBody.upgrade());
                }
                if(c.type == Component.Type.Light) gameObject.addComponent(c.light_value.upgrade());
                if(c.type == Component.Type.AnimationPlayer) gameObject.addComponent(c.animationPlayer.upgrade());
                if(c.type == Component.Type.Collider) gameObject.addComponent(c.collider.upgrade());
                if(c.type == Component.Type.SoundListener) gameObject.addComponent(c.soundListener.upgrade());
                if(c.type == Component.Type.HPOP) gameObject.addComponent(c.hpop.upgrade());
                if(c.type == Component.Type.VehicleWheel) gameObject.addComponent(c.vehicleWheel.upgrade());
                // Unlike the physics controller, vehicle physics is set unconditionally, so a
                // later VehiclePhysics entry replaces an earlier one.
                if(c.type == Component.Type.VehiclePhysics) gameObject.getObjectPhysics().setVehiclePhysics(c.vehiclePhysics.upgrade());


            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Clearing first empties the list object for any other holder of the same reference.
        // Nulling it afterwards makes the early return above fire on later calls.
        gameObject.getDeprecatedComponents().clear();
        gameObject.setDeprecatedComponents(null);

        if(lookFromChilds){
            // Children are upgraded after their parent, depth-first, each reading its own
            // deprecated list.
            for(int i = 0; i < gameObject.childrenCount(); i++){
                upgradeObject(gameObject.childAt(i), true);
            }
        }
    }

    /**
     * Inserts at a fixed position and retries only when the insert throws
     * ConcurrentModificationException. Any other exception propagates, such as the
     * IndexOutOfBoundsException from an out-of-range index. Starting from tries 0, up to four
     * attempts are made (tries 0 to 3). After that the child is not added and nothing reports it.
     */
    public static void addToChild(GameObject parent, GameObject gameObject, int index, int tries){
        try{
            parent.getChildren().add(index, gameObject);
        }catch (ConcurrentModificationException e){
            if(tries < 3){
                addToChild(parent, gameObject, index, tries+1);
            }
        }
    }

    public static void addToChild(GameObject parent, GameObject gameObject){
        // Resolves to the three-argument overload, so this 0 is a try count, not an index; the
        // child is appended at the end.
        addToChild(parent, gameObject, 0);
    }

    /**
     * Appends to the end, catching any exception and retrying while tries is below MAX_TRIES. From
     * 0 that allows six attempts (tries 0 to 5). A final failure is dropped without notice.
     */
    public static void addToChild(GameObject parent, GameObject gameObject, int tries){
        try {
            parent.getChildren().add(gameObject);
        }catch(Exception e){
            if(tries < MAX_TRIES) addToChild(parent, gameObject, tries+1);
        }
    }

    /**
     * Counts every descendant but not the object itself: the direct children plus each child's own
     * total. For example, a root with two children, one of which has three children, gives 2 + 3 =
     * 5.
     */
    public static int totalChildCount(GameObject gameObject){
        int total = 0 + gameObject.getChildren().size();
        for(GameObject child : gameObject.getChildren()){
            total += totalChildCount(child);
        }

        return total;
    }

    public static boolean hasComponentFromType(GameObject gameObject, com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type type){
        // A null or garbage object returns false without calling findComponent.
        if(notGarbage(gameObject)) return gameObject.findComponent(type) != null;
        return false;
    }

    /**
     * Scans components in index order and answers true on the first title equal to tittle,
     * ignoring case. A null tittle matches nothing, because equalsIgnoreCase(null) is false.
     */
    public static boolean hasComponentFromTittle(GameObject gameObject, String tittle){
        if(notGarbage(gameObject)){
            for(int i = 0; i < gameObject.componentCount(); i++){
                com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component c = gameObject.componentAt(i);
                if(c.getTittle().equalsIgnoreCase(tittle)) return c != null;
            }
        }

        return false;
    }

    /**
     * Only the one component that findComponent returns is examined, so that component's enabled
     * flag alone decides the result.
     */
    public static boolean hasEnabledComponentFromType(GameObject gameObject, com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type type){
        if(notGarbage(gameObject)){
            com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component findedComponent = gameObject.findComponent(type);
            if(findedComponent != null) return findedComponent.enabled;
        }

        return false;
    }

    /**
     * Same lookup without the null and garbage guard, so a null gameObject throws
     * NullPointerException instead of returning false.
     */
    public static boolean hasEnabledComponentFromTypeQuick(GameObject gameObject, com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type type){

            com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component findedComponent = gameObject.findComponent(type);
            if(findedComponent != null) return findedComponent.enabled;


        return false;
    }

    /**
     * Matches by reference, not equals. Returns -1 for a garbage object, for no match, or when the
     * scan throws; a thrown exception is printed.
     */
    public static int getComponentIndex(GameObject gameObject, com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component component){
        if(notGarbage(gameObject)){
            try {
                for (int i = 0; i < gameObject.componentCount(); i++) {
                    if (gameObject.componentAt(i) == component) return i;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return -1;
    }

    public static boolean notGarbage(GameObject gameObject){
        return !isGarbage(gameObject);
    }
    public static boolean isGarbage(GameObject gameObject){
        // Null counts as garbage, so every notGarbage guard in this class also rejects null.
        return gameObject == null || gameObject.isGarbage();
    }
    public static boolean isEnabled(GameObject gameObject){
        // All three checks must pass, so a live object whose transform is null counts as disabled.
        return notGarbage(gameObject) && gameObject.transform != null && gameObject.isEnabled();
    }

    public static void destroy(GameObject gameObject){
        destroy(gameObject, 0);
    }
    /**
     * Retries Destroy on any exception while tries is below MAX_TRIES. Each retry re-checks the
     * guard, so an object that became garbage during a failed attempt is not destroyed again.
     */
    public static void destroy(GameObject gameObject, int tries){
        if(!notGarbage(gameObject)) return;
        try {
            gameObject.Destroy();
        }catch (Exception e){
            if(tries < MAX_TRIES) destroy(gameObject, tries + 1);
        }
    }

    /**
     * Preorder search: each child is tested before its own subtree, and the first match in child
     * order wins. gameObject itself is never tested, and null children are skipped.
     */
    public static GameObject findDuplicableGUIDInChilds(GameObject gameObject, OHString guid){
        for(int i = 0; i < gameObject.childrenCount(); i++){
            GameObject child = gameObject.childAt(i);
            if(child != null){
                if(child.getGuid().compareDuplicableGUID(guid)) return child;
                GameObject found = findDuplicableGUIDInChilds(child, guid);
                if(found != null) return found;
            }
        }
        return null;
    }

    /**
     * Tests direct children only, without descending into their subtrees.
     */
    public static GameObject findDuplicableGUIDStrictInChilds(GameObject gameObject, OHString guid){
        for(int i = 0; i < gameObject.childrenCount(); i++){
            GameObject child = gameObject.childAt(i);
            if(child != null){
                if(child.getGuid().compareDuplicableGUID(guid)) return child;
            }
        }
        return null;
    }

    /**
     * Tests the object itself first, then falls back to the recursive child search.
     */
    public static GameObject findAnyInstanciableGUID(GameObject gameObject, OHString guid){
        if(gameObject.getGuid().compareInstanceGUID(guid)) return gameObject;
        return findInstanciableGUIDInChilds(gameObject, guid);
    }

    /**
     * Same preorder walk as the duplicable search, but matching on the instance GUID.
     */
    public static GameObject findInstanciableGUIDInChilds(GameObject gameObject, OHString guid){
        for(int i = 0; i < gameObject.childrenCount(); i++){
            GameObject child = gameObject.childAt(i);
            if(child != null){
                if(child.getGuid().compareInstanceGUID(guid)) return child;
                GameObject found = findInstanciableGUIDInChilds(child, guid);
                if(found != null) return found;
            }
        }
        return null;
    }

    /**
     * Instance-GUID match among direct children only.
     */
    public static GameObject findInstanciableGUIDStrictInChilds(GameObject gameObject, OHString guid){
        for(int i = 0; i < gameObject.childrenCount(); i++){
            GameObject child = gameObject.childAt(i);
            if(child != null){
                if(child.getGuid().compareInstanceGUID(guid)) return child;
            }
        }
        return null;
    }

    /**
     * Tests the root's unique GUID before searching its descendants.
     */
    public static GameObject findAnySGUID(GameObject gameObject, OHString guid){
        if(gameObject.getGuid().compareUniqueGUID(guid)) return gameObject;
        return findSGUIDInChilds(gameObject, guid);
    }

    /**
     * Preorder walk over all descendants that compares unique GUIDs.
     */
    public static GameObject findSGUIDInChilds(GameObject gameObject, OHString guid){
        for(int i = 0; i < gameObject.childrenCount(); i++){
            GameObject child = gameObject.childAt(i);
            if(child != null){
                if(child.getGuid().compareUniqueGUID(guid)) return child;
                GameObject found = findSGUIDInChilds(child, guid);
                if(found != null) return found;
            }
        }
        return null;
    }

    /**
     * Checks gameObject's own components before visiting any child, then each child's subtree in
     * order. A match on the starting object is therefore returned ahead of any descendant.
     */
    public static com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component findUniqueComponentGUIDInChilds(GameObject gameObject, OHString guid){
        com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component component = gameObject.findComponentWithSGUID(guid);
        if(component != null) return component;

        for(int i = 0; i < gameObject.childrenCount(); i++){
            GameObject child = gameObject.childAt(i);
            if(child != null) {
                com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component found = findUniqueComponentGUIDInChilds(child, guid);
                if(found != null) return found;
            }
        }
        return null;
    }

    public static GameObject findAnyDGUID(GameObject gameObject, OHString guid){
        if(gameObject.getGuid().compareDuplicableGUID(guid)) return gameObject;
        return findDGUIDInChilds(gameObject, guid);
    }

    /**
     * Performs the same search as findDuplicableGUIDInChilds; findAnyDGUID reaches it after
     * testing the root.
     */
    public static GameObject findDGUIDInChilds(GameObject gameObject, OHString guid){
        for(int i = 0; i < gameObject.childrenCount(); i++){
            GameObject child = gameObject.childAt(i);
            if(child != null) {
                if(child.getGuid().compareDuplicableGUID(guid)) return child;
                GameObject found = findDGUIDInChilds(child, guid);
                if(found != null) return found;
            }
        }
        return null;
    }

    /**
     * Calls getUniqueGUID on every node, parent before children, and discards the returned value.
     * A null node ends that branch.
     */
    public static void generateSGUID(GameObject gameObject){
        if(gameObject != null){
            gameObject.getGuid().getUniqueGUID();
            for(int i = 0; i < gameObject.childrenCount(); i++){
                generateSGUID(gameObject.childAt(i));
            }
        }
    }

    /**
     * Runs three passes over the ModelRenderers on gameObject and all its descendants. The first
     * collects each distinct Material instance. The second groups materials that identical()
     * reports as equal under the first one seen. The third points every renderer whose material is
     * a grouped duplicate at the file of its group's leader.
     */
    public static void mergeIdenticalMaterials(GameObject gameObject, Context context, boolean combineTextures){
        List<com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component> components = new LinkedList<>();
        // The object's own renderers come first, then its descendants' in preorder. This order
        // decides which material leads each group.
        components.addAll(gameObject.findComponents(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type.ModelRenderer));
        components.addAll(getChildComponents(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type.ModelRenderer, gameObject));

        /*
            For each child component, add to list if is a material unique
        */

        List<Material> materials = new LinkedList<>();
        for(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component c : components){
            // The cast relies on every component of type ModelRenderer being a ModelRenderer
            // instance. It sits outside the try block below.
            ModelRenderer modelRenderer = (ModelRenderer) c;
            try {
                if (modelRenderer.material != null) {
                    boolean found = false;
                    for (Material m : materials) {
                        // Identity comparison: two separate but equal Material objects are both
                        // kept here and are merged only in the next pass.
                        if (m == modelRenderer.material) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        materials.add(modelRenderer.material);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /*
                Check each material if are identical to another material.
            Create a a new unique material for keep all identical material only once
        */

        List<UniqueMaterial> uniqueMaterials = new LinkedList<>();

        // Each material is compared only with each group's leader, not with the group's other
        // members, and the first matching group takes it. For example, with materials A, B, C
        // where B matches A: A leads a group, B joins A's others, and C starts a new group unless
        // it matches A.
        for(Material m : materials){
            boolean isKnowedMaterial = false;

            for(UniqueMaterial um : uniqueMaterials){
                if(m.identical(um.material, combineTextures)){

                    um.others.add(m);
                    isKnowedMaterial = true;
                    System.out.println("Found a another material, adding to unique material others list");
                    break;
                }
            }

            if(!isKnowedMaterial){
                System.out.println("Found a unique material, adding to list");
                uniqueMaterials.add(new UniqueMaterial(m));
            }
        }


        /*
                Check if all ModelRenderer are using one of uniqueMaterial materials.
            If is not using, select materialFile from a uniqueMaterial using some material that
            is a uniqueMaterial other-las material
        */

        for(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component c : components){
            ModelRenderer modelRenderer = (ModelRenderer) c;
            try {
                if (modelRenderer.material != null) {
                    // Each group is tested in turn. A renderer already on a leader only logs. A
                    // renderer whose material is in a group's others gets that group's file. Every
                    // collected material sits in exactly one group, so each renderer is rewritten
                    // at most once.
                    for (UniqueMaterial um : uniqueMaterials) {
                        if (um.material == modelRenderer.material) {
                            /*
                                material is using one of uniqueMaterial materials
                             */

                            System.out.println("Modelrenderer already using unique material " + modelRenderer.materialFile);
                        } else {
                            for (Material m : um.others) {
                                if (m == modelRenderer.material) {
                                    System.out.println("Changing material from " + modelRenderer.materialFile + " to " + um.material.file);
                                    // Only the file name is rewritten; the material field still
                                    // holds the duplicate Material object.
                                    modelRenderer.materialFile = um.material.file;
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects matching components from every descendant, excluding gameObject itself. The order
     * is preorder: a child's own components, then its subtree, then the next child.
     */
    public static List<com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component> getChildComponents(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type type, GameObject gameObject){
        List<com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component> components = new LinkedList<>();

        for(GameObject child : gameObject.getChildren()){
            components.addAll(child.findComponents(type));
            components.addAll(getChildComponents(type, child));
        }

        return components;
    }

    public static void collapseComponents(GameObject gameObject, Context context){
        // Uses gameObject as both the tree to walk and the target, so the components of every
        // descendant end up on the root.
        collapseComponents(gameObject, gameObject, context);
    }
    /**
     * Clones each component of every descendant onto toObject and removes the original. The
     * children stay in the hierarchy; only their components move.
     */
    public static void collapseComponents(GameObject gameObject, GameObject toObject, Context context){
        new ListInterator().interate(gameObject.getChildren(), new Interator() {
            @Override
            public void onObject(Object object, int index) {
                // A child's components are all moved before that child's subtree is visited.
                GameObject child = (GameObject) object;
                for(int i = 0; i < child.componentCount(); i++){
                    com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component c = child.componentAt(i);
                    com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component clone = c.clone();
                    toObject.addComponent(clone);
                    child.removeComponent(c);
                    // After each removal, i-- makes the scan read the same index again. The loop
                    // keeps taking index 0 until componentCount reaches 0.
                    i--;
                }

                // toObject stays fixed through the recursion, so components from grandchildren
                // also land on the original target.
                collapseComponents(child, toObject, context);
            }

            @Override
            public void onNull(int index) {

            }
        });
    }

    public static void collapseComponents(GameObject gameObject, Context context, com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type type){
        collapseComponents(gameObject, gameObject, context, type);
    }
    /**
     * Same walk as the full collapse, but it moves only components of the given type. Null
     * components and other types stay on the child, and i is stepped back only after a removal so
     * no component is skipped.
     */
    public static void collapseComponents(GameObject gameObject, GameObject toObject, Context context, com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type type){
        new ListInterator().interate(gameObject.getChildren(), new Interator() {
            @Override
            public void onObject(Object object, int index) {
                GameObject child = (GameObject) object;
                for(int i = 0; i < child.componentCount(); i++){
                    com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component c = child.componentAt(i);
                    if(c != null && c.getType() == type) {
                        com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component clone = c.clone();
                        toObject.addComponent(clone);
                        child.removeComponent(c);
                        i--;
                    }
                }

                collapseComponents(child, toObject, context, type);
            }

            @Override
            public void onNull(int index) {

            }
        });
    }


    /*
        Set all objects into gameObject has "state" status
     */
    public static void setAllStatic(GameObject gameObject, Transform.State state){
        // Sets this node's state before recursing into the children. The empty onNull means
        // nothing happens for the cases ListInterator reports through it.
        gameObject.transform.setState(state);
        new ListInterator().interate(gameObject.getChildren(), new Interator() {
            @Override
            public void onObject(Object object, int index) {
                setAllStatic((GameObject) object, state);
            }

            @Override
            public void onNull(int index) {

            }
        });
    }


    /**
     * Sets materialFile on every ModelRenderer of this object and all its descendants, skipping
     * null components and other types. The Material objects themselves are not modified here.
     */
    public static void changeAllMaterials(GameObject gameObject, String material){
        for(int i = 0; i < gameObject.componentCount(); i++){
            com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component c = gameObject.componentAt(i);
            if(c != null && c.getType() == com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type.ModelRenderer){
                ModelRenderer renderer = (ModelRenderer) c;
                renderer.materialFile = material;
            }
        }

        new ListInterator().interate(gameObject.getChildren(), new Interator() {
            @Override
            public void onObject(Object object, int index) {
                changeAllMaterials((GameObject) object, material);
            }

            @Override
            public void onNull(int index) {

            }
        });
    }

    /**
     * Unlike changeAllMaterials, this edits each renderer's Material object through setShaderName
     * and skips renderers with no material. A Material shared by several renderers receives one
     * call per renderer that holds it.
     */
    public static void changeAllShaders(GameObject gameObject, String shader){
        for(int i = 0; i < gameObject.componentCount(); i++){
            com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component c = gameObject.componentAt(i);
            if(c != null && c.getType() == com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type.ModelRenderer){
                ModelRenderer renderer = (ModelRenderer) c;
                if(renderer.material != null) renderer.material.setShaderName(shader);
            }
        }

        new ListInterator().interate(gameObject.getChildren(), new Interator() {
            @Override
            public void onObject(Object object, int index) {
                changeAllShaders((GameObject) object, shader);
            }

            @Override
            public void onNull(int index) {

            }
        });
    }
}
