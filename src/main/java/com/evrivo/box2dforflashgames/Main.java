/*
 * Starts the desktop build by sizing an LWJGL window from the game's static screen fields, which
 * still hold their 640x480 defaults at this point, and then running the game.
 */
package com.evrivo.box2dforflashgames;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

public class Main {
	public static void main (String[] arg) {
		LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
		
		cfg.title = "box2d_ch2_2";
		cfg.useGL20 = false;
		cfg.width = (int) MyGdxGame.SCREEN_WIDTH;
		cfg.height = (int) MyGdxGame.SCREEN_HEIGHT;
		
		new LwjglApplication(new MyGdxGame(), cfg);
	}
}
