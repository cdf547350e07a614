/*
 * Holds one game object's physics body controller and optional vehicle modifier, drives both each
 * frame, builds their inspector rows and converts them to and from JSON. update, disabledUpdate
 * and posPhysics forward to the controller and the vehicle only when the object is its own
 * masterParent, and otherwise keep them on their disabled paths. Swaps requested from the
 * inspector are not applied at once: changePhysicsTo and changeVehicleTo store the request in
 * transient fields and flags, and only a later runSchedules call installs it. serialize tags the
 * JSON with the controller's type name, and deserialize reads that name back to rebuild the
 * matching controller subclass.
 */
package com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsComponent;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Physics.PhysicsController.Type;
import com.valrerix.enginestable.Engines.Utils.Variable;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectPhysics implements Serializable {

    /**
     * Exposed to Gson and created on demand by getEditor, so it may be null right after
     * construction or loading.
     */
    @Expose
    public InspectorEditor editor;

    @Expose
    private VehiclePhysics vehiclePhysics;
    /**
     * Current body controller, or null when physics is off. After deserialize it is replaced by
     * the instance that PhysicsController.deserializeType builds for the saved type name.
     */
    @Expose
    private PhysicsController physicsController;

    /**
     * Pending replacements, transient so they are never written out. They only mean something
     * while the matching schedule flag is set, and a null here means the component is to be
     * removed.
     */
    private transient PhysicsController changePhysics;
    private transient VehiclePhysics changeVehicle;

    /**
     * Set by changePhysicsTo and changeVehicleTo and cleared by runSchedules. Several requests
     * made before one runSchedules call collapse into the last one.
     */
    private boolean scheduleChange = false;
    private boolean scheduleChangeVehicle = false;

    /**
     * Runtime wrapper for this object, built once by toJAVARuntime and reused afterwards.
     */
    JAVARuntime.ObjectPhysics run;

    public ObjectPhysics() {
    }

    public ObjectPhysics(PhysicsController controller) {
        this.physicsController = controller;
    }

    /**
     * Only the root of a hierarchy (masterParent equal to itself) simulates. On a child object the
     * controller gets disabledUpdate and the vehicle is switched off.
     */
    public void update(GameObject gameObject) {
        if (gameObject.masterParent == gameObject) {
            if (physicsController != null) physicsController.update(gameObject);
            if (vehiclePhysics != null) vehiclePhysics.update(gameObject);
        } else {
            if (physicsController != null) physicsController.disabledUpdate(gameObject);
            if (vehiclePhysics != null) vehiclePhysics.disable();
        }
    }

    /**
     * Differs from update only for the root: the vehicle gets disabledUpdate instead of update,
     * while a child's vehicle is still switched off with disable.
     */
    public void disabledUpdate(GameObject gameObject) {
        if (gameObject.masterParent == gameObject) {
            if (physicsController != null) physicsController.disabledUpdate(gameObject);
            if (vehiclePhysics != null) vehiclePhysics.disabledUpdate(gameObject);
        } else {
            if (physicsController != null) physicsController.disabledUpdate(gameObject);
            if (vehiclePhysics != null) vehiclePhysics.disable();
        }
    }

    /**
     * Applies the swaps queued by changePhysicsTo and changeVehicleTo. syncor records whether
     * anything was installed, so the selection event below fires at most once per call and only
     * when something changed.
     */
    public void runSchedules(GameObject gameObject) {
        boolean syncor = false;

        if (scheduleChange) {
            if (physicsController != null) {
                // The outgoing controller is released with turnGarbage before its reference is
                // overwritten, which clears the game object it holds.
                physicsController.turnGarbage();
            }
            physicsController = changePhysics;

            syncor = true;
            scheduleChange = false;
        }
        if (scheduleChangeVehicle) {
            // The old vehicle is disabled before it is replaced, whether the replacement is a new
            // vehicle or null.
            if (vehiclePhysics != null) vehiclePhysics.disable();
            vehiclePhysics = changeVehicle;

            changeVehicle = null;
            syncor = true;
            scheduleChangeVehicle = false;
        }

        // Sends the selection event again for the object that is already selected, so listeners
        // can rebuild the inspector with the new components. Other objects are left alone.
        if (syncor) if (Core.editor.inspectorConfig.selectedGameObject == gameObject)
            Core.eventListeners.selectGameObject(Core.editor.inspectorConfig.selectedGameObject);
    }

    /**
     * Runs the post-step hooks for the root object only. Unlike update, a child object gets no
     * fallback call here.
     */
    public void posPhysics(GameObject gameObject) {
        if (gameObject.masterParent == gameObject) {
            if (physicsController != null) physicsController.posPhysic();
            if (vehiclePhysics != null) vehiclePhysics.posPhysic();
        }
    }

    /**
     * Returns an empty list when context is null. The rows always follow the order Staticbody,
     * Rigidbody, AreaTrigger, ForceField, Characterbody. The current type is expanded through
     * inflatePhysicsComp and every other type gets a collapsed unticked row. For example, with a
     * Rigidbody the list holds unticked Staticbody, the full Rigidbody component, then unticked
     * AreaTrigger, ForceField and Characterbody. If the type is none of the five, such as
     * TerrainStaticbody, all five rows come out unticked. A Modifiers label and one vehicle row
     * always come last.
     */
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> entries = new LinkedList<>();
        if (context == null) return entries;

        if (physicsController != null) {
            Type tt = physicsController.getType();
            if (tt != Type.Staticbody) {
                // Collapsed choice row: get always reports false, so the box shows unticked, and
                // set only acts when the box is ticked on.
                InsEntry ins = new InsEntry(
                        new InsComponent(new Staticbody().getTittle(), false,
                                new InsEntryCallBack() {
                                    @Override
                                    public void set(Variable var) {
                                        if (var != null) {
                                            if (var.booolean_value) {
                                                // Goes through changePhysicsTo, so the new body is
                                                // queued and only replaces the current one at the
                                                // next runSchedules.
                                                changePhysicsTo(new Staticbody());
                                            }

                                        }
                                    }

                                    @Override
                                    public Variable get() {
                                        return new Variable("", false);
                                    }
                                }, new InspectorEditor()));
                // Plain panel colour, and an empty entries list so a row that is not selected
                // shows no fields under its header.
                ins.insComponent.topbarColor = R.color.interface_panel;

                ins.insComponent.entries = new LinkedList<>();
                entries.add(ins);
            } else {
                entries.add(inflatePhysicsComp(context));
            }

            // Each type check calls getType again on the same controller, so every block tests
            // against the one current type.
            if (physicsController.getType() != Type.Rigidbody) {
                InsEntry ins = new InsEntry(
                        new InsComponent(new Rigidbody().getTittle(), false,
                                new InsEntryCallBack() {
                                    @Override
                                    public void set(Variable var) {
                                        if (var != null) {
                                            if (var.booolean_value) {
                                                changePhysicsTo(new Rigidbody());
                                            }

                                        }
                                    }

                                    @Override
                                    public Variable get() {
                                        return new Variable("", false);
                                    }
                                }, new InspectorEditor()));


                ins.insComponent.topbarColor = R.color.interface_panel;

                ins.insComponent.entries = new LinkedList<>();
                entries.add(ins);

            } else {
                entries.add(inflatePhysicsComp(context));
            }

            if (physicsController.getType() != Type.AreaTrigger) {
                InsEntry ins = new InsEntry(
                        new InsComponent(new AreaTrigger().getTittle(), false,
                                new InsEntryCallBack() {
                                    @Override
                                    public void set(Variable var) {
                                        if (var != null) {
                                            if (var.booolean_value) {
                                                changePhysicsTo(new AreaTrigger());
                                            }

                                        }
                                    }

                                    @Override
                                    public Variable get() {
                                        return new Variable("", false);
                                    }
                                }, new InspectorEditor()));

                ins.insComponent.topbarColor = R.color.interface_panel;

                ins.insComponent.entries = new LinkedList<>();
                entries.add(ins);
            } else {
                entries.add(inflatePhysicsComp(context));
            }

            if (physicsController.getType() != Type.ForceField) {
                InsEntry ins = new InsEntry(
                        new InsComponent(new ForceField().getTittle(), false,
                                new InsEntryCallBack() {
                                    @Override
                                    public void set(Variable var) {
                                        if (var != null) {
                                            if (var.booolean_value) {
                                                changePhysicsTo(new ForceField());
                                            }

                                        }
                                    }

                                    @Override
                                    public Variable get() {
                                        return new Variable("", false);
                                    }
                                }, new InspectorEditor()));

                ins.insComponent.topbarColor = R.color.interface_panel;

                ins.insComponent.entries = new LinkedList<>();
                entries.add(ins);
            } else {
                entries.add(inflatePhysicsComp(context));
            }

            if (physicsController.getType() != Type.Characterbody) {
                InsEntry ins = new InsEntry(
                        new InsComponent(new Characterbody().getTittle(), false,
                                new InsEntryCallBack() {
                                    @Override
                                    public void set(Variable var) {
                                        if (var != null) {
                                            if (var.booolean_value) {
                                                changePhysicsTo(new Characterbody());
                                            }

                                        }
                                    }

                                    @Override
                                    public Variable get() {
                                        return new Variable("", false);
                                    }
                                }, new InspectorEditor()));

                ins.insComponent.topbarColor = R.color.interface_panel;

                ins.insComponent.entries = new LinkedList<>();
                entries.add(ins);
            } else {
                entries.add(inflatePhysicsComp(context));
            }
        } else {

            InsEntry ins1 = new InsEntry(
                    new InsComponent(new Staticbody().getTittle(), false,
                            new InsEntryCallBack() {
                                @Override
                                public void set(Variable var) {
                                    if (var != null) {
                                        if (var.booolean_value) {
                                            changePhysicsTo(new Staticbody());
                                        }

                                    }
                                }

                                @Override
                                public Variable get() {
                                    return new Variable("", false);
                                }
                            }, new InspectorEditor()));

            ins1.insComponent.topbarColor = R.color.interface_panel;

            ins1.insComponent.entries = new LinkedList<>();
            entries.add(ins1);


            InsEntry ins2 = new InsEntry(
                    new InsComponent(new Rigidbody().getTittle(), false,
                            new InsEntryCallBack() {
                                @Override
                                public void set(Variable var) {
                                    if (var != null) {
                                        if (var.booolean_value) {
                                            changePhysicsTo(new Rigidbody());
                                        }

                                    }
                                }

                                @Override
                                public Variable get() {
                                    return new Variable("", false);
                                }
                            }, new InspectorEditor()));

            ins2.insComponent.topbarColor = R.color.interface_panel;

            ins2.insComponent.entries = new LinkedList<>();
            entries.add(ins2);

            InsEntry ins3 = new InsEntry(
                    new InsComponent(new AreaTrigger().getTittle(), false,
                            new InsEntryCallBack() {
                                @Override
                                public void set(Variable var) {
                                    if (var != null) {
                                        if (var.booolean_value) {
                                            changePhysicsTo(new AreaTrigger());
                                        }

                                    }
                                }

                                @Override
                                public Variable get() {
                                    return new Variable("", false);
                                }
                            }, new InspectorEditor()));

            ins3.insComponent.topbarColor = R.color.interface_panel;

            ins3.insComponent.entries = new LinkedList<>();
            entries.add(ins3);

            InsEntry ins4 = new InsEntry(
                    new InsComponent(new ForceField().getTittle(), false,
                            new InsEntryCallBack() {
                                @Override
                                public void set(Variable var) {
                                    if (var != null) {
                                        if (var.booolean_value) {
                                            changePhysicsTo(new ForceField());
                                        }

                                    }
                                }

                                @Override
                                public Variable get() {
                                    return new Variable("", false);
                                }
                            }, new InspectorEditor()));

            ins4.insComponent.topbarColor = R.color.interface_panel;

            ins4.insComponent.entries = new LinkedList<>();
            entries.add(ins4);

            InsEntry ins5 = new InsEntry(
                    new InsComponent(new Characterbody().getTittle(), false,
                            new InsEntryCallBack() {
                                @Override
                                public void set(Variable var) {
                                    if (var != null) {
                                        if (var.booolean_value) {
                                            changePhysicsTo(new Characterbody());
                                        }

                                    }
                                }

                                @Override
                                public Variable get() {
                                    return new Variable("", false);
                                }
                            }, new InspectorEditor()));

            ins5.insComponent.topbarColor = R.color.interface_panel;

            ins5.insComponent.entries = new LinkedList<>();
            entries.add(ins5);
        }

        // Section label that separates the body choice from the modifier rows below it. The text
        // passes through MLString.
        entries.add(new InsEntry("\n" + new MLString("Modifiers", "Modificadores"), 10));

        if (vehiclePhysics != null) {

            // A vehicle is present, so its row shows ticked because get returns true. Unticking
            // queues removal through changeVehicleTo(null).
            InsEntry ent = new InsEntry(
                    new InsComponent(
                            vehiclePhysics.getTittle(),
                            true,
                            new InsEntryCallBack() {
                                @Override
                                public void set(Variable var) {
                                    if (var != null) {
                                        if (!var.booolean_value) {
                                            changeVehicleTo(null);
                                        }
                                    }
                                }

                                @Override
                                public Variable get() {
                                    return new Variable("", true);
                                }
                            },
                            vehiclePhysics.getEditor()
                    )
            );
            ent.insComponent.topbarColor = vehiclePhysics.getInspectorColor();
            // The vehicle's own inspector fields are appended under its header, and the header
            // uses the vehicle's own colour.
            ent.insComponent.entries.addAll(vehiclePhysics.getInspectorEntries(context));
            entries.add(ent);
        } else {
            // No vehicle: an unticked row that queues a new VehiclePhysics when it is ticked.
            InsEntry ent = new InsEntry(
                    new InsComponent(
                            new VehiclePhysics().getTittle(),
                            false,
                            new InsEntryCallBack() {
                                @Override
                                public void set(Variable var) {
                                    if (var != null) {
                                        if (var.booolean_value) {
                                            changeVehicleTo(new VehiclePhysics());
                                        }
                                    }
                                }

                                @Override
                                public Variable get() {
                                    return new Variable("", false);
                                }
                            },
                            new InspectorEditor()
                    )
            );
            ent.insComponent.topbarColor = R.color.interface_panel;
            ent.insComponent.entries = new LinkedList<>();
            entries.add(ent);
        }
        return entries;
    }

    /**
     * Only called from branches where physicsController is non-null. Builds the expanded, ticked
     * component with the controller's own title, colour, editor and fields. Unticking queues
     * changePhysicsTo(null), so the body is removed at the next runSchedules.
     */
    public InsEntry inflatePhysicsComp(Context context) {

        InsEntry ent = new InsEntry(
                new InsComponent(
                        physicsController.getTittle(),
                        true,
                        new InsEntryCallBack() {
                            @Override
                            public void set(Variable var) {
                                if (var != null) {
                                    if (!var.booolean_value) {
                                        changePhysicsTo(null);
                                    }
                                }
                            }

                            @Override
                            public Variable get() {
                                return new Variable("", true);
                            }
                        },
                        physicsController.getEditor()
                )
        );
        ent.insComponent.topbarColor = physicsController.getColor();
        ent.insComponent.entries.addAll(physicsController.getInspectorEntries(context));
        return ent;
    }

    /**
     * Copies only the controller and the vehicle, each through its own clone. The editor, any
     * pending schedule and the cached runtime wrapper are not carried over to the copy.
     */
    @Override
    public ObjectPhysics clone() {
        ObjectPhysics clone = new ObjectPhysics();
        if (physicsController != null) clone.physicsController = physicsController.clone();
        if (vehiclePhysics != null) clone.vehiclePhysics = vehiclePhysics.clone();

        return clone;
    }

    /**
     * Releases and drops the body controller only. The vehicle modifier stays in place.
     */
    public void turnGarbage() {
        if (physicsController != null) physicsController.turnGarbage();
        physicsController = null;
    }

    /**
     * Reports Disabled when no controller is set, so callers never need a null check for the type.
     */
    public Type getType() {
        if (physicsController == null) return Type.Disabled;
        else return physicsController.getType();
    }

    /**
     * Produces the string that serialize writes under "type". "Disabled" matches no branch in
     * PhysicsController.deserializeType, so such data loads back without a controller.
     */
    public String getTypeName() {
        if (physicsController != null) return physicsController.getType().name();
        else return "Disabled";
    }

    public VehiclePhysics getVehiclePhysics() {
        return vehiclePhysics;
    }

    public void setVehiclePhysics(VehiclePhysics vehiclePhysics) {
        this.vehiclePhysics = vehiclePhysics;
    }

    public PhysicsController getPhysicsController() {
        return physicsController;
    }

    /**
     * Gives the same result as getPhysicsController: the current controller or null.
     */
    public PhysicsController getActivePhysicsController() {
        if (physicsController != null) return physicsController;
        return null;
    }

    public void setPhysicsController(PhysicsController physicsController) {
        this.physicsController = physicsController;
    }

    /**
     * Ignores a request for the type already active, as long as both sides are non-null. For
     * example, with a Rigidbody installed, changePhysicsTo(new Rigidbody()) does nothing, while
     * changePhysicsTo(new Staticbody()) or changePhysicsTo(null) queues a swap. Nothing changes
     * until runSchedules.
     */
    public void changePhysicsTo(PhysicsController controller) {
        if (controller != null && physicsController != null) {
            if (physicsController.getType() == controller.getType()) return;
        }
        scheduleChange = true;
        changePhysics = controller;
    }

    /**
     * Only queues adding a vehicle when none exists, or removing one when one exists. Adding over
     * an existing vehicle and removing a missing one are both ignored.
     */
    public void changeVehicleTo(VehiclePhysics controller) {
        if (vehiclePhysics != null && controller != null) return;
        if (vehiclePhysics == null && controller == null) return;

        scheduleChangeVehicle = true;
        changeVehicle = controller;
    }

    public boolean hasActivePhysics() {
        return physicsController != null;
    }

    public JAVARuntime.ObjectPhysics toJAVARuntime() {
        if (run == null) run = new JAVARuntime.ObjectPhysics(this);
        return run;
    }

    public InspectorEditor getEditor() {
        if (editor == null) editor = new InspectorEditor();
        return editor;
    }

    public void setEditor(InspectorEditor editor) {
        this.editor = editor;
    }


    /**
     * Converts this object to a Gson tree with the exporter's builder, then adds the controller's
     * type name. The cast assumes the tree is a JSON object.
     */
    public JsonElement serialize() {
        Gson gson = Core.classExporter.getBuilder();
        JsonElement element = gson.toJsonTree(this);
        ((JsonObject) element).addProperty("type", getTypeName());
        return element;
    }

    /**
     * Works in two passes. The first is Gson for the whole object, and a syntax error there is
     * swallowed and replaced by a fresh empty ObjectPhysics. The second uses org.json to read the
     * physicsController value as text together with the "type" name, and rebuilds the concrete
     * controller from them. If either key is missing, the JSONException is swallowed and the
     * controller stays as Gson left it. An unmatched type name sets the controller to null.
     */
    public static ObjectPhysics deserialize(String json) {
        Gson gson = Core.classExporter.getBuilder();
        ObjectPhysics objectPhysics = null;
        try {
            objectPhysics = gson.fromJson(json, ObjectPhysics.class);
        } catch (JsonSyntaxException e) {
        }
        if (objectPhysics == null) objectPhysics = new ObjectPhysics();

        try {
            JSONObject jsonObject = new JSONObject(json);
            String pcJson = jsonObject.getString("physicsController");

            objectPhysics.setPhysicsController(PhysicsController.deserializeType(jsonObject.getString("type"), pcJson));
        } catch (JSONException e) {
        }
        return objectPhysics;
    }
}
