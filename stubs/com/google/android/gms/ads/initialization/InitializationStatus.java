// Stands in for Google Mobile Ads' InitializationStatus: it names no adapters, as there are none.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
