// Stand-in for the consent SDK's ConsentInformation: no consent server is reached. The status that
// the app sets is kept in the app's preferences, for every screen, UNKNOWN until one is set.
// Nothing here knows the user's location, so it counts as in the EEA or unknown; only a test's
// own call to setLocationInEea puts it outside.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    /**
     * Returns a new object on every call, unlike the SDK's single instance; the shared preferences
     * carry the state between them.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
        // No ad is served here, so the tag changes nothing.
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(
                ConsentStatus.valueOf(preferences.getString("status", ConsentStatus.UNKNOWN.name())));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString("status", consentStatus.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return preferences.getBoolean("inEea", true);
    }

    public void setLocationInEea(boolean inEea) {
        preferences.edit().putBoolean("inEea", inEea).apply();
    }
}
