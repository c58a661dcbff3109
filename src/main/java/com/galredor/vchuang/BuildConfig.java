package com.galredor.vchuang;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
