/* Stand-in for the Mobile Ads initialization status (ad service, not served). */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
