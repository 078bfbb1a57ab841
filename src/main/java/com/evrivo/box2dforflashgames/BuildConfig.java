package com.evrivo.box2dforflashgames;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
