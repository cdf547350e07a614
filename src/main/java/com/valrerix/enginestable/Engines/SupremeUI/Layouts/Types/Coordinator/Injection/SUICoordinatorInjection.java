/*
 * Holds the layout settings that one child element carries inside a coordinator layout: width and
 * height, four margins and four paddings, each an int paired with a SUIUnit.UnitType, plus
 * optional size percentages and a flag for padding the element itself. getInspectorEntries turns
 * these fields into three inspector groups (Size, Margin, Padding), whose anonymous listeners read
 * and write the fields in place, so edits in the inspector change this object directly. The
 * UnitOutput getters let layout code read each value together with its unit into a holder it
 * supplies. All persisted state is in @Expose fields, and clone produces an independent copy that
 * includes the three InspectorEditor objects.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Coordinator.Injection;

import static com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit.UnitType.DIP;
import static com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit.UnitType.MatchConstraint;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.DualEntryListener;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.InjectionEntryListener;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SimpleUnitDualEntry;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.UnitOutput;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Both constructors pass SERIALIZED_NAME to SUILayoutInjection, so every instance reports the same
 * serialized name whichever constructor built it.
 */
public class SUICoordinatorInjection extends SUILayoutInjection {

    /**
     * Defaults give a new element 100 by 80 in DIP, with zero margins and zero padding.
     */
    @Expose
    public int width = 100;
    @Expose
    public SUIUnit.UnitType widthUnitType = DIP;

    @Expose
    public int height = 80;
    @Expose
    public SUIUnit.UnitType heightUnitType = DIP;
    /**
     * Editor state for the collapsible Size group, passed to its InsComponent and cloned along
     * with this object.
     */
    @Expose
    public InspectorEditor sizeEditor = new InspectorEditor();

    /**
     * A fraction where 1 is the default; it is only shown for editing while widthUnitType is
     * MatchParent, and the full constructor does not set it, so clone copies it separately.
     */
    @Expose
    public float widthPercentage = 1;
    @Expose
    public float heightPercentage = 1;


    //Margin block
    @Expose
    public int leftMargin = 0;
    /**
     * Each margin and padding value is read together with the unit type declared next to it, and
     * the pair is kept in step by the matching inspector listener and getter.
     */
    @Expose
    public SUIUnit.UnitType leftMarginUnitType = DIP;

    @Expose
    public int topMargin = 0;
    @Expose
    public SUIUnit.UnitType topMarginUnitType = DIP;

    @Expose
    public int rightMargin = 0;
    @Expose
    public SUIUnit.UnitType rightMarginUnitType = DIP;

    @Expose
    public int bottomMargin = 0;
    @Expose
    public SUIUnit.UnitType bottomMarginUnitType = DIP;
    /**
     * Editor state for the Margin group; paddingEditor plays the same role for the Padding group.
     */
    @Expose
    public InspectorEditor marginEditor = new InspectorEditor();
    //Margin block

    //Padding Block
    @Expose
    public int leftPadding = 0;
    @Expose
    public SUIUnit.UnitType leftPaddingUnitType = DIP;

    @Expose
    public int topPadding = 0;
    @Expose
    public SUIUnit.UnitType topPaddingUnitType = DIP;

    @Expose
    public int rightPadding = 0;
    @Expose
    public SUIUnit.UnitType rightPaddingUnitType = DIP;

    @Expose
    public int bottomPadding = 0;
    @Expose
    public SUIUnit.UnitType bottomPaddingUnitType = DIP;

    /**
     * Reported to callers by applyPaddingToMyself and edited through the "Padding itself" row.
     */
    @Expose
    public boolean applyPaddingSelf = false;

    @Expose
    public InspectorEditor paddingEditor = new InspectorEditor();
    //Padding Block

    public SUICoordinatorInjection() {
        // No-argument constructor, so every field keeps the default from its initializer.
        super(SERIALIZED_NAME);
    }

