// Stand-in for the ad SDK's reward of a watched video.
package com.google.android.gms.ads.reward;

/**
 * Has no type or amount, unlike the SDK's reward item.
 */
public class RewardItem {
}
