/*
 * Checks in plain JUnit, with no Android runner, that createContext stores the new context in the
 * extension's static field and that dispose clears it.
 */
package com.elsarix.extension.androidsupport.installreferrer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import org.junit.Test;

public class InstallReferrerExtensionTest {
    @Test
    public void createContextKeepsTheContextAndDisposeClearsIt() {
        FREExtension extension = new InstallReferrerExtension();
        extension.initialize();
        FREContext context = extension.createContext("");
        assertTrue(context instanceof InstallReferrerContext);
        // The same instance that was returned, not just one of the same type.
        assertSame(context, InstallReferrerExtension.context);
        extension.dispose();
        assertNull(InstallReferrerExtension.context);
    }
}
