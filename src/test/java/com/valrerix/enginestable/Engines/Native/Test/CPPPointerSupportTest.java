package com.valrerix.enginestable.Engines.Native.Test;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The engine's native buffers rest on this check: the JNI library built for this machine hands a pointer to Java and back.
public class CPPPointerSupportTest {

    @Test
    public void nativePointersWorkOnThisMachine() {
        assertTrue(CPPPointerSupport.isWorking());
    }
}
