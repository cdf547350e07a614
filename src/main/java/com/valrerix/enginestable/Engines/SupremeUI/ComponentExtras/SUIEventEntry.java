/*
 * Resolves which rectangle a UI element's touch handling uses (its own SUIRect, its parent's, or
 * one on a referenced object) and tracks at most one touch against it. parallelUpdate runs once
 * per update. It resolves the pixel rect and recomputes the game view bounds. In LayerSystem mode
 * with onlyDownInside set, it registers this entry with the shared supremeUI input event, which
 * then drives onTouchEnter and onTouchExit. Otherwise it unregisters the entry and polls Input
 * itself. Both paths share selectedTouch and selectedIdx and forward enter and exit to a
 * SUIEventEntryListener, along with a reverse listener for hit tests. The inspector entries write
 * straight into the exposed fields.
 */
package com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras;

import JAVARuntime.STargetRect;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.PercentageRect;
import com.valrerix.enginestable.Activities.Editor.Panels.GameView.GameView;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ComponentUtils.DefaultObjectReferenceInspectorListener;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Coordinates.SUIPixelsRect;
import com.valrerix.enginestable.Engines.SupremeUI.InputEvents.SUIEventCallbacks;
import com.valrerix.enginestable.Engines.SupremeUI.InputEvents.SUIInputListener;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIObjectReference;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.UnitOutput;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SUIEventEntry implements SUIInputListener {

    /**
     * When false, onTouchEnter and onTouchExit return false with no state change, and the polling
     * branch of parallelUpdate does nothing.
     */
    @Expose
    public boolean clickable = true;
    /**
     * Chooses which SUIRect supplies the hit rectangle; it is read again on every parallelUpdate,
     * so a change takes effect on the next update.
     */
    @Expose
    public RectObject rectObject = RectObject.MySelf;
    /**
     * Only when this is true and inputMode is LayerSystem is the entry registered with the shared
     * input event; any other combination uses the polling path.
     */
    @Expose
    public boolean onlyDownInside = true;
    @Expose
    public InputMode inputMode = InputMode.LayerSystem;
    /**
     * In the polling path, a tracked touch that moves outside the rect is exited. When this is
     * false, it stays tracked until it is released.
     */
    @Expose
    public boolean dispatchTouchWhenOutsideRect = true;
    /**
     * The element's own rect from the last parallelUpdate, returned by getSUIRect even when the
     * hit rectangle comes from a parent or another object.
     */
    private SUIRect myRect;
    /**
     * Pixel rectangle of the resolved target, filled from a SUIRect through unitOutput on every
     * parallelUpdate and used for all hit tests.
     */
    private final SUIPixelsRect rect = new SUIPixelsRect();
    private final UnitOutput unitOutput = new UnitOutput();
    /**
     * Index of the tracked touch, or -1 when none is tracked; it is cleared together with
     * selectedTouch.
     */
    private int selectedIdx = -1;
    private Touch selectedTouch;
    private final Vector2 touchPos = new Vector2();
    /**
     * Passed to listeners so they can hit-test against this entry's game view height. It writes
     * into its own scratch vector touchPos, not gameViewTouchPos.
     */
    private final SUIEventEntryReverseListener reverseListener = new SUIEventEntryReverseListener() {
        @Override
        public boolean isTouchInside(SUIPixelsRect rect, Touch touch) {
            touch.getGameViewPosition(touchPos);
            if (SUIEventEntry.this.isTouchInside(rect, touchPos)) {
                return true;
            }
            return false;
        }

        @Override
        public boolean isTouchInside(int x, int y, int w, int h, Touch touch) {
            touch.getGameViewPosition(touchPos);
            if (SUIEventEntry.this.isTouchInside(x, y, w, h, touchPos)) {
                return true;
            }
            return false;
        }
    };
    private SUIEventCallbacks selectedCallbacks;
    private SUIEventEntryListener listener;

    /**
     * Game view bounds in screen pixels; only its height is read, to flip y in the hit tests.
     */
    private final SUIPixelsRect gameViewRect = new SUIPixelsRect();
    private final Vector2 gameViewTouchPos = new Vector2();
    /**
     * Layer total of the element's own rect (not the target's), reported through getLayer.
     */
    private int totalLayer;
    /**
     * Consulted only when rectObject is Other; if it resolves to no object or no SUIRect, the
     * element's own rect is used.
     */
    @Expose
    public final SUIObjectReference objectReference;

    public enum RectObject {
        MySelf,
        Parent,
        Other
    }

    /**
     * Both conversions match constants by name, so Enum.valueOf throws IllegalArgumentException if
     * the two enums ever differ in naming.
     */
    public static RectObject convertFromJavaRuntime(STargetRect sTargetRect) {
        return RectObject.valueOf(sTargetRect.toString());
    }

    public static STargetRect convertToJavaRuntime(RectObject rectObject) {
        return STargetRect.valueOf(rectObject.toString());
    }

    public enum InputMode {
        LayerSystem,
        Ghost
    }

    public SUIEventEntry() {
        objectReference = new SUIObjectReference();
    }

    public SUIEventEntry(InputMode inputMode) {
        objectReference = new SUIObjectReference();
        this.inputMode = inputMode;
    }

    /**
     * rectObject is not a parameter here and keeps its default MySelf unless set afterwards.
     */
    public SUIEventEntry(boolean clickable, SUIObjectReference objectReference, boolean onlyDownInside, InputMode inputMode, boolean dispatchTouchWhenOutsideRect) {
        this.clickable = clickable;
        this.objectReference = objectReference;
        this.onlyDownInside = onlyDownInside;
        this.inputMode = inputMode;
        this.dispatchTouchWhenOutsideRect = dispatchTouchWhenOutsideRect;
    }

    /**
     * Every fallback lands on the element's own rect, so this.rect is always filled from some
     * SUIRect before any hit test.
     */
    public void parallelUpdate(SUIRect rect, SUIEventEntryListener listener) {
        myRect = rect;
        if (rectObject == RectObject.MySelf) {
            this.rect.set(rect, unitOutput);
        } else {
            if (rectObject == RectObject.Parent) {
                GameObject parent = rect.gameObject.parent;
                // With no parent, this element's own rect is used.
                if (parent != null) {
                    final SUIRect suiRect = (SUIRect) parent.findComponent(Component.Type.SUIRect);
                    if (suiRect != null) {
                        this.rect.set(suiRect, unitOutput);
                    } else {
                        this.rect.set(rect, unitOutput);
                    }
                } else {
                    this.rect.set(rect, unitOutput);
                }
            } else {
                // The reference is refreshed before getObject so a target that was removed or
                // changed is seen in this update.
                objectReference.update();
                if (objectReference.getObject() == null) {
                    this.rect.set(rect, unitOutput);
                } else {
                    SUIRect search = objectReference.searchUIRect();
                    if (search != null) {
                        this.rect.set(search, unitOutput);
                    } else {
                        this.rect.set(rect, unitOutput);
                    }
                }
            }
        }

        // Converts the game view's fractional rect into pixels, with truncation; for example 0.5
        // of a 1080-pixel-wide screen gives w 540.
        PercentageRect percentageRect = GameView.staticCalls.getRect();
        gameViewRect.x = (int) (percentageRect.getX() * Screen.getWidth());
        gameViewRect.y = (int) (percentageRect.getY() * Screen.getHeight());
        gameViewRect.w = (int) (percentageRect.getW() * Screen.getWidth());
        gameViewRect.h = (int) (percentageRect.getH() * Screen.getHeight());

        // addController and removeController check for existing registration first, so calling
        // them every update neither duplicates nor fails.
        if (onlyDownInside && inputMode == InputMode.LayerSystem) {
            addController();
            this.listener = listener;
        } else {
            removeController();
            if (clickable) {

                // A new touch is picked only while none is tracked. It must be down or pressed,
                // must not be over a floating editor panel, and must be inside the rect. The first
                // match in touch order wins.
                if (selectedTouch == null) {
                    boolean none = true;
                    for (int i = 0; i < Input.touchCount(); i++) {
                        Touch touch = Input.getTouch(i);
                        if (touch.isDown() || touch.isPressed()) {
                            if (!Editor3DFragment.staticCalls.getPanelsController().isTouchInsideAnyFloatingPanel(touch)) {
                                touch.getGameViewPosition(gameViewTouchPos);
                                if (isTouchInside(this.rect, gameViewTouchPos)) {
                                    selectedTouch = touch;
                                    selectedIdx = i;

                                    if (listener != null) {
                                        listener.onTouchEnter(touch, i, reverseListener);
                                    }

                                    none = false;
                                    break;
                                }
                            }
                        }
                    }
                    if(none){
                        selectedTouch = null;
                    }
                }

                if (selectedTouch != null) {
                    // Ends tracking once the touch is up or no longer pressed, notifying the
                    // listener with the index it was picked at.
                    if (selectedTouch.isUp() || !selectedTouch.isPressed()) {
                        //libera o touch se chegar ao fim de quando ele é pressinado
                        if (listener != null) {
                            listener.onTouchExit(selectedTouch, selectedIdx, reverseListener);
                        }
                        selectedIdx = -1;
                        selectedTouch = null;
                    }
                }

                // Runs after the release check, so a touch that was just released is not exited a
                // second time.
                if (dispatchTouchWhenOutsideRect) {
                    if (selectedTouch != null) {
                        selectedTouch.getGameViewPosition(gameViewTouchPos);
                        if (!isTouchInside(this.rect, gameViewTouchPos)) {
                            if (listener != null) {
                                listener.onTouchExit(selectedTouch, selectedIdx, reverseListener);
                            }
                            selectedIdx = -1;
                            selectedTouch = null;
                        }
                    }
                }
            }
        }
        // Taken from the parameter rect, so the layer follows this element even when rectObject
        // points elsewhere.
        totalLayer = rect.getTotalLayer();


    }

    /**
     * Rect y is counted from the opposite edge to touch y, so it is flipped using the game view
     * height. With height 1000, y 100 and h 200, fixedY is 700 and y from 700 to 900 is inside.
     * All edges are inclusive.
     */
    private boolean isTouchInside(SUIPixelsRect rect, Vector2 pos) {
        int fixedY = (this.gameViewRect.h - (rect.y + rect.h));
        return pos.x >= (rect.x) && pos.x <= ((rect.x) + rect.w) && pos.y >= (fixedY) && pos.y <= (fixedY + rect.h);
    }

    /**
     * Same test as above for explicit coordinates, used by the reverse listener's int overload.
     */
    private boolean isTouchInside(int x, int y, int w, int h, Vector2 pos) {
        int fixedY = (this.gameViewRect.h - (y + h));
        return pos.x >= (x) && pos.x <= (x + w) && pos.y >= (fixedY) && pos.y <= (fixedY + h);
    }

    /**
     * Unregisters so that the shared input event sends no callbacks while the element is disabled;
     * the next parallelUpdate may register it again.
     */
    public void parallelDisabledUpdate() {
        removeController();
    }

    public void destroy() {
        removeController();
    }

    /**
     * Registers this entry with the shared supremeUI input event only if it is not already
     * present.
     */
    private void addController() {
        if (!Engine.supremeUI.getInputEvent().exist(this)) {
            Engine.supremeUI.getInputEvent().addListener(this);
        }
    }

    private void removeController() {
        if (Engine.supremeUI.getInputEvent().exist(this)) {
            Engine.supremeUI.getInputEvent().removeListener(this);
        }
    }

    /**
     * Builds toggles for clickable, onlyDownInside and dispatchTouchWhenOutsideRect, an input mode
     * dropdown and the target rect controls. Each setter ignores a null Variable.
     */
    public List<InsEntry> getInspectorEntries(final Context context, final SUIImageInspectorListener listener) {
        List<InsEntry> entries = new LinkedList<>();

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    clickable = var.booolean_value;
                }
            }

            @Override
            public Variable get() {
                // The boolean travels as the text "true" or "false".
                return new Variable("", (clickable) ? "true" : "false");
            }
        }, "Clickable", InsEntry.Type.SLBoolean));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    onlyDownInside = var.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("temp", onlyDownInside + "");
            }
        }, "Ignore slide from outside to inside", InsEntry.Type.SLBoolean, context));

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    dispatchTouchWhenOutsideRect = var.booolean_value;
                }
            }

            @Override
            public Variable get() {
                return new Variable("temp", dispatchTouchWhenOutsideRect + "");
            }
        }, "Dispatch touch when outside rect", InsEntry.Type.SLBoolean, context));

        // Dropdown positions match InputMode.values() order, so the selected int_value indexes
        // values directly.
        final InputMode[] values = InputMode.values();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            names.add(values[i].toString());
        }

        entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    // idx must be a valid position in values, and listener must be non-null
                    // because refresh is called unchecked.
                    int idx = var.int_value;
                    inputMode = values[idx];
                    listener.refresh();
                }
            }

            @Override
            public Variable get() {
                return null;
            }
        }, inputMode.toString(), names, InsEntry.Type.SLDropdown, "Input mode"));

        entries.add(createRectRef(context, "Target rect", listener));

        return entries;
    }

    /**
     * For MySelf or Parent, only the type dropdown is shown. For Other, a two-part vector entry
     * holds the dropdown and an object picker for the reference.
     */
    public InsEntry createRectRef(final Context context, String name, final SUIImageInspectorListener listener) {
        if (rectObject == RectObject.MySelf || rectObject == RectObject.Parent) {
            return createRectType("Target", context, listener, InsEntry.Type.SLDropdown);
        }

        InsEntry entry = new InsEntry(null, InsEntry.Type.Vector, new InsEntry[2]);
        entry.vectorEntries[0] = createRectType("Target", context, listener, InsEntry.Type.SLDropdownWrap);
        entry.vectorEntries[1] = objectReference.getInspectorEntry("Rect", new DefaultObjectReferenceInspectorListener() {
            @Override
            public void refresh() {
                if (listener != null) {
                    listener.refresh();
                }
            }

            // A null selection is accepted so the reference can be cleared; an object without a
            // SUIRect is refused with a short toast.
            @Override
            public boolean filterObject(GameObject filter) {
                if (filter == null) {
                    return true;
                }
                if (filter.findComponent(Component.Type.SUIRect) == null) {
                    Toast.makeText(context, "Please select a object with a SUIRect component", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    return true;
                }
            }
        });

        return entry;
    }

    /**
     * The dropdown is filled from RectObject.values(), so position i maps back to typesEnum[i]
     * through the name match; get returns null, and the shown value is the rectObject text
     * captured when the entry is built.
     */
    public InsEntry createRectType(String name, final Context context, final SUIImageInspectorListener listener, InsEntry.Type drop) {
        final List<String> names = new ArrayList<>();
        final RectObject[] typesEnum = RectObject.values();
        for (int i = 0; i < typesEnum.length; i++) {
            names.add(typesEnum[i].toString());
        }

        return new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable var) {
                if (var != null) {
                    int idx = var.int_value;
                    String name = names.get(idx);
                    for (int i = 0; i < typesEnum.length; i++) {
                        if (typesEnum[i].toString().equals(name)) {
                            rectObject = typesEnum[i];
                            listener.refresh();
                            break;
                        }
                    }
                }
            }

            @Override
            public Variable get() {
                return null;
            }
        }, rectObject.toString(), names, drop, name);
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public RectObject getRectObject() {
        return rectObject;
    }

    public void setRectObject(RectObject rectObject) {
        this.rectObject = rectObject;
    }

    public boolean isDispatchTouchWhenOutsideRect() {
        return dispatchTouchWhenOutsideRect;
    }

    public SUIEventEntry setDispatchTouchWhenOutsideRect(boolean dispatchTouchWhenOutsideRect) {
        this.dispatchTouchWhenOutsideRect = dispatchTouchWhenOutsideRect;
        return this;
    }

    public SUIObjectReference getObjectReference() {
        return objectReference;
    }

    public Touch getSelectedTouch() {
        return selectedTouch;
    }

    /**
     * True while a touch is tracked by either the polling or the registered path.
     */
    public boolean isOver() {
        return selectedTouch != null;
    }


    /**
     * Called by the shared input event in registered mode. It records the touch, its index and the
     * callbacks, then returns true. It only forwards to the listener stored by the LayerSystem
     * branch of parallelUpdate.
     */
    @Override
    public boolean onTouchEnter(Touch touch, int idx, SUIEventCallbacks callbacks) {
        if (!clickable) {
            //Deixa o touch passar direto
            return false;
        }
        if (listener != null) {
            listener.onTouchEnter(touch, idx, reverseListener);
        }
        selectedTouch = touch;
        selectedIdx = idx;
        selectedCallbacks = callbacks;
        return true;
    }

    /**
     * Clears the tracked touch and returns true, or returns false without clearing it when not
     * clickable.
     */
    @Override
    public boolean onTouchExit(Touch touch, int idx, SUIEventCallbacks callbacks) {
        if (!clickable) {
            //Deixa o touch passar direto
            return false;
        }
        if (listener != null) {
            listener.onTouchExit(touch, idx, reverseListener);
        }
        selectedTouch = null;
        selectedIdx = -1;
        return true;
    }

    @Override
    public boolean dispatchTouchWhenOutSideRect() {
        return dispatchTouchWhenOutsideRect;
    }

    @Override
    public SUIRect getSUIRect() {
        return myRect;
    }

    /**
     * Copies the resolved target rect into the caller's object instead of handing out the internal
     * one.
     */
    @Override
    public void getRect(SUIPixelsRect rect) {
        rect.set(this.rect);
    }

    public int getRectX() {
        return rect.getX();
    }

    public int getRectY() {
        return rect.getY();
    }

    public int getRectW() {
        return rect.getW();
    }

    public int getRectH() {
        return rect.getH();
    }


    /**
     * Value stored by the last parallelUpdate; it is 0 before the first update.
     */
    @Override
    public int getLayer() {
        return totalLayer;
    }

    @Override
    public SUIEventEntry clone() {
        // The reference is cloned so the copies do not share a target. rectObject is not passed
        // to the constructor, so it is copied afterwards.
        SUIEventEntry entry = new SUIEventEntry(clickable, objectReference.clone(), onlyDownInside, inputMode, dispatchTouchWhenOutsideRect);
        entry.rectObject = rectObject;
        return entry;
    }
}
