/*
 * Holds one child's layout settings for a linear layout: size, four margins, four paddings, a
 * padding-self flag and a weight, with each number paired with a UnitType. It exposes them both to
 * the editor's inspector and to layout code. getInspectorEntries builds four collapsible inspector
 * groups whose anonymous listeners read and write this object's fields directly, so inspector
 * edits change this instance in place and refresh requests go on to the caller's
 * InjectionEntryListener. The UnitOutput getters copy a value and its unit into a holder the
 * caller passes in or one made on the spot. Every setting is marked with @Expose for Gson
 * serialization, and clone copies all of them, including the two percentages the long constructor
 * omits.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Linear.Injection;

import static com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit.UnitType.DIP;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.DualEntryListener;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.InjectionEntryListener;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit.UnitType;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SimpleUnitDualEntry;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.UnitOutput;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

/**
 * The padding getters and applyPaddingToMyself override the base type, so generic layout code can
 * reach them; the size and margin getters are declared only here and need a reference typed as
 * this subtype.
 */
public class SUILinearInjection extends SUILayoutInjection {
    /**
     * Both constructors pass this same name to the base constructor, so every instance carries it
     * regardless of how it was built.
     */
    public static final String SERIALIZED_NAME = "SUILinearInjection";

    /**
     * The default size is 100 wide by 80 high, both read against the DIP units declared just
     * below; how the number is interpreted for other units is left to the code consuming getWidth
     * and getHeight.
     */
    @Expose
    public int width =100, height =80;

    @Expose
    public UnitType widthUnitType = DIP, heightUnitType = DIP;

    /**
     * Each InspectorEditor belongs to one inspector group; getInspectorEntries replaces a null one
     * with a fresh instance before building that group.
     */
    @Expose
    public InspectorEditor sizeEditor = new InspectorEditor();

    /**
     * The percentages are edited only while the matching unit type is MatchParent, and the long
     * constructor has no parameter for them, so clone assigns them separately.
     */
    @Expose
    public float widthPercentage = 1;
    @Expose
    public float heightPercentage = 1;


    /**
     * Margins, like the paddings below, are plain ints with a separate unit per side, all
     * defaulting to 0 DIP.
     */
    @Expose
    public int leftMargin = 0, topMargin = 0, rightMargin = 0, bottomMargin = 0;

    @Expose
    public UnitType leftMarginUnitType = DIP, topMarginUnitType = DIP, rightMarginUnitType = DIP, bottomMarginUnitType = DIP;

    @Expose
    public InspectorEditor marginEditor = new InspectorEditor();

    @Expose
    public int leftPadding = 0, topPadding = 0, rightPadding = 0, bottomPadding = 0;

    @Expose
    public UnitType leftPaddingUnitType = DIP, topPaddingUnitType = DIP, rightPaddingUnitType = DIP, bottomPaddingUnitType = DIP;

    /**
     * Reported through applyPaddingToMyself and edited in the inspector as the "Padding itself"
     * boolean row.
     */
    @Expose
    public boolean applyPaddingSelf = false;

    @Expose
    public InspectorEditor paddingEditor = new InspectorEditor();

    /**
     * The weight defaults to 1 and is edited as a unitless float in the Linear layout group.
     */
    @Expose
    public float weight = 1;

    @Expose
    public InspectorEditor linearEditor = new InspectorEditor();

    /**
     * Keeps every field at its declared default; Gson uses a no-argument constructor like this one
     * when it exists.
     */
    public SUILinearInjection() {
        super(SERIALIZED_NAME);
    }

