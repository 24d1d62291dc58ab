// Stand-in for the jPCT-AE engine, which no registry serves: it draws nothing and keeps what the
// wallpaper hands it, so that a run or a test can read what the wallpaper computed.
package com.threed.jpct;

public class Config {
	public static int maxPolysVisible;
	public static float farPlane;
}
