/*
 * Hosts child SUI layouts inside a LayoutOverride view, used as a ConstraintLayout, and places
 * each child from its SUIConstraintInjection. init creates that view and must run before execute,
 * addElement or getView are used. addElement attaches a child view if it has no parent, then
 * calculateLP sizes and pads it. calculateLP then wires the child's four anchors through a
 * ConstraintSet cloned from the current layout. Sizes, paddings and margins are all read through
 * one shared UnitOutput.
 */
package com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.valrerix.enginestable.Engines.SupremeUI.Components.SUIRect;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.RectInjection.SUILayoutInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.SUILayout;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Injection.SUIConstraintInjection;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Objects.HorizontalSUIAnchorObject;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Objects.VerticalSUIAnchorObject;
import com.valrerix.enginestable.Engines.SupremeUI.Layouts.Types.Constraint.Override.LayoutOverride;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.SUIUnit;
import com.valrerix.enginestable.Engines.SupremeUI.Utils.UnitOutput;

public class SUIConstraintWorker extends SUILayout {

    /**
     * Created by init and null before it. Until then getView returns null and execute, addElement
     * and calculateLP would throw, while parallelUpdate and setRect check for null first.
     */
    private LayoutOverride layoutOverride;

    /**
     * A single scratch buffer that every width, height, padding and margin getter in calculateLP
     * refills, so each result is read before the next getter overwrites it.
     */
    private final UnitOutput unitOutput = new UnitOutput();

    private SUIRect myRect;

    /**
     * Keeps the rect for getRect and for init, which hands it to the LayoutOverride.
     */
    public SUIConstraintWorker(SUIRect myRect) {
        this.myRect = myRect;
    }

    //Init the views
    @Override
    public void init(Context context) {
        // The LayoutOverride also receives this worker, and it becomes the view that getView
        // returns and that children are added to.
        layoutOverride = new LayoutOverride(context, myRect, this);
    }

    @Override
    public void parallelUpdate() {
        if (layoutOverride != null) {
            // Applies a newly built ConstraintSet with no constraints to the layout view, and only
            // once init has created that view.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.applyTo((ConstraintLayout) getView());
        }
    }

    @Override
    public void execute(int l, int t, int b, int r) {
        // Forwards the bounds unchanged, keeping the l, t, b, r argument order.
        layoutOverride.execute(l, t, b, r);
    }

    //Adiciona um novo elemento dentro do layout constraint
    @Override
    public void addElement(SUILayout layout, SUILayoutInjection injection, InsertType insertType) {
        ViewGroup element = (ViewGroup) getView();
        ViewGroup parent = (ViewGroup) layout.getView();

        // A child view with no parent yet is added to this layout first; a child already attached
        // only has its params recomputed.
        if (((ViewGroup) parent.getParent()) == null) {
            element.addView(parent);
            calculateLP(parent, injection);
        } else {
            calculateLP(parent, injection);
        }

    }