    /**
     * Takes every setting except the two percentages, which stay at 1 until assigned; the editor
     * objects are stored as given, which is why clone passes in clones of its own editors.
     */
    public SUILinearInjection(int width, UnitType widthUnitType, int height, UnitType heightUnitType, InspectorEditor sizeEditor,
                              int leftMargin, UnitType leftMarginUnitType, int topMargin, UnitType topMarginUnitType, int rightMargin, UnitType rightMarginUnitType, int bottomMargin, UnitType bottomMarginUnitType, InspectorEditor marginEditor,
                              int leftPadding, UnitType leftPaddingUnitType, int topPadding, UnitType topPaddingUnitType, int rightPadding, UnitType rightPaddingUnitType, int bottomPadding, UnitType bottomPaddingUnitType, boolean applyPaddingSelf, InspectorEditor paddingEditor,
                              float weight, InspectorEditor linearEditor) {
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

        this.weight = weight;
        this.linearEditor = linearEditor;
    }

    /**
     * Builds the inspector as four groups in fixed order: Size, Margin, Padding, Linear layout.
     * Each listener captures this instance, so the returned entries read and write its fields
     * live. The percentage rows reflect the unit types only as they are at the time of this call,
     * so a unit change shows or hides them only when the list is built again.
     */
    @Override
    public List<InsEntry> getInspectorEntries(final Context c, final InjectionEntryListener injectionEntryListener) {
        List<InsEntry> insEntryList = new LinkedList<>();

        // Restores a missing editor so the Size group never gets null; the new instance is kept in
        // the field, so later calls and clone use it too.
        if(sizeEditor == null){
            sizeEditor = new InspectorEditor();
        }

        InsEntry sizeComponent = new InsEntry(new InsComponent("Size", true, sizeEditor));
        // Stores a color resource id rather than a resolved color; all four groups use the same
        // panel color.
        sizeComponent.insComponent.topbarColor = R.color.interface_panel;
        {
            // Width implements DualEntryListener itself, unlike the margins and paddings, so it
            // can supply allow, which rejects only MatchConstraint and accepts every other unit.
            InsEntry width = createDual(c, "Width", new DualEntryListener() {
                @Override
                public void refresh() {
                    // Refresh is not handled here; it is forwarded so the caller can redraw, for
                    // example after a unit switch.
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int value) {
                    // Stores the number exactly as given, with no clamping, and leaves the unit
                    // type untouched.
                    SUILinearInjection.this.width = value;
                }

                @Override
                public int getCurrentValue() {
                    return SUILinearInjection.this.width;
                }

                @Override
                public void onUnitChanged(UnitType type) {
                    // Only the unit changes; switching 100 DIP to MatchParent leaves width at 100.
                    widthUnitType = type;
                }

                @Override
                public UnitType getCurrentUnit() {
                    return widthUnitType;
                }

                @Override
                public boolean allow(UnitType type) {
                    return type != UnitType.MatchConstraint;
                }
            });
            sizeComponent.insComponent.entries.add(width);

            // Example: if widthUnitType is MatchParent when this runs, the Size group holds Width,
            // Width percentage and Height; otherwise only Width and Height, plus Height percentage
            // when height is MatchParent.
            if (widthUnitType == UnitType.MatchParent) {
                sizeComponent.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        // A null variable leaves the percentage as it was rather than resetting
                        // it.
                        if (variable != null) {
                            widthPercentage = variable.float_value;
                        }
                    }

                    @Override
                    public Variable get() {
                        // The value is handed to the row in its string form, with the same empty
                        // first argument used by every row in this method.
                        return new Variable("", widthPercentage + "");
                    }
                }, "Width percentage", InsEntry.Type.SLFloat));
            }

            // Mirrors the width entry member for member, so a change to one rule, such as allow,
            // needs the same change here.
            InsEntry height = createDual(c, "Height", new DualEntryListener() {
                @Override
                public void refresh() {
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int value) {
                    SUILinearInjection.this.height = value;
                }

                @Override
                public int getCurrentValue() {
                    return SUILinearInjection.this.height;
                }

                @Override
                public void onUnitChanged(UnitType type) {
                    heightUnitType = type;
                }

                @Override
                public UnitType getCurrentUnit() {
                    return heightUnitType;
                }

                @Override
                public boolean allow(UnitType type) {
                    return type != UnitType.MatchConstraint;
                }
            });
            sizeComponent.insComponent.entries.add(height);

            // Checked independently of width, so both percentage rows can appear at once.
            if (heightUnitType == UnitType.MatchParent) {
                sizeComponent.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable variable) {
                        if (variable != null) {
                            heightPercentage = variable.float_value;
                        }
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", heightPercentage + "");
                    }
                }, "Height percentage", InsEntry.Type.SLFloat));
            }

        }
        insEntryList.add(sizeComponent);

        // Same null restore as the size editor, applied before the Margin group uses it.
        if(marginEditor == null){
            marginEditor = new InspectorEditor();
        }
        InsEntry marginComponent = new InsEntry(new InsComponent("Margin", true, marginEditor));
        marginComponent.insComponent.topbarColor = R.color.interface_panel;
        {
            // SimpleUnitDualEntry is used for every margin and padding, so no allow is supplied
            // here; which units these sides accept is left to that type.
            InsEntry leftMargin = createDual(c, "Left margin", new SimpleUnitDualEntry() {
                @Override
                public void refresh() {
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int value) {
                    SUILinearInjection.this.leftMargin = value;
                }

                @Override
                public int getCurrentValue() {
                    return SUILinearInjection.this.leftMargin;
                }

                @Override
                public void onUnitChanged(UnitType type) {
                    // Writes only this side's unit, so each side keeps its own; left can stay DIP
                    // while right uses another unit.
                    leftMarginUnitType = type;
                }

                @Override
                public UnitType getCurrentUnit() {
                    return leftMarginUnitType;
                }
            });
            marginComponent.insComponent.entries.add(leftMargin);

            InsEntry topMargin = createDual(c, "Top margin", new SimpleUnitDualEntry() {
                @Override
                public void refresh() {
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int value) {
                    SUILinearInjection.this.topMargin = value;
                }

                @Override
                public int getCurrentValue() {
                    return SUILinearInjection.this.topMargin;
                }

                @Override
                public void onUnitChanged(UnitType type) {
                    topMarginUnitType = type;
                }

                @Override
                public UnitType getCurrentUnit() {
                    return topMarginUnitType;
                }
            });
            marginComponent.insComponent.entries.add(topMargin);

            InsEntry rightMargin = createDual(c, "Right margin", new SimpleUnitDualEntry() {
                @Override
                public void refresh() {
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int value) {
                    SUILinearInjection.this.rightMargin = value;
                }

                @Override
                public int getCurrentValue() {
                    return SUILinearInjection.this.rightMargin;
                }

                @Override
                public void onUnitChanged(UnitType type) {
                    rightMarginUnitType = type;
                }

                @Override
                public UnitType getCurrentUnit() {
                    return rightMarginUnitType;
                }
            });
            marginComponent.insComponent.entries.add(rightMargin);

            InsEntry bottomMargin = createDual(c, "Bottom margin", new SimpleUnitDualEntry() {
                @Override
                public void refresh() {
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int value) {
                    SUILinearInjection.this.bottomMargin = value;
                }

                @Override
                public int getCurrentValue() {
                    return SUILinearInjection.this.bottomMargin;
                }

                @Override
                public void onUnitChanged(UnitType type) {
                    bottomMarginUnitType = type;
                }

                @Override
                public UnitType getCurrentUnit() {
                    return bottomMarginUnitType;
                }

            });
            marginComponent.insComponent.entries.add(bottomMargin);
        }
        insEntryList.add(marginComponent);


        // Same null restore, for the Padding group's editor.
        if(paddingEditor == null){
            paddingEditor = new InspectorEditor();
        }
        InsEntry paddingComponent = new InsEntry(new InsComponent("Padding", true, paddingEditor));
        paddingComponent.insComponent.topbarColor = R.color.interface_panel;
        {
            // Each padding side follows the margin pattern exactly but writes the padding fields,
            // so the two groups never share values.
            InsEntry leftPadding = createDual(c, "Left padding", new SimpleUnitDualEntry() {
                @Override
                public void refresh() {
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int value) {
                    SUILinearInjection.this.leftPadding = value;
                }

                @Override
                public int getCurrentValue() {
                    return SUILinearInjection.this.leftPadding;
                }

                @Override
                public void onUnitChanged(UnitType type) {
                    leftPaddingUnitType = type;
                }

                @Override
                public UnitType getCurrentUnit() {
                    return leftPaddingUnitType;
                }

            });
            paddingComponent.insComponent.entries.add(leftPadding);

            InsEntry topPadding = createDual(c, "Top padding", new SimpleUnitDualEntry() {
                @Override
                public void refresh() {
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int value) {
                    SUILinearInjection.this.topPadding = value;
                }

                @Override
                public int getCurrentValue() {
                    return SUILinearInjection.this.topPadding;
                }

                @Override
                public void onUnitChanged(UnitType type) {
                    topPaddingUnitType = type;
                }

                @Override
                public UnitType getCurrentUnit() {
                    return topPaddingUnitType;
                }
            });
            paddingComponent.insComponent.entries.add(topPadding);

            InsEntry rightPadding = createDual(c, "Right padding", new SimpleUnitDualEntry() {
                @Override
                public void refresh() {
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int value) {
                    SUILinearInjection.this.rightPadding = value;
                }

                @Override
                public int getCurrentValue() {
                    return SUILinearInjection.this.rightPadding;
                }

                @Override
                public void onUnitChanged(UnitType type) {
                    rightPaddingUnitType = type;
                }

                @Override
                public UnitType getCurrentUnit() {
                    return rightPaddingUnitType;
                }
            });
            paddingComponent.insComponent.entries.add(rightPadding);

            InsEntry bottomPadding = createDual(c, "Bottom padding", new SimpleUnitDualEntry() {
                @Override
                public void refresh() {
                    injectionEntryListener.refresh();
                }

                @Override
                public void onValueChanged(int value) {
                    SUILinearInjection.this.bottomPadding = value;
                }

                @Override
                public int getCurrentValue() {
                    return SUILinearInjection.this.bottomPadding;
                }

                @Override
                public void onUnitChanged(UnitType type) {
                    bottomPaddingUnitType = type;
                }

                @Override
                public UnitType getCurrentUnit() {
                    return bottomPaddingUnitType;
                }
            });
            paddingComponent.insComponent.entries.add(bottomPadding);

            // A boolean row appended after the four sides; set reads booolean_value where the
            // float rows read float_value, and null input again leaves the flag unchanged.
            paddingComponent.insComponent.entries.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable != null) {
                        applyPaddingSelf = variable.booolean_value;
                    }
                }

                @Override
                public Variable get() {
                    return new Variable("", applyPaddingSelf + "");
                }
            }, "Padding itself", InsEntry.Type.SLBoolean));
        }
        insEntryList.add(paddingComponent);

        if(linearEditor == null){
            linearEditor = new InspectorEditor();
        }
        InsEntry linearComponent = new InsEntry(new InsComponent("Linear layout", true, linearEditor));
        linearComponent.insComponent.topbarColor = R.color.interface_panel;
        {
            // Weight is a plain float row rather than a dual entry because it has no unit.
            InsEntry weight = (new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable variable) {
                    if (variable != null) {
                        SUILinearInjection.this.weight = variable.float_value;
                    }
                }

                @Override
                public Variable get() {
                    return new Variable("", SUILinearInjection.this.weight + "");
                }
            }, "Weight", InsEntry.Type.SLFloat));
            linearComponent.insComponent.entries.add(weight);
        }
        insEntryList.add(linearComponent);

        return insEntryList;
    }

    @Override
    public Class getCls() {
        return SUILinearInjection.class;
    }

    /**
     * The editors are cloned so the copy's inspector state is independent of this one; ints,
     * floats and the flag are copied by value, and the enum unit types are shared constants.
     */
    @Override
    public SUILayoutInjection clone() {
        SUILinearInjection t = new SUILinearInjection(width, widthUnitType, height, heightUnitType, sizeEditor.clone(), leftMargin, leftMarginUnitType, topMargin, topMarginUnitType, rightMargin, rightMarginUnitType, bottomMargin, bottomMarginUnitType, marginEditor.clone(), leftPadding, leftPaddingUnitType, topPadding, topPaddingUnitType, rightPadding, rightPaddingUnitType, bottomPadding, bottomPaddingUnitType, applyPaddingSelf, paddingEditor.clone(), weight, linearEditor.clone());
        // Assigned after construction because the constructor has no parameters for them; without
        // these lines the copy's percentages would fall back to 1.
        t.widthPercentage = widthPercentage;
        t.heightPercentage = heightPercentage;
        return t;
    }

    /**
     * Writes width and its unit into the holder and returns that same object; unlike the margin
     * and padding getters it creates no holder, so output must be non-null.
     */
    public UnitOutput getWidth(UnitOutput output) {
        output.set(width, widthUnitType);
        return output;
    }

    /**
     * Same contract as getWidth: output must be non-null and is returned after being filled with
     * height and its unit.
     */
    public UnitOutput getHeight(UnitOutput output) {
        output.set(height, heightUnitType);
        return output;
    }

    /**
     * A null output gets a new UnitOutput; passing one in lets callers reuse a single holder
     * across calls.
     */
    public UnitOutput getLeftMargin(UnitOutput output) {
        if (output == null) {
            output = new UnitOutput();
        }
        output.set(leftMargin, leftMarginUnitType);
        return output;
    }

    public UnitOutput getTopMargin(UnitOutput output) {
        if (output == null) {
            output = new UnitOutput();
        }
        output.set(topMargin, topMarginUnitType);
        return output;
    }

    public UnitOutput getRightMargin(UnitOutput output) {
        if (output == null) {
            output = new UnitOutput();
        }
        output.set(rightMargin, rightMarginUnitType);
        return output;
    }

    public UnitOutput getBottomMargin(UnitOutput output) {
        if (output == null) {
            output = new UnitOutput();
        }
        output.set(bottomMargin, bottomMarginUnitType);
        return output;
    }

    /**
     * Returned regardless of the current unit type, even though the inspector edits it only while
     * width is MatchParent.
     */
    public float getWidthPercentage() {
        return widthPercentage;
    }

    public float getHeightPercentage() {
        return heightPercentage;
    }

    /**
     * Overrides the base type with the same null handling as the margin getters, so layout code
     * holding only a SUILayoutInjection still gets this side's padding and unit.
     */
    @Override
    public UnitOutput getLeftPadding(UnitOutput output) {
        if (output == null) {
            output = new UnitOutput();
        }
        output.set(leftPadding, leftPaddingUnitType);
        return output;
    }

    @Override
    public UnitOutput getTopPadding(UnitOutput output) {
        if (output == null) {
            output = new UnitOutput();
        }
        output.set(topPadding, topPaddingUnitType);
        return output;
    }

    @Override
    public UnitOutput getRightPadding(UnitOutput output) {
        if (output == null) {
            output = new UnitOutput();
        }
        output.set(rightPadding, rightPaddingUnitType);
        return output;
    }

    @Override
    public UnitOutput getBottomPadding(UnitOutput output) {
        if (output == null) {
            output = new UnitOutput();
        }
        output.set(bottomPadding, bottomPaddingUnitType);
        return output;
    }

    /**
     * Returns the flag unchanged; since the base type declares this method, layout code can read
     * it without knowing this subtype.
     */
    @Override
    public boolean applyPaddingToMyself() {
        return applyPaddingSelf;
    }
}
