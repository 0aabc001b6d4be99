package air.com.generamobile.kingcraft;

import air.com.adobe.appentry.AppEntry;

/*
 * AIR Entry Point
 */
public class AIRAppEntry extends AppEntry
{
}
