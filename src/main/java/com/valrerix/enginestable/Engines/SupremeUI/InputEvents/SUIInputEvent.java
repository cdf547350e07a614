/*
 * Routes touches in the game view to registered UI input listeners and tracks which listener holds
 * each touch. preUpdate first applies the add and remove requests queued by addListener and
 * removeListener. Once the game view is visible and input is enabled, it offers each new touch to
 * the listeners under it from the highest layer down and captures the touch for the first one that
 * accepts. Captured touches are checked while held and released when lifted, and updateCaptures
 * drops any capture whose touch is no longer pressed. The rect and touchPos fields are scratch
 * objects that every hit test overwrites.
 */
package com.valrerix.enginestable.Engines.SupremeUI.InputEvents;

import com.valrerix.enginestable.Activities.Editor.Editor3DFragment;
import com.valrerix.enginestable.Activities.Editor.Interface.Objects.PercentageRect;
import com.valrerix.enginestable.Activities.Editor.Panels.GameView.GameView;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.Input;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.SupremeUI.Coordinates.SUIPixelsRect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SUIInputEvent {
    /**
     * Registered listeners, held weakly so that registration alone does not keep a listener alive;
     * runSchedules purges entries whose listener was collected.
     */
    private final List<SUIEventReference> inputListeners = new ArrayList<>();

    /**
     * Pending additions and removals take effect only at the start of the next preUpdate, so until
     * then a new listener is invisible to exist and to touch handling.
     */
    private final List<SUIEventReference> appendInputListeners = new ArrayList<>();
    private final List<SUIInputListener> removeInputListeners = new ArrayList<>();
    /**
     * Rebuilt for each new touch: the live listeners whose rect contains the touch, in ascending
     * layer order.
     */
    private final List<SUIInputListener> sortedList = new ArrayList<>();
    /**
     * Active captures; one touch can appear in several entries when listeners share a SUIRect.
     */
    private final List<CapturedTouch> capturedTouches = new ArrayList<>();
    /**
     * Scratch list, so that captures are removed after a scan rather than while capturedTouches is
     * being iterated.
     */
    private final List<CapturedTouch> removeCaptures = new ArrayList<>();
    public static final boolean EXECUTE_IN_EDITOR_MODE = true;
    private final SUIPixelsRect rect = new SUIPixelsRect();
    /**
     * The game view's area in screen pixels, recomputed on each enabled preUpdate; its height is
     * used to flip rect y values in the hit tests.
     */
    private final SUIPixelsRect gameViewRect = new SUIPixelsRect();


    private final Vector2 touchPos = new Vector2();

    /**
     * Handed to listeners. Both hit tests convert the touch to game-view coordinates and apply the
     * same flipped test that preUpdate uses, and dispatch ends every capture of the touch, calling
     * onTouchExit on each one.
     */
    private final SUIEventCallbacks callbacks = new SUIEventCallbacks() {
        @Override
        public boolean isTouchInside(SUIPixelsRect rect, Touch touch) {
            touch.getGameViewPosition(touchPos);

            return SUIInputEvent.this.isTouchInside(rect, touchPos);
        }

        @Override
        public boolean isTouchInside(int x, int y, int w, int h, Touch touch) {
            touch.getGameViewPosition(touchPos);

            return SUIInputEvent.this.isTouchInside(x, y, w, h, touchPos);
        }

        @Override
        public void dispatch(Touch touch) {
            releaseCapture(touch);
        }
    };

    public void preUpdate() {
        // Runs even when the game view is hidden, so queued adds and removes never wait on
        // visibility.
        runSchedules();
        if(GameView.staticCalls.isVisible() && executeInputs()) {
            PercentageRect rect = GameView.staticCalls.getRect();
            // Percentages become pixels: with a rect x of 0.25 on a screen 1000 pixels wide,
            // gameViewRect.x is 250.
            gameViewRect.x = (int) (rect.getX() * Screen.getWidth());
            gameViewRect.y = (int) (rect.getY() * Screen.getHeight());
            gameViewRect.w = (int) (rect.getW() * Screen.getWidth());
            gameViewRect.h = (int) (rect.getH() * Screen.getHeight());

            for (int i = 0; i < Input.touchCount(); i++) {
                Touch touch = Input.getTouch(i);
                // The three touch states are handled separately: a down touch may start a capture,
                // a pressed touch keeps or loses its existing captures, and an up touch releases
                // them all.
                if (touch.isDown()) {
                    if (!Editor3DFragment.staticCalls.getPanelsController().isTouchInsideAnyFloatingPanel(touch)) {
                        // A touch that already has a capture is not offered to other listeners.
                        boolean execute = !executeCapture(touch);
                        if (execute) {
                            sortList(i, touch);
                            // Walks from the end because sortedList is in ascending layer order,
                            // so the highest layer is asked first. Because Collections.sort is
                            // stable, among equal layers the listener registered later is asked
                            // first.
                            for (int j = sortedList.size() - 1; j >= 0; j--) {
                                SUIInputListener inputListener = sortedList.get(j);
                                if (inputListener != null && inputListener.onTouchEnter(touch, i, callbacks)) {
                                    capture(new CapturedTouch(touch, i, inputListener));


                                    //Captura demais iguais
                                    for (int o = 0; o < sortedList.size(); o++) {
                                        // Once one listener accepts, each other listener with the
                                        // very same SUIRect object (compared by reference) that
                                        // holds no capture on any touch is offered the touch as
                                        // well.
                                        SUIInputListener sameLayered = sortedList.get(o);
                                        if (sameLayered != null && sameLayered != inputListener && sameLayered.getSUIRect() != null) {
                                            if (sameLayered.getSUIRect() == inputListener.getSUIRect()) {
                                                //SameRect
                                                //Pegando qualquer um que seja ele
                                                boolean captured = false;
                                                for (int a = 0; a < capturedTouches.size(); a++) {
                                                    if (capturedTouches.get(a).listener == sameLayered) {
                                                        captured = true;
                                                        break;
                                                    }
                                                }

                                                if (!captured) {
                                                    if (sameLayered.onTouchEnter(touch, i, callbacks)) {
                                                        capture(new CapturedTouch(touch, i, sameLayered));
                                                    }
                                                }
                                            }
                                        }
                                    }


                                    // At most one listener per touch accepts through the layered
                                    // search; others join only through the same-rect pass above.
                                    break;
                                }
                            }
                        }
                    }
                } else if (touch.isPressed()) {
                    // A held touch is checked only against its existing captures and never starts
                    // a new one here.
                    executeCapture(touch);
                } else if(touch.isUp()) {
                    releaseCapture(touch);
                }
            }
        }
        // Runs every frame, visible or not, so captures of touches that are no longer pressed are
        // always cleared.
        updateCaptures();
    }

    //retorna true quando o toque possui alguma captura
    private boolean executeCapture(Touch touch) {
        // Captures are matched to this touch by reference. An IsOver capture whose listener rect
        // no longer contains the touch ends only if the listener opts into outside dispatch and
        // its onTouchExit returns true. The result is true whenever any capture matched, even if
        // every matched capture was just removed, so the touch is not offered to new listeners in
        // that frame.
        boolean stopCapture = false;
        for (int i = 0; i < capturedTouches.size(); i++) {
            CapturedTouch captured = capturedTouches.get(i);
            if (captured != null && captured.touch == touch) {
                SUIInputListener listener = captured.listener;
                listener.getRect(rect);
                touch.getGameViewPosition(touchPos);
                if (captured.mode == CapturedTouch.CaptureMode.IsOver) {
                    if (!isTouchInside(rect, touchPos)) {
                        if(listener.dispatchTouchWhenOutSideRect()) {
                            if (listener.onTouchExit(touch, captured.idx, callbacks)) {
                                removeCaptures.add(captured);
                            }
                        }
                    }
                }
                stopCapture = true;
            }
        }
        capturedTouches.removeAll(removeCaptures);
        removeCaptures.clear();
        return stopCapture;
    }

    private void releaseCapture(Touch touch) {
        // Unlike executeCapture, every capture of the touch ends here, whatever onTouchExit
        // returns.
        for (int i = 0; i < capturedTouches.size(); i++) {
            CapturedTouch captured = capturedTouches.get(i);
            if (captured != null && captured.touch == touch) {
                SUIInputListener listener = captured.listener;
                listener.onTouchExit(touch,captured.idx,callbacks);
                removeCaptures.add(captured);
            }
        }
        capturedTouches.removeAll(removeCaptures);
        removeCaptures.clear();
    }

    private void capture(CapturedTouch touch) {
        capturedTouches.add(touch);
    }

    private void sortList(int index,Touch touch) {
        //Adiciona os inputListeners cujo retangulo contem o toque
        //Ordena esta lista comparando as suas camadas
        sortedList.clear();
        // Collected listeners are skipped, and each listener's rect comes from getRect, written
        // into the shared rect field rather than read from getSUIRect.
        touch.getGameViewPosition(touchPos);

        synchronized (inputListeners) {
            for (int i = 0; i < inputListeners.size(); i++) {
                SUIEventReference weakRef = inputListeners.get(i);
                if (weakRef.weakTest()) {
                    SUIInputListener inputListener = weakRef.get();
                    inputListener.getRect(rect);
                    if (isTouchInside(rect, touchPos)) {
                        sortedList.add(inputListener);
                    }
                }
            }
        }
        Collections.sort(
                sortedList,
                Comparator.comparingInt(SUIInputListener::getLayer));

    }

    //Retorna verdadeiro se o toque esta dentro do SUIElement
    private boolean isTouchInside(SUIPixelsRect rect, Vector2 touchPos) {
        // The rect's y is flipped against the game view height before the comparison: with
        // gameViewRect.h 800, rect.y 100 and rect.h 50, ry is 650 and touches with y from 650 to
        // 700 count. All four edges are inclusive.
        int ry = (gameViewRect.h - rect.y - rect.h);
        return (touchPos.x >= rect.x && touchPos.x <= rect.x + rect.w  && touchPos.y >= ry && touchPos.y <= ry + rect.h);
    }

    private boolean isTouchInside(int x, int y, int w, int h, Vector2 touchPos) {
        // Same flipped, inclusive test, with the rectangle given as separate values.
        int ry = (gameViewRect.h - y - h);
        return (touchPos.x >= x && touchPos.x <= x + w  && touchPos.y >= ry && touchPos.y <= ry + h);
    }

    private void runSchedules() {
        // inputListeners stays locked for the whole pass, so exist waits until the pass ends; each
        // queue is locked only while it is being drained.
        synchronized (inputListeners) {
            synchronized (appendInputListeners) {
                for (int i = 0; i < appendInputListeners.size(); i++) {
                    SUIEventReference inputListener = appendInputListeners.get(i);
                    if (inputListener != null) {
                        boolean execute = true;
                        // A pending entry is skipped if a live registered reference already points
                        // at the same listener, so a listener queued twice in one batch is added
                        // only once.
                        for (int j = 0; j < inputListeners.size(); j++) {
                            SUIEventReference or = inputListeners.get(j);
                            if (or != null && or.validate() && or.get() == inputListener.get()) {
                                execute = false;
                            }
                        }
                        if (execute) {
                            inputListeners.add(inputListener);
                        }
                    }
                }
                appendInputListeners.clear();
            }

            synchronized (removeInputListeners) {
                for (int i = 0; i < removeInputListeners.size(); i++) {
                    SUIInputListener inputListener = removeInputListeners.get(i);

                    // Only the first reference to the listener is removed.
                    for (int j = 0; j < inputListeners.size(); j++) {
                        SUIEventReference ref = inputListeners.get(j);
                        if(ref.weakTest() && ref.get() == inputListener) {
                            inputListeners.remove(ref);
                            break;
                        }
                    }

                    // Every capture of this listener is removed, and onTouchExit is not
                    // called.
                    for (int j = 0; j < capturedTouches.size(); j++) {
                        CapturedTouch touch = capturedTouches.get(j);
                        if (touch.listener == inputListener) {
                            capturedTouches.remove(j);
                            j--;
                        }
                    }

                }
                removeInputListeners.clear();
            }

            // Purges references whose listener was collected; after each removal the scan resumes
            // at the same index, because later entries shift down by one.
            boolean changed = true;
            int start = 0;
            while(changed) {
                changed = false;
                for (int j = start; j < inputListeners.size(); j++) {
                    SUIEventReference ref = inputListeners.get(j);
                    if(!ref.validate()) {
                        inputListeners.remove(ref);
                        start = j;
                        changed = true;
                        break;
                    }
                }
            }
        }
    }

    private void updateCaptures() {
        for (int j = 0; j < capturedTouches.size(); j++) {
            CapturedTouch touch = capturedTouches.get(j);
            // A capture lasts only while its touch exists and is pressed, and no onTouchExit is
            // called for captures dropped here.
            if(touch.touch == null || !touch.touch.isPressed()) {
                removeCaptures.add(touch);
            }
        }
        capturedTouches.removeAll(removeCaptures);
        removeCaptures.clear();
    }

    public void addListener(SUIInputListener listener) {
        synchronized (appendInputListeners) {
            // Only queued; the listener joins at the next preUpdate.
            appendInputListeners.add(new SUIEventReference(listener));
        }
    }

    public boolean exist(SUIInputListener listener) {
        // Sees only registrations that have been applied, so until the next preUpdate it returns
        // false for a newly added listener and true for one whose removal is still queued.
        synchronized (inputListeners) {
            for (int i = 0; i < inputListeners.size(); i++) {
                SUIEventReference inputListener = inputListeners.get(i);
                if(inputListener.weakTest() && inputListener.get() == listener) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeListener(SUIInputListener listener) {
        synchronized (removeInputListeners) {
            // Queued; the next preUpdate removes the registration and drops the listener's
            // captures without notifying it.
            removeInputListeners.add(listener);
        }
    }

    private boolean executeInputs() {
        if(EXECUTE_IN_EDITOR_MODE) {
            // With the flag on, input stays disabled until Engine.frameCount reaches 10.
            if(Engine.frameCount < 10) {
                return false;
            }
        }

        return true;
    }
}
