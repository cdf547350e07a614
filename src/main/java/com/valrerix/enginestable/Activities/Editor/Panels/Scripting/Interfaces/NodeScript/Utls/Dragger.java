package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Utls;

import JAVARuntime.Point2;

import android.content.ClipData;
import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Gizmos.CreationGizmo;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.NS2AdapterHolder;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.Interfaces.StaticController;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.NodeScript.NodeScriptV2Editor;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

/**
 * Lets a view be dragged onto the creation gizmos of the node script
 */
public class Dragger {
    /**
     * Starts a system drag that uses the view as both shadow and local state, then listens on that
     * same view and on the node list, the nearest view with that id above it. The ClipData is
     * empty because gizmos are matched by coordinates, not by content.
     */
    public static void onLongClick(View view, Context context, OnDragListener onDragListener) {
        view.startDrag(ClipData.newPlainText("", ""), new CustomDragShadowBuilder(view), view, 0);
        view.setVisibility(View.VISIBLE);
        View found = null;
        for (ViewParent parent = view.getParent(); found == null && parent instanceof View; parent = parent.getParent()) {
            found = ((View) parent).findViewById(R.id.recyclerView);
        }
        final View list = found;
        View.OnDragListener listener = new View.OnDragListener() {
            private int lastX, lastY;

            @Override
            public boolean onDrag(View v, DragEvent event) {

                Mathf.dpToPx(42, context);


                // Only STARTED, LOCATION and DROP carry a point, in the frame of the view that gets
                // them: the dragged view while the finger is over it, the list while over the list.
                // It is kept in screen coordinates, as gizmo coords are. Leaving either view forgets
                // it, so a release outside the list matches no gizmo.
                if (event.getAction() == DragEvent.ACTION_DRAG_STARTED || event.getAction() == DragEvent.ACTION_DRAG_LOCATION || event.getAction() == DragEvent.ACTION_DROP) {
                    int[] origin = new int[2];
                    v.getLocationOnScreen(origin);
                    lastX = origin[0] + (int) event.getX();
                    lastY = origin[1] + (int) event.getY();
                } else if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) {
                    lastX = lastY = Integer.MIN_VALUE;
                }
                int touchX = lastX;
                int touchY = lastY;

                //match
                if(NodeScriptV2Editor.staticController.getHolders() != null && !NodeScriptV2Editor.staticController.getHolders().isEmpty()) {
                    // This runs on every drag event. A gizmo matches when the point lies inside
                    // its centre plus or minus its touch size, bounds inclusive. For example,
                    // coords (100,50) with size (20,10) accept x 80–120 and y 40–60. Gizmos are
                    // refreshed only when some match flag actually changed.
                    boolean needUpdate = false;
                    for(NS2AdapterHolder holder : NodeScriptV2Editor.staticController.getHolders()) {
                        if(holder instanceof CreationGizmo) {
                            CreationGizmo gizmo = (CreationGizmo) holder;

                            Point2 point = null, measures = null;
                            // A gizmo that throws while being measured is skipped for this event.
                            try {
                                point = gizmo.getCoords();
                                measures = gizmo.getTouchSize();
                            }
                            catch (Exception ignored) {}

                            if(point != null) {
                                if (touchX >= point.getX() - measures.getX() && touchX <= point.getX() + measures.getX() && touchY >= point.getY() - measures.getY() && touchY <= point.getY() + measures.getY()) {
                                    if (!gizmo.match) {
                                        needUpdate = true;
                                    }
                                    gizmo.match = true;
                                }
                                else {
                                    if(gizmo.match) {
                                        needUpdate = true;
                                    }
                                    gizmo.match = false;
                                }
                            }
                        }
                    }

                    if(needUpdate) {
                        NodeScriptV2Editor.staticController.refreshGizmos();
                    }
                }

                // The listener is removed from both views first, so the next drag installs a fresh
                // one and the second view's ENDED does nothing. The first
                // matching gizmo in holder order wins: it gets onDragFinish with its neighbours,
                // and the state is left as it is. If nothing matches or there are no holders, the
                // state returns to Normal and onDragFinishWithoutResult runs.
                if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {

                    view.setOnDragListener(null);
                    list.setOnDragListener(null);


                    if(NodeScriptV2Editor.staticController.getHolders() != null && !NodeScriptV2Editor.staticController.getHolders().isEmpty()) {
                        for(NS2AdapterHolder holder : NodeScriptV2Editor.staticController.getHolders()) {
                            if(holder instanceof CreationGizmo) {
                                CreationGizmo gizmo = (CreationGizmo) holder;

                                Point2 point = null, measures = null;
                                try {
                                    point = gizmo.getCoords();
                                    measures = gizmo.getTouchSize();
                                }
                                catch (Exception ignored) {}

                                if(point != null) {
                                    if (touchX >= point.getX() - measures.getX() && touchX <= point.getX() + measures.getX() && touchY >= point.getY() - measures.getY() && touchY <= point.getY() + measures.getY()) {

                                        gizmo.match = true;
                                        onDragListener.onDragFinish(NodeScriptV2Editor.staticController.determineAbove(holder), holder, NodeScriptV2Editor.staticController.determineBelow(holder));
                                        return true;
                                    }
                                    else {
                                        gizmo.match = false;
                                    }
                                }
                            }
                        }
                    }

                    NodeScriptV2Editor.staticController.setState(StaticController.State.Normal);
                    onDragListener.onDragFinishWithoutResult();
                }

                return true;
            }
        };
        view.setOnDragListener(listener);
        list.setOnDragListener(listener);
    }

    /**
     * A long press starts the drag, and a plain click only shows a hint toast.
     */
    public static void prepareView(View view, Context context, OnDragListener onDragListener) {
        //using this method will kill any other behaviours like onLongClick or so
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // onStart is called before the drag begins, so the listener is set up before any
                // drag event arrives. Returning true consumes the long press.
                onDragListener.onStart();
                Dragger.onLongClick(v, context, onDragListener);

                return true;
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, new MLString("Hold on element and drag to the script", "Segure em cima do elemento e arraste para o script").toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
