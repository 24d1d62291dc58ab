/*
 * Draws an animated 3D snowy night scene as an Android live wallpaper with jPCT on OpenGL ES,
 * driving EGL by hand instead of through a GLSurfaceView. The engine turns each surface and
 * visibility callback into a Runnable on one single-thread executor. EGL setup, every frame and
 * teardown therefore run in queue order on the one thread where the context is current. Surface
 * creation builds a fresh renderer, which loads textures and models into a new World, and surface
 * changes rebuild the FrameBuffer. A draw command re-queues itself while the wallpaper is visible,
 * and renderer and engine share the outer fb and world fields.
 */
package org.nortavo.livewallpaperchristmas;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.threed.jpct.Camera;
import com.threed.jpct.Config;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Loader;
import com.threed.jpct.Logger;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class Wallpaper extends WallpaperService {

	public static final String PREFERENCES = "org.nortavo.livewallpaperclock";
	public static final String PREFERENCE_ROTATE = "rotate";
	private static final String PREFERENCE_BACKGROUND = "background";

	/**
	 * Owned by the renderer: replaced on every onSurfaceChanged and disposed by stop() or by a
	 * frame after stop; null until the first size is known.
	 */
	private FrameBuffer fb = null;
	/**
	 * Set to null by each surface creation so the new renderer builds a fresh World;
	 * onSurfaceChanged reads its camera, so a resize must come after creation in the queue.
	 */
	private World world = null;

	/**
	 * When true, onDrawFrame sleeps 500 ms and returns without rendering, while the draw command
	 * still swaps and re-queues, so the chain slows rather than ends.
	 */
	private boolean paused = false;

	/**
	 * Each engine makes its own renderers, but all of them share the outer fb and world fields.
	 */
	public Engine onCreateEngine() {
		return new MyEngine();
	}

	/**
	 * Turns wallpaper callbacks into commands on its executor and holds the EGL objects those
	 * commands share.
	 */
	private class MyEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		SharedPreferences prefs;
		private EGL10 egl;
		private EGLDisplay glDisplay;
		private EGLContext glc;
		private EGLSurface glSurface;
		private GL10 gl;
		/**
		 * Volatile because the preference listener thread reads it while the GL thread replaces it
		 * on each surface creation.
		 */
		private volatile MyRenderer glRenderer;

		private Runnable drawCommand;
		/**
		 * Guarded by the drawCommand lock: true while a draw chain is queued or running, so
		 * onVisibilityChanged never starts a second one.
		 */
		private boolean drawing = false;
		/**
		 * One thread runs every GL command; the EGL context is made current on that thread only,
		 * so GL work must never run anywhere else.
		 */
		private ExecutorService executor;

		public MyEngine() {
			// get preferences
			prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
			// The listener stays registered until onDestroy removes it.
			prefs.registerOnSharedPreferenceChangeListener(this);

		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {
			// Runs on the thread that delivers preference changes, not the GL thread. It only
			// swaps the two fields the renderer reads each frame. Before the GL thread has made a
			// renderer there is none to tell: it reads both settings when it is made.
			MyRenderer renderer = glRenderer;
			if (renderer == null)
				return;
			if (key.equals(PREFERENCE_ROTATE)) {
				renderer.bRotateCamera = prefs.getBoolean(PREFERENCE_ROTATE,
						true);
			}
			if (key.equals(PREFERENCE_BACKGROUND)) {
				renderer.backgroundType = prefs.getString(
						PREFERENCE_BACKGROUND, "1");
			}
		}

		

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			// Created here, before any surface callback, since every later callback queues work on
			// it.
			executor = Executors.newSingleThreadExecutor();
			drawCommand = new Runnable() {
				public void run() {
						// glRenderer, gl and egl are the ones set by the most recent queued
						// surface creation.
						glRenderer.onDrawFrame(gl);
						egl.eglSwapBuffers(glDisplay, glSurface);

						// keep drawing while visible and the context is alive
						synchronized (drawCommand) {
							// Re-queuing instead of looping lets surface commands queued in
							// between run before the next frame. When the wallpaper is hidden or
							// the context was lost, the chain ends and drawing is cleared so the
							// next visible event restarts it.
							if (isVisible() && egl.eglGetError() != EGL11.EGL_CONTEXT_LOST)
								executor.execute(drawCommand);
							else
								drawing = false;
						}
				}
			};
		}

		@Override
		public void onDestroy() {
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			// shutdown lets the queued commands run, the surface teardown among them, then ends
			// the GL thread.
			executor.shutdown();
			super.onDestroy();
		}

		@Override
		public void onSurfaceCreated(final SurfaceHolder holder) {
			super.onSurfaceCreated(holder);

			Log.d("clockwallpaper", "engine onSurfaceCreated()");

			Runnable surfaceCreatedCommand = new Runnable() {
				public void run() {

					// egl
					egl = (EGL10) EGLContext.getEGL();

					glDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

					// eglInitialize writes the EGL major and minor version here; nothing reads
					// them afterwards.
					int version[] = new int[2];
					egl.eglInitialize(glDisplay, version);

					// Asks only for a 16-bit depth buffer; the attribute list must end with
					// EGL_NONE.
					int configSpec[] = { EGL10.EGL_DEPTH_SIZE, 16,
							EGL10.EGL_NONE };

					EGLConfig[] configs = new EGLConfig[1];
					int[] numConfig = new int[1];
					egl.eglChooseConfig(glDisplay, configSpec, configs, 1,
							numConfig);
					// The first config EGL returns is used.
					EGLConfig config = configs[0];

					glc = egl.eglCreateContext(glDisplay, config,
							EGL10.EGL_NO_CONTEXT, null);
					// The window surface wraps the wallpaper's SurfaceHolder.
					glSurface = egl.eglCreateWindowSurface(glDisplay, config,
							holder, null);
					// Binds context and surface to this executor thread; every later GL call
					// relies on running on this same thread.
					egl.eglMakeCurrent(glDisplay, glSurface, glSurface, glc);

					gl = (GL10) glc.getGL();

					// Clearing world makes the new renderer's onSurfaceCreated create a new World
					// instead of reusing the one built for the old context.
					world = null;
					
					glRenderer = new MyRenderer();
										
					// Both settings are read here because the listener ignores changes while
					// glRenderer is null.
					glRenderer.bRotateCamera = prefs.getBoolean(
							PREFERENCE_ROTATE, true);
					glRenderer.backgroundType = prefs.getString(
							PREFERENCE_BACKGROUND, "1");
					
					glRenderer.isFBChanged=true;
					
					// Loads the scene now, while the new context is current.
					glRenderer.onSurfaceCreated(gl, config);
				}
			};

			executor.execute(surfaceCreatedCommand);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			Log.d("clockwallpaper", "engine onSurfaceDestroyed()");

			Runnable surfaceDestroyedCommand = new Runnable() {
				public void run() {

					// free our stuff here
					glRenderer.onSurfaceDestroyed();

					// Unbinds before destroying, then destroys surface and context and terminates
					// the display, in that order.
					egl.eglMakeCurrent(glDisplay, EGL10.EGL_NO_SURFACE,
							EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
					egl.eglDestroySurface(glDisplay, glSurface);
					egl.eglDestroyContext(glDisplay, glc);
					egl.eglTerminate(glDisplay);
					
					egl=null;
					
					glRenderer.isFBChanged=true;

				}

			};

			executor.execute(surfaceDestroyedCommand);

			// The teardown only runs later on the executor; super returns at once.
			super.onSurfaceDestroyed(holder);

		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				final int width, final int height) {
			super.onSurfaceChanged(holder, format, width, height);

			Runnable surfaceChangedCommand = new Runnable() {
				public void run() {
					// Runs after the queued creation command, so glRenderer and gl already belong
					// to the new surface.
					glRenderer.onSurfaceChanged(gl, width, height);
				}
			};

			executor.execute(surfaceChangedCommand);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);

			if (visible) {
				// Starts the self-rescheduling draw chain unless one still runs. The queue makes it
				// run after any pending surface commands.
				synchronized (drawCommand) {
					if (!drawing) {
						drawing = true;
						executor.execute(drawCommand);
					}
				}
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);

			Runnable offsetsChangedCommand = new Runnable() {
				public void run() {
				}
			};

			executor.execute(offsetsChangedCommand);

		}

	}

	/**
	 * Holds the scene and draws it; the engine calls its onSurfaceCreated, onSurfaceChanged and
	 * onDrawFrame on its GL thread instead of a GLSurfaceView doing so.
	 */
	class MyRenderer implements GLSurfaceView.Renderer {
		/**
		 * Written by the engine from preferences and read each frame; it is unboxed there, so it
		 * must be set before the first frame.
		 */
		public volatile Boolean bRotateCamera;
		/**
		 * Preference value that picks the clear colour, read each frame.
		 */
		public volatile String backgroundType;
		private GL10 gl10;

		/**
		 * Start of the current camera orbit in wall-clock milliseconds; 0 until the first frame.
		 */
		private long cameraTimer;

		// 3d objects
		private Object3D objGround = null;
		private Object3D objSnow = null;
		private Object3D objTrunk = null;
		private Object3D objBranches = null;

		/**
		 * Snowflake count; each is a textured plane recycled when it falls below z = 0.
		 */
		private final int NUM_PARTICLES = 25;
		private Object3D[] objSnowflakes = new Object3D[NUM_PARTICLES];

		private Object3D objGate = null;
		private Object3D objFence = null;
		private Object3D objHouse = null;
		private Object3D objWires = null;
		private Object3D objHouse2 = null;
		private Object3D objSnowman = null;
		private Object3D objPole = null;
		private Object3D objWalls = null;
		private Object3D objLightpoles = null;

		// frozen texture
		private Texture texFrozenTopLeft = null;
		private Texture texFrozenTopRight = null;
		private Texture texFrozenBottomLeft = null;
		private Texture texFrozenBottomRight = null;

		private Object3D[] objBulbs;

		private Object3D[] objCoronas;

		/**
		 * Parallel arrays: bulb i sits at (bulbsX[i], bulbsY[i], bulbsZ[i]); their 15 entries fix
		 * the bulb count, and the per-frame distance test reads the same values.
		 */
		private int[] bulbsX = { 8, 19, 32, 45, 55, 22, 52, 86, 119, 147, -28,
				-64, -103, -140, -172 };
		private int[] bulbsY = { -30, -77, -130, -182, -225, 18, 39, 61, 83,
				101, 0, 0, 0, 0, 0 };
		private int[] bulbsZ = { 144, 118, 96, 82, 81, 149, 140, 139, 147, 163,
				145, 130, 123, 124, 135 };

		/**
		 * Flare positions, parallel like the bulb arrays; loops run to coronaX.length, so there
		 * are 16 coronas, all at z = 75.
		 */
		private int[] coronaX = { 131, 131, -33, -33, -33, -139, -139, -139,
				-313, -420, -368, -262, -210, -41, 132, 131 };
		private int[] coronaY = { 104, -175, -257, -446, -616, -616, -445, -256,
				-221, -221, -113, -113, 207, 207, 388, 237 };
		private int[] coronaZ = { 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75,
				75, 75, 75, 75, 75, 75, 75 };

		public MyRenderer() {
			super();

			// These are global jPCT settings, so every new renderer writes them again for the
			// whole process.
			Config.maxPolysVisible = 5000;
			Config.farPlane = 1500f;
		}

		public void onBackgroundChanged() {

		}

		private boolean stop = false;
		/**
		 * Disposes the shared framebuffer now; onDrawFrame then disposes any later one and draws
		 * nothing more.
		 */
		public void stop() {
			stop = true;
			if (fb != null) {
				fb.dispose();
				fb = null;
			}
		}

		private long lastFrameTime = 0;
		private long firstFrameTime = 0;

		private TextureManager tm = null;
		public boolean isFBChanged;
		/**
		 * Allocated once so the evening clear does not create a colour every frame.
		 */
		private final RGBColor eveningSky = new RGBColor(0, 0, 80);

		/**
		 * Replaces the framebuffer at the new size, disposing the old one first. It needs world
		 * set, so it must follow onSurfaceCreated. A portrait surface (w < h, e.g. 1080x1920) gets
		 * FOV 0.8, any other 2.1.
		 */
		public void onSurfaceChanged(GL10 gl, final int w, final int h) {

			if (fb != null) {
				fb.dispose();
				fb = null;
			}

			fb = new FrameBuffer(gl, w, h);
			
			Camera cam = world.getCamera();
			if (w < h) { // portrait
				cam.setFOV(0.8f);
			} else { // landscape
				cam.setFOV(2.1f);
			}			
		}

		public void onSurfaceDestroyed() {
			// Only requests a collection; the engine destroys the EGL objects after this returns.
			System.gc();
			isFBChanged=true;
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl10 = gl;
			
			// TextureManager is a process-wide singleton, so its textures outlive this renderer.
			if (tm == null)
				tm = TextureManager.getInstance();

			if (world == null)
				world = new World();
			
			// Flushing empties the manager, so every containsTexture check below fails and all
			// textures are added again for the new context.
			tm.flush();
			System.gc();
						
			Resources res = getResources();

			// textures
			if (!tm.containsTexture("ftl")) {
				if (texFrozenTopLeft == null)
					texFrozenTopLeft = new Texture(
							res.openRawResource(R.raw.frozen_topleft), true);

				if (texFrozenTopRight == null)
					texFrozenTopRight = new Texture(
							res.openRawResource(R.raw.frozen_topright), true);

				if (texFrozenBottomLeft == null)
					texFrozenBottomLeft = new Texture(
							res.openRawResource(R.raw.frozen_bottomleft), true);

				if (texFrozenBottomRight == null)
					texFrozenBottomRight = new Texture(
							res.openRawResource(R.raw.frozen_bottomright), true);

				tm.addTexture("ftl", texFrozenTopLeft);
				tm.addTexture("ftr", texFrozenTopRight);
				tm.addTexture("fbl", texFrozenBottomLeft);
				tm.addTexture("fbr", texFrozenBottomRight);

			}

			if (!tm.containsTexture("ground"))
				tm.addTexture("ground",
						new Texture(res.openRawResource(R.raw.snow_texture)));

			// models
			if (!tm.containsTexture("trunk"))
				tm.addTexture("trunk",
						new Texture(res.openRawResource(R.raw.skin_trunk)));

			if (!tm.containsTexture("branches"))
				tm.addTexture("branches", new Texture(res
						.openRawResource(R.raw.skin_branches)));

			if (!tm.containsTexture("snow"))
				tm.addTexture("snow", new Texture(res
						.openRawResource(R.raw.skin_snow), true));

			if (!tm.containsTexture("gnds"))
				tm.addTexture("gnds",
						new Texture(res.openRawResource(R.raw.skin_pavement)));

			if (!tm.containsTexture("gndlm"))
				tm.addTexture("gndlm", new Texture(res
						.openRawResource(R.raw.snow_pavement_lm)));

			if (!tm.containsTexture("fence")) {
				tm.addTexture("fence",
						new Texture(res.openRawResource(R.raw.skin_fence)));
			}

			if (!tm.containsTexture("gates"))
				tm.addTexture("gates",
						new Texture(res.openRawResource(R.raw.gates)));

			if (!tm.containsTexture("gatelm"))
				tm.addTexture("gatelm", new Texture(res
						.openRawResource(R.raw.gates_lm)));

			if (!tm.containsTexture("hs"))
				tm.addTexture("hs",
						new Texture(res.openRawResource(R.raw.skin_house1)));

			if (!tm.containsTexture("hlm"))
				tm.addTexture("hlm", new Texture(res
						.openRawResource(R.raw.house1_lm)));

			if (!tm.containsTexture("hhs"))
				tm.addTexture("hhs",
						new Texture(res.openRawResource(R.raw.houses2)));

			if (!tm.containsTexture("hhlm"))
				tm.addTexture("hhlm", new Texture(res
						.openRawResource(R.raw.houses2_lm)));

			if (!tm.containsTexture("walls"))
				tm.addTexture("walls",
						new Texture(res.openRawResource(R.raw.skin_walls)));

			if (!tm.containsTexture("walllm"))
				tm.addTexture("walllm", new Texture(res
						.openRawResource(R.raw.walls_lm)));

			if (!tm.containsTexture("smlm"))
				tm.addTexture("smlm", new Texture(res
						.openRawResource(R.raw.snowman_lm)));

			// The true flag asks jPCT to use the image's alpha, as for the snow, frost and corona
			// images drawn with transparency.
			if (!tm.containsTexture("bulb"))
				tm.addTexture("bulb", new Texture(res
						.openRawResource(R.raw.skin_bulb), true));

			if (!tm.containsTexture("corona"))
				tm.addTexture("corona", new Texture(res
						.openRawResource(R.raw.flare), true));

			// save some texture memory
			tm.compress();

			// create them and assign textures
			if (objGround == null)
				objGround = Loader.loadSerializedObject(res
						.openRawResource(R.raw.model_pavement));

			// Each model is deserialized only if this renderer has none yet; names are set every
			// time.
			objGround.setName("objGround");

			if (objSnow == null)
				objSnow = Loader.loadSerializedObject(res
						.openRawResource(R.raw.model_snow));

			objSnow.setName("objSnow");

			if (objTrunk == null)
				objTrunk = Loader.loadSerializedObject(res
						.openRawResource(R.raw.model_trunk));

			objTrunk.setName("objTrunk");

			if (objBranches == null)
				objBranches = Loader.loadSerializedObject(res
						.openRawResource(R.raw.model_branches));

			objBranches.setName("objBranches");
			// Sort offsets shift how transparent objects are ordered: branches by -100, fence by
			// 1000, coronas by 500.
			objBranches.setSortOffset(-100);

			if (objGate == null)
				objGate = Loader.loadSerializedObject(res
						.openRawResource(R.raw.model_gates));

			objGate.setName("objGate");

			if (objFence == null)
				objFence = Loader.loadSerializedObject(res
						.openRawResource(R.raw.model_fence));

			objFence.setName("objFence");
			objFence.setSortOffset(1000);

			if (objHouse == null)
				objHouse = Loader.loadSerializedObject(res
						.openRawResource(R.raw.model_house));

			objHouse.setName("objHouse");

			if (objHouse2 == null)
				objHouse2 = Loader.loadSerializedObject(res
						.openRawResource(R.raw.model_house2));

			objHouse2.setName("objHouse2");

			if (objWalls == null)
				objWalls = Loader.loadSerializedObject(res
						.openRawResource(R.raw.model_walls));

			objWalls.setName("objWalls");

			if (objLightpoles == null)
				objLightpoles = Loader.loadSerializedObject(res
						.openRawResource(R.raw.model_lightpoles));

			objLightpoles.setName("objLightpoles");

			if (objWires == null)
				objWires = Loader.loadSerializedObject(res
						.openRawResource(R.raw.model_wires));

			objWires.setName("objWires");

			if (objSnowman == null)
				objSnowman = Loader.loadSerializedObject(res
						.openRawResource(R.raw.model_snowman));

			objSnowman.setName("objSnowman");
			objSnowman.setAdditionalColor(new RGBColor(0, 0, 0));

			if (objPole == null)
				objPole = Loader.loadSerializedObject(res
						.openRawResource(R.raw.model_pole));

			objPole.setName("objPole");

			// Snowflakes are always recreated: a one-quad plane at scale 64, placed with x and y
			// in [-100, 100) and z in [250, 500); random values of 0.5 give (0, 0, 375).
			for (int i = 0; i < NUM_PARTICLES; i++) {
				objSnowflakes[i] = Primitives.getPlane(1, 64);
				objSnowflakes[i]
						.setOrigin(new SimpleVector(Math.random() * 200 - 100,
								Math.random() * 200 - 100, Math.random() * 250
										+ 250));

				objSnowflakes[i].setTexture("snow");
				objSnowflakes[i].scale(1.75f);
				objSnowflakes[i].setCulling(false);
				objSnowflakes[i].setTransparency(8);
				objSnowflakes[i].setAdditionalColor(new RGBColor(100, 100, 100));
			}

			// Bulbs are built once per renderer.
			if (objBulbs == null) {
				objBulbs = new Object3D[bulbsX.length];
				for (int i = 0; i < bulbsX.length; i++) {
					objBulbs[i] = Primitives.getPlane(1, 6);
					objBulbs[i]
							.setOrigin(new SimpleVector(bulbsX[i], bulbsY[i],
									bulbsZ[i]));

					objBulbs[i].setTexture("bulb");
					objBulbs[i].setCulling(false);
					objBulbs[i].setTransparency(20);
					// Colour cycles by index: i = 7 gives 7 % 5 = 2, blue; with 15 bulbs each of
					// the five colours is used three times.
					switch (i % 5) {
					case 0:
						objBulbs[i].setAdditionalColor(new RGBColor(200, 0, 0));
						break;
					case 1:
						objBulbs[i].setAdditionalColor(new RGBColor(0, 200, 0));
						break;
					case 2:
						objBulbs[i].setAdditionalColor(new RGBColor(0, 0, 200));
						break;
					case 3:
						objBulbs[i].setAdditionalColor(new RGBColor(150, 150, 0));
						break;
					case 4:
						objBulbs[i].setAdditionalColor(new RGBColor(150, 0, 150));
						break;
					default:
						objBulbs[i].setAdditionalColor(new RGBColor(200, 0, 0));
						break;
					}
				}
			}

			if (objCoronas == null) {
				objCoronas = new Object3D[coronaX.length];
				for (int i = 0; i < coronaX.length; i++) {
					// Planes at scale 36, tinted yellow and drawn from both sides.
					objCoronas[i] = Primitives.getPlane(1, 36);
					objCoronas[i].setOrigin(new SimpleVector(coronaX[i],
							coronaY[i], coronaZ[i]));

					objCoronas[i].setTexture("corona");
					objCoronas[i].setCulling(false);
					objCoronas[i].setTransparency(6);
					objCoronas[i].setAdditionalColor(new RGBColor(120, 110, 0));
					objCoronas[i].setSortOffset(500);
				}
			}

			// Clearing first keeps a repeated call from adding the objects twice.
			world.removeAllObjects();

			world.addObject(objFence);
			world.addObject(objTrunk);
			world.addObject(objBranches);
			world.addObject(objGround);
			world.addObject(objGate);
			world.addObject(objHouse);
			world.addObject(objHouse2);
			world.addObject(objSnow);
			world.addObject(objWalls);
			world.addObject(objLightpoles);
			world.addObject(objWires);
			world.addObject(objSnowman);
			world.addObject(objPole);

			for (int i = 0; i < NUM_PARTICLES; i++)
				world.addObject(objSnowflakes[i]);

			for (int i = 0; i < bulbsX.length; i++)
				world.addObject(objBulbs[i]);

			for (int i = 0; i < coronaX.length; i++)
				world.addObject(objCoronas[i]);

			// Branches and fence are transparent at level 50 and, like the planes, drawn from both
			// faces.
			objBranches.setTransparency(50);
			objBranches.setCulling(false);

			objFence.setTransparency(50);
			objFence.setCulling(false);

			world.setAmbientLight(120, 120, 120);
			// Built after every object is added and before anything renders.
			world.buildAllObjects();

			Camera cam = world.getCamera();

			// Initial tilt only; onDrawFrame rebuilds the whole camera orientation each frame.
			cam.rotateX((float) -Math.PI / 2);
		}

		public void onDrawFrame(GL10 gl) {

			// Any exception ends only this frame: it is logged and lastFrameTime stays as it was,
			// so the next frame's snow step covers both intervals.
			try {

			// A stopped renderer disposes any framebuffer created since stop() and draws nothing;
			// the engine still swaps buffers afterwards.
			if (stop) {
				if (fb != null) {
					fb.dispose();
					fb = null;
				}
				return;
			}

			if (paused) {
				Thread.sleep(500);
				return;
			}
			Camera cam = world.getCamera();

			long currTimeMillis = System.currentTimeMillis();
			// The orbit clock restarts once more than 40 s have passed. angle = elapsed / 20000 *
			// PI, so 10 s gives PI/2 and 40 s gives 2PI, the same view as 0, so the restart is
			// seamless.
			if (cameraTimer == 0 || currTimeMillis - cameraTimer > 1000 * 40) {
				cameraTimer = currTimeMillis;
			}

			double angle = (double) (currTimeMillis - cameraTimer)
					/ (1000 * 20) * Math.PI;
			// With Rotate off the camera holds still where its orbit starts.
			if (!bRotateCamera)
				angle = 0;

			// Orientation is rebuilt from identity each frame rather than accumulated: tilt by
			// -PI/2, place at (0, 0, 250), turn by angle about the camera's Y axis, move 150 units
			// with moveCamera mode 2, then tilt by -0.85 rad.
			cam.getBack().setIdentity();
			cam.rotateX((float) -Math.PI / 2);
			cam.setPosition(0, 0, 250);
			cam.rotateCameraY((float) angle);
			cam.moveCamera(2, 150);
			cam.rotateX(-0.85f);

			SimpleVector camPos = cam.getPosition();
			// Bulbs nearer than 180 units to the camera get sort offset -200, others 0. For a
			// camera at (0, 0, 250), bulb 0 at (8, -30, 144) gives sqrt(64 + 900 + 11236) ≈ 110,
			// so -200.
			for (int i = 0; i < bulbsX.length; i++) {

				double dist = Math.sqrt((bulbsX[i] - camPos.x)
						* (bulbsX[i] - camPos.x) + (bulbsY[i] - camPos.y)
						* (bulbsY[i] - camPos.y) + (bulbsZ[i] - camPos.z)
						* (bulbsZ[i] - camPos.z));

				if (dist < 180)
					objBulbs[i].setSortOffset(-200);
				else
					objBulbs[i].setSortOffset(0);

			}

			// The object list is rebuilt every frame in the same order as in onSurfaceCreated.
			world.removeAllObjects();

			world.addObject(objFence);
			world.addObject(objTrunk);
			world.addObject(objBranches);
			world.addObject(objGround);
			world.addObject(objGate);
			world.addObject(objHouse);
			world.addObject(objHouse2);
			world.addObject(objSnow);
			world.addObject(objWalls);
			world.addObject(objLightpoles);
			world.addObject(objWires);
			world.addObject(objSnowman);
			world.addObject(objPole);

			for (int i = 0; i < NUM_PARTICLES; i++)
				world.addObject(objSnowflakes[i]);

			for (int i = 0; i < bulbsX.length; i++)
				world.addObject(objBulbs[i]);

			for (int i = 0; i < coronaX.length; i++)
				world.addObject(objCoronas[i]);

			// Seeding lastFrameTime on the first frame makes its snow step near zero instead of
			// the whole epoch time.
			if (lastFrameTime == 0) {
				lastFrameTime = currTimeMillis;
				firstFrameTime = currTimeMillis;
			}

			// A matrix facing along the camera's direction and up vector; giving it to every plane
			// turns snowflakes, bulbs and coronas toward the viewer.
			Matrix m = new Matrix();

			SimpleVector camDir = cam.getDirection();
			SimpleVector camUp = cam.getUpVector();

			m.setOrientation(camDir, camUp);

			for (int i = 0; i < NUM_PARTICLES; i++) {
				objSnowflakes[i].setRotationMatrix(m);
				// Moves each flake by (lastFrameTime - now) / 30 along z: 60 ms since the last
				// frame gives -2 units, about 33 units per second.
				objSnowflakes[i]
						.translate(0, 0,
								(float) (lastFrameTime - System
										.currentTimeMillis()) / 30);

				// Once a flake's centre passes below z = 0 its translation is cleared and it
				// reappears at a new random origin in the starting box.
				if (objSnowflakes[i].getTransformedCenter().z < 0) {
					objSnowflakes[i].clearTranslation();
					objSnowflakes[i].setOrigin(new SimpleVector(Math.random()
							* 200 - 100, Math.random() * 200 - 100, Math
							.random() * 250 + 250));
				}

			}

			for (int i = 0; i < bulbsX.length; i++)
				objBulbs[i].setRotationMatrix(m);

			for (int i = 0; i < coronaX.length; i++)
				objCoronas[i].setRotationMatrix(m);

			// Background "2" (Evening) fills the sky deep blue; "1" and any other value, black.
			if ("2".equals(backgroundType))
				fb.clear(eveningSky);
			else
				fb.clear();
			world.renderScene(fb);
			world.draw(fb);

			// Frost corners: each 128x128 source image is stretched to hs x hs, where hs is half
			// the shorter side. At 1080x1920 portrait hs = 540, so the two top corners span the
			// whole width and the bottom ones start at y = 1380.
			int size = 128;
			int hs = 0;
			if (fb.getWidth() < fb.getHeight()) { // portrait
				hs = fb.getWidth() / 2;
			} else { // landscape
				hs = fb.getHeight() / 2;
			}

			fb.blit(texFrozenTopLeft, 0, 0, 0, 0, size, size, hs, hs,
					15, false, null);

			fb.blit(texFrozenTopRight, 0, 0, fb.getWidth() - hs, 0, size, size,
					hs, hs, 15, false, null);

			fb.blit(texFrozenBottomLeft, 0, 0, 0, fb.getHeight() - hs, size,
					size, hs, hs, 15, false, null);

			fb.blit(texFrozenBottomRight, 0, 0, fb.getWidth() - hs,
					fb.getHeight() - hs, size, size, hs, hs,
					15, false, null);

			// Finishes the jPCT frame; the engine's eglSwapBuffers then shows it.
			fb.display();

			// Uses the time read at the frame start, so the next snow step also covers this
			// frame's rendering time.
			lastFrameTime = currTimeMillis;

			} catch (Exception e) {
				Logger.log("Drawing thread terminated!", 2);

			}

		}

	}

}
