package com.valrerix.enginestable.Activities.Editor.Interface.Objects;

public class PanelRect {
    // MATCH_PARENT occupies a percentage of 1
    // WRAP_CONTENT occupies a minimum percentage required to display the panel correctly

    public final static float MATCH_PARENT = -4.6848467E08F, WRAP_CONTENT = -4.8648486E08F;

    public float width,    //Largura do painel     (de 0 até 1)
            height;         //Altura do painel     (de 0 até 1)
    public Matrix matrix;

    public enum Matrix {
        Global, Local
    }

    /**
     * By default the panel fills its parent on both axes, in the Global matrix.
     */
    public PanelRect() {
        width = height = MATCH_PARENT;
        matrix = Matrix.Global;
    }
}
