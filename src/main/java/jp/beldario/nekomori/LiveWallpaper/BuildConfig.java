package jp.beldario.nekomori.LiveWallpaper;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
