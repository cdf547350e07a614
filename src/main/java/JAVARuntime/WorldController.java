package JAVARuntime;

import com.valrerix.enginestable.Engines.Engine.World.WorldUtils;

import java.util.List;

/**
 * Script access to the loaded world.
 */
@ClassCategory(cat = {"World"})
public class WorldController {

    /**
     * Every component of the loaded world whose title or script class name is componentType.
     */
    @MethodArgs(args = {"componentType"})
    public static List<Component> listAllComponents(String componentType) {
        Thread.requestEngineThread();
        return WorldUtils.listAllComponents(componentType);
    }

    /**
     * Every component of the loaded world of that class.
     */
    @MethodArgs(args = {"componentType"})
    public static List<Component> listAllComponents(Class componentType) {
        Thread.requestEngineThread();
        return WorldUtils.listAllComponents(componentType);
    }
}
