/*
 * Turns finger drags inside this component's rect into a scroll position and shifts a content rect
 * to match, running once per preUpdate. The content rect is the SUIRect on the first child object.
 * determineTouchSlide keeps one touch across frames and returns its slide while it is pressed.
 * preUpdate subtracts that slide from scrollX/scrollY, measures the content, clamps the scroll to
 * the overflow, and passes the resulting offset to the content rect. The inspector entries and the
 * JRT accessors change the same four serialized fields, and preUpdate clamps those values on its
 * next run.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Components;

import JAVARuntime.Component;
import JAVARuntime.GUIUtils;
import JAVARuntime.Point2;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.GameView.GameView;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.JCompiler.Runtime.JRTExternalMethod;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.ComponentRequired;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.Screen;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.SUIComponent;
import com.valrerix.enginestable.Engines.SupremeUI.ComponentExtras.ScrollViewComponentRequired;
import com.valrerix.enginestable.Engines.SupremeUI.InputEvents.SUIInputUtils;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SUIScrollView extends SUIComponent {
    public static final String SERIALIZED_NAME = "SUIScrollView";
    public static final Class SERIALIZED_CLASS_TYPE = SUIScrollView.class;

    static {
        // Runs once, when the class loads, and registers the component with its serialized name
        // and class under the "SUI" menu.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }

            @Override
            public String getDisplayMenu() {
                return "SUI";
            }
        });
    }

    Component run;
    /**
     * Holds the touch that started inside the rect, so a drag keeps scrolling after the finger
     * leaves the rect, until it is released.
     */
    private Touch touch;
    @Expose
    public Orientation orientation = Orientation.Vertical;

    @Expose
    public LayoutObject layoutObject = LayoutObject.Child0;

    @Expose
    public int scrollX = 0;
    @Expose
    public int scrollY = 0;

    public boolean runUpdate = false;
    public boolean runPreUpdate = false;

    /**
     * Reusable buffers so each frame does not allocate: tmpP2 receives the measured content size
     * and tmpVec2 is handed to determineTouch.
     */
    private final Point2 tmpP2 = new Point2();
    private final Vector2 tmpVec2 = new Vector2();
    private final ComponentRequired componentRequired = new ScrollViewComponentRequired();

    public SUIScrollView() {
        super(SERIALIZED_NAME);
    }

    public SUIScrollView(Orientation orientation, LayoutObject layoutObject, int scrollX, int scrollY) {
        super(SERIALIZED_NAME);

        this.orientation = orientation;
        this.layoutObject = layoutObject;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }


    @Override
    public void preUpdate(GameObject gameObject, boolean isNotBlocked) {
        super.preUpdate(gameObject, isNotBlocked);
        // Without a rect there is no viewport size or touch area, so nothing is scrolled.
        if (myRect != null) {
            runUpdate = true;
            runPreUpdate = true;

            //Busca o objeto layout
            SUIRect layoutObject = null;
            // Only Child0 looks up a rect here, so in any other mode layoutObject stays null and
            // the block below is skipped.
            if (this.layoutObject == LayoutObject.Child0) {
                if (gameObject.childrenCount() > 0) {
                    GameObject obj = gameObject.childAt(0);
                    if (obj != null) {
                        layoutObject = (SUIRect) obj.findComponent(com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type.SUIRect);
                    }
                }
            }

            if (layoutObject != null) {
                //Calcula o offset touch slide
                Vector2 touchOffset = determineTouchSlide();

                // A slide is subtracted, so content follows the finger. Dragging right lowers
                // scrollX; dragging up raises scrollY.
                if (touchOffset != null) {
                    if (orientation == Orientation.Horizontal || orientation == Orientation.Both) {
                        this.scrollX -= touchOffset.x;
                    }
                    if (orientation == Orientation.Vertical || orientation == Orientation.Both) {
                        this.scrollY -= touchOffset.y;
                    }
                }

                //Calcula bounding usando o child 0
                layoutObject.measureChildSize(tmpP2);

                if (orientation == Orientation.Horizontal || orientation == Orientation.Both) {
                    layoutObject.getBoundingRectMin().setX(layoutObject.getScreenX());
                    layoutObject.getBoundingRectMax().setX(layoutObject.getScreenX() + tmpP2.getX());
                    layoutObject.screenW = tmpP2.getX();
                }
                if (orientation == Orientation.Vertical || orientation == Orientation.Both) {
                    layoutObject.getBoundingRectMin().setY(layoutObject.getScreenY());
                    layoutObject.getBoundingRectMax().setY(layoutObject.getScreenY() + tmpP2.getY());
                    layoutObject.screenH = tmpP2.getY();
                }

                int offsetX = 0;
                int offsetY = 0;

                if (orientation == Orientation.Horizontal || orientation == Orientation.Both) {
                    // range is how far the content overflows the viewport. For example, content
                    // 500 wide in a 200 wide view gives 300, and a scrollX of 350 is clamped to
                    // 300, which gives offsetX -300. When the content fits (range <= 0), scrollX
                    // is left as it is and offsetX stays 0.
                    final int range = layoutObject.getScreenW() - myRect.getScreenW();
                    if (range > 0) {
                        this.scrollX = Mathf.clamp(0, this.scrollX, range);
                        offsetX = -this.scrollX;
                    }
                }
                if (orientation == Orientation.Vertical || orientation == Orientation.Both) {
                    final int range = layoutObject.getScreenH() - myRect.getScreenH();
                    if (range > 0) {
                        this.scrollY = Mathf.clamp(0, this.scrollY, range);

                        // Vertical offset counts from the other end because the rect's y grows
                        // from the bottom. With range 300, scrollY 300 gives offset 0 and scrollY
                        // 0 gives offset -300.
                        offsetY = -(range - this.scrollY);
                    }
                }
                // Runs every frame, even with zero offsets, so content that now fits is placed
                // back at its unshifted position.
                layoutObject.applyOffset(offsetX, offsetY);

            }
        }
    }

    /**
     * Returns the current slide of the tracked touch, or null when there is no pressed, sliding
     * touch.
     */
    private Vector2 determineTouchSlide() {
        Vector2 offset = null;
        if (touch == null) {
            // The rect's y counts from the bottom of the game view, touches from its top.
            int topY = (int) (GameView.staticCalls.getRect().getH() * Screen.getHeight()) - myRect.getScreenY() - myRect.getScreenH();
            // Only a touch that goes down inside the rect is picked up. A slide can be returned on
            // the same frame it is found.
            touch = SUIInputUtils.determineTouch(myRect.getScreenX(), topY, myRect.getScreenW(), myRect.getScreenH(), GUIUtils.TouchFilter.Down, tmpVec2);

            if (touch != null) { // Valida se ouve um toque
                if (touch.isPressed() && touch.slided) { //Se ouver um touch em slide
                    offset = touch.getSlide();
                }
            }
        } else {
            Vector2 tempTouch = null;
            // The slide is read before the release check, but it is returned only while the touch
            // is still pressed, so the frame that ends the touch yields null.
            if (touch.isPressed() && touch.slided) { //Se ouver um touch em slide
                tempTouch = touch.getSlide();
            }
            if (!touch.isPressed()) { //Limpa o Touch
                touch = null;
            } else {
                offset = tempTouch;
            }
        }
        return offset;
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();
        if (context == null) {
            return entries;
        }

        //Add Orientation
        List<String> allOptions = new ArrayList<>();
        allOptions.add("Horizontal");
        allOptions.add("Vertical");
        allOptions.add("Both");

        // The dropdown index follows the order of allOptions: 0 Horizontal, 1 Vertical, 2 Both.
        // Other indexes leave the orientation unchanged but still reload.
        entries.add(
                new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable var) {
                        if (var != null) {
                            if (var.int_value == 0) {
                                orientation = Orientation.Horizontal;
                            } else if (var.int_value == 1) {
                                orientation = Orientation.Vertical;
                            } else if (var.int_value == 2) {
                                orientation = Orientation.Both;
                            }
                            // Reloading rebuilds these entries, because the scroll fields shown
                            // below depend on the orientation.
                            reloadInspector();
                        }
                    }

                    @Override
                    public Variable get() {
                        return null;
                    }
                }, orientation.toString(), allOptions, InsEntry.Type.SLDropdown, "Orientation")
        );

        // A single "Scroll" entry edits scrollY in Vertical mode and scrollX in Horizontal mode.
        // Typed values are not checked here and are clamped on the next preUpdate.
        if (orientation == Orientation.Vertical) {
            entries.add(
                    new InsEntry(new InsEntryCallBack() {
                        @Override
                        public void set(Variable var) {
                            if (var != null) {
                                scrollY = var.int_value;
                            }
                        }
                        @Override
                        public Variable get() {
                            return new Variable("", scrollY + "");
                        }
                    }, "Scroll", InsEntry.Type.SLInt)
            );
        } else if (orientation == Orientation.Horizontal) {
            entries.add(
                    new InsEntry(new InsEntryCallBack() {
                        @Override
                        public void set(Variable var) {
                            if (var != null) {
                                scrollX = var.int_value;
                            }
                        }
                        @Override
                        public Variable get() {
                            return new Variable("", scrollX + "");
                        }
                    }, "Scroll", InsEntry.Type.SLInt)
            );
        } else if (orientation == Orientation.Both) {
            entries.add(
                    new InsEntry(new InsEntryCallBack() {
                        @Override
                        public void set(Variable var) {
                            if (var != null) {
                                scrollX = var.int_value;
                            }
                        }
                        @Override
                        public Variable get() {
                            return new Variable("", scrollX + "");
                        }
                    }, "Scroll X", InsEntry.Type.SLInt)
            );
            entries.add(
                    new InsEntry(new InsEntryCallBack() {
                        @Override
                        public void set(Variable var) {
                            if (var != null) {
                                scrollY = var.int_value;
                            }
                        }
                        @Override
                        public Variable get() {
                            return new Variable("", scrollY + "");
                        }
                    }, "Scroll Y", InsEntry.Type.SLInt)
            );
        }
        return entries;
    }

    @Override
    public int getIconResource() {
        // Both shares the vertical icon.
        if (orientation == Orientation.Horizontal) {
            return R.drawable.sui_linear_hor;
        } else {
            return R.drawable.sui_linear_ver;
        }

    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type getType() {
        return com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component.Type.SUIScrollView;
    }

    @Override
    public com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component clone() {
        // Copies only the four serialized settings. The tracked touch and the runtime wrapper
        // start empty in the copy.
        return new SUIScrollView(
                orientation,
                layoutObject,
                scrollX,
                scrollY
        );
    }

    @Override
    public void setRuntime(Component component) {
        this.run = component;
    }

    @Override
    public Component toJAVARuntime() {
        // Creates the runtime wrapper once and reuses it afterwards. setRuntime can replace the
        // cached instance.
        if (run == null) {
            run = new JAVARuntime.SUIScrollView(this);
        }
        return run;
    }

    @Override
    public ComponentRequired getComponentRequired() {
        return componentRequired;
    }

    //Get/Set Methods---------------------------------------------------------------------------------------------------------------
    @JRTExternalMethod
    public Orientation getOrientation() {
        return this.orientation;
    }

    ;

    @JRTExternalMethod
    public void setOrientation(Orientation object) {
        this.orientation = object;
    }

    ;

    @JRTExternalMethod
    public LayoutObject getLayoutObject() {
        return this.layoutObject;
    }

    ;

    @JRTExternalMethod
    public void setLayoutObject(LayoutObject object) {
        this.layoutObject = object;
    }

    ;

    @JRTExternalMethod
    public int getScrollX() {
        return this.scrollX;
    }

    ;

    @JRTExternalMethod
    public void setScrollX(int object) {
        this.scrollX = object;
    }

    ;

    @JRTExternalMethod
    public int getScrollY() {
        return this.scrollY;
    }

    ;

    @JRTExternalMethod
    public void setScrollY(int object) {
        this.scrollY = object;
    }

    ;

    @Override
    public String getTittle() {
        return "SUIScrollView";
    }

    @Override
    public int iconPriority() {
        return 3;
    }

    public enum Orientation {Horizontal, Vertical, Both}

    public enum LayoutObject {Child0, Other}
}
