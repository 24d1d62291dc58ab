// Stand-in for the jPCT-AE engine, which no registry serves: it draws nothing and keeps what the
// wallpaper hands it, so that a run or a test can read what the wallpaper computed.
package com.threed.jpct;

import java.io.InputStream;

public class Texture {
	private final int size;
	private final boolean alpha;

	public Texture(InputStream in) {
		this(in, false);
	}

	public Texture(InputStream in, boolean useAlpha) {
		size = Loader.readAll(in).length;
		alpha = useAlpha;
	}
}
