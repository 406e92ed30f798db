// Stand-in for Google Maps' MapView (not served here): keeps what it is told, draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final c map = new c();
    public boolean resumed;
    public boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Create. */
    public void a(Bundle savedInstanceState) {
    }

    /** Resume. */
    public void a() {
        resumed = true;
    }

    /** Pause. */
    public void b() {
        resumed = false;
    }

    /** Save state. */
    public void b(Bundle outState) {
    }

    /** Destroy. */
    public void c() {
        resumed = false;
        destroyed = true;
    }

    /** Low memory. */
    public void d() {
    }

    /** Hands the map to the callback at once. */
    public void a(e callback) {
        callback.a(map);
    }

    public c getMap() {
        return map;
    }
}
