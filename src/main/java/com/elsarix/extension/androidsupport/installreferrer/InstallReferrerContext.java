package com.elsarix.extension.androidsupport.installreferrer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The context that InstallReferrerExtension creates and keeps in InstallReferrerExtension.context.
 * It registers no functions.
 */
public class InstallReferrerContext extends FREContext
{
    @Override
    public Map<String, FREFunction> getFunctions()
    {
        return new HashMap<>();
    }

    @Override
    public void dispose()
    {
    }
}
