package JAVARuntime;

import com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils.IgnoreAutoComplete;

/**
 * Script-side 3D int grid kept off the Java heap, over the engine OH3LevelIntArray in instance
 * (which is also the OHIntDataBase that this wrapper's base class holds).
 */
@ClassCategory(cat = {"Native"})
public class OH3LevelIntArray extends OHIntDataBase {
    @IgnoreAutoComplete
    public com.valrerix.enginestable.Engines.Native.Adapters.OH3LevelIntArray grid;

    @IgnoreAutoComplete
    public OH3LevelIntArray(com.valrerix.enginestable.Engines.Native.Adapters.OH3LevelIntArray grid) {
        super(grid);
        this.grid = grid;
        grid.setRuntime(this);
    }

    @MethodArgs(args = {"countX", "countY", "countZ"})
    public OH3LevelIntArray(int countX, int countY, int countZ) {
        this(new com.valrerix.enginestable.Engines.Native.Adapters.OH3LevelIntArray(countX, countY, countZ));
    }

    @MethodArgs(args = {"x", "y", "z"})
    public int get(int x, int y, int z) {
        return grid.get(x, y, z);
    }

    @MethodArgs(args = {"x", "y", "z", "value"})
    public void set(int x, int y, int z, int value) {
        grid.set(x, y, z, value);
    }

    public int getCountX() {
        return grid.getCountX();
    }

    public int getCountY() {
        return grid.getCountY();
    }

    public int getCountZ() {
        return grid.getCountZ();
    }
}