    public SUICoordinatorInjection(int width, SUIUnit.UnitType widthUnitType, int height, SUIUnit.UnitType heightUnitType, InspectorEditor sizeEditor,
                                   int leftMargin, SUIUnit.UnitType leftMarginUnitType, int topMargin, SUIUnit.UnitType topMarginUnitType,
                                   int rightMargin, SUIUnit.UnitType rightMarginUnitType, int bottomMargin, SUIUnit.UnitType bottomMarginUnitType, InspectorEditor marginEditor,
                                   int leftPadding, SUIUnit.UnitType leftPaddingUnitType, int topPadding, SUIUnit.UnitType topPaddingUnitType, int rightPadding, SUIUnit.UnitType rightPaddingUnitType, int bottomPadding, SUIUnit.UnitType bottomPaddingUnitType, boolean applyPaddingSelf, InspectorEditor paddingEditor) {
        // The percentages are not parameters here; callers that need them, such as clone, set them
        // after construction.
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
    }

    /**
     * Builds the inspector model on every call, in the fixed order Size, Margin, Padding. No
     * values are copied: each listener closes over this object and reads or writes a field when
     * the inspector asks. Rows that depend on the current unit type are decided while the list is
     * built, so a unit change only takes effect in the layout of the rows once the caller asks for
     * the entries again.
     */
    @Override
    public List<InsEntry> getInspectorEntries(Context context, InjectionEntryListener injectionEntryListener) {
        List<InsEntry> r = new LinkedList<>();

        //Width and Height
        {
            // A null editor is replaced and the replacement is kept in the field, so the group
            // always gets a non-null editor and later calls reuse the same one.
            if (sizeEditor == null) {
                sizeEditor = new InspectorEditor();
            }

            final InsEntry sizeEntry = new InsEntry(new InsComponent("Size", true, sizeEditor));
            InsComponent c = sizeEntry.insComponent;
            // Each of the three groups sets the same top bar colour resource.
            c.topbarColor = R.color.interface_panel;
            // createDual comes from SUILayoutInjection; the listener links the Width row to the
            // width and widthUnitType fields.
            c.entries.add(createDual(context, "Width", new DualEntryListener() {
                @Override
                public void refresh() {
                    // The refresh request is passed on to the caller's listener; this class does
                    // not redraw anything itself.
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int newValue) {
                    width = newValue;
                }

                @Override
                public int getCurrentValue() {
                    return width;
                }

                @Override
                public void onUnitChanged(SUIUnit.UnitType newUnitType) {
                    widthUnitType = newUnitType;
                }

                @Override
                public SUIUnit.UnitType getCurrentUnit() {
                    return widthUnitType;
                }

                // Width accepts every unit type except MatchConstraint, so that unit cannot be
                // chosen for this element's width.
                @Override
                public boolean allow(SUIUnit.UnitType unitType) {
                    return unitType != MatchConstraint;
                }

            }));

            // Checked once, at build time: the percentage row is added only when width is
            // MatchParent at that moment. After switching to MatchParent, the row appears only
            // when the entries are built again.
            if (widthUnitType == SUIUnit.UnitType.MatchParent) {
                c.entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        // A null Variable is ignored and the current percentage is kept.
                        if (variable != null) {
                            widthPercentage = variable.float_value;
                        }
                    }

                    @Override
                    public Variable get() {
                        // The float goes to the inspector as its decimal string, for example 0.5
                        // becomes "0.5", and set reads it back through float_value.
                        return new Variable("", "" + widthPercentage);
                    }
                }, "Width percentage", InsEntry.Type.SLFloat));
            }


            // Height works the same way as width, using the height fields, with MatchConstraint
            // excluded as well.
            c.entries.add(createDual(context, "Height", new DualEntryListener() {
                @Override
                public void refresh() {
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int newValue) {
                    height = newValue;
                }

                @Override
                public int getCurrentValue() {
                    return height;
                }

                @Override
                public void onUnitChanged(SUIUnit.UnitType newUnitType) {
                    heightUnitType = newUnitType;
                }

                @Override
                public SUIUnit.UnitType getCurrentUnit() {
                    return heightUnitType;
                }

                @Override
                public boolean allow(SUIUnit.UnitType unitType) {
                    return unitType != MatchConstraint;
                }

            }));

            // Same build-time rule as for width: the row appears only while heightUnitType is
            // MatchParent.
            if (heightUnitType == SUIUnit.UnitType.MatchParent) {
                c.entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        if (variable != null) {
                            heightPercentage = variable.float_value;
                        }
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", "" + heightPercentage);
                    }
                }, "Height percentage", InsEntry.Type.SLFloat));
            }


            // The Size group goes into the result only after all its rows have been added, so it
            // comes first in the returned list.
            r.add(sizeEntry);
        }
        //Width and Height

        //Margin
        {
            // Same lazy replacement as for sizeEditor, kept so later calls and clone see the same
            // editor.
            if (marginEditor == null) {
                marginEditor = new InspectorEditor();
            }

            final InsEntry marginEntry = new InsEntry(new InsComponent("Margin", true, marginEditor));
            InsComponent c = marginEntry.insComponent;
            c.topbarColor = R.color.interface_panel;


            // Margin rows use SimpleUnitDualEntry and do not override allow, unlike the width and
            // height rows, so whatever that class allows decides their units.
            c.entries.add(createDual(context, "Left margin", new SimpleUnitDualEntry() {
                @Override
                public void refresh() {
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int newValue) {
                    leftMargin = newValue;
                }

                @Override
                public int getCurrentValue() {
                    return leftMargin;
                }

                @Override
                public void onUnitChanged(SUIUnit.UnitType newUnitType) {
                    leftMarginUnitType = newUnitType;
                }

                @Override
                public SUIUnit.UnitType getCurrentUnit() {
                    return leftMarginUnitType;
                }
            }));


            // Top, right and bottom margins repeat the left-margin pattern, each bound to its own
            // value and unit fields.
            c.entries.add(createDual(context, "Top margin", new SimpleUnitDualEntry() {
                @Override
                public void refresh() {
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int newValue) {
                    topMargin = newValue;
                }

                @Override
                public int getCurrentValue() {
                    return topMargin;
                }

                @Override
                public void onUnitChanged(SUIUnit.UnitType newUnitType) {
                    topMarginUnitType = newUnitType;
                }

                @Override
                public SUIUnit.UnitType getCurrentUnit() {
                    return topMarginUnitType;
                }
            }));


            c.entries.add(createDual(context, "Right margin", new SimpleUnitDualEntry() {
                @Override
                public void refresh() {
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int newValue) {
                    rightMargin = newValue;
                }

                @Override
                public int getCurrentValue() {
                    return rightMargin;
                }

                @Override
                public void onUnitChanged(SUIUnit.UnitType newUnitType) {
                    rightMarginUnitType = newUnitType;
                }

                @Override
                public SUIUnit.UnitType getCurrentUnit() {
                    return rightMarginUnitType;
                }
            }));


            c.entries.add(createDual(context, "Bottom margin", new SimpleUnitDualEntry() {
                @Override
                public void refresh() {
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int newValue) {
                    bottomMargin = newValue;
                }

                @Override
                public int getCurrentValue() {
                    return bottomMargin;
                }

                @Override
                public void onUnitChanged(SUIUnit.UnitType newUnitType) {
                    bottomMarginUnitType = newUnitType;
                }

                @Override
                public SUIUnit.UnitType getCurrentUnit() {
                    return bottomMarginUnitType;
                }
            }));


            // The Margin group is added second, after Size.
            r.add(marginEntry);
        }
        //Margin

        //Padding
        {
            // Same lazy replacement for the Padding group's editor.
            if (paddingEditor == null) {
                paddingEditor = new InspectorEditor();
            }

            final InsEntry paddingEntry = new InsEntry(new InsComponent("Padding", true, paddingEditor));
            InsComponent c = paddingEntry.insComponent;
            c.topbarColor = R.color.interface_panel;


            // Padding rows follow the margin pattern, writing straight into the padding fields and
            // their units.
            c.entries.add(createDual(context, "Left padding", new SimpleUnitDualEntry() {
                @Override
                public void refresh() {
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int newValue) {
                    leftPadding = newValue;
                }

                @Override
                public int getCurrentValue() {
                    return leftPadding;
                }

                @Override
                public void onUnitChanged(SUIUnit.UnitType newUnitType) {
                    leftPaddingUnitType = newUnitType;
                }

                @Override
                public SUIUnit.UnitType getCurrentUnit() {
                    return leftPaddingUnitType;
                }
            }));


            c.entries.add(createDual(context, "Top padding", new SimpleUnitDualEntry() {
                @Override
                public void refresh() {
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int newValue) {
                    topPadding = newValue;
                }

                @Override
                public int getCurrentValue() {
                    return topPadding;
                }

                @Override
                public void onUnitChanged(SUIUnit.UnitType newUnitType) {
                    topPaddingUnitType = newUnitType;
                }

                @Override
                public SUIUnit.UnitType getCurrentUnit() {
                    return topPaddingUnitType;
                }
            }));


            c.entries.add(createDual(context, "Right padding", new SimpleUnitDualEntry() {
                @Override
                public void refresh() {
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int newValue) {
                    rightPadding = newValue;
                }

                @Override
                public int getCurrentValue() {
                    return rightPadding;
                }

                @Override
                public void onUnitChanged(SUIUnit.UnitType newUnitType) {
                    rightPaddingUnitType = newUnitType;
                }

                @Override
                public SUIUnit.UnitType getCurrentUnit() {
                    return rightPaddingUnitType;
                }
            }));


            c.entries.add(createDual(context, "Bottom padding", new SimpleUnitDualEntry() {
                @Override
                public void refresh() {
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int newValue) {
                    bottomPadding = newValue;
                }

                @Override
                public int getCurrentValue() {
                    return bottomPadding;
                }

                @Override
                public void onUnitChanged(SUIUnit.UnitType newUnitType) {
                    bottomPaddingUnitType = newUnitType;
                }

                @Override
                public SUIUnit.UnitType getCurrentUnit() {
                    return bottomPaddingUnitType;
                }
            }));

            // A boolean row with no unit, added last in the Padding group after the four padding
            // values.
            c.entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable != null) {
                        // The field is read as booolean_value, as the Variable class names it, and
                        // a null Variable leaves the flag unchanged.
                        applyPaddingSelf = variable.booolean_value;
                    }
                }

                @Override
                public Variable get() {
                    // The flag is sent as the string "true" or "false".
                    return new Variable("", "" + applyPaddingSelf);
                }
            }, "Padding itself", InsEntry.Type.SLBoolean));


            // The Padding group is added last, so the list always holds exactly three groups.
            r.add(paddingEntry);
        }
        //Padding

        return r;
    }

    /**
     * Returns this concrete class, not a runtime getClass(), so a subclass would still report
     * SUICoordinatorInjection.
     */
    @Override
    public Class getCls() {
        return SUICoordinatorInjection.class;
    }

    /**
     * Copies every value and unit and passes clones of the three editors, so the copy's inspector
     * state is not shared with this one.
     */
    @Override
    public SUILayoutInjection clone() {
        SUICoordinatorInjection injection = new SUICoordinatorInjection(width, widthUnitType, height, heightUnitType, sizeEditor.clone(),
                leftMargin, leftMarginUnitType, topMargin, topMarginUnitType, rightMargin,
                rightMarginUnitType, bottomMargin, bottomMarginUnitType, marginEditor.clone(),
                leftPadding, leftPaddingUnitType, topPadding, topPaddingUnitType, rightPadding,
                rightPaddingUnitType, bottomPadding, bottomPaddingUnitType, applyPaddingSelf, paddingEditor.clone()
        );
        // The percentages are copied after construction because the full constructor has no
        // parameters for them.
        injection.widthPercentage = widthPercentage;
        injection.heightPercentage = heightPercentage;
        return injection;
    }

    /**
     * Fills the caller's holder with width and its unit and returns the same object. Unlike the
     * margin and padding getters there is no null check here, so the caller must pass a non-null
     * holder.
     */
    public UnitOutput getWidth(UnitOutput output) {
        output.set(width, widthUnitType);
        return output;
    }

    /**
     * Same as getWidth for height, with the same rule that the holder must be non-null.
     */
    public UnitOutput getHeight(UnitOutput output) {
        output.set(height, heightUnitType);
        return output;
    }

    /**
     * Fills and returns the given holder so the caller can reuse one instance; if null is passed,
     * a new holder is created and returned instead.
     */
    public UnitOutput getLeftMargin(UnitOutput output) {
        if (output == null) {
            output = new UnitOutput();
        }

        output.set(leftMargin, leftMarginUnitType);
        return output;
    }

    /**
     * Same holder rule as getLeftMargin, using the top margin and its unit.
     */
    public UnitOutput getTopMargin(UnitOutput output) {
        if (output == null) {
            output = new UnitOutput();
        }

        output.set(topMargin, topMarginUnitType);
        return output;
    }

    /**
     * Same holder rule, using the right margin and its unit.
     */
    public UnitOutput getRightMargin(UnitOutput output) {
        if (output == null) {
            output = new UnitOutput();
        }

        output.set(rightMargin, rightMarginUnitType);
        return output;
    }

    /**
     * Same holder rule, using the bottom margin and its unit.
     */
    public UnitOutput getBottomMargin(UnitOutput output) {
        if (output == null) {
            output = new UnitOutput();
        }

        output.set(bottomMargin, bottomMarginUnitType);
        return output;
    }

    /**
     * Returns the stored fraction whatever widthUnitType is; the caller decides whether it
     * applies.
     */
    public float getWidthPercentage() {
        return widthPercentage;
    }

    /**
     * Returns heightPercentage whatever heightUnitType is.
     */
    public float getHeightPercentage() {
        return heightPercentage;
    }

    /**
     * Unlike the margin getters, the padding getters override SUILayoutInjection, so code holding
     * only the base type can read padding. They follow the same holder rule: reuse when given one,
     * allocate when null.
     */
    @Override
    public UnitOutput getLeftPadding(UnitOutput output) {
        if (output == null) {
            output = new UnitOutput();
        }

        output.set(leftPadding, leftPaddingUnitType);
        return output;
    }

    /**
     * Same holder rule, using the top padding and its unit.
     */
    @Override
    public UnitOutput getTopPadding(UnitOutput output) {
        if (output == null) {
            output = new UnitOutput();
        }

        output.set(topPadding, topPaddingUnitType);
        return output;
    }

    /**
     * Same holder rule, using the right padding and its unit.
     */
    @Override
    public UnitOutput getRightPadding(UnitOutput output) {
        if (output == null) {
            output = new UnitOutput();
        }

        output.set(rightPadding, rightPaddingUnitType);
        return output;
    }

    /**
     * Same holder rule, using the bottom padding and its unit.
     */
    @Override
    public UnitOutput getBottomPadding(UnitOutput output) {
        if (output == null) {
            output = new UnitOutput();
        }

        output.set(bottomPadding, bottomPaddingUnitType);
        return output;
    }

    /**
     * Base-class hook that reports the applyPaddingSelf flag edited in the Padding group.
     */
    @Override
    public boolean applyPaddingToMyself() {
        return applyPaddingSelf;
    }

    /**
     * The name both constructors pass to SUILayoutInjection, identifying this injection type.
     */
    public static final String SERIALIZED_NAME = "SUICoordinatorInjection";
}
