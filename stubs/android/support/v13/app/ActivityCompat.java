// Stand-in for the support library's v13 ActivityCompat, which the registry does not serve: a plain
// subclass of android.support.v4.app.ActivityCompat (same static helpers).
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
