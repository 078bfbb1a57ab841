/*
 * Boots the desktop game once, through Main, in a real window, and checks the Box2D scene it
 * builds. startMain finds the running MyGdxGame and pulls its World out by reflection; both tests
 * then read it through bodies(). Every check runs inside onRenderThread, because the world and
 * Gdx.input belong to the render thread. touch temporarily replaces Gdx.input with a fake and
 * calls Update() directly, so the reset test drives the game's own click handling without real
 * mouse events.
 */
package com.evrivo.box2dforflashgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.opengl.Display;

/** Starts the desktop game once through Main, in a real window, and runs each check on its render thread. */
public class MyGdxGameTest {
	// Setup()'s positions in design pixels from the top: six bricks, the idol, the floor.
	private static final float[][] SETUP = {
		{275, 435}, {365, 435}, {320, 405}, {320, 375}, {305, 345}, {320, 300}, {320, 242}, {320, 465}};

	private static MyGdxGame game;
	private static World world;

	@BeforeClass
	public static void startMain() throws Throwable {
		// On other architectures the assumption marks the whole class as skipped instead of
		// failing when the natives won't load.
		String arch = System.getProperty("os.arch");
		Assume.assumeTrue("libGDX 0.9.9 has desktop natives for x86 and x86_64 only, not " + arch,
				arch.matches("x86|i386|amd64|x86_64"));
		Main.main(new String[0]);
		// The listener is read on the render thread, so the main thread has finished building the
		// game before the cast.
		onRenderThread(() -> game = (MyGdxGame) Gdx.app.getApplicationListener());
		// The World is read from the field named "world", which the test reaches with
		// setAccessible.
		Field field = MyGdxGame.class.getDeclaredField("world");
		field.setAccessible(true);
		world = (World) field.get(game);
	}

	@Test
	public void mainOpensTheWindowAndBuildsTheScene() throws Throwable {
		onRenderThread(() -> {
			assertEquals("box2d_ch2_2", Display.getTitle());
			assertEquals(640, Gdx.graphics.getWidth());
			assertEquals(480, Gdx.graphics.getHeight());
			int bricks = 0, idols = 0, floors = 0;
			// Bodies are told apart by type and fixture count: a static body with one fixture is
			// the floor, a dynamic body with one fixture is a brick, and a dynamic body with four
			// fixtures is the idol.
			for (Body body : bodies()) {
				int fixtures = body.getFixtureList().size;
				if (body.getType() == BodyType.StaticBody && fixtures == 1) floors++;
				else if (body.getType() == BodyType.DynamicBody && fixtures == 1) bricks++;
				else if (body.getType() == BodyType.DynamicBody && fixtures == 4) idols++;
			}
			assertEquals(8, world.getBodyCount());
			assertEquals(6, bricks);
			assertEquals(1, idols);
			assertEquals(1, floors);
		});
	}

	@Test
	public void resetRebuildsTheSceneOnlyForAClickOnTheButton() throws Throwable {
		onRenderThread(() -> {
			// One body is moved away from its start so the test can see whether a touch puts it
			// back.
			Body moved = bodies().first();
			moved.setTransform(100, 100, 0);

			// A touch in the middle of the window must leave the moved body where it is.
			touch(320, 240);
			assertEquals(8, world.getBodyCount());
			assertEquals(100, moved.getPosition().x, 1e-4f);
			assertEquals(100, moved.getPosition().y, 1e-4f);

			// A touch at (10, 10), the top-left Reset button, must rebuild the scene so that each
			// SETUP spot holds a body again.
			touch(10, 10);
			assertEquals(8, world.getBodyCount());
			for (float[] pixels : SETUP) {
				// Pixels become metres by dividing by 30, and y is flipped against the 480-pixel
				// height, e.g. {320, 465} gives (10.667, 0.5).
				Vector2 expected = new Vector2(pixels[0] / 30, (480 - pixels[1]) / 30);
				boolean found = false;
				for (Body body : bodies()) found |= body.getPosition().dst(expected) < 1e-4f;
				assertTrue("no body at " + expected, found);
			}
		});
	}

	private static Array<Body> bodies() {
		Array<Body> bodies = new Array<Body>();
		world.getBodies(bodies);
		return bodies;
	}

	/** A touch at window pixel (x, y), y down, as Update() reads it from Gdx.input. */
	private static void touch(int x, int y) {
		Input real = Gdx.input;
		// The fake answers getX and getY with the given pixel and every other call with true, so
		// any touched check reads as pressed.
		Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] {Input.class},
				(proxy, method, args) -> method.getName().equals("getX") ? x : method.getName().equals("getY") ? y : true);
		try {
			game.Update();
		} finally {
			// The real input is put back even when Update() throws.
			Gdx.input = real;
		}
	}

	private static void onRenderThread(Runnable check) throws Throwable {
		CountDownLatch done = new CountDownLatch(1);
		// The array carries a failure out of the lambda, because a captured local can't be
		// reassigned.
		Throwable[] failure = new Throwable[1];
		Gdx.app.postRunnable(() -> {
			try {
				check.run();
			} catch (Throwable t) {
				failure[0] = t;
			} finally {
				done.countDown();
			}
		});
		assertTrue("the render thread did not run the check", done.await(60, TimeUnit.SECONDS));
		// A failure is rethrown on the test thread so that JUnit reports the render thread's
		// assertion error.
		if (failure[0] != null) throw failure[0];
	}
}
