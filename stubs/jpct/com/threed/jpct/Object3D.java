// Stand-in for the jPCT-AE engine, which no registry serves: it draws nothing and keeps what the
// wallpaper hands it, so that a run or a test can read what the wallpaper computed.
package com.threed.jpct;

public class Object3D {
	private String name;
	private SimpleVector origin = new SimpleVector(0, 0, 0);
	private SimpleVector translation = new SimpleVector(0, 0, 0);
	private String texture;
	private int sortOffset;
	private int transparency = -1;
	private boolean culling = true;
	private float scale = 1;
	private RGBColor additionalColor;
	private Matrix rotation = new Matrix();

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setOrigin(SimpleVector origin) {
		this.origin = new SimpleVector(origin.x, origin.y, origin.z);
	}

	public SimpleVector getOrigin() {
		return new SimpleVector(origin.x, origin.y, origin.z);
	}

	public void translate(float x, float y, float z) {
		translation = new SimpleVector(translation.x + x, translation.y + y, translation.z + z);
	}

	public void clearTranslation() {
		translation = new SimpleVector(0, 0, 0);
	}

	/** Where it stands now: its origin moved by its translation. */
	public SimpleVector getTransformedCenter() {
		return new SimpleVector(origin.x + translation.x, origin.y + translation.y, origin.z + translation.z);
	}

	public void setTexture(String name) {
		texture = name;
	}

	public void setSortOffset(int offset) {
		sortOffset = offset;
	}

	public int getSortOffset() {
		return sortOffset;
	}

	public void setTransparency(int transparency) {
		this.transparency = transparency;
	}

	public void setCulling(boolean culling) {
		this.culling = culling;
	}

	public void scale(float factor) {
		scale *= factor;
	}

	public void setAdditionalColor(RGBColor color) {
		additionalColor = color;
	}

	public void setRotationMatrix(Matrix rotation) {
		this.rotation = rotation;
	}
}
