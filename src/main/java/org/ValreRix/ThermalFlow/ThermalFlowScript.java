/*
 * Holds one flow script as three lists: variables, elements and connections. Changes are not made
 * to these lists directly; they go into synchronized append and remove queues, and the queues are
 * applied during the update phases, but only while an editor listener is set. Each applied element
 * and connection is wrapped in a FlowComponent registered with that listener, and the listener
 * then drives its per-frame calls. The superclass named by superClassName is resolved through a
 * LanguageProvider, and its public fields and declared methods are cached as variables and events.
 * serialize writes a Gson tree plus hand-built arrays of elements and connections. deserialize
 * puts those elements and connections back into the append queues.
 */
package org.ValreRix.ThermalFlow;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;
import com.valrerix.enginestable.Activities.Editor.Panels.ThermalFlowEditor.FlowComponent;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.GameObject;
import com.valrerix.enginestable.Engines.Engine.ObjectOriented.GameObject.InspectorEditor;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Input.VOS.Touch;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.Connections.Connection;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Language.LanguageProvider;
import org.ValreRix.ThermalFlow.Language.Utils.EventReference;
import org.ValreRix.ThermalFlow.Rect.BlockRect;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Variable.ThermalFlowVariable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThermalFlowScript {

	/**
	 * Starts as the name of java.lang.Object. findSuper compares the cached Class against this
	 * value on every call, so changing it makes the next lookup resolve a new superclass.
	 */
	@Expose
	private OHString superClassName = new OHString(Object.class.getName());

	/**
	 * Holds only the live variables. Pending additions and removals wait in the two queues below
	 * until parallelUpdate applies them.
	 */
	@Expose
	private final List<ThermalFlowVariable> variables = new ArrayList<>();
	/**
	 * These queues are synchronized lists because callers may add to them from a thread other than
	 * the one that drains them.
	 */
	private final List<ThermalFlowVariable> appendVariables = Collections.synchronizedList(new ArrayList<ThermalFlowVariable>());
	private final List<ThermalFlowVariable> removeVariables = Collections.synchronizedList(new ArrayList<ThermalFlowVariable>());

	private final List<FlowElement> elements = new ArrayList<>();
	private final List<FlowElement> appendElements = Collections.synchronizedList(new ArrayList<FlowElement>());
	private final List<FlowElement> removeElements = Collections.synchronizedList(new ArrayList<FlowElement>());

	/**
	 * A plain list, but the connection code wraps every access to it in synchronized(connections).
	 * Keep that locking when adding new readers.
	 */
	private final List<Connection> connections = new ArrayList<>();
	private final List<Connection> appendConnections = Collections.synchronizedList(new ArrayList<Connection>());
	private final List<Connection> removeConnections = Collections.synchronizedList(new ArrayList<Connection>());
	
	/**
	 * Recomputed from the live elements by calculateBounding, and only while invalidateBounding is
	 * set.
	 */
	@Expose
	public final MidEntryRect bounding = new MidEntryRect();
	/**
	 * Scratch rectangle that calculateBounding reuses for each element, so no rectangle is
	 * allocated per element per frame.
	 */
	private final BlockRect tmpElementRect = new BlockRect();
	/**
	 * Starts true so the first posUpdate computes the bounding box.
	 */
	private boolean invalidateBounding = true;

	private final InspectorEditor superGetVariableEditor = new InspectorEditor();
	@SuppressWarnings("rawtypes")
	private Class superClass = null;
	/**
	 * Null means the public fields of the current superclass have not been scanned yet. findSuper
	 * sets it back to null whenever the superclass is re-resolved.
	 */
	private Field[] superFields = null;

	/**
	 * Filled by getSuperFields at the same moment superFields is scanned. It is cleared together
	 * with superFields.
	 */
	private final List<ThermalFlowVariable> superVariables = new ArrayList<>();

	private final List<EventReference> eventReferences = Collections.synchronizedList(new ArrayList<EventReference>());
	/**
	 * Guards the cache in eventReferences. findSuper clears this flag whenever it resolves a new
	 * superclass.
	 */
	private boolean eventsSearched = false;
	
	/**
	 * While this is null, no queue is drained and every registered component skips forwarding its
	 * calls.
	 */
	private EditorListener editorListener;

	public ThermalFlowScript() {
	}

	/**
	 * Only the element queues are applied here. Elements queued while no listener is set stay
	 * pending until one is set.
	 */
	public void preUpdate() {
		if (editorListener != null) {
			executeElementsSchedules();
		}
	}

	/**
	 * Applies the variable queues and the connection queues. If the host calls preUpdate before
	 * this method, elements queued in the same frame are already live when their connections
	 * start.
	 */
	public void parallelUpdate(Context context) {
		if (editorListener != null) {
			executeVariablesSchedules();
			executeConnectionSchedules();
		}
	}

	/**
	 * Cheap on most frames: calculateBounding returns at once unless a change has set the
	 * invalidation flag.
	 */
	public void posUpdate(Context context) {
		calculateBounding();
	}

	/**
	 * Additions are applied before removals. A variable queued for both in the same frame is
	 * therefore first added and then removed, and ends up absent.
	 */
	private void executeVariablesSchedules() {
		synchronized (appendVariables) {
			for (int i = 0; i < appendVariables.size(); i++) {
				ThermalFlowVariable variable = appendVariables.get(i);

				variables.add(variable);
			}
			appendVariables.clear();
		}

		synchronized (removeVariables) {
			for (int i = 0; i < removeVariables.size(); i++) {
				ThermalFlowVariable variable = removeVariables.get(i);

				variables.remove(variable);
			}
			removeVariables.clear();
		}
	}

	private void executeElementsSchedules() {
		// The emptiness check runs outside the lock. It only decides whether to flag the bounding
		// box; the queue is processed under the lock just below.
		if (!appendElements.isEmpty()) {
			invalidateBounding();
		}
		synchronized (appendElements) {
			for (int i = 0; i < appendElements.size(); i++) {
				final FlowElement element = appendElements.get(i);

				// The listener is attached before start, so start already runs with the current
				// listener.
				element.setListener(editorListener);
				element.start();

				elements.add(element);

				// The components below check isAlive, so a component that still ticks after its
				// element was removed does nothing.
				element.isAlive = true;

				// Each callback sets the script's current listener again before forwarding. This
				// is how a listener swapped in through setEditorListener reaches elements that are
				// already running.
				element.flowComponent = new FlowComponent() {
					@Override
					public void preUpdate(GameObject scripted, boolean isPlaying) {
						super.preUpdate(scripted, isPlaying);
						if (ThermalFlowScript.this.editorListener != null && element.isAlive) {
							element.setListener(ThermalFlowScript.this.editorListener);
							element.preUpdate();
						}
					}

					@Override
					public void parallelUpdate(GameObject scripted, boolean isPlaying) {
						super.parallelUpdate(scripted, isPlaying);
						if (ThermalFlowScript.this.editorListener != null && element.isAlive) {
							element.setListener(ThermalFlowScript.this.editorListener);
							element.parallelUpdate();
						}
					}

					@Override
					public void update(GameObject scripted, boolean isPlaying) {
						super.update(scripted, isPlaying);
						if (ThermalFlowScript.this.editorListener != null && element.isAlive) {
							element.setListener(ThermalFlowScript.this.editorListener);
							element.update();
						}
					}

					@Override
					public void posUpdate(GameObject scripted, boolean isPlaying) {
						super.posUpdate(scripted, isPlaying);
						if (ThermalFlowScript.this.editorListener != null && element.isAlive) {
							element.setListener(ThermalFlowScript.this.editorListener);
							element.posUpdate();
						}
					}
				};
				// editorListener is non-null here because preUpdate only calls this method after
				// checking it.
				editorListener.addFlowComponent(element.flowComponent);
			}
			appendElements.clear();
		}

		if (!removeElements.isEmpty()) {
			invalidateBounding();
		}
		synchronized (removeElements) {
			for (int i = 0; i < removeElements.size(); i++) {
				final FlowElement element = removeElements.get(i);

				// destroy runs while the listener is still attached, and the listener is detached
				// afterwards.
				element.destroy();

				element.setListener(null);

				elements.remove(element);

				element.isAlive = false;

				// An element that never went through the append path has no component, so there is
				// nothing to unregister.
				if (element.flowComponent != null) {
					editorListener.removeFlowComponent(element.flowComponent);
					element.flowComponent = null;
				}
			}
			removeElements.clear();
		}
	}

	private void executeConnectionSchedules() {
		synchronized (appendConnections) {
			for (int i = 0; i < appendConnections.size(); i++) {
				final Connection connection = appendConnections.get(i);

				connection.setListener(editorListener);
				connection.start();

				// Locked because the finders and serialize read connections under this same
				// monitor.
				synchronized (connections) {
					connections.add(connection);
				}

				connection.flowComponent = new FlowComponent() {
					@Override
					public void preUpdate(GameObject scripted, boolean isPlaying) {
						super.preUpdate(scripted, isPlaying);
						if (ThermalFlowScript.this.editorListener != null) {
							connection.setListener(ThermalFlowScript.this.editorListener);
							connection.preUpdate();
						}
					}

					@Override
					public void parallelUpdate(GameObject scripted, boolean isPlaying) {
						super.parallelUpdate(scripted, isPlaying);
						if (ThermalFlowScript.this.editorListener != null) {
							connection.setListener(ThermalFlowScript.this.editorListener);
							connection.parallelUpdate();
						}
					}

					@Override
					public void update(GameObject scripted, boolean isPlaying) {
						super.update(scripted, isPlaying);
						if (ThermalFlowScript.this.editorListener != null) {
							connection.setListener(ThermalFlowScript.this.editorListener);
							connection.update();
						}
					}

					@Override
					public void posUpdate(GameObject scripted, boolean isPlaying) {
						super.posUpdate(scripted, isPlaying);
						if (ThermalFlowScript.this.editorListener != null) {
							connection.setListener(ThermalFlowScript.this.editorListener);
							// When a connection fails validate, it is only queued for removal. It
							// stays in connections until the next parallelUpdate drains
							// removeConnections.
							if (connection.validate()) {
								connection.posUpdate();
							} else {
								ThermalFlowScript.this.disconnect(connection);
							}
						}
					}
				};
				editorListener.addFlowComponent(connection.flowComponent);
			}
			appendConnections.clear();
		}

		// Removals run after additions. A connection both added and disconnected in one frame is
		// therefore started and then destroyed.
		synchronized (removeConnections) {
			for (int i = 0; i < removeConnections.size(); i++) {
				Connection connection = removeConnections.get(i);
				connection.destroy();
				synchronized (connections) {
					connections.remove(connection);
				}
				if (connection.flowComponent != null) {
					editorListener.removeFlowComponent(connection.flowComponent);
					connection.flowComponent = null;
				}
			}
			removeConnections.clear();
		}
	}

	/**
	 * Counts live and pending elements together. This matches the combined index space that
	 * elementAt and findElementIndex use.
	 */
	public int elementsCount() {
		synchronized (appendElements) {
			return elements.size() + appendElements.size();
		}
	}

	/**
	 * Ids past the live list index into the pending queue. Example with 3 live and 2 pending
	 * elements: id 4 maps to appendElements.get(1), and id 5 returns null. A negative id reaches
	 * elements.get and throws.
	 */
	public FlowElement elementAt(int id) {
		if (elements.size() > id) {
			return elements.get(id);
		} else {
			synchronized (appendElements) {
				if (appendElements.size() > id - elements.size()) {
					return appendElements.get(id - elements.size());
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * The element only becomes live at the next preUpdate that runs with a listener set.
	 */
	public void addElement(FlowElement element) {
		appendElements.add(element);
	}

	public void removeElement(FlowElement element) {
		removeElements.add(element);
	}

	public void addVariable(ThermalFlowVariable variable) {
		appendVariables.add(variable);
	}

	/**
	 * Every live and pending element is told about the rename while variable.name still holds the
	 * old name. setName runs only after all of them have been notified.
	 */
	public void renameVariable(EditorListener editorListener, ThermalFlowVariable variable, String newname) {
		for (int i = 0; i < elements.size(); i++) {
			FlowElement element = elements.get(i);

			element.onVariableRename(editorListener, variable, new OHString(variable.name), new OHString(newname));
		}
		synchronized (appendElements) {
			for (int i = 0; i < appendElements.size(); i++) {
				FlowElement element = appendElements.get(i);

				element.onVariableRename(editorListener, variable, new OHString(variable.name), new OHString(newname));
			}
		}
		variable.setName(newname);
	}

	/**
	 * Same as the String overload, except that the single newName instance is passed to every
	 * element.
	 */
	public void renameVariable(EditorListener editorListener, ThermalFlowVariable variable, OHString newName) {
		for (int i = 0; i < elements.size(); i++) {
			FlowElement element = elements.get(i);

			element.onVariableRename(editorListener, variable, new OHString(variable.name), newName);
		}
		synchronized (appendElements) {
			for (int i = 0; i < appendElements.size(); i++) {
				FlowElement element = appendElements.get(i);

				element.onVariableRename(editorListener, variable, new OHString(variable.name), newName);
			}
		}
		variable.setName(newName);
	}

	/**
	 * Tries "Variable", then "Variable1", "Variable2" and so on. If "Variable" and "Variable1"
	 * already exist, it returns "Variable2". Only own variables, live and pending, are checked,
	 * not superclass variables.
	 */
	public OHString generateNewVarName() {
		OHString result = new OHString("Variable");

		ThermalFlowVariable find = findVariable(result);
		int i = 0;
		while (find != null) {
			i++;
			result.set("Variable" + i);
			find = findVariable(result);
		}
		return result;
	}

	/**
	 * Queued removal. The variable remains findable until the next parallelUpdate.
	 */
	public void removeVariable(ThermalFlowVariable variable) {
		removeVariables.add(variable);
	}

	/**
	 * Counts live and pending variables, in the same index space that variableAt and indexOf use.
	 */
	public int variableCount() {
		synchronized (appendVariables) {
			return variables.size() + appendVariables.size();
		}
	}

	/**
	 * Same mapping as elementAt. With 2 live and 1 pending variable, id 2 returns
	 * appendVariables.get(0) and id 3 returns null.
	 */
	public ThermalFlowVariable variableAt(int id) {
		if (variables.size() > id) {
			return variables.get(id);
		} else {
			synchronized (appendVariables) {
				if (appendVariables.size() > id - variables.size()) {
					return appendVariables.get(id - variables.size());
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * Returns null for a null or empty name. Otherwise live variables are searched before pending
	 * ones, and the first name match wins.
	 */
	public ThermalFlowVariable findVariable(String name) {
		if (name != null && !name.isEmpty()) {
			for (int i = 0; i < variables.size(); i++) {
				ThermalFlowVariable p = variables.get(i);

				if (p.getName().equals(name)) {
					return p;
				}
			}
			synchronized (appendVariables) {
				for (int i = 0; i < appendVariables.size(); i++) {
					ThermalFlowVariable p = appendVariables.get(i);

					if (p.getName().equals(name)) {
						return p;
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public ThermalFlowVariable findVariable(OHString name) {
		if (name != null && !name.isEmpty()) {
			for (int i = 0; i < variables.size(); i++) {
				ThermalFlowVariable p = variables.get(i);

				if (p.getName().equals(name)) {
					return p;
				}
			}
			synchronized (appendVariables) {
				for (int i = 0; i < appendVariables.size(); i++) {
					ThermalFlowVariable p = appendVariables.get(i);

					if (p.getName().equals(name)) {
						return p;
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Returns an index in the combined space. With 4 live variables, the pending variable at queue
	 * index 1 returns 5. Returns -1 when the variable is in neither list.
	 */
	public int indexOf(ThermalFlowVariable var) {
		{
			final int onInnerBound = variables.indexOf(var);

			if (onInnerBound >= 0) {
				return onInnerBound;
			}
		}

		{
			synchronized (appendVariables) {
				final int onOuterBound = appendVariables.indexOf(var);

				if (onOuterBound >= 0) {
					return variables.size() + onOuterBound;
				}
				return -1;
			}
		}
	}

	/**
	 * Own variables are searched first, so an own variable hides a superclass field that has the
	 * same name.
	 */
	public ThermalFlowVariable findVariableAnywhere(LanguageProvider provider, OHString name) {
		if (name != null && !name.isEmpty()) {
			for (int i = 0; i < variables.size(); i++) {
				ThermalFlowVariable p = variables.get(i);

				if (p.getName().equals(name)) {
					return p;
				}
			}
			synchronized (appendVariables) {
				for (int i = 0; i < appendVariables.size(); i++) {
					ThermalFlowVariable p = appendVariables.get(i);

					if (p.getName().equals(name)) {
						return p;
					}
				}
			}
			return findSuperVariable(provider, name);
		} else {
			return null;
		}
	}

	/**
	 * The cached Class is kept while its name still equals superClassName. On a mismatch the class
	 * is looked up again and the field, variable and event caches are reset. If the provider
	 * returns null, every later call looks it up again.
	 */
	@SuppressWarnings("rawtypes")
	public Class findSuper(LanguageProvider provider) {
		if (superClass != null && superClass.getName().equals(superClassName.toString())) {
			return superClass;
		} else {
			superClass = provider.find(superClassName);
			superFields = null;
			superVariables.clear();
			eventsSearched = false;
			return superClass;
		}
	}

	/**
	 * Class.getFields returns public fields, including inherited ones. Fields annotated with
	 * IgnoreAutoComplete are left out of superVariables, but the returned array still contains
	 * them.
	 */
	public Field[] getSuperFields(LanguageProvider provider) {
		Class<?> superr = findSuper(provider);
		if (superr != null) {
			if (superFields == null) {
				superFields = superr.getFields();
				superVariables.clear();
				for (int i = 0; i < superFields.length; i++) {
					Field field = superFields[i];
					{
						final IgnoreAutoComplete ignoreAutoComplete = field.getAnnotation(IgnoreAutoComplete.class);

						if (ignoreAutoComplete != null) {
							continue;
						}
					}
					if (Modifier.isPublic(field.getModifiers())) {
						ThermalFlowVariable var = new ThermalFlowVariable(field.getName(), field.getType().getName());
						superVariables.add(var);
					}
				}
				return superFields;
			} else {
				return superFields;
			}
		} else {
			return null;
		}
	}

	/**
	 * Calling getSuperFields first fills superVariables if needed. The same list instance is
	 * returned, so callers see it cleared when the superclass changes.
	 */
	public List<ThermalFlowVariable> getSuperVariables(LanguageProvider provider) {
		getSuperFields(provider);
		return superVariables;
	}

	public ThermalFlowVariable findSuperVariable(LanguageProvider provider, OHString name) {
		if (name != null && !name.isEmpty()) {
			List<ThermalFlowVariable> superVariables = getSuperVariables(provider);
			for (int i = 0; i < superVariables.size(); i++) {
				ThermalFlowVariable p = superVariables.get(i);

				if (p.getName().equals(name)) {
					return p;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public int superVariableCount(LanguageProvider provider) {
		return getSuperVariables(provider).size();
	}

	/**
	 * Unlike variableAt, an out-of-range id is passed straight to List.get and throws.
	 */
	public ThermalFlowVariable superVariableAt(LanguageProvider provider, int id) {
		return getSuperVariables(provider).get(id);
	}

	public OHString getSuperClassSimpleName(LanguageProvider provider) {
		Class<?> superr = findSuper(provider);
		if (superr != null) {
			return new OHString(superr.getSimpleName());
		} else {
			return null;
		}
	}

	public InspectorEditor getSuperGetVariableEditor() {
		return superGetVariableEditor;
	}

	/**
	 * findSuper is called before the flag is checked because it may reset the flag.
	 * getDeclaredMethods lists only methods declared on the superclass itself, not inherited ones.
	 * Public methods without IgnoreAutoComplete become events in the "Events" category.
	 */
	public List<EventReference> listAllEvents(LanguageProvider provider) {
		Class<?> superr = findSuper(provider);
		if (!eventsSearched) {
			eventReferences.clear();
			if (superr != null) {
				Method[] methods = superr.getDeclaredMethods();
				for (int i = 0; i < methods.length; i++) {
					Method method = methods[i];
					{
						final IgnoreAutoComplete ignoreAutoComplete = method.getAnnotation(IgnoreAutoComplete.class);

						if (ignoreAutoComplete != null) {
							continue;
						}
					}
					if (Modifier.isPublic(method.getModifiers())) {
						EventReference v = new EventReference(method.getName(), "Events");
						eventReferences.add(v);
					}
				}
			}
			eventsSearched = true;
		}
		return eventReferences;
	}
	
	/**
	 * Setting this to null stops the queues from draining and makes every registered component
	 * skip its forwarding.
	 */
	public void setEditorListener(EditorListener editorListener) {
		this.editorListener = editorListener;
	}
	
	public void start() {
	}

	public void update(Context context) {
	}

	/**
	 * Queued by point identifiers. The connection is started at the next parallelUpdate that runs
	 * with a listener set.
	 */
	public void connect(OHString pointA, OHString pointB) {
		synchronized (appendConnections){
			appendConnections.add(new Connection(pointA, pointB));
		}
	}

	public void connect(Connection connection) {
		synchronized (appendConnections){
			appendConnections.add(connection);
		}
	}

	/**
	 * Queued, so the connection stays live until the next parallelUpdate.
	 */
	public void disconnect(Connection connection) {
		synchronized (removeConnections){
			removeConnections.add(connection);
		}
	}

	/**
	 * Matches the resolved A endpoint by identity. Live connections are searched first. Pending
	 * connections have not been started, so any without a listener get the current one before
	 * findA is called on them.
	 */
	public Connection findConnectionHasA(ConnectablePoint point) {
		{
			synchronized (connections){
				for (int i = 0; i < connections.size(); i++) {
					Connection connection = connections.get(i);

					if (connection == null) {
						continue;
					}

					if (connection.findA() == point) {
						return connection;
					}
				}
			}
		}

		synchronized (appendConnections){
			for (int i = 0; i < appendConnections.size(); i++) {
				Connection connection = appendConnections.get(i);

				if (connection == null) {
					continue;
				}

				if (connection.getListener() == null){
					connection.setListener(editorListener);
				}

				if (connection.findA() == point){
					return connection;
				}
			}
		}

		return null;
	}

	/**
	 * Same as findConnectionHasA, but matches the resolved B endpoint.
	 */
	public Connection findConnectionHasB(ConnectablePoint point) {
		{
			synchronized (connections){
				for (int i = 0; i < connections.size(); i++) {
					Connection connection = connections.get(i);

					if (connection == null) {
						continue;
					}

					if (connection.findB() == point){
						return connection;
					}
				}
			}
		}

		synchronized (appendConnections){
			for (int i = 0; i < appendConnections.size(); i++) {
				Connection connection = appendConnections.get(i);

				if (connection == null) {
					continue;
				}

				if (connection.getListener() == null){
					connection.setListener(editorListener);
				}

				if (connection.findB() == point){
					return connection;
				}
			}
		}

		return null;
	}

	/**
	 * Accepts either orientation. A connection from p to q matches both (p, q) and (q, p). It also
	 * matches a connection whose two ends are both one of the given points.
	 */
	public Connection findConnectionInAnyDirection(ConnectablePoint pointA, ConnectablePoint pointB) {
		{
			synchronized (connections){
				for (int i = 0; i < connections.size(); i++) {
					Connection connection = connections.get(i);

					if (connection == null) {
						continue;
					}

					if ((connection.findA() == pointA || connection.findA() == pointB)
							&& (connection.findB() == pointB || connection.findB() == pointA)) {
						return connection;
					}
				}
			}
		}

		{
			synchronized (appendConnections){
				for (int i = 0; i < appendConnections.size(); i++) {
					Connection connection = appendConnections.get(i);

					if (connection == null) {
						continue;
					}

					if (connection.getListener() == null){
						connection.setListener(editorListener);
					}

					if ((connection.findA() == pointA || connection.findA() == pointB)
							&& (connection.findB() == pointB || connection.findB() == pointA)) {
						return connection;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the first connection, live before pending, that has the point at either end.
	 */
	public Connection findConnectionInAnyDirection(ConnectablePoint point) {
		{
			synchronized (connections){
				for (int i = 0; i < connections.size(); i++) {
					Connection connection = connections.get(i);

					if (connection == null) {
						continue;
					}

					if (connection.findA() == point || connection.findB() == point) {
						return connection;
					}
				}
			}
		}

		{
			synchronized (appendConnections){
				for (int i = 0; i < appendConnections.size(); i++) {
					Connection connection = appendConnections.get(i);

					if (connection == null) {
						continue;
					}

					if (connection.getListener() == null){
						connection.setListener(editorListener);
					}

					if (connection.findA() == point || connection.findB() == point) {
						return connection;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Compares the stored point identifiers with equals instead of resolving endpoints. It returns
	 * every match, not just the first.
	 */
	public List<Connection> findAllConnectionsInAnyDirection(OHString point) {
		List<Connection> connected = new ArrayList<>();

		{
			synchronized (connections){
				for (int i = 0; i < connections.size(); i++) {
					Connection connection = connections.get(i);

					if (connection == null) {
						continue;
					}

					if (connection.getPointA().equals(point) || connection.getPointB().equals(point)) {
						connected.add(connection);
					}
				}
			}
		}

		{
			synchronized (appendConnections){
				for (int i = 0; i < appendConnections.size(); i++) {
					Connection connection = appendConnections.get(i);

					if (connection == null) {
						continue;
					}

					if (connection.getListener() == null){
						connection.setListener(editorListener);
					}

					if (connection.getPointA().equals(point) || connection.getPointB().equals(point)) {
						connected.add(connection);
					}
				}
			}
		}

		return connected;
	}

	/**
	 * Collects every live and pending connection whose resolved A or B endpoint is the given
	 * point, by identity.
	 */
	public List<Connection> findAllConnectionsInAnyDirection(ConnectablePoint point) {
		List<Connection> connected = new ArrayList<>();

		{
			synchronized (connections){
				for (int i = 0; i < connections.size(); i++) {
					Connection connection = connections.get(i);

					if (connection == null) {
						continue;
					}

					if (connection.findA() == point || connection.findB() == point) {
						connected.add(connection);
					}
				}
			}
		}

		{
			synchronized (appendConnections){
				for (int i = 0; i < appendConnections.size(); i++) {
					Connection connection = appendConnections.get(i);

					if (connection == null) {
						continue;
					}

					if (connection.getListener() == null){
						connection.setListener(editorListener);
					}

					if (connection.findA() == point || connection.findB() == point) {
						connected.add(connection);
					}
				}
			}
		}

		return connected;
	}

	/**
	 * Orientation matters here: A must be pointA and B must be pointB.
	 */
	public Connection findConnectionExact(ConnectablePoint pointA, ConnectablePoint pointB) {
		{
			synchronized (connections){
				for (int i = 0; i < connections.size(); i++) {
					Connection connection = connections.get(i);

					if (connection == null) {
						continue;
					}

					if (connection.findA() == pointA && connection.findB() == pointB) {
						return connection;
					}
				}
			}
		}

		{
			synchronized (appendConnections){
				for (int i = 0; i < appendConnections.size(); i++) {
					Connection connection = appendConnections.get(i);

					if (connection == null) {
						continue;
					}

					if (connection.getListener() == null){
						connection.setListener(editorListener);
					}

					if (connection.findA() == pointA && connection.findB() == pointB) {
						return connection;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Moves each end that resolves to from over to to. A connection with both ends on from has
	 * both ends replaced. Unlike the finders, this method gives pending connections no listener.
	 */
	public void replaceConnections(ConnectablePoint from, ConnectablePoint to) {
		{
			synchronized (connections){
				for (int i = 0; i < connections.size(); i++) {
					Connection connection = connections.get(i);

					if (connection == null){
						continue;
					}

					if (connection.findA() == from){
						connection.replacePointA(to);
					}

					if (connection.findB() == from){
						connection.replacePointB(to);
					}
				}
			}
		}

		{
			synchronized (appendConnections){
				for (int i = 0; i < appendConnections.size(); i++) {
					Connection connection = appendConnections.get(i);

					if (connection == null){
						continue;
					}

					if (connection.findA() == from){
						connection.replacePointA(to);
					}

					if (connection.findB() == from){
						connection.replacePointB(to);
					}
				}
			}
		}
	}

	/**
	 * Uses the same combined index space as elementAt. With 3 live elements, the pending element
	 * at queue index 0 returns 3.
	 */
	public int findElementIndex(FlowElement flowElement) {
		{
			final int onInnerBound = elements.indexOf(flowElement);

			if (onInnerBound >= 0) {
				return onInnerBound;
			}
		}

		{
			synchronized (appendElements) {
				final int onOuterBound = appendElements.indexOf(flowElement);

				if (onOuterBound >= 0) {
					return elements.size() + onOuterBound;
				}
				return -1;
			}
		}
	}

	/**
	 * A borderless value of 0 is passed to each element's hit test.
	 */
	public FlowElement findElementAt(float touchX, float touchY) {
		return findElementAt(touchX, touchY, 0);
	}

	/**
	 * Returns the first element hit, checking live elements in list order before pending ones.
	 * Where elements overlap, the earlier one wins.
	 */
	public FlowElement findElementAt(float touchX, float touchY, float borderless) {
		for (int i = 0; i < elements.size(); i++) {
			final FlowElement flowElement = elements.get(i);

			if (flowElement.isCoordinateInside(touchX, touchY, borderless)) {
				return flowElement;
			}
		}

		{
			synchronized (appendElements) {
				for (int i = 0; i < appendElements.size(); i++) {
					final FlowElement flowElement = appendElements.get(i);

					if (flowElement.isCoordinateInside(touchX, touchY, borderless)) {
						return flowElement;
					}
				}
			}
		}

		return null;
	}

	public FlowElement findElementContainsConnectionPointGUID(OHString guid) {
		{
			synchronized (elements) {
				for (int i = 0; i < elements.size(); i++) {
					final FlowElement flowElement = elements.get(i);

					if (flowElement.containsConnectionPointWithGUID(guid)) {
						return flowElement;
					}
				}
			}
		}

		{
			synchronized (appendElements) {
				for (int i = 0; i < appendElements.size(); i++) {
					final FlowElement flowElement = appendElements.get(i);

					if (flowElement.containsConnectionPointWithGUID(guid)) {
						return flowElement;
					}
				}
			}
		}

		return null;
	}

	public FlowElement findSlidableArea(float touchX, float touchY) {
		return findSlidableArea(touchX, touchY, 0);
	}

	/**
	 * Only elements with a top bar are tested, and only against their slideable area.
	 */
	public FlowElement findSlidableArea(float touchX, float touchY, float borderless) {
		for (int i = 0; i < elements.size(); i++) {
			final FlowElement flowElement = elements.get(i);

			if (flowElement.hasTopBar()) {
				if (flowElement.isCoordinateInsideSlideableArea(touchX, touchY, borderless)) {
					return flowElement;
				}
			}
		}

		{
			synchronized (appendElements) {
				for (int i = 0; i < appendElements.size(); i++) {
					final FlowElement flowElement = appendElements.get(i);

					if (flowElement.hasTopBar()) {
						if (flowElement.isCoordinateInsideSlideableArea(touchX, touchY, borderless)) {
							return flowElement;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Min and max both start at 0, so the box always contains the origin. Example: a single
	 * element spanning x 10..50.7 and y 20..40 gives x 0, y 0, width (int)50.7 = 50 and height 40.
	 * Both edges of each element are tested against both bounds. Only live elements count. Within
	 * this class, only queue changes set the flag.
	 */
	private void calculateBounding() {
		if (invalidateBounding) {
			float minX = 0f;
			float minY = 0f;

			float maxX = 0f;
			float maxY = 0f;

			for (int i = 0; i < elements.size(); i++) {
				FlowElement element = elements.get(i);

				element.getMeasuredRect(tmpElementRect);

				if (tmpElementRect.x <= minX) {
					minX = tmpElementRect.x;
				}
				if (tmpElementRect.getXMax() <= minX) {
					minX = tmpElementRect.getXMax();
				}

				if (tmpElementRect.y <= minY) {
					minY = tmpElementRect.y;
				}
				if (tmpElementRect.getYMax() <= minY) {
					minY = tmpElementRect.getYMax();
				}

				if (tmpElementRect.x >= maxX) {
					maxX = tmpElementRect.x;
				}
				if (tmpElementRect.getXMax() >= maxX) {
					maxX = tmpElementRect.getXMax();
				}

				if (tmpElementRect.y >= maxY) {
					maxY = tmpElementRect.y;
				}
				if (tmpElementRect.getYMax() >= maxY) {
					maxY = tmpElementRect.getYMax();
				}

			}

			bounding.setX(minX);
			bounding.setY(minY);

			bounding.setW((int)(maxX - minX));
			bounding.setH((int)(maxY - minY));

			invalidateBounding = false;
		}
	}

	public void invalidateBounding() {
		invalidateBounding = true;
	}

	public MidEntryRect getBounding() {
		return bounding;
	}

	//Touch
	public int getTouchAreasCount() {
		int count = 0;
		for (int i = 0; i < elements.size(); i++) {
			FlowElement element = elements.get(i);

			count += element.getTouchAreasCount();
		}
		return count;
	}

	/**
	 * Maps a flat id to an element and a local area. If element A has 2 areas and B has 3, id 3
	 * steps t from 0 to 3 through A's two areas and B's first, then calls B.getTouchArea(1, area).
	 * Returns false when id is past the total.
	 */
	public boolean getTouchArea(int id, MidEntryRect area) {
		int t = 0;
		for (int i = 0; i < elements.size(); i++) {
			FlowElement element = elements.get(i);

			for (int j = 0; j < element.getTouchAreasCount(); j++) {
				if (t == id){
					return element.getTouchArea(j, area);
				}else {
					t++;
				}
			}
		}
		return false;
	}

	/**
	 * Uses the same flat-id mapping as getTouchArea, so ids taken from there reach the same
	 * element and area.
	 */
	public boolean onTouchDown(Touch touch, Vector2 pos, int id) {
		int t = 0;
		for (int i = 0; i < elements.size(); i++) {
			FlowElement element = elements.get(i);

			for (int j = 0; j < element.getTouchAreasCount(); j++) {
				if (t == id){
					return element.onTouchDown(touch, pos, j);
				}else {
					t++;
				}
			}
		}
		return false;
	}

	//Utils
	public OHString getSuperClassName() {
		return superClassName;
	}

	/**
	 * Replaces the reference. The next findSuper sees that the name differs and re-resolves the
	 * class.
	 */
	public void setSuperClassName(OHString superClassName) {
		this.superClassName = superClassName;
	}

	/**
	 * Mutates the existing OHString in place, so anyone holding the value from getSuperClassName
	 * sees the new name.
	 */
	public void setSuperClassName(String superClassName) {
		this.superClassName.set(superClassName);
	}

	/**
	 * The Gson tree of this object is extended with two arrays. Elements serialize themselves;
	 * connections go through the same Gson builder. Null entries and null results are skipped.
	 * Live items are written before pending ones.
	 */
	public String serialize(Context context) {
		Gson builder = Core.classExporter.getBuilder();

		JsonElement result = builder.toJsonTree(this);
		JsonObject resultObj = (JsonObject) result;

		{
			JsonArray serializedElementsArray = new JsonArray();
			{
				synchronized (elements) {
					for (int e = 0; e < elements.size(); e++) {
						FlowElement element = elements.get(e);
						if (element != null) {
							JsonElement serializedElement = element.serialize(context);

							if (serializedElement != null) {
								serializedElementsArray.add(serializedElement);
							}
						}
					}
				}
			}
			{
				synchronized (appendElements) {
					for (int e = 0; e < appendElements.size(); e++) {
						// A ConcurrentModificationException here only drops the current pending
						// item, and serialization continues.
						try {
							FlowElement element = appendElements.get(e);
							if (element != null) {
								JsonElement serializedElement = element.serialize(context);

								if (serializedElement != null) {
									serializedElementsArray.add(serializedElement);
								}
							}
						} catch (ConcurrentModificationException ignored) {

						}
					}
				}
			}

			resultObj.add("serializedElementsArray", serializedElementsArray);
		}
		{
			JsonArray serializedElementsArray = new JsonArray();

			{
				synchronized (connections){
					for (int i = 0; i < connections.size(); i++) {
						Connection connection = connections.get(i);

						if (connection != null){

							JsonElement serializedElement = builder.toJsonTree(connection);

							if (serializedElement != null){
								serializedElementsArray.add(serializedElement);
							}
						}
					}
				}
			}
			{
				synchronized (appendConnections){
					for (int e = 0; e < appendConnections.size(); e++) {
						try {
							Connection connection = appendConnections.get(e);

							if (connection != null){

								JsonElement serializedElement = builder.toJsonTree(connection);

								if (serializedElement != null){
									serializedElementsArray.add(serializedElement);
								}
							}
						} catch (ConcurrentModificationException ignored) {

						}
					}
				}
			}

			resultObj.add("serializedConnectionsArray", serializedElementsArray);
		}

		return result.toString();
	}

	/**
	 * Gson restores the exposed fields. The text is then parsed again with org.json to read the
	 * two arrays. Restored elements and connections go into the append queues, so they start on
	 * the first updates run with a listener set.
	 */
	public static ThermalFlowScript deserialize(String serialized, Context context) {
		Gson builder = Core.classExporter.getBuilder();

		ThermalFlowScript result = builder.fromJson(serialized, ThermalFlowScript.class);

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(serialized);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonObject != null) {
			try {
				// A missing or malformed elements array is printed and skipped, and the
				// connections array is still read.
				JSONArray serializedElementsArray = jsonObject.getJSONArray("serializedElementsArray");

				for (int i = 0; i < serializedElementsArray.length(); i++) {
					JSONObject serializedElementObj = serializedElementsArray.getJSONObject(i);

					FlowElement element = FlowElement.deserialize(context, serializedElementObj.toString());

					if (element != null) {
						result.appendElements.add(element);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				JSONArray serializedConnectionsArray = jsonObject.getJSONArray("serializedConnectionsArray");

				for (int i = 0; i < serializedConnectionsArray.length(); i++) {
					JSONObject serializedConnectionObj = serializedConnectionsArray.getJSONObject(i);

					// Connections are rebuilt with Gson, matching how serialize wrote them.
					Connection connection = builder.fromJson(serializedConnectionObj.toString(), Connection.class);


					if (connection != null) {
						result.appendConnections.add(connection);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

}
