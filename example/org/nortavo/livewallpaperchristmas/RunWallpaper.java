// The system's part for the live wallpaper, played under Robolectric, and no more: it creates the
// real Wallpaper service, takes its engine and drives it as the wallpaper picker and the window
// manager do, then prints what the wallpaper computed, as read through the jPCT-AE stand-in. Then
// the user's part: the settings screen opened from the picker, Rotate turned off, Evening chosen.
// Run: mvn -q test -Dtest=RunWallpaper
package org.nortavo.livewallpaperchristmas;

import android.app.AlertDialog;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import egl.EglTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(EglTestRunner.class)
public class RunWallpaper {
	private static final List<Throwable> failures = Collections.synchronizedList(new ArrayList<Throwable>());

	Wallpaper service;
	WallpaperService.Engine engine;
	SurfaceHolder holder;

	/** The picker creates the service, takes an engine and creates it. */
	void start() {
		failures.clear();
		Logger.getMessages().clear();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
		service = Robolectric.setupService(Wallpaper.class);
		engine = service.onCreateEngine();
		holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
	}

	void surfaceCreated() {
		engine.onSurfaceCreated(holder);
		idle();
	}

	void surfaceChanged(int width, int height) {
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
		idle();
	}

	/** Visible for at least the given time and one more frame, then hidden. */
	void play(long millis) throws InterruptedException {
		int frames = fb().getFramesDisplayed();
		long end = System.currentTimeMillis() + millis;
		visible(true);
		for (int i = 0; fb().getFramesDisplayed() == frames || System.currentTimeMillis() < end; i++) {
			if (i > 1000 || !failures.isEmpty() || !Logger.getMessages().isEmpty())
				break;
			Thread.sleep(10);
		}
		visible(false);
		idle();
		if (fb().getFramesDisplayed() == frames)
			throw new AssertionError("no frame was displayed");
	}

	/** The window manager sets the engine's visibility before it reports it. */
	void visible(boolean visible) {
		ReflectionHelpers.setField(engine, "mReportedVisible", visible);
		engine.onVisibilityChanged(visible);
	}

	void stop() throws InterruptedException {
		engine.onSurfaceDestroyed(holder);
		idle();
		engine.onDestroy();
		executor().awaitTermination(5, TimeUnit.SECONDS);
		check();
	}

	/** Waits until the GL thread has run every queued command, then fails on what failed there. */
	void idle() {
		try {
			// twice: a frame that was running may have queued one more
			executor().submit(() -> {}).get();
			executor().submit(() -> {}).get();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		check();
	}

	void check() {
		if (!failures.isEmpty())
			throw new AssertionError("the GL thread failed", failures.get(0));
		if (!Logger.getMessages().isEmpty())
			throw new AssertionError(Logger.getMessages().size() + " times logged: " + Logger.getMessages().get(0));
	}

	ExecutorService executor() {
		return ReflectionHelpers.getField(engine, "executor");
	}

	World world() {
		return ReflectionHelpers.getField(service, "world");
	}

	FrameBuffer fb() {
		return ReflectionHelpers.getField(service, "fb");
	}

	/** The objects after the 13 models: 25 snowflakes, then 15 bulbs. */
	List<Object3D> snowflakes() {
		return world().getObjects().subList(13, 38);
	}

	List<Object3D> bulbs() {
		return world().getObjects().subList(38, 53);
	}

	/** The picker's Settings button opens the settings screen. */
	static Prefs settings() {
		return Robolectric.buildActivity(Prefs.class).setup().get();
	}

	/** The user taps a row of the settings screen: 0 turns Rotate over, 1 opens Background's list. */
	static void tap(Prefs prefs, int row) {
		prefs.getListView().performItemClick(null, row, row);
	}

	static void chooseBackground(Prefs prefs, int entry) {
		tap(prefs, 1);
		ShadowLooper.idleMainLooper(); // the list is laid out before the user can tap it
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void run() throws InterruptedException {
		start();
		surfaceCreated();
		TextureManager tm = TextureManager.getInstance();
		System.out.println("textures loaded: " + tm.getNames().size() + " " + tm.getNames());
		List<String> models = new ArrayList<String>();
		for (Object3D o : world().getObjects().subList(0, 13))
			models.add(o.getName());
		System.out.println("objects in the world: " + world().getObjects().size() + ", models " + models
				+ ", ambient light " + world().getAmbientLight()[0]);
		for (int[] size : new int[][] { { 480, 800 }, { 800, 480 } }) {
			surfaceChanged(size[0], size[1]);
			System.out.println("\nsurface " + fb().getWidth() + "x" + fb().getHeight() + ", FOV "
					+ world().getCamera().getFOV());
			for (int i = 0; i < 3; i++) {
				play(500);
				printFrame();
			}
			engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -size[0], 0); // a swipe to the next home screen
			idle();
		}
		System.out.println("\nsettings: Rotate off, Background Evening");
		Prefs prefs = settings();
		tap(prefs, 0);
		chooseBackground(prefs, 1);
		for (int i = 0; i < 3; i++) {
			play(500);
			printFrame();
		}
		stop();
		System.out.println("\nsurface destroyed, engine destroyed: GL thread stopped " + executor().isTerminated());
	}

	void printFrame() {
		float lowest = Float.MAX_VALUE;
		for (Object3D flake : snowflakes())
			lowest = Math.min(lowest, flake.getTransformedCenter().z);
		List<Integer> near = new ArrayList<Integer>();
		List<Object3D> bulbs = bulbs();
		for (int i = 0; i < bulbs.size(); i++)
			if (bulbs.get(i).getSortOffset() == -200)
				near.add(i);
		StringBuilder blits = new StringBuilder();
		for (FrameBuffer.Blit b : fb().getBlits())
			blits.append(String.format(" (%d,%d %dx%d)", b.destX, b.destY, b.destWidth, b.destHeight));
		System.out.printf("frame %d: camera at %s, lowest snowflake z %.1f, bulbs at sort offset -200 %s,"
				+ " clear #%06x, corners%s%n", fb().getFramesDisplayed(), world().getCamera().getPosition(),
				lowest, near, fb().getClearColor().getRGB(), blits);
	}
}
