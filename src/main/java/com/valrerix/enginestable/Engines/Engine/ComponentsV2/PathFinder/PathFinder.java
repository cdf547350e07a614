/*
 * Finds a path to a target on a worker thread and turns this object toward it on the game thread.
 * Each frame, update copies both world positions into `from` and `to` and submits the one reused
 * `queue` object. When that request runs, findPath clones the positions, picks a nav agent and
 * stores the result in the volatile `path` field. Game-thread readers copy `path` into a local
 * before using it. Positions are read and written only while holding the lock on `from`. The
 * static block registers the component under the "AI" menu when the class loads.
 */
package com.valrerix.enginestable.Engines.Engine.ComponentsV2.PathFinder;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.Callbacks.InsEntryCallBack;
import com.valrerix.enginestable.Activities.Editor.Panels.Inspector.Utils.InsEntry;
import com.valrerix.enginestable.Core.Components.GameController.GameController;
import com.valrerix.enginestable.Engines.Engine.Engine;
import com.valrerix.enginestable.Engines.Engine.NavMesh.NavAgent;
import com.valrerix.enginestable.Engines.Engine.NavMesh.NavData;
import com.valrerix.enginestable.Engines.Engine.NavMesh.Path;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Component;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.ComponentDictionary;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.Components.Dictionary.DefaultComponentInterface;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.ObjectUtils;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector3;
import com.valrerix.enginestable.Engines.Engine.World.WorldController;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.Engines.Utils.Variable;

import java.util.LinkedList;
import java.util.List;

/**
 * Finds a path over the baked nav mesh of its agent from this object to a target object, asking
 * AsyncPathFinder again every frame while the game runs, and turns the object (around Y) toward
 * the next corner of the path so that moving along its local Z follows it.
 */
public class PathFinder extends Component {
    public static String SERIALIZED_NAME = "PathFinder";
    public static Class SERIALIZED_CLASS_TYPE = PathFinder.class;

