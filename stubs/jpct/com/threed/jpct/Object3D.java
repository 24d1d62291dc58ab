// Stand-in for the jPCT-AE engine, which no registry serves: it draws nothing and keeps what the
// wallpaper hands it, so that a run or a test can read what the wallpaper computed.
package com.threed.jpct;

public class Object3D {
	private String name;
	private SimpleVector origin = new SimpleVector(0, 0, 0);
	private SimpleVector translation = new SimpleVector(0, 0, 0);
	private int sortOffset;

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

	// The looks (texture, transparency, culling, scale, colour, rotation) are not kept: nothing is drawn.
	public void setTexture(String name) {
	}

	public void setSortOffset(int offset) {
		sortOffset = offset;
	}

	public int getSortOffset() {
		return sortOffset;
	}

	public void setTransparency(int transparency) {
	}

	public void setCulling(boolean culling) {
	}

	public void scale(float factor) {
	}

	public void setAdditionalColor(RGBColor color) {
	}

	public void setRotationMatrix(Matrix rotation) {
	}
}
