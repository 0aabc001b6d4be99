/*
 * Turns an ActionScript call into a GameAnalytics progression event. It reads a status name and
 * one to three progression strings, plus an optional score, and picks the SDK overload by whether
 * a score came in. Errors are caught and logged, and null is returned.
 */
package com.lannora.gameanalyticsAne.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GameAnalytics;
import com.lannora.gameanalyticsAne.Extension;

public class AddProgressionEventWithProgressionStatusFunction implements FREFunction {
	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		try
		{
			String progressionStatusString = args[0].getAsString();
			String progression01 = args[1].getAsString();
			// Optional arguments are taken by position from the array length. With three
			// arguments, progression02 is set while progression03 and score stay null; a score
			// needs all five arguments.
			String progression02 = null;
			if (args.length > 2)
				progression02 = args[2].getAsString();
			String progression03 = null;
			if (args.length > 3)
				progression03 = args[3].getAsString();
			Integer score = null;
			if (args.length >4)
				score = args[4].getAsInt();
			
			// Only Fail and Complete are matched, ignoring case. Any other name, including
			// "GAProgressionStatusStart" or a typo, stays Start.
			GAProgressionStatus progressionStatus = GAProgressionStatus.Start;
			if (progressionStatusString.equalsIgnoreCase("GAProgressionStatusFail"))
				progressionStatus = GAProgressionStatus.Fail;
			else if (progressionStatusString.equalsIgnoreCase("GAProgressionStatusComplete"))
				progressionStatus = GAProgressionStatus.Complete;
			
			
			// A null score selects the overload without a score, so an event sent without one
			// carries no score rather than zero.
			if (score == null)
				GameAnalytics.addProgressionEventWithProgressionStatus(progressionStatus, progression01, progression02, progression03);
			else
				GameAnalytics.addProgressionEventWithProgressionStatus(progressionStatus, progression01, progression02, progression03, score.intValue());
		}
		catch (Exception e) {
			Extension.log("Error AddProgressionEventWithProgressionStatusFunction.", e);
		}
		
		return null;
	}

	
}
