/*
 * Checks the GameAnalytics functions by reading back the messages each call logs under
 * GameAnalytics.TAG. Each call looks up the function in a fresh map from the context and passes
 * converted arguments. The expectations show how status, severity, flow type and gender strings
 * map to fixed names, how missing arguments are filled, and that a wrong argument type is logged
 * under Extension.LOG_TAG and sends nothing.
 */
package com.lannora.gameanalyticsAne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.gameanalytics.sdk.GameAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import air.com.generamobile.kingcraft.AIRAppEntry;
import air.com.generamobile.kingcraft.AS3Values;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {
	/**
	 * The five functions that take an array argument; the last test indexes the log by this order.
	 */
	private static final String[] CONFIGURE = {"configureAvailableCustomDimensions01",
			"configureAvailableCustomDimensions02", "configureAvailableCustomDimensions03",
			"configureAvailableResourceCurrencies", "configureAvailableResourceItemTypes"};

	/**
	 * JUnit makes a new test instance per test, so each test has its own context.
	 */
	private final FREContext context = new Extension().createContext("");

	/**
	 * getFunctions builds a new map on every call, so each call uses a fresh function object.
	 */
	private FREObject call(String name, Object... values) throws Exception {
		return context.getFunctions().get(name).call(context, AS3Values.toFREObjects(values));
	}

	/**
	 * Robolectric clears ShadowLog between tests, so this holds only messages from the current
	 * test, in the order they were logged.
	 */
	private static List<String> sent() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GameAnalytics.TAG))
			lines.add(item.msg);
		return lines;
	}

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(AIRAppEntry.class).setup();
		// initialize returns null and logs nothing, unlike initializeWithGameKey.
		assertNull(call("initialize"));
		assertEquals(Arrays.asList(), sent());
		assertNull(call("initializeWithGameKey", "game-key", "secret-key"));
		assertEquals(Arrays.asList("initializeWithGameKey(game-key, secret-key)"), sent());
	}

	@Test
	public void configure() throws Exception {
		List<String> expected = new ArrayList<>();
		for (String name : CONFIGURE) {
			call(name, (Object) new String[]{name + "A", "b"});
			// Each array is sent as a list, e.g.
			// configureAvailableResourceCurrencies([configureAvailableResourceCurrenciesA, b]).
			expected.add(name + "([" + name + "A, b])");
		}
		assertEquals(expected, sent());
	}

	@Test
	public void events() throws Exception {
		call("addErrorEventWithSeverity", "GAErrorSeverityWarning", "disk full");
		// The status loses its prefix, so "GAProgressionStatusComplete" is sent as Complete, and
		// 250 is kept as the score.
		call("addProgressionEventWithProgressionStatus", "GAProgressionStatusComplete", "w1", "l2", "s3", 250);
		call("addResourceEventWithFlowType", "GAResourceFlowTypeSink", "gold", 12.5, "shop", "sword");
		call("setGender", "female");
		assertEquals(Arrays.asList("addErrorEventWithSeverity(Warning, disk full)",
				"addProgressionEventWithProgressionStatus(Complete, w1, l2, s3, 250)",
				"addResourceEventWithFlowType(Sink, gold, 12.5, shop, sword)",
				"setGender(Female)"), sent());
	}

	@Test
	public void severityIgnoresCaseAndUnknownIsDebug() throws Exception {
		// Matching ignores case, and a value with no match such as "Fatal" is sent as Debug.
		for (String s : new String[]{"gaErrorSeverityInfo", "GAERRORSEVERITYERROR", "gaerrorseveritycritical", "Fatal"})
			call("addErrorEventWithSeverity", s, "m");
		assertEquals(Arrays.asList("addErrorEventWithSeverity(Info, m)", "addErrorEventWithSeverity(Error, m)",
				"addErrorEventWithSeverity(Critical, m)", "addErrorEventWithSeverity(Debug, m)"), sent());
	}

	@Test
	public void progressionStatusAndOverload() throws Exception {
		// With fewer levels given, the missing ones are sent as null. "Done" and "" fall back to
		// Start, and only the five-argument call adds the score.
		call("addProgressionEventWithProgressionStatus", "gaprogressionstatusfail", "w1");
		call("addProgressionEventWithProgressionStatus", "GAProgressionStatusComplete", "w1", "l2");
		call("addProgressionEventWithProgressionStatus", "GAProgressionStatusDone", "w1", "l2", "s3");
		call("addProgressionEventWithProgressionStatus", "", "w1", "l2", "s3", 0);
		String p = "addProgressionEventWithProgressionStatus(";
		assertEquals(Arrays.asList(p + "Fail, w1, null, null)", p + "Complete, w1, l2, null)",
				p + "Start, w1, l2, s3)", p + "Start, w1, l2, s3, 0)"), sent());
	}

	@Test
	public void onlySinkIsSink() throws Exception {
		// Only a sink value, in any case, is Sink; "Spend" and Source both go out as Source.
		for (String f : new String[]{"garesourceflowtypesink", "GAResourceFlowTypeSource", "Spend"})
			call("addResourceEventWithFlowType", f, "gems", 3.0, "t", "i");
		String r = "addResourceEventWithFlowType(";
		assertEquals(Arrays.asList(r + "Sink, gems, 3.0, t, i)", r + "Source, gems, 3.0, t, i)",
				r + "Source, gems, 3.0, t, i)"), sent());
	}

	@Test
	public void genderIgnoresCaseElseUndefined() throws Exception {
		// Case is ignored, and "" or any other value is sent as Undefined.
		for (String g : new String[]{"MALE", "Female", "", "other"})
			call("setGender", g);
		assertEquals(Arrays.asList("setGender(Male)", "setGender(Female)", "setGender(Undefined)",
				"setGender(Undefined)"), sent());
	}

	@Test
	public void configureWithoutArrayIsLoggedAndSendsNothing() throws Exception {
		// A String where an array is expected gives a ClassCastException. Each function logs one
		// entry with its own class name, so entry 3 is the currencies function, matching
		// CONFIGURE's order.
		for (String name : CONFIGURE)
			call(name, "gold");
		assertEquals(Arrays.asList(), sent());
		List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag(Extension.LOG_TAG);
		assertEquals(CONFIGURE.length, logged.size());
		assertEquals("ConfigureAvailableResourceCurrenciesFunction", logged.get(3).msg);
		assertEquals(ClassCastException.class, logged.get(3).throwable.getClass());
	}
}
