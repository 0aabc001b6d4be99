/*
 * Checks the context lifecycle of MyExtension: createContext stores the new context in the static
 * AS3_CONTEXT, the "command" function answers "init" with null, and dispose sets AS3_CONTEXT back
 * to null.
 */
package com.zalvolio.dependency.firebase.auth.module;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.junit.Test;

public class MyExtensionTest {
    @Test
    public void commandAnswersNullAndDisposeClearsTheContext() {
        FREExtension extension = new MyExtension();
        FREContext context = extension.createContext("");
        assertSame(context, MyExtension.AS3_CONTEXT);
        assertNull(context.getFunctions().get("command").call(context, new FREObject[]{FREObject.newObject("init")}));
        extension.dispose();
        assertNull(MyExtension.AS3_CONTEXT);
    }
}
