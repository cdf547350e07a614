/*
 * Records one line position, which stays -1 until assigned.
 */
package com.valrerix.enginestable.Engines.Graphics.RTCC;

public class RTCCSingleIndexer {

    public int line = -1;

}
