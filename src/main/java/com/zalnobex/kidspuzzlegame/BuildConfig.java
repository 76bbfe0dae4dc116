package com.zalnobex.kidspuzzlegame;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
