/*
 * Serves as the browser (GWT) entry point, giving the web backend a canvas size from the game's
 * static screen fields, still their 640x480 defaults here, and a new game instance to run.
 */
package com.evrivo.box2dforflashgames.client;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.gwt.GwtApplication;
import com.badlogic.gdx.backends.gwt.GwtApplicationConfiguration;
import com.evrivo.box2dforflashgames.MyGdxGame;

public class GwtLauncher extends GwtApplication {
    @Override
    public GwtApplicationConfiguration getConfig () {
        GwtApplicationConfiguration cfg = new GwtApplicationConfiguration((int)MyGdxGame.SCREEN_WIDTH, (int)MyGdxGame.SCREEN_HEIGHT);
        return cfg;
    }

    @Override
    public ApplicationListener getApplicationListener () {
        return new MyGdxGame();
    }
}
