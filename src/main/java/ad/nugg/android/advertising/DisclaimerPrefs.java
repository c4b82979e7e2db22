/*
 * Reads and writes the disclaimer approval in the private preferences file prefs_nuggad. The flag
 * defaults to false and is only ever set to true.
 */
package ad.nugg.android.advertising;

import android.content.Context;

// These settings are stored on the application level
public class DisclaimerPrefs{

    public static boolean isDisclaimerApproved(Context context){
        return context.getSharedPreferences("prefs_nuggad", Context.MODE_PRIVATE)
                .getBoolean("disclaimer_approved", false);
    }

    public static void approveDisclaimer(Context context){
        context.getSharedPreferences("prefs_nuggad", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("disclaimer_approved", true)
                .commit();
    }
}
