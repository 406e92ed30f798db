// Stand-in for Google Maps' UiSettings (the maps library works only beside Google Play services, which these machines lack): stores five switches, shows nothing.
package com.google.android.gms.maps;

public class UiSettings {

    public boolean a;
    public boolean b;
    public boolean c;
    public boolean d;
    public boolean e;

    public void a(boolean value) {
        a = value;
    }

    public void b(boolean value) {
        b = value;
    }

    public void c(boolean value) {
        c = value;
    }

    public void d(boolean value) {
        d = value;
    }

    public void e(boolean value) {
        e = value;
    }
}
