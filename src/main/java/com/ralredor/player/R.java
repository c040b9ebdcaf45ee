package com.ralredor.player;

public final class R {
  public static final class string {
    /**
     * Fixed int constant. Code reading it gets this exact value.
     */
    public static final int ijkplayer_dummy = 2131755042;
  }
}
