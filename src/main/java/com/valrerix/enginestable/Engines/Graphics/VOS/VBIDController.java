/*
 * Counter for buffer ids: generateNewID increments first, so it returns 2, 3 and so on; destroy
 * restarts it so the next id is 2.
 */
package com.valrerix.enginestable.Engines.Graphics.VOS;

import com.valrerix.enginestable.Engines.Graphics.VAOS.VBID;

public class VBIDController {
    private int generatedIDs = 1;

    public int generateNewID() {
        generatedIDs ++;
        return generatedIDs;
    }

    public void destroy() {
        generatedIDs = 1;
    }

    public void removeID(VBID vbid) {

    }
}
