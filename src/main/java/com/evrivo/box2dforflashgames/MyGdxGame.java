/*
 * Builds a Box2D scene of stacked bricks, an idol made of several fixtures and a static floor,
 * then steps and debug-draws it each frame under a Reset button. Layout values are pixels of a
 * 640x480 design with y measured down from the top, and helpers convert them to meters at 30 per
 * meter with y flipped. create must run first, because it sets the scale factors, camera and world
 * that Setup, render and Update all read. A click on the button destroys every body and rebuilds
 * the scene.
 */
package com.evrivo.box2dforflashgames;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Iterator;

public class MyGdxGame implements ApplicationListener {
	
	/**
	 * Design size that every layout coordinate is written in; SCREEN_WIDTH and SCREEN_HEIGHT are
	 * overwritten with the real window size in create.
	 */
	public static float SCREEN_WIDTH_ORIGINAL = 640;
	public static float SCREEN_HEIGHT_ORIGINAL = 480;
	public static float SCREEN_WIDTH = 640;
	public static float SCREEN_HEIGHT = 480;
	/**
	 * Design size divided by window size, set in create; for example, a 1280x960 window gives 0.5
	 * on both axes.
	 */
	public static float BOX2D_WIDTH_SCALE = 1;
	public static float BOX2D_HEIGHT_SCALE = 1;
	
	private OrthographicCamera camera;
	private SpriteBatch batch;
	Vector3 touchPoint;

	
	private World world;
	private Box2DDebugRenderer debugRenderer;
	
	
	public static float PIXELS_PER_METER = 30;
	
	BitmapFont font;
	
	/**
	 * Reset button in window pixels, with y up from the bottom-left corner.
	 */
	Rectangle rect_reset;
	
	private ShapeRenderer renderer;
	
	@Override
	public void create () {
		SCREEN_WIDTH = Gdx.graphics.getWidth();
		SCREEN_HEIGHT = Gdx.graphics.getHeight();
		
		BOX2D_WIDTH_SCALE = SCREEN_WIDTH_ORIGINAL/SCREEN_WIDTH;
		BOX2D_HEIGHT_SCALE = SCREEN_HEIGHT_ORIGINAL/SCREEN_HEIGHT;
		
		// Multiplying by the scale cancels the window size, so the view is always 640/30 by 480/30
		// meters (about 21.3 by 16) and shows the whole design at any window size.
		camera = new OrthographicCamera(
				PixToMeter(SCREEN_WIDTH)*BOX2D_WIDTH_SCALE, PixToMeter(SCREEN_HEIGHT)*BOX2D_HEIGHT_SCALE
				);
		// Centering on half the view puts world origin (0,0) at the bottom-left of the window.
		camera.position.set(
				PixToMeter(SCREEN_WIDTH)/2*BOX2D_WIDTH_SCALE, PixToMeter(SCREEN_HEIGHT)/2*BOX2D_HEIGHT_SCALE, 0
				);
		
		batch = new SpriteBatch();
		touchPoint = new Vector3(0, 0, 0);
		
		Vector2 gravity = new Vector2(0, -9.81f);
		Boolean sleep = true;
		world = new World(gravity, sleep);
		debugRenderer = new Box2DDebugRenderer();
		
		Setup();
		
		font = new BitmapFont(Gdx.files.internal("resources/fonts/arial-15.fnt"), false);
		// Grows the text with the window height so it stays in proportion to the button.
		font.setScale(1.0f/BOX2D_HEIGHT_SCALE);
		
		// Places the 100x30 design-pixel button in the top-left corner, in window pixels; for
		// 1280x960 this gives x 0, y 900, width 200 and height 60.
		rect_reset = new Rectangle(0, SCREEN_HEIGHT-30/BOX2D_HEIGHT_SCALE, 100/BOX2D_WIDTH_SCALE, 30/BOX2D_HEIGHT_SCALE);
		
		renderer = new ShapeRenderer();
		
		Gdx.app.log("MyGdxGame", "GAME STARTED");
	}
	
	private void ResetWorld(){
		Gdx.app.log("MyGdxGame", "Resetting world");
		//destroy all bodies
		while(world.getBodyCount() != 0){
			Array<Body> bodies = new Array<Body>();
			world.getBodies(bodies);
			Iterator<Body> iterator = bodies.iterator();
			while(iterator.hasNext()) {
				Body body = iterator.next();
				if(body != null){
					world.destroyBody(body);
				}
			}
		}
		Setup();
	}
	
	/**
	 * Arguments are body centers in design pixels with y down, so the idol at 242 stands above the
	 * bricks and the floor at 465 is lowest.
	 */
	public void Setup(){
		//bricks
		Brick(275, 435, 30, 30);
		Brick(365, 435, 30, 30);
		Brick(320, 405, 120, 30);
		Brick(320, 375, 60, 30);
		Brick(305, 345, 90, 30);
		Brick(320, 300, 120, 60);
		//Idol
		Idol(320, 242);
		//Floor
		Floor();
	}
	
	private void Brick(float pX, float pY, float w, float h){
		BodyDef bodyDef = new BodyDef();
		// Flips y to Box2D's upward axis; for example, Brick(320, 300, 120, 60) is centered at
		// (10.67, 6) m with half-extents of 2 by 1 m.
		bodyDef.position.set(PixToMeter(pX), PixToMeter(SCREEN_HEIGHT_ORIGINAL-pY));
		bodyDef.type = BodyType.DynamicBody;
		
		PolygonShape polygonShape = new PolygonShape();
		polygonShape.setAsBox(PixToMeter(w/2), PixToMeter(h/2));
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = polygonShape;
		fixtureDef.density = 2;
		fixtureDef.restitution = 0.4f;
		fixtureDef.friction = 0.5f;
		
		Body thebrick = world.createBody(bodyDef);
		thebrick.createFixture(fixtureDef);
		polygonShape.dispose();
	}
	
