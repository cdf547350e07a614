/*
 * Keeps weak links to the objects that use a mesh: model renderers, skinned renderers, gizmo
 * elements and materials, each kind in its own list. Each addLink overload locks only its own list
 * and appends an entry unless a live entry already holds the same object by identity; each
 * removeLink overload drops the first live match. Entries whose referent has been collected stay
 * in place until validateLinks prunes them through the four RemoveFilter fields, so hasLink also
 * counts stale entries unless pruning runs first.
 */
package com.valrerix.enginestable.Engines.Engine.Vertex.References;

import JAVARuntime.GizmoElement;

import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelLinkReference;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.ModelRenderer.ModelRenderer;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.SkinnedModelRenderer.SkinnedModelRenderer;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Material.MaterialReference;
import com.valrerix.enginestable.Engines.Utils.ListUtils.ListRemover;
import com.valrerix.enginestable.Engines.Utils.ListUtils.RemoveFilter;

import java.util.ArrayList;
import java.util.List;

public class VertexLinker {

    /**
     * Each list is also its own lock, and every method that touches a list synchronizes on that
     * list object.
     */
    private final List<ModelLinkReference> modelRendersLink = new ArrayList<>();
    private final List<SkinnedLinkReference> skinnedModelRendersLink = new ArrayList<>();
    private final List<GizmoObjectLinkReference> gizmoObjectLink = new ArrayList<>();
    private final List<MaterialReference> materialLinks = new ArrayList<>();

    /**
     * Marks an entry for removal only when it is non-null and its referent fails validate, so null
     * entries stay in the list; the three filters below use the same rule.
     */
    public final RemoveFilter<ModelLinkReference> modelRendererFilter = new RemoveFilter<ModelLinkReference>() {
        @Override
        public boolean remove(ModelLinkReference p) {
            return p != null && !p.validate();
        }
    };

    public final RemoveFilter<SkinnedLinkReference> skinnedModelRendererFilter = new RemoveFilter<SkinnedLinkReference>() {
        @Override
        public boolean remove(SkinnedLinkReference p) {
            return p != null && !p.validate();
        }
    };

    public final RemoveFilter<GizmoObjectLinkReference> gizmosFilter = new RemoveFilter<GizmoObjectLinkReference>() {
        @Override
        public boolean remove(GizmoObjectLinkReference p) {
            return p != null && !p.validate();
        }
    };
    public final RemoveFilter<MaterialReference> materialFilter = new RemoveFilter<MaterialReference>() {
        @Override
        public boolean remove(MaterialReference p) {
            return p != null && !p.validate();
        }
    };

    /**
     * Prunes each list in turn, holding only that list's lock while ListRemover applies its
     * filter; an empty list is skipped without calling the remover.
     */
    public void validateLinks(){
        synchronized (modelRendersLink){
            if(!modelRendersLink.isEmpty()){
                ListRemover.removeFiltered(modelRendersLink, modelRendererFilter);
            }
        }

        synchronized (skinnedModelRendersLink){
            if(!skinnedModelRendersLink.isEmpty()){
                ListRemover.removeFiltered(skinnedModelRendersLink, skinnedModelRendererFilter);
            }
        }

        synchronized (gizmoObjectLink){
            if(!gizmoObjectLink.isEmpty()){
                ListRemover.removeFiltered(gizmoObjectLink, gizmosFilter);
            }
        }


        synchronized (materialLinks){
            if(!materialLinks.isEmpty()){
                ListRemover.removeFiltered(materialLinks, materialFilter);
            }
        }
    }

    /**
     * Empties all four lists, locking each one separately while it is cleared.
     */
    public void deepDestroy(){
        synchronized (modelRendersLink){
            modelRendersLink.clear();
        }
        synchronized (skinnedModelRendersLink){
            skinnedModelRendersLink.clear();
        }
        synchronized (gizmoObjectLink){
            gizmoObjectLink.clear();
        }
        synchronized (materialLinks){
            materialLinks.clear();
        }
    }

    /**
     * Takes all four locks nested in the fixed order model, skinned, gizmo, material, so the four
     * emptiness checks form one consistent snapshot; returns false only when every list is empty.
     * Entries whose referent was collected still count, so call validateLinks first when only live
     * links should matter. Code that nests these locks elsewhere must keep this order to avoid
     * deadlock.
     */
    public boolean hasLink() {
        synchronized (modelRendersLink){
            synchronized (skinnedModelRendersLink){
                synchronized (gizmoObjectLink){
                    synchronized (materialLinks){
                        return modelRendersLink.isEmpty() && skinnedModelRendersLink.isEmpty() && gizmoObjectLink.isEmpty() && materialLinks.isEmpty() ? false : true;
                    }
                }
            }
        }
    }

