/*
 * Serializable pair of strings, tittle and handle, kept in Shader's lists.
 */
package com.valrerix.enginestable.Engines.Engine.Renders.ShaderV1;

public class ShaderTexEntry implements java.io.Serializable {
	public String tittle;
	public String handle;

	public ShaderTexEntry(String tittle, String handle) {
		this.tittle = tittle;
		this.handle = handle;
	}
}
