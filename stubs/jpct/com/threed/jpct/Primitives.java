// Stand-in for the jPCT-AE engine, which no registry serves: it draws nothing and keeps what the
// wallpaper hands it, so that a run or a test can read what the wallpaper computed.
package com.threed.jpct;

public class Primitives {
	public static Object3D getPlane(int quads, float scale) {
		return new Object3D();
	}
}
