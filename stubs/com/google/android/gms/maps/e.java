// Stand-in for Google Maps' OnMapReadyCallback (shrunk name e, not served here).
package com.google.android.gms.maps;

public interface e {

    void a(c map);
}
