// Stand-in for the jPCT-AE engine, which no registry serves: it draws nothing and keeps what the
// wallpaper hands it, so that a run or a test can read what the wallpaper computed.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class FrameBuffer {
	/** One blit of the current frame: the texture and where it was stretched to. */
	public static class Blit {
		public final Texture texture;
		public final int destX, destY, destWidth, destHeight;

		Blit(Texture texture, int destX, int destY, int destWidth, int destHeight) {
			this.texture = texture;
			this.destX = destX;
			this.destY = destY;
			this.destWidth = destWidth;
			this.destHeight = destHeight;
		}
	}

	private final int width, height;
	private RGBColor clearColor;
	private final List<Blit> blits = new ArrayList<Blit>();
	private volatile int framesDisplayed;

	public FrameBuffer(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Starts a frame on black. */
	public void clear() {
		clear(new RGBColor(0, 0, 0));
	}

	public void clear(RGBColor color) {
		clearColor = color;
		blits.clear();
	}

	public RGBColor getClearColor() {
		return clearColor;
	}

	public void blit(Texture texture, int srcX, int srcY, int destX, int destY, int sourceWidth,
			int sourceHeight, int destWidth, int destHeight, int transValue, boolean additive,
			RGBColor addColor) {
		blits.add(new Blit(texture, destX, destY, destWidth, destHeight));
	}

	public List<Blit> getBlits() {
		return blits;
	}

	public void display() {
		framesDisplayed++;
	}

	public int getFramesDisplayed() {
		return framesDisplayed;
	}

	/** Nothing to release: no GL memory is held. */
	public void dispose() {
	}
}
