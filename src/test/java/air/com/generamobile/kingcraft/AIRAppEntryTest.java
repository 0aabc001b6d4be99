/*
 * Checks that setting up AIRAppEntry records the activity in AppEntry.running and brings it to the
 * resumed state.
 */
package air.com.generamobile.kingcraft;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import air.com.adobe.appentry.AppEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AIRAppEntryTest {
    @Test
    public void launchesAndResumes() {
        // setup drives the activity through create, start and resume.
        ActivityController<AIRAppEntry> controller = Robolectric.buildActivity(AIRAppEntry.class).setup();
        // The static field must hold this very instance, not just an AppEntry.
        assertSame(controller.get(), AppEntry.running);
        assertTrue(controller.get().isResumed());
    }
}
