/*
 * Holds a list of top-bar elements and keeps track of one selected TBToggle among them, like a
 * radio group. `addElement` wraps each toggle's listener: checking a toggle silently unchecks the
 * previous selection and reports the new one to the group listener, while unchecking the selected
 * toggle re-checks it at once. The first toggle added starts selected, and `draw` marks it checked
 * without notification. `draw` places a micro space after every element and stores it in
 * `spacesList` at the same index. `hideElement` and `showElement` therefore need `draw` to have
 * run.
 */
package com.valrerix.enginestable.Activities.Editor.InterfaceComponents;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valrerix.enginestable.Activities.Editor.Topbar.EditorTopBar;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;

import java.util.LinkedList;
import java.util.List;

public class TBToggleGroup extends TBElement{

    /**
     * This list holds every added element, not only toggles. The indexes given to the group
     * listener and to `setSelected(int)` count non-toggle elements too.
     */
    public List<TBElement> toggleList = new LinkedList<>();
    /**
     * `draw` fills this with one space per element, in the same order as `toggleList`, and
     * `removeFromPanel` empties it.
     */
    public List<TBElement> spacesList = new LinkedList<>();
    /**
     * Starts as the first toggle added. It becomes null only when the group has no toggles or
     * `setSelected(null)` clears it.
     */
    private TBToggle selectedToggle = null;
    public Context context;
    public TBToggleGroupListener listener;


    private boolean spaceBetweenElements = true;

    public TBToggleGroup(Context context) {
        this.context = context;
    }

    public TBToggleGroup(Context context, TBToggleGroupListener listener) {
        this.context = context;
        this.listener = listener;
    }



    public TBToggleGroup addElement(TBElement element){
        toggleList.add(element);
        if(element instanceof TBToggle) {
            TBToggle toggle = (TBToggle) element;
            if(selectedToggle == null){
                selectedToggle = toggle;
            }
            // The previous listener is captured before it is replaced, so the wrapper can forward
            // to it. It only hears checks, never unchecks.
            TBToggleListener oldListener = toggle.getToggleListener();
            toggle.setToggleListener(new TBToggleListener() {
                @Override
                public void onCheckedChange(boolean b, View view, Context context, TBToggle tbToggle) {
                    if(b){
                        // `selectedToggle` is set to null before the old toggle is unchecked, so
                        // the re-check branch below would not hold it checked even if its wrapper
                        // ran.
                        if(selectedToggle != null && selectedToggle != tbToggle){
                            TBToggle t = selectedToggle;
                            selectedToggle = null;
                            t.setChecked(false,false);
                        }
                        selectedToggle = tbToggle;
                        if(listener != null){
                            // The index comes from `toggleList`, so for elements [toggleA, space,
                            // toggleB], checking toggleB reports index 2.
                            listener.onToggleChange(selectedToggle, toggleList.indexOf(tbToggle), context);
                        }
                        if(oldListener != null){
                            oldListener.onCheckedChange(b, view, context, tbToggle);
                        }
                    }else{
                        // Unchecking the selected toggle, for example by clicking it again,
                        // re-checks it silently, so the group keeps one selection.
                        if(tbToggle == selectedToggle){
                            tbToggle.setChecked(true, false);
                        }
                    }
                }
            });
        }
        return this;
    }


    public void setSelected(TBToggle tbToggle){
        setSelected(tbToggle,true);
    }
    /**
     * Null clears the selection silently, and a toggle that is not in this group is ignored. With
     * `notifyListener` true, checking the new toggle already runs its wrapper, which unchecks the
     * old one. The explicit uncheck below covers the silent case, where no wrapper runs.
     */
    public void setSelected(TBToggle tbToggle, boolean notifyListener){
        if(tbToggle == null){
            if(selectedToggle != null){
                selectedToggle.setChecked(false,false);
                selectedToggle = null;
            }
        }else {
            if(toggleList.contains(tbToggle)){
                tbToggle.setChecked(true, notifyListener);
                if(selectedToggle != null && selectedToggle != tbToggle){
                    selectedToggle.setChecked(false,false);
                }
                selectedToggle = tbToggle;
            }
        }
    }
    public void setSelected(int index){
        setSelected(index,true);
    }
    /**
     * An index out of range throws from `LinkedList.get`, and an index that points at a non-toggle
     * element does nothing.
     */
    public void setSelected(int index, boolean notifyListener){
        if(toggleList.get(index) instanceof TBToggle){
            TBToggle tbToggle = (TBToggle) toggleList.get(index);
            tbToggle.setChecked(true, notifyListener);
            if(selectedToggle != null && selectedToggle != tbToggle){
                selectedToggle.setChecked(false,false);
            }
            selectedToggle = tbToggle;
        }
    }

    public TBElement getElement(int index){
        return toggleList.get(index);
    }

    /**
     * This throws unless `draw` has run, because `spacesList` is empty until then.
     */
    public void hideElement(int index){
        toggleList.get(index).hide();
        spacesList.get(index).hide();
    }
    /**
     * Honors `spaceBetweenElements`, so showing an element never reveals a space that was turned
     * off.
     */
    public void showElement(int index){
        toggleList.get(index).show();
        if(spaceBetweenElements){
            spacesList.get(index).show();
        }else{
            spacesList.get(index).hide();
        }
    }
    public int elementsCount(){
        return toggleList.size();
    }

    public void hideAll(){
        for(int i = 0; i < elementsCount(); i++){
            hideElement(i);
        }
    }
    public void showAll(){
        for(int i = 0; i < elementsCount(); i++){
            showElement(i);
        }
    }


    /**
     * After each element is drawn, its space is inflated, so two elements give element, space,
     * element, space. The last pass re-checks the initial selection silently, which recolors it
     * for its new view.
     */
    @Override
    public void draw(LinearLayout linear, Context context, LayoutInflater layoutInflater) {
        for(int i = 0; i < toggleList.size(); i++){
            toggleList.get(i).draw(linear, context, layoutInflater);
            TBSpace tbSpace = EditorTopBar.inflateMicroSpace(context, linear, layoutInflater);
            spacesList.add(tbSpace);
            if(!spaceBetweenElements){
                tbSpace.hide();
            }
        }
        if(selectedToggle != null){
            selectedToggle.setChecked(true,false);
        }
    }
    /**
     * Clearing `spacesList` lets the next `draw` rebuild it so its indexes line up with
     * `toggleList` again.
     */
    @Override
    public void removeFromPanel(LinearLayout linear) {
        super.removeFromPanel(linear);
        for(int i = 0; i < toggleList.size(); i++){
            toggleList.get(i).removeFromPanel(linear);
        }
        for(int i = 0; i < spacesList.size(); i++){
            spacesList.get(i).removeFromPanel(linear);
        }
        spacesList.clear();
    }

    /**
     * A touch counts if it falls inside any member element. Spaces are not tested.
     */
    @Override
    public boolean isInside(Touch touch, Rect data) {

        for(int i = 0; i < toggleList.size(); i++){
            if(toggleList.get(i).isInside(touch,data)){
                return true;
            }
        }

        return false;
    }

    public boolean isSpaceBetweenElements() {
        return spaceBetweenElements;
    }
    /**
     * Only `draw` and `showElement` read this flag, so a change after drawing takes effect on the
     * next `showElement`, `showAll` or `draw`.
     */
    public void setSpaceBetweenElements(boolean spaceBetweenElements) {
        this.spaceBetweenElements = spaceBetweenElements;
    }
}