	private void Idol(float pX, float pY){
		BodyDef bodyDef = new BodyDef();
		bodyDef.position.set(PixToMeter(pX), PixToMeter(SCREEN_HEIGHT_ORIGINAL-pY));
		bodyDef.type = BodyType.DynamicBody;
		
		PolygonShape polygonShape = new PolygonShape();
		
		polygonShape.setAsBox(PixToMeter(5), PixToMeter(20));
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = polygonShape;
		fixtureDef.density = 1;
		fixtureDef.restitution = 0.4f;
		fixtureDef.friction = 0.5f;
		
		Body theIdol = world.createBody(bodyDef);
		theIdol.createFixture(fixtureDef);
		
		// Adds two more boxes of the same size, 10 px below the origin and tilted -45 and +45
		// degrees. The single shape is redefined after each createFixture, so every fixture keeps
		// the geometry it had at that call.
		float bW = PixToMeter(5);
		float bH = PixToMeter(20);
		Vector2 boxPos = new Vector2(0, PixToMeter(-10));
		float boxAngle = -MathUtils.PI / 4;
		polygonShape.setAsBox(bW, bH, boxPos, boxAngle);
		fixtureDef.shape = polygonShape;
		theIdol.createFixture(fixtureDef);
		
		boxAngle = MathUtils.PI / 4;
		polygonShape.setAsBox(bW, bH, boxPos, boxAngle);
		fixtureDef.shape = polygonShape;
		theIdol.createFixture(fixtureDef);
		
		// Defines a diamond from 10 to 40 px above the origin and 15 px to each side, then copies
		// it into the array form that PolygonShape.set takes.
		ArrayList<Vector2> vertices = new ArrayList<Vector2>();
		
		vertices.add(new Vector2(PixToMeter(0), PixToMeter(10)));
		vertices.add(new Vector2(PixToMeter(15), PixToMeter(25)));
		vertices.add(new Vector2(PixToMeter(0), PixToMeter(40)));
		vertices.add(new Vector2(PixToMeter(-15), PixToMeter(25)));
		
		Vector2[] vertices_arr = new Vector2[vertices.size()];

		for(int i = 0; i < vertices_arr.length; i++){
			vertices_arr[i] = vertices.get(i);
		}
		polygonShape.set(vertices_arr);
		
		fixtureDef.shape = polygonShape;
		theIdol.createFixture(fixtureDef);
		polygonShape.dispose();
	}
	
	private void Floor(){
		BodyDef bodyDef = new BodyDef();
		// No type is set, so the floor keeps the default static type; centered 15 px up with a
		// half-height of 15, it covers the bottom 30 design pixels across the full 640.
		bodyDef.position.set(PixToMeter(320), PixToMeter(SCREEN_HEIGHT_ORIGINAL-465));
		
		PolygonShape polygonShape = new PolygonShape();
		polygonShape.setAsBox(PixToMeter(320), PixToMeter(15));
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = polygonShape;
		fixtureDef.restitution = 0.4f;
		fixtureDef.friction = 0.5f;
		
		Body theFloor = world.createBody(bodyDef);
		theFloor.createFixture(fixtureDef);
		polygonShape.dispose();
	}
	
	private float PixToMeter(float pixels){
		return pixels/PIXELS_PER_METER;
	}
	
	private float MeterToPix(float meters){
		return meters * PIXELS_PER_METER;
	}

	@Override
	public void dispose() {
		batch.dispose();
		font.dispose();
		renderer.dispose();
		debugRenderer.dispose();
		world.dispose();
	}

	@Override
	public void render() {
		// Advances physics by the real frame time, using 3 velocity and 3 position iterations.
		world.step(Gdx.app.getGraphics().getDeltaTime(), 3, 3);
		
		Gdx.gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		camera.update();
		debugRenderer.render(world, camera.combined);
		
		// The ShapeRenderer and SpriteBatch keep their default window-pixel projections, which is
		// why rect_reset is stored in window pixels.
		renderer.setColor(0.05f, 0.2f, 0.31f, 1);
		renderer.begin(ShapeType.Filled);
		//drawing filled rect
		renderer.rect(rect_reset.x, rect_reset.y, rect_reset.width, rect_reset.height);
		renderer.end();
		
		// drawMultiLine treats y as the top of the text, so adding one line height puts the
		// centered label inside the button.
		batch.begin();
		//drawing font
		font.drawMultiLine(batch, "Reset", rect_reset.x, rect_reset.y + font.getLineHeight(), rect_reset.width, HAlignment.CENTER);
		batch.end();
		
		// Input is checked after drawing, so a reset first appears on the next frame.
		Update();
	}
	public void Update(){
		if(Gdx.input.justTouched()){
			camera.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
			
			// Converts the unprojected meters back to design pixels, then divides by the scale to
			// get window pixels. For example, a click 15 px below the top of a 640x480 window
			// becomes 15.5 m, then 465 px, which falls within the button's 450 to 480 band.
			Vector2 touchPointPixels = new Vector2(MeterToPix(touchPoint.x)/BOX2D_WIDTH_SCALE, 
					MeterToPix(touchPoint.y)/BOX2D_HEIGHT_SCALE);
			
			if(rect_reset.contains(touchPointPixels.x, touchPointPixels.y)){
				ResetWorld();
			}
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
}
