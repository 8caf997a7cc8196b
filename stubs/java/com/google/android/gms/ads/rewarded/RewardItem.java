/* Stand-in for the Mobile Ads reward item (ad service, not served): one reward. */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
