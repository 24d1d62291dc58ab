// Stand-in for the jPCT-AE engine, which no registry serves: it draws nothing and keeps what the
// wallpaper hands it, so that a run or a test can read what the wallpaper computed.
package com.threed.jpct;

import java.io.IOException;
import java.io.InputStream;

public class Loader {
	/** Reads the stream whole; the placeholder models carry no mesh. */
	public static Object3D loadSerializedObject(InputStream in) {
		readAll(in);
		return new Object3D();
	}

	static byte[] readAll(InputStream in) {
		try (InputStream stream = in) {
			return stream.readAllBytes();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
