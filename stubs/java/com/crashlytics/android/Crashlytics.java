/*
 * Stand-in for com.crashlytics.android.Crashlytics, the crash reporting kit
 * (not available here). The app only creates it with the no-argument constructor
 * and hands it to io.fabric.sdk.android.Fabric.with(...).
 */
package com.crashlytics.android;

public class Crashlytics {
}
