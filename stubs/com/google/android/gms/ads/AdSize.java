// Stand-in for Google Mobile Ads' AdSize (not served here): a width and height in dp.
package com.google.android.gms.ads;

public final class AdSize {

    /** Banner, 320x50. */
    public static final AdSize a = new AdSize(320, 50);
    /** Medium rectangle, 300x250. */
    public static final AdSize b = new AdSize(300, 250);
    /** Leaderboard, 728x90. */
    public static final AdSize d = new AdSize(728, 90);
    /** Full banner, 468x60. */
    public static final AdSize e = new AdSize(468, 60);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Height in dp. */
    public int a() {
        return height;
    }

    /** Width in dp. */
    public int b() {
        return width;
    }
}
