package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/*
* Uma variavel que precisa estar presente
* */
@Retention(RetentionPolicy.RUNTIME)
public @interface ShaderTemplate {
}
