/*
 * A flow block that calls one Java method, picked by class name, method name and the types in its
 * argument list. On start, initClass resolves the class and the matching overload through the
 * listener's provider. It then rebuilds the argument, return and instance entries and their
 * connectable points, and startArguments registers them; startArguments must run after initClass
 * because it uses what initClass builds. Each parallelUpdate sets the titles from the resolved
 * method, places every point beside its entry, and copies each entry's exposed value and code
 * string into its Argument. destroy releases the points through the listener.
 */
package org.ValreRix.ThermalFlow.Elements.EndPoints;

import JAVARuntime.JavaThermalFlowStatics;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Utils.OnTheFlyCatcher;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.Disassembler.MethodSearchListener;
import org.ValreRix.ThermalFlow.Disassembler.TFJavaEntryConstructor;
import org.ValreRix.ThermalFlow.Elements.BlockElement;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Elements.Utils.Argument;
import org.ValreRix.ThermalFlow.Language.LanguageMethod;
import org.ValreRix.ThermalFlow.Language.LanguageProvider;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Utils.GUIDUtils;

public class MethodCallElement extends BlockElement
{
    /**
     * Passed to the base class by every constructor as this block's serialized type name.
     */
    public static final String SERIALIZED_NAME = "MethodCallElement";
    /**
     * Serialized class name that initClass and findLanguageMethod look up through the provider;
     * the default is used only when a constructor does not set one.
     */
    @Expose
    private OHString className = new OHString("JAVARuntime.Transform");
    @Expose
    private OHString methodName = new OHString("moveInSeconds");
    /**
     * Serialized arguments; their types pick which overload of methodName is chosen, and each
     * one's entry and point are rebuilt on start.
     */
    @Expose
    private List<Argument> argumentList = new ArrayList<>();
    /**
     * Exists only for non-static methods; it stays null until initClass creates it, or it is
     * restored from serialized data.
     */
    @Expose
    private Argument instanceArgument = null;
    /**
     * Replaced on every start by the provider's generated return argument; only its guid is
     * carried over.
     */
    @Expose
    private Argument returnArgument = null;
    //Holds the class when started
    private Class cls;
    //Holds the method data
    private LanguageMethod languageMethod;
    //Tells if this flow method is static
    @Expose
    public boolean isStatic = false;

    public MethodCallElement()
    {
        super(SERIALIZED_NAME);
    }

    /**
     * The argument list keeps its empty default, so only a method whose parameters the provider
     * matches against an empty list can be resolved.
     */
    public MethodCallElement(OHString className, OHString methodName)
    {
        super(SERIALIZED_NAME);
        this.className = className;
        this.methodName = methodName;
    }

    /**
     * The given list is stored as is, not copied, so later changes by the caller show up in this
     * block.
     */
    public MethodCallElement(OHString className, OHString methodName, List<Argument> argumentList)
    {
        super(SERIALIZED_NAME);
        this.className = className;
        this.methodName = methodName;
        this.argumentList = argumentList;
    }

    /**
     * Resolution comes first because the topbar choice reads isStatic, and initClass sets isStatic
     * from the resolved method's modifiers. Static methods get the blue topbar.
     */
    @Override
    public void start()
    {
        super.start();
        initClass();
        startArguments();

        if (isStatic)
        {
            setTopbarMaterial(getListener().getTheme().blockTopbarBlue.getMaterial());
        }
        else
        {
            setTopbarMaterial(getListener().getTheme().blockTopbar.getMaterial());
        }
    }

