/*
 * Records three line positions of one conditional block, each -1 until assigned.
 */
package com.valrerix.enginestable.Engines.Graphics.RTCC;

public class RTCCIndexer {

    public int startLine = -1;
    public int elseLine = -1;
    public int endLine = -1;

}
