// Stand-in for the jPCT-AE engine, which no registry serves: it draws nothing and keeps what the
// wallpaper hands it, so that a run or a test can read what the wallpaper computed.
package com.threed.jpct;

import java.io.InputStream;

public class Texture {
	public Texture(InputStream in) {
		this(in, false);
	}

	/** Reads the image whole; nothing is uploaded, so its alpha is not kept. */
	public Texture(InputStream in, boolean useAlpha) {
		Loader.readAll(in);
	}
}
