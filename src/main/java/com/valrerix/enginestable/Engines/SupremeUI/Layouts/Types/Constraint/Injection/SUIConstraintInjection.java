/*
 * Stores the size, margin, padding and four anchor settings of a constraint-style UI layout, and
 * builds the inspector panels that edit them. Its fields carry Gson's @Expose, so they are the
 * part Gson can serialize. getInspectorEntries builds four collapsible groups in a fixed order:
 * Size, Margin, Padding and Anchors. Each entry's callback writes straight into a field of this
 * object, then calls the caller's refresh so the panel can be rebuilt from the new values. Anchor
 * rows pass through createAnchorObjectEntry, then createDualConstraint, then
 * createConstraintEntry, and their shape depends on whether the side is Unfixed. Layout code reads
 * values back through the UnitOutput getters, which pair each number with its unit type.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Injection;

import JAVARuntime.SHorizontalConstraintTarget;
import JAVARuntime.SVerticalConstraintTarget;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ObjectEntryCallback;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.DualEntryListener;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.InjectionEntryListener;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Interfaces.HorizontalConstraintEntryListener;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Interfaces.HorizontalDualConstraintEntryListener;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Interfaces.VerticalConstraintEntryListener;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Interfaces.VerticalDualConstraintEntryListener;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Objects.HorizontalSUIAnchorObject;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Objects.VerticalSUIAnchorObject;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit.UnitType;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SimpleUnitDualEntry;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.UnitOutput;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SUIConstraintInjection extends SUILayoutInjection {

    /**
     * Edge of the anchor object that a top or bottom side is pinned to. Unfixed makes the
     * inspector show only a target dropdown, with no object picker. The constant names must match
     * SVerticalConstraintTarget, because the conversions below map by name.
     */
    public enum VerticalConstraintTarget {
        Unfixed, ToTopOf, ToBottomOf
    }

    /**
     * Horizontal counterpart of VerticalConstraintTarget, used by the left and right anchors. Its
     * names must also match SHorizontalConstraintTarget for the name-based conversions to work.
     */
    public enum HorizontalConstraintTarget {
        Unfixed, ToLeftOf, ToRightOf
    }

    /**
     * Maps the runtime enum to this class's enum through target.toString(), so it depends on that
     * string being the constant name. A null target throws NullPointerException. A name with no
     * matching constant here makes valueOf throw IllegalArgumentException.
     */
    public static SUIConstraintInjection.VerticalConstraintTarget convertFromJavaRuntime(
            SVerticalConstraintTarget target
    ) {
        return VerticalConstraintTarget.valueOf(target.toString());
    }

    /**
     * Reverse mapping, using name() rather than toString(). A constant that exists only in this
     * enum makes valueOf throw IllegalArgumentException.
     */
    public static SVerticalConstraintTarget convertToJavaRuntime(
            VerticalConstraintTarget target
    ) {
        return SVerticalConstraintTarget.valueOf(target.name());
    }

    /**
     * Horizontal version of the runtime-to-local mapping, with the same toString-based lookup and
     * the same exceptions on null or unknown names.
     */
    public static SUIConstraintInjection.HorizontalConstraintTarget convertFromJavaRuntime(
            SHorizontalConstraintTarget target
    ) {
        return HorizontalConstraintTarget.valueOf(target.toString());
    }

    /**
     * Horizontal version of the local-to-runtime mapping by name().
     */
    public static SHorizontalConstraintTarget convertToJavaRuntime(
            HorizontalConstraintTarget target
    ) {
        return SHorizontalConstraintTarget.valueOf(target.name());
    }

    /**
     * Both constructors pass this identifier to the base class, so every instance carries the same
     * name whichever constructor built it.
     */
    public static final String SERIALIZED_NAME = "SUIConstraintInjection";

    /**
     * Width value, read together with widthUnitType by getWidth. Its default is 100 in DIP. When
     * the unit is MatchParent, the inspector also offers widthPercentage.
     */
    @Expose
    //Size
    public int width = 100;
    /**
     * Unit that decides how width is read. Choosing MatchParent adds the width percentage row the
     * next time the inspector is built.
     */
    @Expose
    public UnitType widthUnitType = UnitType.DIP;
    @Expose
    public int height = 80;
    @Expose
    public UnitType heightUnitType = UnitType.DIP;
    /**
     * Open or closed state of the Size group, handed to its InsComponent. It can be null, for
     * example if it is missing from stored data, so getInspectorEntries replaces it before use.
     */
    @Expose
    public InspectorEditor sizeEditor = new InspectorEditor();
    /**
     * Percentage for MatchParent width, default 1. The long constructor does not take it, so clone
     * copies it separately. The inspector only shows it while widthUnitType is MatchParent.
     */
    @Expose
    public float widthPercentage = 1;
    /**
     * Height counterpart of widthPercentage. It is editable only while heightUnitType is
     * MatchParent and is also copied outside the constructor in clone.
     */
    @Expose
    public float heightPercentage = 1;

    /**
     * Each side's margin has its own unit, so, for example, the left margin can be in DIP while
     * the top margin uses another UnitType. The getXMargin methods return each value paired with
     * its unit.
     */
    @Expose
    //Margin
    public int leftMargin = 0;
    @Expose
    public UnitType leftMarginUnitType = UnitType.DIP;
    @Expose
    public int topMargin = 0;
    @Expose
    public UnitType topMarginUnitType = UnitType.DIP;
    @Expose
    public int rightMargin = 0;
    @Expose
    public UnitType rightMarginUnitType = UnitType.DIP;
    @Expose
    public int bottomMargin = 0;
    @Expose
    public UnitType bottomMarginUnitType = UnitType.DIP;
    /**
     * Open or closed state of the Margin group. It is replaced when null, like sizeEditor.
     */
    @Expose
    public InspectorEditor marginEditor = new InspectorEditor();

    /**
     * Four padding sides, each with its own unit, returned through the getXPadding overrides.
     */
    @Expose
    //Padding
    public int leftPadding = 0;
    @Expose
    public UnitType leftPaddingUnitType = UnitType.DIP;
    @Expose
    public int topPadding = 0;
    @Expose
    public UnitType topPaddingUnitType = UnitType.DIP;
    @Expose
    public int rightPadding = 0;
    @Expose
    public UnitType rightPaddingUnitType = UnitType.DIP;
    @Expose
    public int bottomPadding = 0;
    @Expose
    public UnitType bottomPaddingUnitType = UnitType.DIP;
    /**
     * Returned by applyPaddingToMyself and edited through the "Padding itself" checkbox.
     */
    @Expose
    public boolean applyPaddingSelf = false;
    /**
     * Open or closed state of the Padding group. It is replaced when null before use.
     */
    @Expose
    public InspectorEditor paddingEditor = new InspectorEditor();

    /**
     * Left and right use the horizontal anchor type, and top and bottom use the vertical one. That
     * type split decides which createAnchorObjectEntry overload each side uses. Each anchor holds
     * an optional GameObject and a constraint target.
     */
    @Expose
    //Anchor
    public HorizontalSUIAnchorObject leftAnchor = new HorizontalSUIAnchorObject();
    @Expose
    public VerticalSUIAnchorObject topAnchor = new VerticalSUIAnchorObject();
    @Expose
    public HorizontalSUIAnchorObject rightAnchor = new HorizontalSUIAnchorObject();
    @Expose
    public VerticalSUIAnchorObject bottomAnchor = new VerticalSUIAnchorObject();
    /**
     * Open or closed state of the Anchors group. It is replaced when null before use.
     */
    @Expose
    public InspectorEditor anchorEditor = new InspectorEditor();

    /**
     * Leaves every field at its declared default: 100 by 80 DIP, zero margins and padding,
     * percentages of 1, and fresh editors and anchors.
     */
    public SUIConstraintInjection() {
        super(SERIALIZED_NAME);
    }

    /**
     * Stores each argument as given, with no null checks and no copying. clone therefore passes
     * freshly cloned editors and anchors, so the copy shares no mutable objects with the source.
     * The percentages are not parameters and keep their default of 1 unless set afterwards.
     */
    public SUIConstraintInjection(
            //Size
            int width,
            UnitType widthUnitType,
            int height,
            UnitType heightUnitType,
            InspectorEditor sizeEditor,

            //Margin
            int leftMargin,
            UnitType leftMarginUnitType,
            int topMargin,
            UnitType topMarginUnitType,
            int rightMargin,
            UnitType rightMarginUnitType,
            int bottomMargin,
            UnitType bottomMarginUnitType,
            InspectorEditor marginEditor,

            //Padding
            int leftPadding,
            UnitType leftPaddingUnitType,
            int topPadding,
            UnitType topPaddingUnitType,
            int rightPadding,
            UnitType rightPaddingUnitType,
            int bottomPadding,
            UnitType bottomPaddingUnitType,
            boolean applyPaddingSelf,
            InspectorEditor paddingEditor,

            //Anchor
            HorizontalSUIAnchorObject leftAnchor,
            VerticalSUIAnchorObject topAnchor,
            HorizontalSUIAnchorObject rightAnchor,
            VerticalSUIAnchorObject bottomAnchor,
            InspectorEditor anchorEditor
    ) {

        super(SERIALIZED_NAME);

        this.width = width;
        this.widthUnitType = widthUnitType;
        this.height = height;
        this.heightUnitType = heightUnitType;
        this.sizeEditor = sizeEditor;

        this.leftMargin = leftMargin;
        this.leftMarginUnitType = leftMarginUnitType;
        this.topMargin = topMargin;
        this.topMarginUnitType = topMarginUnitType;
        this.rightMargin = rightMargin;
        this.rightMarginUnitType = rightMarginUnitType;
        this.bottomMargin = bottomMargin;
        this.bottomMarginUnitType = bottomMarginUnitType;
        this.marginEditor = marginEditor;

        this.leftPadding = leftPadding;
        this.leftPaddingUnitType = leftPaddingUnitType;
        this.topPadding = topPadding;
        this.topPaddingUnitType = topPaddingUnitType;
        this.rightPadding = rightPadding;
        this.rightPaddingUnitType = rightPaddingUnitType;
        this.bottomPadding = bottomPadding;
        this.bottomPaddingUnitType = bottomPaddingUnitType;
        this.applyPaddingSelf = applyPaddingSelf;
        this.paddingEditor = paddingEditor;

        this.leftAnchor = leftAnchor;
        this.topAnchor = topAnchor;
        this.rightAnchor = rightAnchor;
        this.bottomAnchor = bottomAnchor;
        this.anchorEditor = anchorEditor;

    }

    /**
     * Runs the base update first, then forwards the call to the four anchors in the order left,
     * top, right, bottom.
     */
    @Override
    public void update() {
        super.update();
        leftAnchor.update();
        topAnchor.update();
        rightAnchor.update();
        bottomAnchor.update();
    }

    /**
     * Rebuilds the whole entry list on every call. That is why the conditional percentage rows can
     * follow the current units: a unit change calls refresh, which leads to a new call here. The
     * returned list holds four groups, in the order Size, Margin, Padding, Anchors.
     */
    @Override
    public List<InsEntry> getInspectorEntries(Context context, InjectionEntryListener injectionEntryListener) {

        List<InsEntry> list = new LinkedList<>();

        // Creates the editor on the spot when it is null, so InsComponent always receives one. The
        // new editor is kept in the field, so it survives later builds and clones.
        if (sizeEditor == null) sizeEditor = new InspectorEditor();
        final InsEntry sizeRect = new InsEntry(new InsComponent("Size", true, sizeEditor));
        // Gives the group header the shared panel colour resource. The other three groups use the
        // same colour.
        sizeRect.insComponent.topbarColor = R.color.interface_panel;

        // Width uses a full DualEntryListener whose allow accepts every UnitType, MatchParent
        // included. The margin and padding rows use SimpleUnitDualEntry, which does not override
        // allow here.
        sizeRect.insComponent.entries.add(createDual(context, "Width", new DualEntryListener() {
            @Override
            public void refresh() {
                // Forwards to the caller's refresh. After a unit switch, this rebuild is what adds
                // or removes the percentage row.
                injectionEntryListener.refresh();
            }

            @Override
            public void onValueChanged(int width) {
                SUIConstraintInjection.this.width = width;
            }

            @Override
            public int getCurrentValue() {
                return SUIConstraintInjection.this.width;
            }

            @Override
            public void onUnitChanged(UnitType widthUnitType) {
                SUIConstraintInjection.this.widthUnitType = widthUnitType;
            }

            @Override
            public UnitType getCurrentUnit() {
                return SUIConstraintInjection.this.widthUnitType;
            }

            @Override
            public boolean allow(UnitType unit) {
                return true;
            }

        }));

        // Checked only when the panel is built. Example: with width in DIP, the group shows Width
        // then Height. After switching to MatchParent and refreshing, it shows Width, Width
        // percentage, Height.
        if (widthUnitType == UnitType.MatchParent) {
            sizeRect.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    // Ignores a null Variable and otherwise takes its float_value, so the stored
                    // percentage is whatever float the entry produced.
                    if (variable != null) SUIConstraintInjection.this.widthPercentage = variable.float_value;
                }

                @Override
                public Variable get() {
                    // Returns the current percentage as a string Variable with an empty name,
                    // which the float entry displays.
                    return new Variable("", "" + widthPercentage);
                }
            }, "Width percentage", InsEntry.Type.SLFloat));
        }

        // Height row, identical in behaviour to Width: every unit is allowed and each change
        // writes directly into height or heightUnitType.
        sizeRect.insComponent.entries.add(createDual(context, "Height", new DualEntryListener() {
            @Override
            public void refresh() {
                injectionEntryListener.refresh();
            }

            @Override
            public void onValueChanged(int height) {
                SUIConstraintInjection.this.height = height;
            }

            @Override
            public int getCurrentValue() {
                return SUIConstraintInjection.this.height;
            }

            @Override
            public void onUnitChanged(UnitType heightUnitType) {
                SUIConstraintInjection.this.heightUnitType = heightUnitType;
            }

            @Override
            public UnitType getCurrentUnit() {
                return SUIConstraintInjection.this.heightUnitType;
            }

            @Override
            public boolean allow(UnitType unit) {
                return true;
            }

        }));

        // Adds the height percentage row only while heightUnitType is MatchParent, using the same
        // build-time check as width.
        if (heightUnitType == UnitType.MatchParent) {
            sizeRect.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable != null) SUIConstraintInjection.this.heightPercentage = variable.float_value;
                }

                @Override
                public Variable get() {
                    return new Variable("", "" + heightPercentage);
                }
            }, "Height percentage", InsEntry.Type.SLFloat));
        }

        list.add(sizeRect);

        // Despite its name, paddingRect holds the Margin group. Its four rows write leftMargin
        // through bottomMargin and their units.
        if (marginEditor == null) marginEditor = new InspectorEditor();
        final InsEntry paddingRect = new InsEntry(new InsComponent("Margin", true, marginEditor));
        paddingRect.insComponent.topbarColor = R.color.interface_panel;

        // Each margin row pairs a value field with its own unit field. Changing the value leaves
        // the unit alone, and changing the unit leaves the value alone.
        paddingRect.insComponent.entries.add(createDual(context, "Left margin", new SimpleUnitDualEntry() {
            @Override
            public void refresh() {
                injectionEntryListener.refresh();
            }

            @Override
            public void onValueChanged(int leftMargin) {
                SUIConstraintInjection.this.leftMargin = leftMargin;
            }

            @Override
            public int getCurrentValue() {
                return SUIConstraintInjection.this.leftMargin;
            }

            @Override
            public void onUnitChanged(UnitType leftMarginUnitType) {
                SUIConstraintInjection.this.leftMarginUnitType = leftMarginUnitType;
            }

            @Override
            public UnitType getCurrentUnit() {
                return SUIConstraintInjection.this.leftMarginUnitType;
            }

        }));

        paddingRect.insComponent.entries.add(createDual(context, "Top margin", new SimpleUnitDualEntry() {
            @Override
            public void refresh() {
                injectionEntryListener.refresh();
            }

            @Override
            public void onValueChanged(int topMargin) {
                SUIConstraintInjection.this.topMargin = topMargin;
            }

            @Override
            public int getCurrentValue() {
                return SUIConstraintInjection.this.topMargin;
            }

            @Override
            public void onUnitChanged(UnitType topMarginUnitType) {
                SUIConstraintInjection.this.topMarginUnitType = topMarginUnitType;
            }

            @Override
            public UnitType getCurrentUnit() {
                return SUIConstraintInjection.this.topMarginUnitType;
            }

        }));

        paddingRect.insComponent.entries.add(createDual(context, "Right margin", new SimpleUnitDualEntry() {
            @Override
            public void refresh() {
                injectionEntryListener.refresh();
            }

            @Override
            public void onValueChanged(int rightMargin) {
                SUIConstraintInjection.this.rightMargin = rightMargin;
            }

            @Override
            public int getCurrentValue() {
                return SUIConstraintInjection.this.rightMargin;
            }

            @Override
            public void onUnitChanged(UnitType rightMarginUnitType) {
                SUIConstraintInjection.this.rightMarginUnitType = rightMarginUnitType;
            }

            @Override
            public UnitType getCurrentUnit() {
                return SUIConstraintInjection.this.rightMarginUnitType;
            }

        }));

        paddingRect.insComponent.entries.add(createDual(context, "Bottom margin", new SimpleUnitDualEntry() {
            @Override
            public void refresh() {
                injectionEntryListener.refresh();
            }

            @Override
            public void onValueChanged(int bottomMargin) {
                SUIConstraintInjection.this.bottomMargin = bottomMargin;
            }

            @Override
            public int getCurrentValue() {
                return SUIConstraintInjection.this.bottomMargin;
            }

            @Override
            public void onUnitChanged(UnitType bottomMarginUnitType) {
                SUIConstraintInjection.this.bottomMarginUnitType = bottomMarginUnitType;
            }

            @Override
            public UnitType getCurrentUnit() {
                return SUIConstraintInjection.this.bottomMarginUnitType;
            }

        }));

        // The Margin group is added second, after Size.
        list.add(paddingRect);

        // insideRect holds the Padding group: four side rows plus the "Padding itself" checkbox.
        if (paddingEditor == null) paddingEditor = new InspectorEditor();
        final InsEntry insideRect = new InsEntry(new InsComponent("Padding", true, paddingEditor));
        insideRect.insComponent.topbarColor = R.color.interface_panel;

        // Left padding row. Like the other sides, it writes only leftPadding or
        // leftPaddingUnitType.
        insideRect.insComponent.entries.add(createDual(context, "Left padding", new SimpleUnitDualEntry() {
            @Override
            public void refresh() {
                injectionEntryListener.refresh();
            }

            @Override
            public void onValueChanged(int leftPadding) {
                SUIConstraintInjection.this.leftPadding = leftPadding;
            }

            @Override
            public int getCurrentValue() {
                return SUIConstraintInjection.this.leftPadding;
            }

            @Override
            public void onUnitChanged(UnitType leftPaddingUnitType) {
                SUIConstraintInjection.this.leftPaddingUnitType = leftPaddingUnitType;
            }

            @Override
            public UnitType getCurrentUnit() {
                return SUIConstraintInjection.this.leftPaddingUnitType;
            }

        }));

        insideRect.insComponent.entries.add(createDual(context, "Top padding", new SimpleUnitDualEntry() {
            @Override
            public void refresh() {
                injectionEntryListener.refresh();
            }

            @Override
            public void onValueChanged(int topPadding) {
                SUIConstraintInjection.this.topPadding = topPadding;
            }

            @Override
            public int getCurrentValue() {
                return SUIConstraintInjection.this.topPadding;
            }

            @Override
            public void onUnitChanged(UnitType topPaddingUnitType) {
                SUIConstraintInjection.this.topPaddingUnitType = topPaddingUnitType;
            }

            @Override
            public UnitType getCurrentUnit() {
                return SUIConstraintInjection.this.topPaddingUnitType;
            }

        }));

        insideRect.insComponent.entries.add(createDual(context, "Right padding", new SimpleUnitDualEntry() {
            @Override
            public void refresh() {
                injectionEntryListener.refresh();
            }

            @Override
            public void onValueChanged(int rightPadding) {
                SUIConstraintInjection.this.rightPadding = rightPadding;
            }

            @Override
            public int getCurrentValue() {
                return SUIConstraintInjection.this.rightPadding;
            }

            @Override
            public void onUnitChanged(UnitType rightPaddingUnitType) {
                SUIConstraintInjection.this.rightPaddingUnitType = rightPaddingUnitType;
            }

            @Override
            public UnitType getCurrentUnit() {
                return SUIConstraintInjection.this.rightPaddingUnitType;
            }

        }));

        insideRect.insComponent.entries.add(createDual(context, "Bottom padding", new SimpleUnitDualEntry() {
            @Override
            public void refresh() {
                injectionEntryListener.refresh();
            }

            @Override
            public void onValueChanged(int bottomPadding) {
                SUIConstraintInjection.this.bottomPadding = bottomPadding;
            }

            @Override
            public int getCurrentValue() {
                return SUIConstraintInjection.this.bottomPadding;
            }

            @Override
            public void onUnitChanged(UnitType bottomPaddingUnitType) {
                SUIConstraintInjection.this.bottomPaddingUnitType = bottomPaddingUnitType;
            }

            @Override
            public UnitType getCurrentUnit() {
                return SUIConstraintInjection.this.bottomPaddingUnitType;
            }

        }));

        // Checkbox row for applyPaddingSelf. set reads the Variable's booolean_value and ignores
        // null. get turns the boolean into a string Variable.
        insideRect.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) SUIConstraintInjection.this.applyPaddingSelf = variable.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + applyPaddingSelf);
            }
        }, "Padding itself", InsEntry.Type.SLBoolean));

        // The Padding group is added third.
        list.add(insideRect);

        // The Anchors group is added last and holds one row per side. Each row is either a single
        // dropdown or an object-and-dropdown pair.
        if (anchorEditor == null) anchorEditor = new InspectorEditor();
        final InsEntry anchorRect = new InsEntry(new InsComponent("Anchors", true, anchorEditor));
        anchorRect.insComponent.topbarColor = R.color.interface_panel;

        // Java picks the overload from the anchor's static type at compile time. Left and right
        // are horizontal anchors, and top and bottom are vertical ones.
        anchorRect.insComponent.entries.add(createAnchorObjectEntry(context, leftAnchor, "Left", injectionEntryListener));
        anchorRect.insComponent.entries.add(createAnchorObjectEntry(context, topAnchor, "Top", injectionEntryListener));
        anchorRect.insComponent.entries.add(createAnchorObjectEntry(context, rightAnchor, "Right", injectionEntryListener));
        anchorRect.insComponent.entries.add(createAnchorObjectEntry(context, bottomAnchor, "Bottom", injectionEntryListener));

        list.add(anchorRect);

        return list;
    }

    /**
     * Adapts a horizontal anchor object to the listener interface. createDualConstraint then reads
     * and writes the anchor's GameObject and target only through these callbacks. Refresh requests
     * go to the caller's listener.
     */
    public InsEntry createAnchorObjectEntry(Context context, HorizontalSUIAnchorObject suiAnchorObject, String name, InjectionEntryListener injectionEntryListener) {

        InsEntry insEntry = createDualConstraint(context, name, new HorizontalDualConstraintEntryListener() {
            @Override
            public void refresh() {
                injectionEntryListener.refresh();
            }

            @Override
            public void onObjectChange(GameObject object) {
                suiAnchorObject.set(object);
            }

            @Override
            public GameObject getCurrentObject() {
                return suiAnchorObject.getObject();
            }

            @Override
            public void onConstraintChanged(HorizontalConstraintTarget target) {
                suiAnchorObject.setConstraintTarget(target);
            }

            @Override
            public HorizontalConstraintTarget getConstraint() {
                return suiAnchorObject.getConstraintTarget();
            }
        });


        return insEntry;
    }

    /**
     * Vertical twin of the overload above, wrapping a VerticalSUIAnchorObject. The interface
     * method spelled getCurrntObject is implemented as it stands.
     */
    public InsEntry createAnchorObjectEntry(Context context, VerticalSUIAnchorObject suiAnchorObject, String name, InjectionEntryListener injectionEntryListener) {

        InsEntry insEntry = createDualConstraint(context, name, new VerticalDualConstraintEntryListener() {
            @Override
            public void refresh() {
                injectionEntryListener.refresh();
            }

            @Override
            public void onObjectChange(GameObject object) {
                suiAnchorObject.set(object);
            }

            @Override
            public GameObject getCurrntObject() {
                return suiAnchorObject.getObject();
            }

            @Override
            public void onConstraintChanged(VerticalConstraintTarget target) {
                suiAnchorObject.setConstraintTarget(target);
            }

            @Override
            public VerticalConstraintTarget getConstraint() {
                return suiAnchorObject.getConstraintTarget();
            }
        });


        return insEntry;
    }

    /**
     * Chooses the row shape from the current target. An Unfixed side gets a single dropdown
     * labelled "<name> constraint" and no object picker. Any other target gets a two-slot Vector
     * entry. Example: Top is Unfixed, ToBottomOf is picked, the target is stored and refresh runs.
     * On the rebuild this method returns the pair: a "Top" object picker and a "constraint"
     * dropdown.
     */
    public InsEntry createDualConstraint(Context context, String name, VerticalDualConstraintEntryListener dualEntryListener) {

        if (dualEntryListener.getConstraint() == VerticalConstraintTarget.Unfixed)
            return createConstraintEntry(name + " constraint", context, dualEntryListener.getConstraint(), new VerticalConstraintEntryListener() {
                @Override
                public void refresh() {
                    dualEntryListener.refresh();
                }

                @Override
                public void onSelected(VerticalConstraintTarget value) {
                    dualEntryListener.onConstraintChanged(value);
                }
            });

        // Builds the Vector entry with a null callback and a two-element array. Both slots are
        // filled below before the entry is returned.
        InsEntry insEntry = new InsEntry(null, InsEntry.Type.Vector, new InsEntry[2]);
        // Object picker slot. Picking a GameObject goes to onObjectChange, and the picker shows
        // getCurrntObject. Selection is always allowed, the title suffix is " - Object", and
        // getParent returns null.
        insEntry.vectorEntries[0] = new InsEntry(new ObjectEntryCallback() {
            @Override
            public void set(GameObject object) {
                dualEntryListener.onObjectChange(object);
            }

            @Override
            public GameObject get() {
                return dualEntryListener.getCurrntObject();
            }

            @Override
            public boolean allowSelect() {
                return true;
            }

            @Override
            public String getExtraTittle() {
                return " - Object";
            }

            @Override
            public GameObject getParent() {
                return null;
            }
        }, name);

        // The second slot reuses the same dropdown builder as the Unfixed case, so choosing
        // Unfixed here, followed by refresh, collapses the row back to a single dropdown.
        insEntry.vectorEntries[1] = createConstraintEntry("constraint", context, dualEntryListener.getConstraint(), new VerticalConstraintEntryListener() {
            @Override
            public void refresh() {
                dualEntryListener.refresh();
            }

            @Override
            public void onSelected(VerticalConstraintTarget value) {
                dualEntryListener.onConstraintChanged(value);
            }
        });

        return insEntry;
    }

    /**
     * Horizontal version of the row builder. It uses the same Unfixed check, the same two-slot
     * Vector layout and the same object picker settings, with getCurrentObject for the current
     * object.
     */
    public InsEntry createDualConstraint(Context context, String name, HorizontalDualConstraintEntryListener dualEntryListener) {

        if (dualEntryListener.getConstraint() == HorizontalConstraintTarget.Unfixed)
            return createConstraintEntry(name + " constraint", context, dualEntryListener.getConstraint(), new HorizontalConstraintEntryListener() {
                @Override
                public void refresh() {
                    dualEntryListener.refresh();
                }

                @Override
                public void onSelected(HorizontalConstraintTarget value) {
                    dualEntryListener.onConstraintChanged(value);
                }
            });

        // Two-slot Vector entry with no callback of its own. Slot 0 is the object picker and slot
        // 1 is the target dropdown.
        InsEntry insEntry = new InsEntry(null, InsEntry.Type.Vector, new InsEntry[2]);
        insEntry.vectorEntries[0] = new InsEntry(new ObjectEntryCallback() {
            @Override
            public void set(GameObject object) {
                dualEntryListener.onObjectChange(object);
            }

            @Override
            public GameObject get() {
                return dualEntryListener.getCurrentObject();
            }

            @Override
            public boolean allowSelect() {
                return true;
            }

            @Override
            public String getExtraTittle() {
                return " - Object";
            }

            @Override
            public GameObject getParent() {
                return null;
            }
        }, name);

        // Target dropdown slot. A selection stores the new target first and then asks for a
        // refresh, so the rebuilt row reflects the change.
        insEntry.vectorEntries[1] = createConstraintEntry("constraint", context, dualEntryListener.getConstraint(), new HorizontalConstraintEntryListener() {
            @Override
            public void refresh() {
                dualEntryListener.refresh();
            }

            @Override
            public void onSelected(HorizontalConstraintTarget value) {
                dualEntryListener.onConstraintChanged(value);
            }
        });

        return insEntry;
    }

    /**
     * Builds the option list from values() in declaration order, so each option's position equals
     * its constant's ordinal. Example: the options are Unfixed, ToLeftOf, ToRightOf, so an
     * int_value of 2 selects ToRightOf. An index outside 0 to 2 would throw
     * ArrayIndexOutOfBoundsException.
     */
    public InsEntry createConstraintEntry(String name, Context context, HorizontalConstraintTarget currentType, HorizontalConstraintEntryListener unitTypeEntryListener) {

        List<String> values = new ArrayList<>();
        final HorizontalConstraintTarget[] typesEnum = HorizontalConstraintTarget.values();
        for (int i = 0; i < typesEnum.length; i++)
            values.add(typesEnum[i].toString());

        return new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                // Calls onSelected before refresh, so the target is already stored when the panel
                // is rebuilt. A null Variable changes nothing.
                if (variable != null) {
                    int index = variable.int_value;
                    final HorizontalConstraintTarget newUnitType = typesEnum[index];
                    unitTypeEntryListener.onSelected(newUnitType);
                    unitTypeEntryListener.refresh();
                }
            }

            // Returns null, so the dropdown's shown choice comes only from currentType.toString(),
            // which is passed when the entry is built.
            @Override
            public Variable get() {
                return null;
            }
        }, currentType.toString(), values, InsEntry.Type.SLDropdownWrap, name);
    }

    /**
     * Vertical version of the dropdown builder. The options are Unfixed, ToTopOf, ToBottomOf, so
     * an index of 1 selects ToTopOf.
     */
    public InsEntry createConstraintEntry(String name, Context context, SUIConstraintInjection.VerticalConstraintTarget currentType, VerticalConstraintEntryListener unitTypeEntryListener) {

        List<String> values = new ArrayList<>();
        final VerticalConstraintTarget[] typesEnum = VerticalConstraintTarget.values();
        for (int i = 0; i < typesEnum.length; i++)
            values.add(typesEnum[i].toString());

        return new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable variable) {
                if (variable != null) {
                    int index = variable.int_value;
                    final VerticalConstraintTarget newUnitType = typesEnum[index];
                    unitTypeEntryListener.onSelected(newUnitType);
                    unitTypeEntryListener.refresh();
                }
            }

            @Override
            public Variable get() {
                return null;
            }
        }, currentType.toString(), values, InsEntry.Type.SLDropdownWrap, name);
    }

    /**
     * Returns this concrete class rather than the base class, so anything that uses getCls sees
     * the constraint type.
     */
    @Override
    public Class getCls() {
        return SUIConstraintInjection.class;
    }

    /**
     * Copies primitive values and unit enums directly, and clones the four editors and four
     * anchors, so the copy shares no mutable object with the source. Each of those eight fields
     * has clone called on it without a null check, so a null one throws NullPointerException here.
     */
    @Override
    public com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.SUILayoutInjection clone() {
        SUIConstraintInjection suiConstraintInjection = new SUIConstraintInjection(
                width,
                widthUnitType,
                height,
                heightUnitType,
                sizeEditor.clone(),
                leftMargin,
                leftMarginUnitType,
                topMargin,
                topMarginUnitType,
                rightMargin,
                rightMarginUnitType,
                bottomMargin,
                bottomMarginUnitType,
                marginEditor.clone(),
                leftPadding,
                leftPaddingUnitType,
                topPadding,
                topPaddingUnitType,
                rightPadding,
                rightPaddingUnitType,
                bottomPadding,
                bottomPaddingUnitType,
                applyPaddingSelf,
                paddingEditor.clone(),
                leftAnchor.clone(),
                topAnchor.clone(),
                rightAnchor.clone(),
                bottomAnchor.clone(),
                anchorEditor.clone()
        );
        // The constructor has no parameters for the percentages, so they are copied after
        // construction. Without these lines the clone would fall back to 1.
        suiConstraintInjection.widthPercentage = widthPercentage;
        suiConstraintInjection.heightPercentage = heightPercentage;
        return suiConstraintInjection;
    }

    /**
     * Writes width and its unit into the caller's UnitOutput and returns that same object, so one
     * output can be reused. Unlike the margin getters, it does not check for null, so the caller
     * must pass a non-null instance.
     */
    public UnitOutput getWidth(UnitOutput unitOutput) {
        unitOutput.set(width, widthUnitType);
        return unitOutput;
    }

    /**
     * Like getWidth: it fills and returns the caller's UnitOutput and needs it to be non-null.
     */
    public UnitOutput getHeight(UnitOutput unitOutput) {
        unitOutput.set(height, heightUnitType);
        return unitOutput;
    }

    /**
     * Accepts null and then allocates a new UnitOutput. Otherwise it overwrites and returns the
     * one passed in. The other margin and padding getters follow the same pattern.
     */
    public UnitOutput getLeftMargin(UnitOutput unitOutput) {
        if(unitOutput==null) unitOutput = new UnitOutput();
        unitOutput.set(leftMargin, leftMarginUnitType);
        return unitOutput;
    }

    public UnitOutput getTopMargin(UnitOutput unitOutput) {
        if(unitOutput==null) unitOutput = new UnitOutput();
        unitOutput.set(topMargin, topMarginUnitType);
        return unitOutput;
    }

    public UnitOutput getRightMargin(UnitOutput unitOutput) {
        if(unitOutput==null) unitOutput = new UnitOutput();
        unitOutput.set(rightMargin, rightMarginUnitType);
        return unitOutput;
    }

    public UnitOutput getBottomMargin(UnitOutput unitOutput) {
        if(unitOutput==null) unitOutput = new UnitOutput();
        unitOutput.set(bottomMargin, bottomMarginUnitType);
        return unitOutput;
    }

    /**
     * Returns the stored value as is, default 1. It is only editable in the inspector while
     * widthUnitType is MatchParent.
     */
    public float getWidthPercentage() {
        return widthPercentage;
    }

    /**
     * Returns the stored height percentage as is, default 1.
     */
    public float getHeightPercentage() {
        return heightPercentage;
    }

    /**
     * Padding getters override the base class. Each accepts null by allocating a new UnitOutput
     * and returns the value paired with its own side's unit.
     */
    @Override
    public UnitOutput getLeftPadding(UnitOutput unitOutput) {
        if(unitOutput==null) unitOutput = new UnitOutput();
        unitOutput.set(leftPadding, leftPaddingUnitType);
        return unitOutput;
    }

    @Override
    public UnitOutput getTopPadding(UnitOutput unitOutput) {
        if(unitOutput==null) unitOutput = new UnitOutput();
        unitOutput.set(topPadding, topPaddingUnitType);
        return unitOutput;
    }

    @Override
    public UnitOutput getRightPadding(UnitOutput unitOutput) {
        if(unitOutput==null) unitOutput = new UnitOutput();
        unitOutput.set(rightPadding, rightPaddingUnitType);
        return unitOutput;
    }

    @Override
    public UnitOutput getBottomPadding(UnitOutput unitOutput) {
        if(unitOutput==null) unitOutput = new UnitOutput();
        unitOutput.set(bottomPadding, bottomPaddingUnitType);
        return unitOutput;
    }

    /**
     * Exposes applyPaddingSelf to the base class's callers. The inspector sets it through the
     * "Padding itself" checkbox.
     */
    @Override
    public boolean applyPaddingToMyself() {
        return applyPaddingSelf;
    }

}
