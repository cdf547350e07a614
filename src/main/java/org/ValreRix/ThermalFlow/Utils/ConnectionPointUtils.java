/*
 * Two predicates that tell, from a connection point's concrete class, whether it is a visible
 * numeric input or a visible numeric output.
 */
package org.ValreRix.ThermalFlow.Utils;

import org.ValreRix.ThermalFlow.Connections.ConnectablePoint;
import org.ValreRix.ThermalFlow.Connections.Types.InCharPoint;
import org.ValreRix.ThermalFlow.Connections.Types.InDoublePoint;
import org.ValreRix.ThermalFlow.Connections.Types.InFloatPoint;
import org.ValreRix.ThermalFlow.Connections.Types.InIntPoint;
import org.ValreRix.ThermalFlow.Connections.Types.InLongPoint;
import org.ValreRix.ThermalFlow.Connections.Types.InShortPoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutCharPoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutDoublePoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutFloatPoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutIntPoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutLongPoint;
import org.ValreRix.ThermalFlow.Connections.Types.OutShortPoint;

public class ConnectionPointUtils {

    /**
     * Returns false first for any invisible point, whatever its type. It then returns true only
     * for the six input kinds float, int, double, long, short and char, checked with instanceof so
     * that their subclasses also match. Every other visible point gives false, and a null argument
     * throws a NullPointerException from the isVisible call.
     */
    public static boolean compareInNumbers(ConnectablePoint connectablePoint) {
        if (!connectablePoint.isVisible())
            return false;

        if (connectablePoint instanceof InFloatPoint)
            return true;

        if (connectablePoint instanceof InIntPoint)
            return true;

        if (connectablePoint instanceof InDoublePoint)
            return true;

        if (connectablePoint instanceof InLongPoint)
            return true;

        if (connectablePoint instanceof InShortPoint)
            return true;

        if (connectablePoint instanceof InCharPoint)
            return true;

        return false;
    }

    /**
     * Mirror of compareInNumbers for the six output kinds; a visible input point of the same
     * number type returns false here.
     */
    public static boolean compareOutNumbers(ConnectablePoint connectablePoint) {
        if (!connectablePoint.isVisible())
            return false;

        if (connectablePoint instanceof OutFloatPoint)
            return true;

        if (connectablePoint instanceof OutIntPoint)
            return true;

        if (connectablePoint instanceof OutDoublePoint)
            return true;

        if (connectablePoint instanceof OutLongPoint)
            return true;

        if (connectablePoint instanceof OutShortPoint)
            return true;

        if (connectablePoint instanceof OutCharPoint)
            return true;

        return false;
    }
}
