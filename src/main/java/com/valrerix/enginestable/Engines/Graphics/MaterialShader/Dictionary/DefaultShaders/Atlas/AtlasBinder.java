/*
 * Holds the editable settings of the atlas material and feeds them to the renderer. Each frame,
 * parallelPreRender turns the settings into the four deferred compile conditions and clamps the
 * cutout. bindDeffered then uploads textures, colour and floats to whichever uniforms the compiled
 * shader exposes. saveData and restoreData move the same settings to and from named, typed
 * entries, and on load they also accept the older names "color" and "texture". The find and set
 * methods give string-keyed access, and texture entries are resolved by reflection over this
 * class's Texture fields, with the field array cached after first use.
 */
package com.valrerix.enginestable.Engines.Graphics.MaterialShader.Dictionary.DefaultShaders.Atlas;

import JAVARuntime.Color;
import JAVARuntime.Order;
import JAVARuntime.Texture;

import com.valrerix.enginestable.Engines.Engine.Color.ColorINT;
import com.valrerix.enginestable.Engines.Engine.Material.EntryNotFoundException;
import com.valrerix.enginestable.Engines.Engine.Material.Material;
import com.valrerix.enginestable.Engines.Engine.Texture.FileTexture;
import com.valrerix.enginestable.Engines.Engine.Texture.Manager.TextureManager;
import com.valrerix.enginestable.Engines.Engine.Texture.TextureInstance;
import com.valrerix.enginestable.Engines.Engine.Texture.Utils.Exceptions.TextureException;
import com.valrerix.enginestable.Engines.Engine.Vector.Vector2;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderAttribute;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderAttributes;
import com.valrerix.enginestable.Engines.Graphics.Generic.ShaderBinder;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Deferred.SerializableShaderEntry;
import com.valrerix.enginestable.Engines.Graphics.MaterialShader.Material.NotAFileTextureException;
import com.valrerix.enginestable.Engines.Graphics.OGL.OGLES;
import com.valrerix.enginestable.Engines.Graphics.Renderers.SceneRenderer;
import com.valrerix.enginestable.Engines.Graphics.RuntimeShading.Shader;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AtlasBinder extends ShaderBinder {
	/**
	 * Condition keys. Each must equal a name given to RTCCCondition in Atlas.simpleBuild for
	 * setCondition to select the compiled variant.
	 */
	private static final String hasAlbedoCondition = "hasAlbedo";
	private static final String enableAlphaCutoutCondition = "enableAlphaCutout";
	private static final String hasLightCondition = "hasLight";
	private static final String enableFogCondition = "enableFog";

	@Order(idx = 1)
	public Texture albedo;// Albedo - Color
	@Order(idx = 6)
	public Texture lightMap;// Multiplies the light
	@Order(idx = -1)
	public float alphaCutout = 0.05f;// Cut from 0 (dont cut) to 1 (cut everyone) the alpha pixels
	@Order(idx = 0)
	public Color diffuse = new Color(255, 255, 255);
	@Order(idx = 7)
	public float minimalLight = 0.1f;
	@Order(idx = 8)
	public boolean enableFog = false;

	//Uniforms
	private final ShaderAttribute albedoAttribute = new ShaderAttribute("albedo");
	private final ShaderAttribute lightMapAttribute = new ShaderAttribute("lightMap");
	private final ShaderAttribute minimalLightAttribute = new ShaderAttribute("minimalLight");
	private final ShaderAttribute diffuseAttribute = new ShaderAttribute("diffuse");
	/**
	 * The shader-side name is u_alphaCutout, unlike the other uniforms, which share the field
	 * name.
	 */
	private final ShaderAttribute alphaCutoutAttribute = new ShaderAttribute("u_alphaCutout");

	@Override
	public void preRender() {
		super.preRender();
	}

	@Override
	public void parallelPreRender(ParallelPreRenderArgument argument) {
		super.parallelPreRender(argument);

		// Conditions are set from the raw values before clamping. An alphaCutout of -0.5 turns the
		// cutout condition off and then becomes 0, while 1.5 turns it on and then becomes 1.
		argument.deferredPass.setCondition(hasAlbedoCondition, albedo != null);
		argument.deferredPass.setCondition(enableAlphaCutoutCondition, alphaCutout > 0);
		argument.deferredPass.setCondition(hasLightCondition, lightMap != null);
		argument.deferredPass.setCondition(enableFogCondition, enableFog);

		// Clamped after the conditions, so any later read of alphaCutout, including the uniform
		// upload and saveData, sees a value from 0 to 1.
		alphaCutout = Mathf.clamp(0, alphaCutout, 1);
	}

	@Override
	public int bindDeffered(Material material, Shader shader, int textureIdx, ShaderAttributes attributes) {
		// The base class binds first. Each bindTexture call returns the value passed to the next
		// one, so the order of the blocks below fixes which texture slot each sampler gets.
		textureIdx = super.bindDeffered(material, shader, textureIdx, attributes);

		// Each uniform is only set when the current shader variant has it.
		boolean hasAlbedo = albedoAttribute.present(shader);
		if (hasAlbedo) {
			if (Texture.isRenderable(albedo)) {
				textureIdx = SceneRenderer.bindTexture(textureIdx, albedo.instance, albedoAttribute.get());
			} else {
				// An absent or unrenderable albedo binds the shared white texture, so the sampler
				// is not left without a texture.
				textureIdx = SceneRenderer.bindTexture(textureIdx, TextureManager.whiteTexture, albedoAttribute.get());
			}
		}
		// lightMap
		boolean hasLightMap = lightMapAttribute.present(shader);
		if (hasLightMap) {
			if (Texture.isRenderable(lightMap)) {
				textureIdx = SceneRenderer.bindTexture(textureIdx, lightMap.instance, lightMapAttribute.get());
			} else {
				// The same white fallback applies to an absent or unrenderable light map.
				textureIdx = SceneRenderer.bindTexture(textureIdx, TextureManager.whiteTexture, lightMapAttribute.get());
			}
		}
		// DIFFUSE
		if (diffuseAttribute.present(shader)) {
			OGLES.glUniform4f(diffuseAttribute.get(), diffuse.getFloatRed(), diffuse.getFloatGreen(), diffuse.getFloatBlue(), diffuse.getFloatAlpha());
		}
		// ALPHACUTOUT
		if (alphaCutoutAttribute.present(shader)) {
			OGLES.glUniform1f(alphaCutoutAttribute.get(), alphaCutout);
		}
		// MINIMALLIGHT
		if (minimalLightAttribute.present(shader)) {
			OGLES.glUniform1f(minimalLightAttribute.get(), minimalLight);
		}
		// Returned so the caller continues numbering from where these bindings stopped.
		return textureIdx;
	}

	@Override
	public int bindPos(Material material, Shader shader, int textureIdx, ShaderAttributes attributes) {
		// The position, depth and shadow passes add nothing beyond the base class; the atlas
		// textures and colour are bound only in the deferred pass.
		return super.bindPos(material, shader, textureIdx, attributes);
	}

	@Override
	public int bindDepth(Material material, Shader shader, int textureIdx, ShaderAttributes attributes) {
		return super.bindDepth(material, shader, textureIdx, attributes);
	}

	@Override
	public int bindShadow(Material material, Shader shader, int textureIdx, ShaderAttributes attributes) {
		return super.bindShadow(material, shader, textureIdx, attributes);
	}

	@Override
	public void saveData(List<SerializableShaderEntry> entries) {
		// The entries are gathered in a fresh list and written back, so after saving, entries
		// holds exactly these six in this order. Any other entries, including old "color" or
		// "texture" ones, are dropped. findOrCreate is given the old list to look up by name and
		// type.
		List<SerializableShaderEntry> ns = new ArrayList<>();

		SerializableShaderEntry e;
		ns.add(e = SerializableShaderEntry.findOrCreate("enableFog", "Boolean", entries));
		SerializableShaderEntry.setData(e, enableFog);

		ns.add(e = SerializableShaderEntry.findOrCreate("minimalLight", "Float", entries));
		SerializableShaderEntry.setData(e, minimalLight);

		ns.add(e = SerializableShaderEntry.findOrCreate("alphaCutout", "Float", entries));
		SerializableShaderEntry.setData(e, alphaCutout);

		ns.add(e = SerializableShaderEntry.findOrCreate("diffuse", "Color", entries));
		// The underlying ColorINT is stored, which is the type colorFromData reads back in
		// restoreData.
		SerializableShaderEntry.setData(e, diffuse.instance);

		ns.add(e = SerializableShaderEntry.findOrCreate("albedo", "Texture", entries));
		SerializableShaderEntry.setData(e, albedo);

		ns.add(e = SerializableShaderEntry.findOrCreate("lightMap", "Texture", entries));
		SerializableShaderEntry.setData(e, lightMap);

		entries.clear();
		entries.addAll(ns);
	}

	@Override
	public void restoreData(List<SerializableShaderEntry> entries) {
		// An absent entry leaves the current field value untouched, so a partial list keeps the
		// defaults for the rest.
		SerializableShaderEntry e;

		if ((e = SerializableShaderEntry.find("alphaCutout", "Float", entries)) != null)
			alphaCutout = SerializableShaderEntry.floatFromData(e);

		if ((e = SerializableShaderEntry.find("minimalLight", "Float", entries)) != null)
			minimalLight = SerializableShaderEntry.floatFromData(e);

		if ((e = SerializableShaderEntry.find("enableFog", "Boolean", entries)) != null)
			enableFog = SerializableShaderEntry.booleanFromData(e);

		//DIFFUSE
		if ((e = SerializableShaderEntry.find("diffuse", "Color", entries)) != null) {
			ColorINT c = SerializableShaderEntry.colorFromData(e);
			if (c != null) {
				diffuse = c.toJAVARuntime();
			}
		} else if ((e = SerializableShaderEntry.find("color", "Color", entries)) != null) {
			ColorINT c = SerializableShaderEntry.colorFromData(e);
			if (c != null) {
				diffuse = c.toJAVARuntime();
			}
		}

		//ALBEDO
		if ((e = SerializableShaderEntry.find("albedo", "Texture", entries)) != null) {
			TextureInstance t = SerializableShaderEntry.textureFromData(e);
			if (t != null) {
				albedo = t.toJAVARuntime();
			}
		} else if ((e = SerializableShaderEntry.find("texture", "Texture", entries)) != null) {
			TextureInstance t = SerializableShaderEntry.textureFromData(e);
			if (t != null) {
				albedo = t.toJAVARuntime();
			}
		}

		//LIGHTMAP
		if ((e = SerializableShaderEntry.find("lightMap", "Texture", entries)) != null) {
			TextureInstance t = SerializableShaderEntry.textureFromData(e);
			if (t != null) {
				lightMap = t.toJAVARuntime();
			}
		}
	}

	@Override
	public boolean isDrawInFront() {
		return false;
	}

	@Override
	public float findFloat(String entry) {
		// Only alphaCutout can be reached by name here; minimalLight and every other key throw
		// EntryNotFoundException.
		if (entry.equalsIgnoreCase("alphaCutout")) {
			return alphaCutout;
		}
		throw new EntryNotFoundException("Entry not found: " + entry);
	}

	@Override
	public void setFloat(String entry, float value) {
		if (entry.equalsIgnoreCase("alphaCutout")) {
			alphaCutout = value;
			return;
		}
		throw new EntryNotFoundException("Entry not found: " + entry);
	}

	@Override
	public ColorINT findColor(String entry) {
		// "diffuse" and the older alias "color" name the same field, and matching ignores case.
		if (entry.equalsIgnoreCase("diffuse") ||
				entry.equalsIgnoreCase("color")) {
			return diffuse.instance;
		}
		throw new EntryNotFoundException("Entry not found: " + entry);
	}

	@Override
	public void setColor(String entry, ColorINT value) {
		if (entry.equalsIgnoreCase("diffuse") ||
				entry.equalsIgnoreCase("color")) {
			// Stored as a JAVARuntime Color, the type whose float channels bindDeffered uploads.
			diffuse = value.toJAVARuntime();
			return;
		}
		throw new EntryNotFoundException("Entry not found: " + entry);
	}

	@Override
	public Vector2 findVector2(String entry) {
		// No Vector2 settings exist, so every key throws.
		throw new EntryNotFoundException("Entry not found: " + entry);
	}

	@Override
	public void setVector2(String entry, Vector2 value) {
		throw new EntryNotFoundException("Entry not found: " + entry);
	}

	/**
	 * Cache of this class's declared fields, filled on the first reflective texture lookup and
	 * shared by the four texture methods. clone does not copy it, so a clone rebuilds it when
	 * needed.
	 */
	private Field[] fields = null;

	@Override
	public TextureInstance findTexture(String entry) {
		// The legacy key "texture" maps straight to albedo, before the reflective search.
		if (entry.equalsIgnoreCase("texture")) {
			//For support for old versions
			return albedo != null ? albedo.instance : null;
		}

		if (fields == null) {
			fields = AtlasBinder.class.getDeclaredFields();
		}

		// Only fields of exact type Texture are considered, matched by name ignoring case, so
		// "LIGHTMAP" resolves to lightMap. A null field gives null rather than throwing.
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			if (f.getType() == Texture.class) {
				if (f.getName().equalsIgnoreCase(entry)) {
					try {
						Texture t = (Texture) f.get(this);
						return t != null ? t.instance : null;
					} catch (IllegalAccessException e) {
						// An access failure is printed and the loop goes on, ending in
						// EntryNotFoundException if no later field matches.
						e.printStackTrace();
					}
				}
			}
		}

		throw new EntryNotFoundException("Entry not found: " + entry);
	}

	@Override
	public void setTexture(String entry, TextureInstance value) {
		// For the legacy key, a null value clears albedo.
		if (entry.equalsIgnoreCase("texture")) {
			//For support to old versions
			if (value != null) {
				albedo = value.toJAVARuntime();
			} else {
				albedo = null;
			}
			return;
		}

		if (fields == null) {
			fields = AtlasBinder.class.getDeclaredFields();
		}

		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			if (f.getType() == Texture.class) {
				if (f.getName().equalsIgnoreCase(entry)) {
					try {
						// A null value clears the matched field; otherwise it holds the converted
						// texture.
						if (value != null) {
							f.set(this, value.toJAVARuntime());
						} else {
							f.set(this, null);
						}
						return;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}

		throw new EntryNotFoundException("Entry not found: " + entry);
	}

	@Override
	public String findTextureFile(String entry) {
		if (entry.equalsIgnoreCase("texture")) {
			//For support for old versions
			Texture texture = albedo;
			if (texture != null) {
				// For the legacy key, a non-file texture throws NotAFileTextureException, while
				// the reflective path below returns null in that case. An empty albedo returns
				// null.
				if (texture.instance instanceof FileTexture) {
					return ((FileTexture) albedo.instance).getFile();
				} else {
					throw new NotAFileTextureException("The texture on entry \"" + entry + "\" is not from a file");
				}
			}
			return null;
		}

		if (fields == null) {
			fields = AtlasBinder.class.getDeclaredFields();
		}

		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			if (f.getType() == Texture.class) {
				if (f.getName().equalsIgnoreCase(entry)) {
					try {
						Texture t = (Texture) f.get(this);
						if (t != null) {
							if (t.instance instanceof FileTexture) {
								return ((FileTexture) t.instance).getFile();
							} else {
								return null;
							}
						}
						return null;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}

		throw new EntryNotFoundException("Entry not found: " + entry);
	}

	@Override
	public void setTextureFile(String entry, String path) {
		if (entry.equalsIgnoreCase("texture")) {
			//For support to old versions
			try {
				// The legacy key loads the path directly; a TextureException is printed and then
				// rethrown to the caller.
				albedo = TextureManager.loadTexture(path).toJAVARuntime();
				return;
			} catch (TextureException e) {
				e.printStackTrace();
				throw e;
			}
		}

		if (fields == null) {
			fields = AtlasBinder.class.getDeclaredFields();
		}

		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			if (f.getType() == Texture.class) {
				if (f.getName().equalsIgnoreCase(entry)) {
					try {
						// A null or empty path clears the texture instead of loading one.
						if (path != null && !path.isEmpty()) {
							f.set(this, TextureManager.loadTexture(path).toJAVARuntime());
						} else {
							f.set(this, null);
						}
						return;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}

		throw new EntryNotFoundException("Entry not found: " + entry);
	}

	@Override
	public Class getInspectorClass() {
		return AtlasBinder.class;
	}

	@Override
	public ShaderBinder clone() {
		// Fields are copied by reference, so the clone shares the same Texture and Color objects
		// with this binder.
		AtlasBinder b = new AtlasBinder();
		b.albedo = this.albedo;
		b.lightMap = this.lightMap;
		b.alphaCutout = this.alphaCutout;
		b.diffuse = this.diffuse;
		b.minimalLight = this.minimalLight;
		b.enableFog = this.enableFog;
		return b;
	}
}
