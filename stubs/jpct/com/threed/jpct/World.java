// Stand-in for the jPCT-AE engine, which no registry serves: it draws nothing and keeps what the
// wallpaper hands it, so that a run or a test can read what the wallpaper computed.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class World {
	private final Camera camera = new Camera();
	private final List<Object3D> objects = new ArrayList<Object3D>();
	private int[] ambientLight = { 0, 0, 0 };

	public Camera getCamera() {
		return camera;
	}

	public void addObject(Object3D object) {
		objects.add(object);
	}

	public void removeAllObjects() {
		objects.clear();
	}

	public List<Object3D> getObjects() {
		return objects;
	}

	public void setAmbientLight(int r, int g, int b) {
		ambientLight = new int[] { r, g, b };
	}

	public int[] getAmbientLight() {
		return ambientLight;
	}

	/** Nothing to build, render or draw: this stand-in has no renderer. */
	public void buildAllObjects() {
	}

	public void renderScene(FrameBuffer buffer) {
	}

	public void draw(FrameBuffer buffer) {
	}
}
