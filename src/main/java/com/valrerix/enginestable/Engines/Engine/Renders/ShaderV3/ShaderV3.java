/*
 * Groups up to five ShaderV2 passes (depth, shadow, ambient light, light and color) under one name
 * and exposes their entries as a single merged list. Passes are set through the constructor or the
 * chained setters, and any of them may be null. getEntries builds the merged list lazily and
 * caches it, so the list reflects the passes present at its first call. clone deep-copies each
 * present pass through ShaderV2.clone.
 */
package com.valrerix.enginestable.Engines.Engine.Renders.ShaderV3;

import com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2.ShaderEntry;
import com.valrerix.enginestable.Engines.Engine.Renders.ShaderV2.ShaderV2;

import java.util.ArrayList;

public class ShaderV3 {

    /**
     * Cache for getEntries: null until the first call and never reset afterward, so passes set
     * later do not appear in it.
     */
    private ArrayList<ShaderEntry> shaderEntries = null;

    private String name;

    private ShaderV2 depthPass;

    private ShaderV2 shadowPass;

    private ShaderV2 ambientLightPass;

    private ShaderV2 lightPass;

    private ShaderV2 colorPass;

    /**
     * All passes start null. getEntries skips them and clone keeps them null.
     */
    public ShaderV3(String name) {

        this.name = name;

    }

    /**
     * Any pass may be null; the ShaderV2 objects are stored as given, not copied.
     */
    public ShaderV3(String name, ShaderV2 depthPass, ShaderV2 shadowPass, ShaderV2 ambientLightPass, ShaderV2 lightPass, ShaderV2 colorPass) {
        this.name = name;
        this.depthPass = depthPass;
        this.shadowPass = shadowPass;
        this.ambientLightPass = ambientLightPass;
        this.lightPass = lightPass;
        this.colorPass = colorPass;
    }

    public ShaderV2 getDepthPass() {
        return depthPass;
    }

    public ShaderV3 setDepthPass(ShaderV2 depthPass) {
        this.depthPass = depthPass;
        return this;
    }

    public ShaderV2 getShadowPass() {
        return shadowPass;
    }

    public ShaderV3 setShadowPass(ShaderV2 shadowPass) {
        this.shadowPass = shadowPass;
        return this;
    }

    public ShaderV2 getAmbientLightPass() {
        return ambientLightPass;
    }

    public ShaderV3 setAmbientLightPass(ShaderV2 ambientLightPass) {
        this.ambientLightPass = ambientLightPass;
        return this;
    }

    public ShaderV2 getLightPass() {
        return lightPass;
    }

    public ShaderV3 setLightPass(ShaderV2 lightPass) {
        this.lightPass = lightPass;
        return this;
    }

    public ShaderV2 getColorPass() {
        return colorPass;
    }

    public ShaderV3 setColorPass(ShaderV2 colorPass) {
        this.colorPass = colorPass;
        return this;
    }

    public String getName() {
        return name;
    }

    public ShaderV3 setName(String name) {
        this.name = name;
        return this;
    }

    // Collects the entries of all passes once, skipping entries whose name was already added
    public ArrayList<ShaderEntry> getEntries(){
       // The merge order is color, light, depth, ambient light, then shadow, and the first entry
       // with a given name wins. Example: color has A and B, light has B and C; the list becomes
       // color's A and B, then light's C.
       if(shaderEntries == null){
           shaderEntries = new ArrayList<>();

           // Each pass has its own try block, so an exception, for instance from a pass whose
           // entries array is null, is printed and ends only that pass. Entries added before the
           // exception stay, and the later passes are still merged.
           try {

               // The list holds the same entry objects the pass holds, so a change to an entry
               // shows in both places.
               if (getColorPass() != null) {
                   for (ShaderEntry shaderEntry : getColorPass().getEntries()) {
                       boolean r = false;

                       // Linear scan of the list built so far, comparing by name rather than
                       // codeName; the work grows with the product of the list sizes.
                       for (ShaderEntry s : shaderEntries) {
                           if (s.name.equals(shaderEntry.name)) {
                               r = true;
                               break;
                           }
                       }

                       if (!r) {
                           shaderEntries.add(shaderEntry);
                       }
                   }
               }

           }catch (Exception e){
               e.printStackTrace();
           }

           // Same merge as for the color pass; names the color pass already added are skipped.
           try {
               if (getLightPass() != null) {
                   for (ShaderEntry shaderEntry : getLightPass().getEntries()) {
                       boolean r = false;

                       for (ShaderEntry s : shaderEntries) {
                           if (s.name.equals(shaderEntry.name)) {
                               r = true;
                               break;
                           }
                       }

                       if (!r) {
                           shaderEntries.add(shaderEntry);
                       }
                   }
               }
           }catch (Exception e){
               e.printStackTrace();
           }

           // Depth comes after color and light, so a depth entry that shares a name with either of
           // them is dropped.
           try {
               if (getDepthPass() != null) {
                   for (ShaderEntry shaderEntry : getDepthPass().getEntries()) {
                       boolean r = false;

                       for (ShaderEntry s : shaderEntries) {
                           if (s.name.equals(shaderEntry.name)) {
                               r = true;
                               break;
                           }
                       }

                       if (!r) {
                           shaderEntries.add(shaderEntry);
                       }
                   }
               }
           }catch (Exception e){
               e.printStackTrace();
           }

           try {

               if (getAmbientLightPass() != null) {
                   for (ShaderEntry shaderEntry : getAmbientLightPass().getEntries()) {
                       boolean r = false;

                       for (ShaderEntry s : shaderEntries) {
                           if (s.name.equals(shaderEntry.name)) {
                               r = true;
                               break;
                           }
                       }

                       if (!r) {
                           shaderEntries.add(shaderEntry);
                       }
                   }
               }
           }catch (Exception e){
               e.printStackTrace();
           }

           // Shadow is merged last, so its entries only add names that no other pass used.
           try {

               if (getShadowPass() != null) {
                   for (ShaderEntry shaderEntry : getShadowPass().getEntries()) {
                       boolean r = false;

                       for (ShaderEntry s : shaderEntries) {
                           if (s.name.equals(shaderEntry.name)) {
                               r = true;
                               break;
                           }
                       }

                       if (!r) {
                           shaderEntries.add(shaderEntry);
                       }
                   }
               }
           }catch (Exception e){
               e.printStackTrace();
           }

       }

        // Returns the cached list itself, so a caller that modifies it changes what later calls
        // return.
        return shaderEntries;
    }

    @Override
    public ShaderV3 clone(){
        // The copy gets cloned passes and the same name, and its shaderEntries starts null. Its
        // first getEntries call therefore merges the cloned entries instead of sharing this
        // object's list.
        return new ShaderV3(
                name,
                depthPass == null ? null : depthPass.clone(),
                shadowPass == null ? null : shadowPass.clone(),
                ambientLightPass == null ? null : ambientLightPass.clone(),
                lightPass == null ? null : lightPass.clone(),
                colorPass == null ? null : colorPass.clone());
    }

}
