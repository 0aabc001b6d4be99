package air.com.adobe.appentry;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the AIR runtime's launcher Activity, which starts the runtime and the application.
 * It only records itself as the running activity, which every FREContext hands out.
 */
public class AppEntry extends Activity {
    public static Activity running;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = this;
    }

    @Override
    protected void onDestroy() {
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }
}
