/*
 * Registers an extension that keeps its latest context in the static field context, so other code
 * can reach it without holding a reference. Creating a context replaces it, and dispose clears it.
 */
package com.elsarix.extension.androidsupport.installreferrer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class InstallReferrerExtension implements FREExtension
{

    public static FREContext context;
    public static String ID = "com.elsarix.InstallReferrer";


    @Override
    public void initialize()
    {
    }

    @Override
    public FREContext createContext(String contextType)
    {
        InstallReferrerExtension.context = new InstallReferrerContext();
        return InstallReferrerExtension.context;
    }

    @Override
    public void dispose()
    {
        InstallReferrerExtension.context = null;
    }
}
