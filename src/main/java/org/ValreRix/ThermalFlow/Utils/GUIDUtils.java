/*
 * Produces a new OHString that holds a random UUID string from StringUtils on each call.
 */
package org.ValreRix.ThermalFlow.Utils;

import com.valrerix.enginestable.Engines.Native.OHString.OHString;
import com.valrerix.enginestable.Engines.Utils.StringFunctions.StringUtils;

public class GUIDUtils {
    public static OHString newGUID() {
        return new OHString(StringUtils.randomUUID());
    }
}
