// Stand-in for the jPCT-AE engine, which no registry serves: it draws nothing and keeps what the
// wallpaper hands it, so that a run or a test can read what the wallpaper computed.
package com.threed.jpct;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class TextureManager {
	private static final TextureManager instance = new TextureManager();
	private final Map<String, Texture> textures = new LinkedHashMap<String, Texture>();

	public static TextureManager getInstance() {
		return instance;
	}

	public boolean containsTexture(String name) {
		return textures.containsKey(name);
	}

	public void addTexture(String name, Texture texture) {
		if (textures.containsKey(name))
			throw new IllegalStateException("texture " + name + " added twice");
		textures.put(name, texture);
	}

	public Texture getTexture(String name) {
		return textures.get(name);
	}

	public Set<String> getNames() {
		return textures.keySet();
	}

	public void flush() {
		textures.clear();
	}

	/** Nothing to compress: no texture is uploaded. */
	public void compress() {
	}
}