    static {
        // Runs once, when the class is first loaded, so the component can be listed and
        // deserialized by its serialized name.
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
                return "AI";
            }
        });
    }

    @Expose
    public String agentName = "Default Agent";
    @Expose
    public float searchExtents = 4;
    @Expose
    public boolean rotateToPath = true;
    /**
     * Corners closer than this are taken as reached when choosing the one to turn to.
     */
    @Expose
    public float cornerReachDistance = 0.3f;

    /**
     * Not exposed, so only setTarget sets it, and clone does not copy it.
     */
    private transient GameObject target;
    /**
     * Written by findPath on the worker thread and read on the game thread; readers copy it to a
     * local so the null check and the later use see the same Path.
     */
    private transient volatile Path path;
    /**
     * Also serves as the lock for both `from` and `to`, so findPath never pairs one frame's start
     * with another frame's end.
     */
    private transient final Vector3 from = new Vector3();
    private transient final Vector3 to = new Vector3();
    /**
     * One request object per component, submitted again each frame.
     */
    private transient final Queue queue = new Queue() {
        @Override
        public void run() {
            findPath();
        }
    };
    private transient JAVARuntime.Component run;

    public PathFinder() {
        super(SERIALIZED_NAME);
    }

    public void setTarget(GameObject target) {
        this.target = target;
    }

    public GameObject getTarget() {
        return target;
    }

    public boolean hasPath() {
        Path p = path;
        // A Path with zero points counts as no path.
        return p != null && p.pointCount() > 0;
    }

    public Path getPath() {
        return path;
    }

    /**
     * Squared distance from this object to the end of the path, or -1 without a path.
     */
    public float getTargetPathSqrtDistance() {
        Path p = path;
        if (p == null || p.pointCount() == 0) return -1;
        return gameObject.transform.getGlobalPosition().sqrtDistance(p.pointAt(p.pointCount() - 1));
    }

    @Override
    public void update(GameObject gameObject, boolean isEditor) {
        super.update(gameObject, isEditor);
        // In the editor or while paused, the last path is kept unchanged and no new request is
        // made.
        if (!GameController.isRunningExcludePaused()) return;
        // Clearing the path makes hasPath false, so the object stops turning once the target is
        // gone.
        if (target == null || ObjectUtils.isGarbage(target)) {
            path = null;
            return;
        }
        synchronized (from) {
            gameObject.transform.getGlobalPosition(from);
            target.transform.getGlobalPosition(to);
        }
        // The request is only submitted here, so the turn below uses the last path already stored,
        // possibly from an earlier frame.
        AsyncPathFinder.addQueue(queue);
        if (rotateToPath && hasPath()) turnToNextCorner(gameObject);
    }

    @Override
    public void parallelUpdate(GameObject gameObject, boolean isEditor) {
        super.parallelUpdate(gameObject, isEditor);
        // Called from the parallel update of every PathFinder instance.
        AsyncPathFinder.update();
    }

    private void findPath() {
        NavAgent agent = findAgent();
        // With no loaded world, no nav mesh settings, or an empty agent list, there is no path.
        if (agent == null) {
            path = null;
            return;
        }
        NavData data = Engine.worldNavMesh.getDataForAgent(agent);
        Vector3 start, end;
        synchronized (from) {
            start = from.clone();
            end = to.clone();
        }
        try {
            // Any exception from the search leaves the path null rather than stopping the worker.
            path = data.findPath(start, end, searchExtents);
        } catch (Exception e) {
            path = null;
        }
    }

    private NavAgent findAgent() {
        if (WorldController.loadedWorld == null || WorldController.loadedWorld.getNavMeshSettings() == null) return null;
        List<NavAgent> agents = WorldController.loadedWorld.getNavMeshSettings().agentList;
        for (NavAgent agent : agents) {
            if (agent != null && agent.name != null && agent.name.equals(agentName)) return agent;
        }
        // When no agent name matches, the first agent in the list is used instead.
        return agents.isEmpty() ? null : agents.get(0);
    }

    private void turnToNextCorner(GameObject gameObject) {
        Path p = path;
        if (p == null) return;
        Vector3 position = gameObject.transform.getGlobalPosition();
        // Squared, so it can be compared against squared distances without a square root; for
        // example, 0.3 gives 0.09.
        float reach = cornerReachDistance * cornerReachDistance;
        // Corners within reach on the XZ plane are skipped, and the first farther corner is the
        // one to face; if every corner is within reach, the rotation stays as it is.
        for (int i = 0; i < p.pointCount(); i++) {
            Vector3 corner = p.pointAt(i);
            if (position.sqrtDistanceIgnoreY(corner) > reach) {
                // atan2(dx, dz) measures the angle from +Z toward +X. For example, a corner 1 unit
                // ahead in X and 1 in Z gives 45 degrees, and one with dx = 1, dz = 0 gives 90.
                float yaw = Mathf.toDegrees(Math.atan2(corner.x - position.x, corner.z - position.z));
                gameObject.transform.getRotation().setEulerY(yaw);
                return;
            }
        }
    }

    @Override
    public List<InsEntry> getInspectorEntries(Context context) {
        List<InsEntry> list = new LinkedList<>();
        // A null context gives an empty list.
        if (context == null) return list;
        // Only agentName, searchExtents and rotateToPath are listed; cornerReachDistance is
        // changed only through code or serialization.
        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) agentName = v.str_value;
            }

            @Override
            public Variable get() {
                return new Variable("", agentName);
            }
        }, "Agent", InsEntry.Type.SLString));
        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) searchExtents = v.float_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + searchExtents);
            }
        }, "Search extents", InsEntry.Type.SLFloat));
        list.add(new InsEntry(new InsEntryCallBack() {
            @Override
            public void set(Variable v) {
                if (v != null) rotateToPath = v.booolean_value;
            }

            @Override
            public Variable get() {
                return new Variable("", "" + rotateToPath);
            }
        }, "Rotate to path", InsEntry.Type.SLBoolean));
        return list;
    }

    @Override
    public String getTittle() {
        return "PathFinder";
    }

    @Override
    public Component.Type getType() {
        return Component.Type.PathFinder;
    }

    @Override
    public Component clone() {
        // Only the four exposed settings are copied; the copy needs its own setTarget and creates
        // its own runtime wrapper.
        PathFinder c = new PathFinder();
        c.agentName = agentName;
        c.searchExtents = searchExtents;
        c.rotateToPath = rotateToPath;
        c.cornerReachDistance = cornerReachDistance;
        return c;
    }

    @Override
    public void setRuntime(JAVARuntime.Component runtime) {
        run = runtime;
    }

    @Override
    public JAVARuntime.Component toJAVARuntime() {
        // Created once on first request and reused afterward; setRuntime replaces it.
        if (run == null) run = new JAVARuntime.PathFinder(this);
        return run;
    }
}