    private void calculateLP(final ViewGroup group, final SUILayoutInjection injection) {
        // The cast relies on the child's params being ConstraintLayout params, which addView into
        // the constraint layout view supplies.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) group.getLayoutParams();

        // Injections of any other type leave the child untouched.
        if (injection instanceof SUIConstraintInjection) {
            final SUIConstraintInjection constraintInjection = ((SUIConstraintInjection) injection);

            //By Width
            constraintInjection.getWidth(unitOutput);
            // MatchParent scales the inner width by the percentage and truncates: width 1000,
            // paddings 50 and 50, percentage 0.5 gives 900 * 0.5 = 450 px. Any unit type not
            // matched below is taken as a pixel size.
            if (unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent) {
                layoutParams.width = (int) ((layoutOverride.getWidth() - layoutOverride.getPaddingLeft() - layoutOverride.getPaddingRight()) * constraintInjection.getWidthPercentage());
            } else if (unitOutput.getUnitType() == SUIUnit.UnitType.MatchConstraint) {
                layoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            } else if (unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.width = unitOutput.getPixels();
            }

            //By Height
            constraintInjection.getHeight(unitOutput);
            if (unitOutput.getUnitType() == SUIUnit.UnitType.MatchParent) {
                // Same rule vertically: height 800 with paddings 40 and 60 at percentage 0.25
                // gives 700 * 0.25 = 175 px.
                layoutParams.height = (int) ((layoutOverride.getHeight() - layoutOverride.getPaddingTop() - layoutOverride.getPaddingBottom()) * constraintInjection.getHeightPercentage());
            } else if (unitOutput.getUnitType() == SUIUnit.UnitType.MatchConstraint) {
                layoutParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            } else if (unitOutput.getUnitType() == SUIUnit.UnitType.WrapContent) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.height = unitOutput.getPixels();
            }

            // The params are set before the ConstraintSet is cloned, so the clone records the new
            // width and height and applying the set does not restore the old ones.
            group.setLayoutParams(layoutParams);

            //Apply the injection padding to the view, with top and bottom swapped
            group.setPadding(
                    constraintInjection.getLeftPadding(unitOutput).getPixels(),
                    constraintInjection.getBottomPadding(unitOutput).getPixels(),
                    constraintInjection.getRightPadding(unitOutput).getPixels(),
                    constraintInjection.getTopPadding(unitOutput).getPixels()
            );

            group.requestLayout();

            ConstraintSet constraintSet = new ConstraintSet();
            // Cloning copies the constraints of every child already in the layout, so applying the
            // set changes only this child's connections.
            constraintSet.clone((ConstraintLayout) getView());

            //The top anchor binds the bottom side and the bottom anchor binds the top side
            connectHorizontalAnchor(group.getId(), constraintInjection.leftAnchor, constraintSet, ConstraintSet.LEFT, constraintInjection, constraintInjection.getLeftMargin(unitOutput).getPixels());
            connectHorizontalAnchor(group.getId(), constraintInjection.rightAnchor, constraintSet, ConstraintSet.RIGHT, constraintInjection, constraintInjection.getRightMargin(unitOutput).getPixels());
            connectVerticalAnchor(group.getId(), constraintInjection.topAnchor, constraintSet, ConstraintSet.BOTTOM, constraintInjection, constraintInjection.getTopMargin(unitOutput).getPixels());
            connectVerticalAnchor(group.getId(), constraintInjection.bottomAnchor, constraintSet, ConstraintSet.TOP, constraintInjection, constraintInjection.getBottomMargin(unitOutput).getPixels());

            //Aplica as mudanças
            constraintSet.applyToWithoutCustom((ConstraintLayout) getView());
        }
    }

    private void connectHorizontalAnchor(int leftSide, HorizontalSUIAnchorObject left, ConstraintSet constraintSet, int type, SUIConstraintInjection injection, int margin) {
        // An anchor with no object binds to the layout itself through the layout's own id;
        // otherwise it binds to the referenced view's id. A negative id, such as View.NO_ID (-1),
        // skips the connection.
        int leftID = left.getObject() == null ? (getView()).getId() : left.getViewID();
        if (leftID >= 0) {
            // Only ToLeftOf and ToRightOf connect; Unfixed leaves this side unconstrained.
            // Example: ToRightOf with margin 16 ties the child's type side to the target's right
            // edge, 16 px away.
            switch (left.getConstraintTarget()) {
                case ToLeftOf: {
                    constraintSet.connect(leftSide, type, leftID, ConstraintSet.LEFT, margin);
                    break;
                }

                case ToRightOf: {
                    constraintSet.connect(leftSide, type, leftID, ConstraintSet.RIGHT, margin);
                    break;
                }
            }
        }
    }

    private void connectVerticalAnchor(int bottomSide, VerticalSUIAnchorObject left, ConstraintSet constraintSet, int type, SUIConstraintInjection injection, int margin) {
        // The id is chosen as in the horizontal case. ToBottomOf binds the given side to the
        // target's top edge and ToTopOf binds it to the target's bottom edge; any other target
        // connects nothing.
        int leftID = left.getObject() == null ? (getView()).getId() : left.getViewID();
        if(leftID >= 0) {
            switch (left.getConstraintTarget()) {
                case ToBottomOf: {
                    constraintSet.connect(bottomSide, type, leftID, ConstraintSet.TOP, margin);
                    break;
                }

                case ToTopOf: {
                    constraintSet.connect(bottomSide, type, leftID, ConstraintSet.BOTTOM, margin);
                    break;
                }
            }
        }
    }

    //Return the native layout view
    @Override
    public View getView() {
        // This is the view that calculateLP and the connect helpers cast to ConstraintLayout.
        return layoutOverride;
    }

    @Override
    public void setRect(SUIRect rect) {
        // Passes the rect on only after init. myRect is not changed here, so getRect still returns
        // the constructor's rect.
        if(layoutOverride != null) {
            layoutOverride.setRect(rect);
        }
    }

    @Override
    public SUIRect getRect() {
        return myRect;
    }

    @Override
    public SUILayoutInjection newInjection() {
        // Children of this layout get a SUIConstraintInjection, the only injection type
        // calculateLP acts on.
        return new SUIConstraintInjection();
    }

    @Override
    public boolean compareInjection(SUILayoutInjection SUILayoutInjection) {
        // True for SUIConstraintInjection and its subclasses, false for null or any other type.
        return SUILayoutInjection instanceof SUIConstraintInjection;
    }
}
