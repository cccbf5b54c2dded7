/*
 * A marker type for rewarded load callbacks that declares no methods.
 */
package com.unity3d.scar.adapter.common;

public interface RewardedAdLoadCallback {
}
