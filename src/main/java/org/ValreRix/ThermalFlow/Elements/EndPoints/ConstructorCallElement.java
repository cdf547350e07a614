/*
 * A block that stands for a `new` call on the class named by className. On start it resolves the
 * class through the listener's provider and picks the constructor whose parameters match
 * argumentList. It then asks the provider to build the argument entries and points, and adds an
 * "output" return argument whose point has type Out. Each parallelUpdate sets the subtitle, lays
 * out the block, places every argument's point beside its entry and copies each entry's display
 * and code values into the argument. className, argumentList and returnArgument are serialized, so
 * a reloaded element resolves the same constructor again.
 */
package org.ValreRix.ThermalFlow.Elements.EndPoints;

import com.google.gson.annotations.Expose;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Utils.OnTheFlyCatcher;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.Disassembler.ConstructorSearchListener;
import org.ValreRix.ThermalFlow.Disassembler.TFJavaEntryConstructor;
import org.ValreRix.ThermalFlow.Elements.BlockElement;
import org.ValreRix.ThermalFlow.Elements.FlowElement;
import org.ValreRix.ThermalFlow.Elements.Utils.Argument;
import org.ValreRix.ThermalFlow.Language.LanguageConstructor;
import org.ValreRix.ThermalFlow.Language.LanguageProvider;
import org.ValreRix.ThermalFlow.Rect.MidEntryRect;
import org.ValreRix.ThermalFlow.Utils.GUIDUtils;

public class ConstructorCallElement extends BlockElement {

    public static final String SERIALIZED_NAME = "ConstructorCallElement";
    @Expose private OHString className = new OHString("JAVARuntime.Transform");
    @Expose private List<Argument> argumentList = new ArrayList<>();
    @Expose private Argument returnArgument = null;

    /**
     * Resolved from className by initClass or findLanguageConstructor; it stays null when the
     * provider finds no class.
     */
    private Class cls;
    private LanguageConstructor languageConstructor;

    public ConstructorCallElement() {
        super(SERIALIZED_NAME);
    }

    public ConstructorCallElement(OHString className) {
        super(SERIALIZED_NAME);
        this.className = className;
    }

    public ConstructorCallElement(OHString className,List<Argument> argumentList) {
        super(SERIALIZED_NAME);
        this.className = className;
        this.argumentList = argumentList;
    }

    @Override
    public void start() {
        // initClass must run before startArguments, because it replaces returnArgument with the
        // one whose entry and point are then added and registered.
        super.start();
        initClass();
        startArguments();
        setTopbarMaterial(getListener().getTheme().blockTopbarBlue.getMaterial());
    }

    private void startArguments(){

        // returnArgument stays null when no class or constructor was resolved and none was loaded,
        // and then only the parameter entries are added.
        if(returnArgument != null){
            super.addEntry(returnArgument.entry);
            getListener().addConnectablePoint(returnArgument.connectablePoint);
        }

        for (int i = 0; i < argumentList.size(); i++) {
            Argument argument = argumentList.get(i);
            super.addEntry(argument.entry);
            getListener().addConnectablePoint(argument.connectablePoint);
        }
    }

    @Override
    public void parallelUpdate() {
        // The subtitle is set before super.parallelUpdate so that the layout measures the current
        // text.
        if(cls != null){
            super.setSubTittle("new -> " + cls.getSimpleName());
        }else {
            super.setSubTittle("new -> null");
        }
        super.setTittleVisibility(false);

        super.parallelUpdate();

        if(returnArgument != null && returnArgument.entry != null){
            MidEntryRect entryRect = returnArgument.entry.getRect();

            MidEntryRect pointRect = returnArgument.connectablePoint.getRect();
            pointRect.setW(10);
            pointRect.setH(10);
            // The return point is always created as Out, so it lands at the block's right edge,
            // measured width units from the entry's x.
            if(returnArgument.connectablePoint.getType() == ConnectablePoint.Type.In){
                pointRect.setX(entryRect.x-10);
            }else if(returnArgument.connectablePoint.getType() == ConnectablePoint.Type.Out){
                pointRect.setX(entryRect.x+getMeasuredW());
            }else{
                throw new RuntimeException("the type " + returnArgument.connectablePoint.getType() +" was not registered here");
            }
            pointRect.setY(entryRect.y-entryRect.h);
            pointRect.setLayer(entryRect.layer+1);
        }

        for (int i = 0; i < argumentList.size(); i++) {
            Argument argument = argumentList.get(i);

            //ENTRY DRAW
            {
                MidEntryRect entryRect = argument.entry.getRect();

                MidEntryRect pointRect = argument.connectablePoint.getRect();
                pointRect.setW(10);
                pointRect.setH(10);
                // Parameter points of type In sit 10 units left of their entry and Out points at
                // the block's right edge. Any other type throws.
                if(argument.connectablePoint.getType() == ConnectablePoint.Type.In){
                    pointRect.setX(entryRect.x-10);
                }else if(argument.connectablePoint.getType() == ConnectablePoint.Type.Out){
                    pointRect.setX(entryRect.x+getMeasuredW());
                }else{
                    throw new RuntimeException("the type " + argument.connectablePoint.getType() +" was not registered here");
                }
                pointRect.setY(entryRect.y-entryRect.h);
                pointRect.setLayer(entryRect.layer+1);
            }

            argument.entry.setConnectablePoint(argument.connectablePoint);

            // If reading a value fails, the field is set to null instead of keeping a half-written
            // string.
            try {
                if(argument.exposeValue == null){
                    argument.exposeValue = new OHString();
                }
                argument.entry.getExposeValue(argument.exposeValue);
            }catch (Exception e){
                argument.exposeValue = null;
            }

            try {
                if(argument.finalCodeString == null){
                    argument.finalCodeString = new OHString();
                }

                argument.entry.getFinalCodeValue(argument.finalCodeString);
            }catch (Exception e){
                argument.finalCodeString = null;
            }
        }
    }

