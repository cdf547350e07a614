package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/*
* Uma variavel que pode ser mostrada na UI
* */
@Retention(RetentionPolicy.RUNTIME)
public @interface DisplayableShaderTemplate {
}
