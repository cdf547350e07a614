/*
 * Contract with two calls, playMaximized and stopMaximized, whose behavior implementers define.
 */
package com.valrerix.enginestable.Core.Components.Application;

public interface ActivityComunication {

    void playMaximized();

    void stopMaximized();
    
}
