/*
 * Carries a single Injection choice, whose only constant is FastClear.
 */
package com.valrerix.enginestable.Engines.Utils.ListUtils;

public class ChunkListInjector {

    public enum Injection{
        FastClear
    }

    public Injection injection;

    public ChunkListInjector(Injection injection){
        this.injection = injection;
    }
}