    /**
     * Entries are added in this order: instance, return, then the arguments in list order. An
     * entry is added even when its point is missing.
     */
    private void startArguments()
    {
        if (instanceArgument != null)
        {
            super.addEntry(instanceArgument.entry);
            if (instanceArgument.connectablePoint != null)
                getListener().addConnectablePoint(instanceArgument.connectablePoint);
            else
                try
                {
                    // The exception is thrown and caught at once, so only its stack trace is
                    // printed and start goes on registering the rest.
                    throw new RuntimeException("The connectable point of instanceArgument from " + MethodCallElement.class.getSimpleName() + " is null! fix-me");
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                }
        }

        if (returnArgument != null)
        {
            super.addEntry(returnArgument.entry);
            if (returnArgument.connectablePoint != null)
                getListener().addConnectablePoint(returnArgument.connectablePoint);
            else
                try
                {
                    throw new RuntimeException("The connectable point of returnArgument from " + MethodCallElement.class.getSimpleName() + " is null! fix-me");
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                }
        }

        // The index i goes into the message so the argument without a point can be identified.
        for (int i = 0; i < argumentList.size(); i++)
        {
            Argument arg = argumentList.get(i);
            super.addEntry(arg.entry);
            if (arg.connectablePoint != null)
                getListener().addConnectablePoint(arg.connectablePoint);
            else
                try
                {
                    throw new RuntimeException("The connectable point of argument(" + i + ") from " + MethodCallElement.class.getSimpleName() + " is null! fix-me");
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Static example: for class Foo and method bar, the subtitle reads "Foo -> bar" and the title
     * is hidden. For a method on JavaThermalFlowStatics only "bar" is shown. Non-static example:
     * the title is "Foo", shown only when languageMethod.drawClassName is set, and the subtitle is
     * "bar".
     */
    @Override
    public void parallelUpdate()
    {
        if (languageMethod != null)
        {
            if (!isStatic)
            {
                if (cls != null)
                    super.setTittle(cls.getSimpleName());
                else
                    super.setTittle(className);
                super.setTittleVisibility(languageMethod.drawClassName);
                super.setSubTittle(methodName);
            }
            else
            {
                if (cls != null)
                    if (cls == JavaThermalFlowStatics.class)
                        super.setSubTittle(methodName);
                    else
                        super.setSubTittle(cls.getSimpleName() + " -> " + methodName);
                else
                    super.setSubTittle(className + " -> " + methodName);

                super.setTittleVisibility(false);
            }
        }
        else
        {
            // Only the title changes here, so when nothing resolved, subtitle and visibility keep
            // whatever they held before.
            super.setTittle("Method not found (" + methodName.toString() + ")");
        }

        // The placement below reads entry rects and getMeasuredW after the base update has run.
        super.parallelUpdate();

        if (instanceArgument != null)
            if (instanceArgument.entry != null)
            {
                MidEntryRect anchor = instanceArgument.entry.getRect();
                if (instanceArgument.connectablePoint != null)
                {
                    MidEntryRect crect = instanceArgument.connectablePoint.getRect();
                    // Each point is a 10 by 10 square. An In point sits just left of its entry:
                    // with anchor.x = 50 it covers 40 to 50. An Out point starts at anchor.x plus
                    // the block's measured width. The point is one layer above the entry.
                    crect.setW(10);
                    crect.setH(10);
                    if (instanceArgument.connectablePoint.getType() == ConnectablePoint.Type.In)
                        crect.setX(anchor.x - 10);
                    else if (instanceArgument.connectablePoint.getType() == ConnectablePoint.Type.Out)
                        crect.setX(anchor.x + getMeasuredW());
                    else
                        throw new RuntimeException("the type " + instanceArgument.connectablePoint.getType() + " was not registered here");
                    crect.setY(anchor.y - anchor.h);
                    crect.setLayer(anchor.layer + 1);

                    // The buffers are created lazily and then reused every frame; the entry writes
                    // its current values into them.
                    if (instanceArgument.exposeValue == null)
                        instanceArgument.exposeValue = new OHString();
                    instanceArgument.entry.getExposeValue(instanceArgument.exposeValue);
                    if (instanceArgument.finalCodeString == null)
                        instanceArgument.finalCodeString = new OHString();
                    instanceArgument.entry.getFinalCodeValue(instanceArgument.finalCodeString);
                }
            }
        // The return argument is only positioned; no values are read from its entry.
        if (returnArgument != null)
            if (returnArgument.entry != null)
            {
                MidEntryRect anchor = returnArgument.entry.getRect();
                if (returnArgument.connectablePoint != null)
                {
                    MidEntryRect crect = returnArgument.connectablePoint.getRect();
                    crect.setW(10);
                    crect.setH(10);
                    if (returnArgument.connectablePoint.getType() == ConnectablePoint.Type.In)
                        crect.setX(anchor.x - 10);
                    else if (returnArgument.connectablePoint.getType() == ConnectablePoint.Type.Out)
                        crect.setX(anchor.x + getMeasuredW());
                    else
                        throw new RuntimeException("the type " + returnArgument.connectablePoint.getType() + " was not registered here");
                    crect.setY(anchor.y - anchor.h);
                    crect.setLayer(anchor.layer + 1);
                }
            }

        for (int i = 0; i < argumentList.size(); i++)
        {
            Argument argument = argumentList.get(i);

            if (argument != null)
                if (argument.entry != null)
                {
                    MidEntryRect anchor = argument.entry.getRect();
                    if (argument.connectablePoint != null)
                    {
                        MidEntryRect crect = argument.connectablePoint.getRect();
                        crect.setW(10);
                        crect.setH(10);
                        if (argument.connectablePoint.getType() == ConnectablePoint.Type.In)
                            crect.setX(anchor.x - 10);
                        else if (argument.connectablePoint.getType() == ConnectablePoint.Type.Out)
                            crect.setX(anchor.x + getMeasuredW());
                        else
                            throw new RuntimeException("the type " + argument.connectablePoint.getType() + " was not registered here");
                        crect.setY(anchor.y - anchor.h);
                        crect.setLayer(anchor.layer + 1);

                        // Argument points are bound to their entries again each frame. The
                        // instance point is bound once in initClass.
                        argument.entry.setConnectablePoint(argument.connectablePoint);

                        try
                        {
                            if (argument.exposeValue == null)
                                argument.exposeValue = new OHString();
                            argument.entry.getExposeValue(argument.exposeValue);
                        }
                        catch (Exception e)
                        {
                            // A failed read leaves the value null; the next frame allocates a
                            // fresh buffer and tries again.
                            argument.exposeValue = null;
                        }

                        try
                        {
                            if (argument.finalCodeString == null)
                                argument.finalCodeString = new OHString();
                            argument.entry.getFinalCodeValue(argument.finalCodeString);
                        }
                        catch (Exception e)
                        {
                            argument.finalCodeString = null;
                        }
                    }
                }
        }
    }

    /**
     * Called from start. It fills cls, languageMethod and isStatic, and creates the instance and
     * return arguments. On failure it reports and leaves languageMethod as it was.
     */
    private void initClass()
    {
        cls = getListener().getProvider().find(className);
        if (cls != null)
        {
            // The provider gets a listener that accepts a candidate method only when
            // compareParameters matches its parameters to argumentList. That is how the overload
            // is picked.
            languageMethod = getListener().getProvider().getMethod(cls, methodName, new MethodSearchListener()
            {
                @Override
                public boolean onMethod(Method method)
                {
                    if (MethodCallElement.this.getListener().getProvider().compareParameters(method, argumentList))
                        return true;
                    return false;
                }
            });

            if (languageMethod != null)
            {
                Method javaMethod = languageMethod.javaMethod;
                // Taken from reflection, so it replaces any serialized isStatic value.
                isStatic = Modifier.isStatic(javaMethod.getModifiers());

                getListener().getProvider().generateArguments(cls, javaMethod, argumentList, getListener(), MethodCallElement.this);//Generates argument's connectable points


                // A saved return guid is reused so the rebuilt return argument keeps its
                // identifier; a new GUID is made only when there was no return argument or it had
                // no guid.
                OHString returnGUID = null;
                if (returnArgument != null)
                    returnGUID = returnArgument.guid;
                if (returnGUID == null)
                    returnGUID = GUIDUtils.newGUID();
                returnArgument = getListener().getProvider().generateReturnArgumentForMethod(cls, javaMethod, returnGUID, getListener(), MethodCallElement.this);

                {//Create the instanceArgument argument.
                    if (!isStatic)
                    {
                        // A serialized instanceArgument keeps its guid and exposeValue; only its
                        // entry and point are rebuilt here.
                        if (instanceArgument == null)
                        {
                            OHString GUID = GUIDUtils.newGUID();
                            instanceArgument = new Argument();
                            instanceArgument.guid = GUID;
                        }
                        instanceArgument.idx = -2;
                        instanceArgument.classType.set(cls.getName());
                        instanceArgument.name.set(javaMethod.getReturnType().getName());
                        try
                        {
                            // The entry is labelled "instance" and typed by the resolved class.
                            // Failures of either constructor are printed and not rethrown.
                            instanceArgument.entry = TFJavaEntryConstructor.newMidEntry(new OHString("instance"), ConnectablePoint.Type.In, cls);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try
                        {
                            instanceArgument.connectablePoint = TFJavaEntryConstructor.newConnectablePoint(instanceArgument.guid, ConnectablePoint.Type.In, cls, new Vector2(-1, 0), getListener(), MethodCallElement.this);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        instanceArgument.entry.setConnectablePoint(instanceArgument.connectablePoint);

                        // A value saved in exposeValue is loaded back into the new entry, so a
                        // stored instance input survives a restart.
                        if (instanceArgument.exposeValue != null)
                            instanceArgument.entry.loadExposedValue(instanceArgument.exposeValue);
                    }
                    else
                    {
                        // With no instance argument, startArguments and parallelUpdate skip it and
                        // destroy has nothing to release.
                        instanceArgument = null;
                    }
                }
            }
            else
            {
                // languageMethod is null here, so parallelUpdate shows the "Method not found"
                // title. The error is printed and passed to OnTheFlyCatcher along with the
                // listener's context.
                try
                {
                    throw new RuntimeException("Method not found: " + methodName + " to class " + className);
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                    OnTheFlyCatcher.catchAndUpload(e, "ThermalFlow", getListener().getContext());
                }
            }
        }
        else
        {
            // cls stays null, and languageMethod keeps whatever it held before, which is null on a
            // first start.
            try
            {
                throw new RuntimeException("Class " + className + " not found");
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
                OnTheFlyCatcher.catchAndUpload(e, "ThermalFlow", getListener().getContext());
            }
        }
    }

    /**
     * Points are destroyed through the listener and entry links are dropped. Each Argument's guid
     * and stored values stay in place.
     */
    @Override
    public void destroy()
    {
        super.destroy();

        for (int i = 0; i < argumentList.size(); i++)
        {
            Argument argument = argumentList.get(i);
            if (argument.connectablePoint != null)
            {
                argument.connectablePoint.destroy(getListener());
                argument.connectablePoint = null;
            }
            if (argument.entry != null)
            {
                argument.entry = null;
            }
        }

        if (returnArgument != null)
        {
            returnArgument.entry = null;
            if (returnArgument.connectablePoint != null)
            {
                returnArgument.connectablePoint.destroy(getListener());
                returnArgument.connectablePoint = null;
            }
        }

        if (instanceArgument != null)
        {
            instanceArgument.entry = null;
            if (instanceArgument.connectablePoint != null)
            {
                instanceArgument.connectablePoint.destroy(getListener());
                instanceArgument.connectablePoint = null;
            }
        }
    }

    public Argument getInstanceArgument()
    {
        return instanceArgument;
    }

    public Argument getReturnArgument()
    {
        return returnArgument;
    }

    public OHString getClassName()
    {
        return className;
    }

    public void setClassName(OHString className)
    {
        this.className = className;
    }

    public OHString getMethodName()
    {
        return methodName;
    }

    public void setMethodName(OHString methodName)
    {
        this.methodName = methodName;
    }

    /**
     * Returns the live list, so changes by the caller alter the arguments this block matches and
     * registers.
     */
    public List<Argument> getArgumentList()
    {
        return argumentList;
    }

    /**
     * Does the same lookup as initClass but with the given provider, and builds no arguments or
     * points. It sets cls, and sets languageMethod only when the class is found; otherwise it
     * returns the previous languageMethod, which may be null.
     */
    public LanguageMethod findLanguageMethod(LanguageProvider provider)
    {
        cls = provider.find(className);
        if (cls != null)
            languageMethod = provider.getMethod(cls, methodName, new MethodSearchListener()
            {
                @Override
                public boolean onMethod(Method method)
                {
                    if (provider.compareParameters(method, argumentList))
                        return true;
                    return false;
                }
            });
        return languageMethod;
    }

    /**
     * Only the names and a clone of each argument are copied. The instance and return arguments,
     * and isStatic, are rebuilt when the copy's start runs.
     */
    @Override
    public FlowElement clone()
    {
        List<Argument> cargs = new ArrayList<>();
        for (int i = 0; i < argumentList.size(); i++)
            cargs.add(argumentList.get(i).clone());
        return new MethodCallElement(className.clone(), methodName.clone(), cargs);
    }
}
