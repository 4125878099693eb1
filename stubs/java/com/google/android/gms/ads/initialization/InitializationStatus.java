// Stand-in for Google Mobile Ads SDK (not served by any registry here) with only the members the app calls.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
