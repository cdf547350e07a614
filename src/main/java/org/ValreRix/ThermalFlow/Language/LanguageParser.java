/*
 * Base parser that holds a LanguageProvider, which is null until setLanguageProvider is called;
 * parseScript throws RuntimeException unless a subclass overrides it.
 */
package org.ValreRix.ThermalFlow.Language;

import android.content.Context;

import com.valrerix.enginestable.Engines.Native.OHString.OHString;

import org.ValreRix.ThermalFlow.ThermalFlowScript;

public class LanguageParser {

    private LanguageProvider languageProvider;

    public LanguageProvider getLanguageProvider() {
        return languageProvider;
    }

    public void setLanguageProvider(LanguageProvider languageProvider) {
        this.languageProvider = languageProvider;
    }

    public OHString parseScript(ThermalFlowScript thermalFlowScript, Context context, OHString originalCode){
        throw new RuntimeException("Override this method!");
    }

}