    /**
     * Linear scan by reference identity over live entries; a match returns without adding. Cleared
     * entries never match and are not reused. Example: list [A, cleared, B] and addLink(B) returns
     * at index 2, leaving three entries.
     */
    public void addLink(ModelRenderer MR) {
        synchronized (modelRendersLink){
            for (int i = 0; i < modelRendersLink.size(); i++) {
                ModelLinkReference linkReference = modelRendersLink.get(i);
                if(linkReference != null && linkReference.weakTest() && linkReference.get() == MR){
                    return;
                }
            }
            modelRendersLink.add(new ModelLinkReference(MR));
        }
    }
    /**
     * Removes only the first live entry pointing at this renderer; the break ends the loop right
     * after remove shifts the later entries down. With no live match the list is unchanged.
     */
    public void removeLink(ModelRenderer MR) {
        synchronized (modelRendersLink){
            for (int i = 0; i < modelRendersLink.size(); i++) {
                ModelLinkReference linkReference = modelRendersLink.get(i);
                if(linkReference != null && linkReference.weakTest() && linkReference.get() == MR){
                    modelRendersLink.remove(linkReference);
                    break;
                }
            }
        }
    }


    /**
     * Same check-then-append rule as the model renderer overload, against the skinned list and its
     * lock.
     */
    public void addLink(SkinnedModelRenderer MR) {
        synchronized (skinnedModelRendersLink){
            for (int i = 0; i < skinnedModelRendersLink.size(); i++) {
                SkinnedLinkReference linkReference = skinnedModelRendersLink.get(i);
                if(linkReference != null && linkReference.weakTest() && linkReference.get() == MR){
                    return;
                }
            }
            skinnedModelRendersLink.add(new SkinnedLinkReference(MR));
        }
    }
    public void removeLink(SkinnedModelRenderer MR) {
        synchronized (skinnedModelRendersLink){
            for (int i = 0; i < skinnedModelRendersLink.size(); i++) {
                SkinnedLinkReference linkReference = skinnedModelRendersLink.get(i);
                if(linkReference != null && linkReference.weakTest() && linkReference.get() == MR){
                    skinnedModelRendersLink.remove(linkReference);
                    break;
                }
            }
        }
    }


    /**
     * Compares through the public weakMR field, which yields the same referent as get(). A null
     * gizmo never matches, because weakTest fails on a null referent, so each call with null
     * appends another entry that validateLinks later drops.
     */
    public void addLink(GizmoElement MR) {
        synchronized (gizmoObjectLink){
            for (int i = 0; i < gizmoObjectLink.size(); i++) {
                GizmoObjectLinkReference linkReference = gizmoObjectLink.get(i);
                if(linkReference != null && linkReference.weakTest() && linkReference.weakMR.get() == MR){
                    return;
                }
            }
            gizmoObjectLink.add(new GizmoObjectLinkReference(MR));
        }
    }
    public void removeLink(GizmoElement MR) {
        synchronized (gizmoObjectLink){
            for (int i = 0; i < gizmoObjectLink.size(); i++) {
                GizmoObjectLinkReference linkReference = gizmoObjectLink.get(i);
                if(linkReference != null && linkReference.weakTest() && linkReference.weakMR.get() == MR){
                    gizmoObjectLink.remove(linkReference);
                    break;
                }
            }
        }
    }


    /**
     * Material links follow the same rule, comparing by identity with the referent from
     * MaterialReference.get().
     */
    public void addLink(Material MR) {
        synchronized (materialLinks){
            for (int i = 0; i < materialLinks.size(); i++) {
                MaterialReference linkReference = materialLinks.get(i);
                if(linkReference != null && linkReference.weakTest() && linkReference.get() == MR){
                    return;
                }
            }
            materialLinks.add(new MaterialReference(MR));
        }
    }
    public void removeLink(Material MR) {
        synchronized (materialLinks){
            for (int i = 0; i < materialLinks.size(); i++) {
                MaterialReference linkReference = materialLinks.get(i);
                if(linkReference != null && linkReference.weakTest() && linkReference.get() == MR){
                    materialLinks.remove(linkReference);
                    break;
                }
            }
        }
    }

}
