package org.nortavo.livewallpaperchristmas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;

import egl.EglTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

@RunWith(EglTestRunner.class)
public class WallpaperTest {
	/**
	 * JUnit builds a new test instance for each test, so each test gets its own host, service and
	 * engine.
	 */
	private final RunWallpaper host = new RunWallpaper();

	@Before
	public void showWallpaper() {
		host.start();
		host.surfaceCreated();
		host.surfaceChanged(480, 800);
	}

	@After
	public void destroyEngine() {
		host.engine.onDestroy();
	}

	@Test
	public void drawsTheSnowyScene() throws InterruptedException {
		TextureManager tm = TextureManager.getInstance();
		assertEquals(Arrays.asList("ftl", "ftr", "fbl", "fbr", "ground", "trunk", "branches", "snow", "gnds",
				"gndlm", "fence", "gates", "gatelm", "hs", "hlm", "hhs", "hhlm", "walls", "walllm", "smlm", "bulb",
				"corona"), new ArrayList<String>(tm.getNames()));
		List<String> models = new ArrayList<String>();
		for (Object3D o : host.world().getObjects().subList(0, 13))
			models.add(o.getName());
		assertEquals(Arrays.asList("objFence", "objTrunk", "objBranches", "objGround", "objGate", "objHouse",
				"objHouse2", "objSnow", "objWalls", "objLightpoles", "objWires", "objSnowman", "objPole"), models);
		// The 13 models, 25 snowflakes and 15 bulbs that the host slices out account for 53 of
		// these objects.
		assertEquals(69, host.world().getObjects().size());
		assertEquals(120, host.world().getAmbientLight()[0]);
		assertEquals(0.8f, host.world().getCamera().getFOV(), 0);

		host.play(0);
		List<FrameBuffer.Blit> blits = host.fb().getBlits();
		String[] corners = { "ftl", "ftr", "fbl", "fbr" };
		// Each corner is a 240-pixel square, half of the 480 width; the bottom pair sits at y =
		// 800 - 240 = 560.
		int[][] places = { { 0, 0, 240, 240 }, { 240, 0, 240, 240 }, { 0, 560, 240, 240 }, { 240, 560, 240, 240 } };
		assertEquals(4, blits.size());
		for (int i = 0; i < 4; i++) {
			FrameBuffer.Blit b = blits.get(i);
			assertSame(tm.getTexture(corners[i]), b.texture);
			assertArrayEquals(places[i], new int[] { b.destX, b.destY, b.destWidth, b.destHeight });
		}

		host.surfaceChanged(800, 480);
		// Turning the surface to 800x480 widens the FOV from 0.8 to 2.1.
		assertEquals(2.1f, host.world().getCamera().getFOV(), 0);
		host.stop();
		assertTrue(host.executor().isTerminated());
	}

	@Test
	public void destroyRightAfterTheSurfaceStillReleasesEgl() throws InterruptedException {
		CountDownLatch frame = new CountDownLatch(1);
		// This task holds the GL thread, so the destroy calls below queue up behind it until the
		// latch is released.
		host.executor().execute(() -> { // the GL thread is still busy with a frame
			try {
				frame.await();
			} catch (InterruptedException e) {
			}
		});
		host.engine.onSurfaceDestroyed(host.holder);
		host.engine.onDestroy();
		frame.countDown();
		// A true result means the executor shut down after it ran everything that was queued.
		assertTrue(host.executor().awaitTermination(5, TimeUnit.SECONDS));
		host.check();
		assertNull(ReflectionHelpers.getField(host.engine, "egl"));
	}

	@Test
	public void bulbsNearTheCameraSortInFront() throws InterruptedException {
		host.play(0);
		SimpleVector cam = host.world().getCamera().getPosition();
		int near = 0;
		for (Object3D bulb : host.bulbs()) {
			SimpleVector b = bulb.getOrigin();
			double dist = Math.sqrt((b.x - cam.x) * (b.x - cam.x) + (b.y - cam.y) * (b.y - cam.y)
					+ (b.z - cam.z) * (b.z - cam.z));
			// Bulbs closer than 180 units to the camera get sort offset -200; the rest keep 0.
			assertEquals(dist < 180 ? -200 : 0, bulb.getSortOffset());
			near += dist < 180 ? 1 : 0;
		}
		// The first frame must show some bulbs near and some far, so that both offsets are tested.
		assertTrue(near > 0 && near < 15);
	}

	@Test
	public void fallenSnowflakeRespawnsAbove() throws InterruptedException {
		host.play(0);
		Object3D flake = host.snowflakes().get(0);
		flake.translate(0, 0, -1000);
		host.play(0);
		float z = flake.getOrigin().z;
		// The next frame must put the origin in [250, 500) and the centre (origin plus
		// translation) above 200, so the -1000 shift cannot remain.
		assertTrue(z >= 250 && z < 500);
		assertTrue(flake.getTransformedCenter().z > 200);
	}

	@Test
	public void rotateSettingHoldsTheCameraAtTheOrbitsStart() throws InterruptedException {
		Prefs prefs = RunWallpaper.settings();
		// Tapping row 0 turns Rotate off; a second tap turns it back on.
		RunWallpaper.tap(prefs, 0);
		for (int i = 0; i < 2; i++) {
			host.play(50);
			assertEquals("(0.0, -150.0, 250.0)", host.world().getCamera().getPosition().toString());
		}
		RunWallpaper.tap(prefs, 0);
		assertCameraTurns();
	}

	@Test
	public void backgroundSettingColoursTheSky() throws InterruptedException {
		RunWallpaper.chooseBackground(RunWallpaper.settings(), 1);
		host.play(0);
		// The Evening background clears the frame to 0x000050.
		assertEquals(0x000050, host.fb().getClearColor().getRGB());
	}

	@Test
	public void otherKeysChangeNeitherSetting() throws InterruptedException {
		// This key belongs to neither setting, so the camera keeps turning and the sky stays black
		// (0).
		host.service.getSharedPreferences(Wallpaper.PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("other", false).commit();
		assertCameraTurns();
		assertEquals(0, host.fb().getClearColor().getRGB());
	}

	private void assertCameraTurns() throws InterruptedException {
		host.play(50);
		SimpleVector turned = host.world().getCamera().getPosition();
		host.play(50);
		// Positions are compared as one-decimal strings, so a move smaller than that rounding
		// would not count.
		assertNotEquals(turned.toString(), host.world().getCamera().getPosition().toString());
	}

	@Test
	public void framesFollowWhileVisibleAndStopOnceHidden() throws InterruptedException {
		int before = host.fb().getFramesDisplayed();
		host.play(100);
		int shown = host.fb().getFramesDisplayed();
		// While visible, more than one frame must follow.
		assertTrue(shown > before + 1);
		Thread.sleep(100);
		// After it is hidden, no frame is displayed during 100 ms.
		assertEquals(shown, host.fb().getFramesDisplayed());
	}
}
