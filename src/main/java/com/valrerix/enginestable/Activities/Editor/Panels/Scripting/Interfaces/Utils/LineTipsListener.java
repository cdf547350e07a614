package com.valrerix.enginestable.Activities.Editor.Panels.Scripting.Interfaces.Utils;

public interface LineTipsListener {

    /**
     * @return Return the type of tip
     */
    TipType determineTipToLine(int lineNumber);

    /**
     * None marks a line that gets no tip.
     */
    enum TipType {None, Error, Alert}

}
