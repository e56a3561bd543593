package com.yausername.aria2c;

public final class R {
  private R() {}

  public static final class string {
    public static int app_name = 0x7f12001e;

    private string() {}
  }
}
