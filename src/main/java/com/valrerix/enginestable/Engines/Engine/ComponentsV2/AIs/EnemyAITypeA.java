/*
 * Drives an enemy game object through patrol, chase and attack. Each parallel update, it refreshes
 * its PathFinder reference and, in CharacterBody mode, the active Characterbody controller. Then,
 * while the game runs unpaused, it either chases and attacks the object last reported by the
 * field-of-view observer or walks between the children of a referenced points object. applyMove
 * turns a chosen speed into motion, either as the Characterbody's forward speed or as a Z
 * translation scaled by delta time, and records the State. update runs a downward collider trace
 * that pins the object to the ground in Transform mode. The inspector builds editable rows whose
 * setters post changes to the engine thread; the @Expose fields hold the persisted configuration
 * that clone copies.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.AIs;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.ButtonViewCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.EntryUtils.EntryUtils;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Activities.Main.Core.Main;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Core.Components.JCompiler.Runtime.JRTExternalMethod;
import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.ComponentUtils.ComponentHandler;
import com.valrerix.enginestable.Engines.Engine.ComponentUtils.ObjectReference;
import com.valrerix.enginestable.Engines.Engine.ComponentUtils.ObjectReferenceInspectorListener;
import com.valrerix.enginestable.Engines.Engine.ComponentsV2.PathFinder.PathFinder;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.Laser.Laser;
import com.valrerix.enginestable.Engines.Engine.Laser.LaserHit;
import com.valrerix.enginestable.Engines.Engine.Laser.Ray;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.Characterbody;
import com.valrerix.enginestable.Engines.Engine.Time;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.RandomF;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.Gizmo.PointArrayGizmo;

import java.util.LinkedList;
import java.util.List;

public class EnemyAITypeA extends Component {
    /**
     * Rebuilt from scratch on every call. Which rows appear depends on the lastFrameHas flags,
     * movementMode and stickBottom, so anything that changes them is followed by reloadInspector.
     * Each value row follows one pattern: get formats the field into a string Variable, and set
     * ignores null, then applies the value later on the engine thread, showing any exception's
     * message in a Toast on the UI thread.
     */
    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> list = new LinkedList<>();

        // The flag is refreshed by parallelUpdate, so this warning reflects what the most recent
        // engine frame found rather than a lookup made while building the inspector.
        if (!lastFrameHasPathFinder) {
            InsEntry entry = new InsEntry("Missing PathFinder component on this object", 12, R.color.colorAccent);
            list.add(entry);
            InsEntry entry2 = new InsEntry(new ButtonViewCallBack() {
                @Override
                public void set(View thisView) {
                    // The component is only added when ObjectUtils.notGarbage accepts the owning
                    // object; otherwise the click does nothing.
                    if (ObjectUtils.notGarbage(gameObject)) {
                        gameObject.addComponent(new PathFinder());

                        // After adding, the flag is set and the inspector rebuilt through a task
                        // posted to the engine and then forwarded to the UI thread. This lets the
                        // warning row go away without waiting for parallelUpdate to notice the new
                        // component.
                        Engine.postOnEngine(new JAVARuntime.Runnable() {
                            @Override
                            public void run() {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lastFrameHasPathFinder = true;
                                        reloadInspector();
                                    }
                                });
                            }
                        });
                    }
                }
            }, "Add new PathFinder", InsEntry.Type.Button);
            list.add(entry2);
        }

        if (!lastFrameHasCharacterBody) {
            InsEntry entry = new InsEntry("Missing CharacterBody physics on this object", 12, R.color.colorAccent);
            list.add(entry);
            InsEntry entry2 = new InsEntry(new ButtonViewCallBack() {
                @Override
                public void set(View thisView) {
                    if (ObjectUtils.notGarbage(gameObject)) {
                        // Sets a new Characterbody as the object's physics controller. The
                        // follow-up mirrors the PathFinder button, forcing the flag true and
                        // rebuilding the inspector.
                        gameObject.getObjectPhysics().setPhysicsController(new Characterbody());

                        Engine.postOnEngine(new JAVARuntime.Runnable() {
                            @Override
                            public void run() {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lastFrameHasCharacterBody = true;
                                        reloadInspector();
                                    }
                                });
                            }
                        });
                    }
                }
            }, "Set CharacterBody", InsEntry.Type.Button);
            list.add(entry2);
        }

        // Choosing a mode only stores it. The refresh callback rebuilds the inspector so that the
        // Transform-only rows below appear or disappear.
        list.add(EntryUtils.createEnum("Movement mode", MovementMode.class, movementMode, new EntryUtils.EnumListener() {
            @Override
            public void refresh() {
                reloadInspector();
            }

            @Override
            public void set(Object value) {
                EnemyAITypeA.this.movementMode = (MovementMode) value;
            }
        }));

        // These rows are shown only in Transform mode, matching the condition under which update
        // performs the ground trace.
        if (movementMode == MovementMode.Transform) {
            list.add(new InsEntry(new InsEntryCallBack() {
                @Override
                public void set(Variable booleanVarible) {
                    if (booleanVarible != null) {
                        // The toggle is applied on the engine thread and then rebuilds the
                        // inspector, because stickBottom decides whether the three ray rows below
                        // are listed.
                        Engine.runOnEngine(new JAVARuntime.Runnable() {
                            @Override
                            public void run() {
                                setStickBottom(booleanVarible.booolean_value);
                                reloadInspector();
                            }
                        });
                    }
                }

                @Override
                public Variable get() {
                    return new Variable("", "" + stickBottom);
                }
            }, "Stick bottom", InsEntry.Type.SLBoolean));

            // Ray distance, ray offset and stick offset only matter while stickBottom is on, so
            // they are hidden otherwise.
            if (stickBottom) {
                list.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable v) {
                        if (v != null) {
                            Engine.runOnEngine(new JAVARuntime.Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // float_value is read inside the engine task. Any
                                        // exception thrown while reading or storing it is caught
                                        // and shown as a Toast rather than escaping the engine
                                        // task.
                                        setRayDistance(v.float_value);
                                    } catch (Exception e) {
                                        Main.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", "" + rayDistance);
                    }
                }, "Ray distance", InsEntry.Type.SLFloat));

                list.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable v) {
                        if (v != null) {
                            Engine.runOnEngine(new JAVARuntime.Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        setRayOffset(v.float_value);
                                    } catch (Exception e) {
                                        Main.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", "" + rayOffset);
                    }
                }, "Ray offset", InsEntry.Type.SLFloat));

                list.add(new InsEntry(new InsEntryCallBack() {
                    @Override
                    public void set(Variable v) {
                        if (v != null) {
                            Engine.runOnEngine(new JAVARuntime.Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        setStickBottomOffset(v.float_value);
                                    } catch (Exception e) {
                                        Main.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public Variable get() {
                        return new Variable("", "" + stickBottomOffset);
                    }
                }, "Stick bottom offset", InsEntry.Type.SLFloat));
            }
        }

        // Walk speed is used while patrolling toward a point. Run speed below is used while
        // chasing a field-of-view target.
        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            try {
                                setWalkSpeed(v.float_value);
                            } catch (Exception e) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + walkSpeed);
            }
        }, "Walk speed", InsEntry.Type.SLFloat));

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            try {
                                setRunSpeed(v.float_value);
                            } catch (Exception e) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + runSpeed);
            }
        }, "Run speed", InsEntry.Type.SLFloat));

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Written straight into the field with no range check.
                                // parallelUpdate clamps it into the valid child index range before
                                // using it.
                                wantedPoint = v.int_value;
                            } catch (Exception e) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + wantedPoint);
            }
        }, "Wanted point", InsEntry.Type.SLInt));

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Entered as a plain distance; parallelUpdate squares it before
                                // comparing, so 2 here means a squared path distance of 4.
                                setSwapTargetDistance(v.float_value);
                            } catch (Exception e) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + swapTargetDistance);
            }
        }, "Swap point distance", InsEntry.Type.SLFloat));

        // filterObject accepts every object, so any game object can be chosen as the points
        // container; its children serve as the patrol points.
        list.add(pointsReference.getInspectorEntry("Points", new ObjectReferenceInspectorListener() {
            @Override
            public void refresh() {
                reloadInspector();
            }

            @Override
            public void onObjectChanged() {
                reloadInspector();
            }

            @Override
            public boolean filterObject(GameObject object) {
                return true;
            }
        }));

        // The field-of-view settings and their rows are owned by TagEnemyFieldOfView; this
        // component only asks for a rebuild when they report a refresh.
        list.add(fieldOfView.getInspectorComponent("Field of view", context, new TagEnemyFieldOfView.Listener() {
            @Override
            public void refresh() {
                reloadInspector();
            }
        }));

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Like the swap distance, this is squared before use: 1 means the
                                // target must be within a squared distance of 1.
                                setStartAttackDistance(v.float_value);
                            } catch (Exception e) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + startAttackDistance);
            }
        }, "Attack distance", InsEntry.Type.SLFloat));

        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) {
                    Engine.runOnEngine(new JAVARuntime.Runnable() {
                        @Override
                        public void run() {
                            try {
                                setAttackDelay(v.float_value);
                            } catch (Exception e) {
                                Main.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public Variable get() {
                return new Variable("", "" + attackDelay);
            }
        }, "Attack delay", InsEntry.Type.SLFloat));

        // The row edits attackFunction, which parallelUpdate calls with the target each time the
        // attack timer runs out.
        list.add(attackFunction.getInspectorComponent("Attack function", context, new AIFunctionCall.Listener() {
            @Override
            public void refresh() {
                reloadInspector();
            }
        }));

        return list;
    }

    /**
     * Runs per frame for the owning object. The order matters: the field of view is updated and
     * its observer attached first, then pathFinder and characterbody are resolved, and only then
     * do the movement decisions use them. This way every decision sees this frame's references.
     */
    @Override
    public void parallelUpdate(GameObject gameObject, boolean fromPrefab) {
        super.parallelUpdate(gameObject, fromPrefab);
        fieldOfView.parallelUpdate(gameObject);


        /*
         * If the field of view observer is not set
         * */
        if (!observerSetted) {
            // The observer only records the entering object as fovTarget, and exits are ignored. A
            // chased target is therefore dropped only by the release-distance check further down,
            // not by leaving the view.
            fieldOfView.setObserver(new TagEnemyFieldOfView.Observer() {
                @Override
                public void onObjectEnterView(GameObject target) {
                    fovTarget = target;
                }

                @Override
                public void onObjectExitView(GameObject target) {

                }
            });
        }

        // The search may return null. The inspector is reloaded only when presence differs from
        // the previous frame, so the warning row is added or removed once per change instead of on
        // every frame.
        pathFinder = pathfinderHandler.search(Type.PathFinder, gameObject);
        if ((pathFinder != null) != lastFrameHasPathFinder) {
            lastFrameHasPathFinder = pathFinder != null;
            reloadInspector();
        }

        // Cleared each frame and re-resolved only in CharacterBody mode. A controller that was
        // swapped or removed is not kept past the frame in which it changed.
        characterbody = null;
        switch (movementMode) {
            case CharacterBody:
                if (characterbody != null) {
                    if (gameObject.getObjectPhysics().getActivePhysicsController() != characterbody) {
                        characterbody = null;
                    }
                }

                if (characterbody == null) {
                    // Only a Characterbody controller is accepted. Any other controller, or none,
                    // leaves characterbody null, and applyMove then moves nothing in this mode.
                    if (gameObject.getObjectPhysics().getActivePhysicsController() != null) {
                        if (gameObject.getObjectPhysics().getActivePhysicsController() instanceof Characterbody) {
                            characterbody = (Characterbody) gameObject.getObjectPhysics().getActivePhysicsController();
                        } else {
                            characterbody = null;
                        }
                    } else {
                        characterbody = null;
                    }
                }

                if ((characterbody != null) != lastFrameHasCharacterBody) {
                    lastFrameHasCharacterBody = characterbody != null;
                    reloadInspector();
                }
                break;
            // Transform movement needs no physics controller, so the flag is forced true and the
            // CharacterBody warning disappears.
            case Transform:
                characterbody = null;
                if (!lastFrameHasCharacterBody) {
                    lastFrameHasCharacterBody = true;
                    reloadInspector();
                }
                break;
        }

        //If points available, then set the target
        pointsReference.update();
        // The reference is updated before hasObject is checked. Without a points object no
        // applyMove call happens at all this frame, so state and any Characterbody forward speed
        // keep whatever they were last set to.
        if (pointsReference.hasObject()) {
            final GameObject points = pointsReference.getObject();


            // The gizmo is sized to the child count and then fed each child's global position in
            // child order, so it draws the patrol points only while the object is selected in the
            // editor.
            if (gameObject.isEditorSelected()) {
                pointArrayGizmo.setTotal(points.childrenCount());
                for (int i = 0, l = points.childrenCount(); i < l; i++) {
                    GameObject object = points.childAt(i);
                    pointArrayGizmo.propagate(object.transform.getGlobalPositionX(), object.transform.getGlobalPositionY(), object.transform.getGlobalPositionZ());
                }
                pointArrayGizmo.reset();
            }

            // Patrol, chase and attack only run while the game is running and not paused; in the
            // editor only the gizmo above updates.
            if (GameController.isRunningExcludePaused()) {


                /*
                 * If have some target in field of view
                 * */
                if (fovTarget != null) {
                    // Chasing needs a PathFinder. Without one, fovTarget is kept but no movement
                    // call is made, so the object does not stop or change state.
                    if (pathFinder != null) {
                        pathFinder.setTarget(fovTarget);

                        // The value is compared with squared thresholds, so it is treated as a
                        // squared distance. With releaseTargetDistance 15 the cut-off is 225: a
                        // result of 230 drops the target, and the next frame falls back to
                        // patrolling.
                        float sqrt = fovTarget.transform.globalSqrtDistanceIgnoreY(gameObject);
                        if (sqrt >= releaseTargetDistance * releaseTargetDistance) {
                            fovTarget = null;
                        } else {
                            if (sqrt <= startAttackDistance * startAttackDistance) {
                                // Inside attack range the object is stopped with changeState
                                // false, so state stays Attacking instead of Idle. attackTimer
                                // starts at 0, so the first frame in range takes it below zero and
                                // attacks at once. After that it is reset to attackDelay, which
                                // means one attack per second of scaled time with the default
                                // delay of 1.
                                applyMove(0, false);
                                attackTimer -= Time.getScaledDeltaTime();
                                state = State.Attacking;

                                if (attackTimer < 0) {
                                    attackFunction.call(fovTarget);
                                    attackTimer = attackDelay;
                                }
                            } else {
                                // While the target is out of attack range, the object runs at
                                // runSpeed only if the PathFinder currently has a path, and stands
                                // still otherwise.
                                if (pathFinder.hasPath()) {
                                    applyMove(runSpeed);
                                } else {
                                    applyMove(0);
                                }
                            }
                        }
                    }
                } else if (points.childrenCount() > 0) {
                    //First of all, check if have the wanted point position, or set it to the last point
                    if (wantedPoint < 0) wantedPoint = 0;
                    // Clamps wantedPoint into the child index range. With 5 children, a stored 7
                    // becomes 4 and, via the line above, a negative value becomes 0.
                    if (points.childrenCount() <= wantedPoint) wantedPoint = points.childrenCount() - 1;
                    GameObject thisPoint = points.childAt(wantedPoint);

                    if (pathFinder != null) {
                        pathFinder.setTarget(thisPoint);
                        if (pathFinder.hasPath()) {
                            // The path distance is squared, so it is compared with the squared
                            // swap distance: with swapTargetDistance 2 the object stops walking
                            // once the value is at most 4.
                            if (pathFinder.getTargetPathSqrtDistance() <= swapTargetDistance * swapTargetDistance) {
                                // With a single point there is nothing to switch to, so the object
                                // just waits there.
                                if (points.childrenCount() != 1) {
                                    // The timer counts down only while the object is close to its
                                    // point. When it goes negative, new indices are drawn from
                                    // RandomF.intRange(0, childCount) until one differs from the
                                    // current point, and the timer restarts at swapTargetDelay.
                                    // With the default of 1, this gives about a one-second pause
                                    // at each point.
                                    changePointTimer -= Time.getScaledDeltaTime();
                                    if (changePointTimer < 0) {
                                        int own = wantedPoint;
                                        while (wantedPoint == own) {
                                            wantedPoint = RandomF.intRange(0, points.childrenCount());
                                        }
                                        changePointTimer = swapTargetDelay;
                                    }
                                }
                                // Waiting at the point sets speed 0, so the state becomes Idle
                                // until a new point is picked.
                                applyMove(0);
                            } else {
                                applyMove(walkSpeed);
                            }
                        } else {
                            applyMove(0);
                        }
                    } else {
                        applyMove(0);
                    }
                } else {
                    applyMove(0);
                }
            }
        }
    }

    /**
     * Not serialized or cloned and starts at 0, so the first arrival at a point switches to
     * another one on the next frame in range.
     */
    private float changePointTimer;

    /**
     * The laser and ray are allocated once and reused by every update call for the ground trace.
     */
    private final Laser laser = new Laser();
    private final Ray ray = new Ray();
    /**
     * Shorthand that also updates state: speed 0 gives Idle, and any other speed gives Walking.
     * This includes chasing at runSpeed, which is also reported as Walking.
     */
    private void applyMove(float force) {
        applyMove(force, true);
    }

    /**
     * CharacterBody mode hands the speed to the Characterbody, which persists until changed;
     * Transform mode moves once per call. For example, walkSpeed 2 with a scaled delta of 0.02
     * moves 0.04 units along Z this frame. Other modes get no movement.
     */
    private void applyMove(float force, boolean changeState) {

        if (changeState) {
            if (force == 0) {
                state = State.Idle;
            } else {
                state = State.Walking;
            }
        }

        switch (movementMode) {
            case CharacterBody:
                if (characterbody != null) {
                    characterbody.setForwardSpeed(force);
                }
                break;
            case Transform:
                gameObject.transform.translate(0, 0, force * Time.getScaledDeltaTime());
                break;
        }

    }

    /**
     * Runs after the AI has moved by transform, so the ground correction applies to the position
     * reached this frame.
     */
    @Override
    public void update(GameObject gameObject, boolean fromPrefab) {
        super.update(gameObject, fromPrefab);

        // Keeps the object on the ground below it while moving by transform
        if (GameController.isRunningExcludePaused() && movementMode == MovementMode.Transform && stickBottom) {
            // The ray starts at the object's global position raised by rayOffset and points along
            // the transform's down direction. With defaults rayOffset 0.5 and rayDistance 5, it
            // covers from 0.5 above the origin to 4.5 below it, so a slightly sunken object still
            // finds the ground.
            gameObject.transform.getGlobalPosition(ray.getOrigin());
            ray.getOrigin().y += rayOffset;
            gameObject.transform.down(ray.getDirection());
            ray.setDistance(rayDistance);

            LaserHit hit = laser.traceColliders(ray, false);

            // On a hit, the position's Y becomes the hit height plus stickBottomOffset: ground at
            // y 0 with offset 0.5 gives y 0.5. With no hit, the position is left unchanged.
            if (hit != null) {
                gameObject.transform.getPosition().setY(hit.point.y + stickBottomOffset);
            }
        }
    }

    /**
     * Both references are resolved again in every parallelUpdate and are never serialized.
     */
    private Characterbody characterbody;
    private PathFinder pathFinder;

    @Override
    public Component clone() {
        final EnemyAITypeA out = new EnemyAITypeA();
        out.walkSpeed = walkSpeed;
        out.runSpeed = runSpeed;
        out.pointsReference = pointsReference.clone();
        out.movementMode = movementMode;
        out.swapTargetDistance = swapTargetDistance;
        out.wantedPoint = wantedPoint;
        out.fieldOfView = fieldOfView.clone();
        out.stickBottom = stickBottom;
        out.rayDistance = rayDistance;
        out.stickBottomOffset = stickBottomOffset;
        out.rayOffset = rayOffset;
        out.swapTargetDelay = swapTargetDelay;
        out.releaseTargetDistance = releaseTargetDistance;
        out.startAttackDistance = startAttackDistance;
        out.attackDelay = attackDelay;
        out.attackFunction = attackFunction.clone();
        return out;
    }

    /**
     * The field of view is destroyed when the component is detached, so it does not outlive its
     * owner.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        fieldOfView.destroy();
    }

    @Expose
    private MovementMode movementMode = MovementMode.Transform;

    @Expose
    private float walkSpeed = 2;

    @Expose
    private float runSpeed = 4;

    @Expose
    private float swapTargetDistance = 2;

    /**
     * Has no inspector row; it changes only through setSwapTargetDelay or when a saved value is
     * loaded.
     */
    @Expose
    private float swapTargetDelay = 1;

    @Expose
    private ObjectReference pointsReference = new ObjectReference();

    @Expose
    private TagEnemyFieldOfView fieldOfView = new TagEnemyFieldOfView();

    @Expose
    private boolean stickBottom = true;

    @Expose
    private float rayDistance = 5;

    @Expose
    private float stickBottomOffset = 0.5f;

    @Expose
    private float rayOffset = 0.5f;

    /**
     * Has no inspector row or setter. It still travels through clone and serialization, and is
     * squared before comparing: 15 means a squared distance of 225.
     */
    @Expose
    private float releaseTargetDistance = 15;

    @Expose
    private float startAttackDistance = 1;

    @Expose
    private float attackDelay = 1;

    /**
     * Constructed with the name "applyDamage" and 10, and called with the current target whenever
     * the attack timer runs out.
     */
    @Expose
    private AIFunctionCall attackFunction = new AIFunctionCall("applyDamage", 10);

    /**
     * Written by applyMove and by the attack branch of parallelUpdate, and read through getState.
     */
    public enum State {
        Idle,
        Walking,
        Attacking
    }

    public enum MovementMode {
        Transform,
        RigidBody,
        CharacterBody
    }

    /**
     * Start as true so the first inspector build, made before any parallelUpdate, shows no
     * missing-component warnings.
     */
    private boolean lastFrameHasPathFinder = true, lastFrameHasCharacterBody = true, lastFrameHasRigidbody = true;
    /**
     * Draws the patrol points in green while the object is selected.
     */
    private final PointArrayGizmo pointArrayGizmo = new PointArrayGizmo(new ColorINT(0, 255, 0));

    private State state = State.Idle;
    /**
     * Used by parallelUpdate to look up the PathFinder on the owning object each frame.
     */
    private final ComponentHandler<PathFinder> pathfinderHandler = new ComponentHandler<>();

        /*
         *   The wanted point in points object that the AI is going to
         * */
    private int wantedPoint = 0;
    private boolean observerSetted = false;
    /**
     * Set only by the field-of-view observer and cleared only when the target moves past the
     * release distance.
     */
    private GameObject fovTarget = null;

    /**
     * Starts at 0, so the first frame within attack distance fires an attack immediately.
     */
    private float attackTimer = 0;


    /**
     * The same name is passed to the base constructor, returned as the title and registered in
     * ComponentDictionary.
     */
    public static final String SERIALIZED_NAME = "EnemyAITypeA";
    public static final Class SERIALIZED_CLASS_TYPE = EnemyAITypeA.class;

    static {
        // Runs once when the class loads, registering the component so it is listed under the "AI"
        // menu with its serialized name.
        ComponentDictionary.add(new DefaultComponentInterface() {
            @Override
            public Class getClassType() {
                return SERIALIZED_CLASS_TYPE;
            }

            @Override
            public String getDisplayMenu() {
                return "AI";
            }

            @Override
            public String getSerializedName() {
                return SERIALIZED_NAME;
            }
        });
    }

    @Override
    public int iconPriority() {
        return super.iconPriority();
    }

    @Override
    public int getIconResource() {
        return super.getIconResource();
    }

    public EnemyAITypeA() {
        super(SERIALIZED_NAME);
    }

    /**
     * Caches the script-runtime wrapper so repeated toJAVARuntime calls return the same instance.
     */
    JAVARuntime.Component run;

    @Override
    public void setRuntime(JAVARuntime.Component c) {
        this.run = c;
    }

    /**
     * Creates the wrapper lazily on first request; a wrapper passed to setRuntime is returned
     * instead of creating a new one.
     */
    @Override
    public JAVARuntime.Component toJAVARuntime() {
        if (run != null) return run;
        else {
            run = new JAVARuntime.EnemyAITypeA(this);
            return run;
        }
    }

    @JRTExternalMethod
    public float getWalkSpeed() {
        return walkSpeed;
    }

    @JRTExternalMethod
    public void setWalkSpeed(float walkSpeed) {
        this.walkSpeed = walkSpeed;
    }

    @JRTExternalMethod
    public float getRunSpeed() {
        return runSpeed;
    }

    @JRTExternalMethod
    public void setRunSpeed(float runSpeed) {
        this.runSpeed = runSpeed;
    }

    @JRTExternalMethod
    public float getSwapTargetDistance() {
        return swapTargetDistance;
    }

    @JRTExternalMethod
    public void setSwapTargetDistance(float swapTargetDistance) {
        this.swapTargetDistance = swapTargetDistance;
    }

    @JRTExternalMethod
    public MovementMode getMovementMode() {
        return movementMode;
    }

    @JRTExternalMethod
    public void setMovementMode(MovementMode movementMode) {
        this.movementMode = movementMode;
    }

    /**
     * Returns null rather than the reference's content when no points object is set.
     */
    @JRTExternalMethod
    public GameObject getPoints() {
        if (pointsReference.hasObject()) {
            return pointsReference.getObject();
        } else return null;
    }

    /**
     * Goes through ObjectReference so the change is picked up by pointsReference.update on the
     * next parallelUpdate.
     */
    @JRTExternalMethod
    public void setPoints(GameObject points) {
        pointsReference.set(points);
    }

    @JRTExternalMethod
    public TagEnemyFieldOfView getFieldOfView() {
        return fieldOfView;
    }

    @JRTExternalMethod
    public boolean isStickBottom() {
        return stickBottom;
    }

    @JRTExternalMethod
    public void setStickBottom(boolean stickBottom) {
        this.stickBottom = stickBottom;
    }

    @JRTExternalMethod
    public float getRayDistance() {
        return rayDistance;
    }

    @JRTExternalMethod
    public void setRayDistance(float rayDistance) {
        this.rayDistance = rayDistance;
    }

    @JRTExternalMethod
    public float getStickBottomOffset() {
        return stickBottomOffset;
    }

    @JRTExternalMethod
    public void setStickBottomOffset(float stickBottomOffset) {
        this.stickBottomOffset = stickBottomOffset;
    }

    @JRTExternalMethod
    public float getRayOffset() {
        return rayOffset;
    }

    @JRTExternalMethod
    public void setRayOffset(float rayOffset) {
        this.rayOffset = rayOffset;
    }

    @JRTExternalMethod
    public float getStartAttackDistance() {
        return startAttackDistance;
    }

    @JRTExternalMethod
    public void setStartAttackDistance(float startAttackDistance) {
        this.startAttackDistance = startAttackDistance;
    }

    @JRTExternalMethod
    public float getAttackDelay() {
        return attackDelay;
    }

    @JRTExternalMethod
    public void setAttackDelay(float attackDelay) {
        this.attackDelay = attackDelay;
    }

    @JRTExternalMethod
    public float getSwapTargetDelay() {
        return swapTargetDelay;
    }

    @JRTExternalMethod
    public void setSwapTargetDelay(float swapTargetDelay) {
        this.swapTargetDelay = swapTargetDelay;
    }

    /**
     * Reports the state set by the most recent movement or attack decision; it stays unchanged on
     * frames where no applyMove call happens.
     */
    @JRTExternalMethod
    public State getState() {
        return state;
    }

    @Override
    public Type getType() {
        return Type.EnemyAITypeA;
    }

    /**
     * Returns the same name the component is registered and serialized under.
     */
    @Override
    public String getTittle() {
        return SERIALIZED_NAME;
    }
}