    private void initClass(){
        // The provider maps className to a class; a null result goes to the "not found" branch at
        // the end.
        cls = getListener().getProvider().find(className);

        if(cls != null){
            languageConstructor = getListener().getProvider().getConstructor(cls, new ConstructorSearchListener() {
                @Override
                public boolean onMethod(Constructor obj) {
                    // Accepts the first constructor the provider offers whose parameters it judges
                    // to match the current argumentList.
                    if(ConstructorCallElement.this.getListener().getProvider().compareParameters(obj,argumentList)){
                        return true;
                    }

                    return false;
                }
            });

            if(languageConstructor != null){
                Constructor javaConstructor = languageConstructor.javaConstructor;

                // The provider fills argumentList to suit the chosen constructor before the return
                // argument is built.
                getListener().getProvider().generateArguments(cls,javaConstructor,argumentList,getListener(),this);

                //RETURN ARGUMENT
                OHString guid = null;
                if(returnArgument != null){
                    guid = returnArgument.guid;
                }

                if(guid == null){
                    guid = GUIDUtils.newGUID();
                }

                returnArgument = new Argument();
                // Index -1 marks the return value apart from the constructor parameters.
                returnArgument.idx = -1;
                returnArgument.classType.set(cls.getName());
                returnArgument.guid = guid;
                returnArgument.name.set(cls.getName());
                try {
                    returnArgument.entry = TFJavaEntryConstructor.newMidEntry(new OHString("output"), ConnectablePoint.Type.Out,cls);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    returnArgument.connectablePoint = TFJavaEntryConstructor.newConnectablePoint(guid, ConnectablePoint.Type.Out, cls, new Vector2(1, 0), getListener(), this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                returnArgument.entry.setConnectablePoint(returnArgument.connectablePoint);

            }else{
                try {
                    // The exception is thrown only to be caught at once, so it is printed and
                    // passed to OnTheFlyCatcher with a stack trace. start then carries on with
                    // whatever returnArgument was loaded.
                    throw new RuntimeException("Constructor not found: to class " + className);
                }catch (RuntimeException e){
                    e.printStackTrace();
                    OnTheFlyCatcher.catchAndUpload(e,"ThermalFlow",getListener().getContext());
                }
            }
        }else {
            try {
                throw new RuntimeException("Class " + className + " not found");
            }catch (RuntimeException e){
                e.printStackTrace();
                OnTheFlyCatcher.catchAndUpload(e,"ThermalFlow",getListener().getContext());
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        // Each registered point is destroyed through the listener and every reference is cleared.
        // returnArgument itself is kept, with its entry and point nulled.
        for (int i = 0; i < argumentList.size(); i++) {
            Argument arg = argumentList.get(i);
            if(arg.connectablePoint != null){
                arg.connectablePoint.destroy(getListener());
                arg.connectablePoint = null;
            }

            if(arg.entry != null){
                arg.entry = null;
            }
        }

        if(returnArgument != null){
            returnArgument.entry = null;
            if(returnArgument.connectablePoint != null){
                returnArgument.connectablePoint.destroy(getListener());
                returnArgument.connectablePoint = null;
            }
        }
    }

    public Argument getReturnArgument() {
        return returnArgument;
    }

    public OHString getClassName() {
        return className;
    }

    public void setClassName(OHString className) {
        this.className = className;
    }

    public List<Argument> getArgumentList() {
        return argumentList;
    }

    /**
     * Resolves the constructor with the given provider, using the same matching as initClass, but
     * builds no arguments or return value. cls is overwritten, and languageConstructor is reset
     * first so that a failed lookup returns null.
     */
    public LanguageConstructor findLanguageConstructor(LanguageProvider provider){
        cls = provider.find(className);
        languageConstructor = null;

        if(cls != null){
            languageConstructor = provider.getConstructor(cls, new ConstructorSearchListener() {
                @Override
                public boolean onMethod(Constructor obj) {
                    if(provider.compareParameters(obj,argumentList)){
                        return true;
                    }

                    return false;
                }
            });
        }

        return languageConstructor;
    }

    @Override
    public FlowElement clone() {

        // Each argument is cloned, so the copy does not share Argument objects with this element.
        // returnArgument is not passed on and is rebuilt when the copy starts.
        List<Argument> cArgs = new ArrayList<>();
        for (int i = 0; i < argumentList.size(); i++) {
            cArgs.add(argumentList.get(i).clone());
        }

        return new ConstructorCallElement(className.clone(), cArgs);
    }
}
