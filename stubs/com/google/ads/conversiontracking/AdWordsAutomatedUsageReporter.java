// Stand-in for com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter (Google's AdWords
// conversion tracking SDK, not served by any registry). A stand-in: nothing is reported.
package com.google.ads.conversiontracking;

import android.content.Context;

/**
 * Reports app usage to the ad service.
 */
public class AdWordsAutomatedUsageReporter {

    private AdWordsAutomatedUsageReporter() {
    }

    /**
     * Turns on automated usage reporting for the given conversion id. Nothing is sent from this
     * stand-in.
     */
    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
    }
}
