/*
 * Loads typefaces from the app's assets and applies them to TextViews based on their view tags.
 * getInstance builds the single instance and a static map from style names to font files, chosen
 * by the client's language. getTypeface resolves a style name through that map to a file under
 * "typeface/" and caches the result per name. applyToView walks a view tree and applies the style
 * named in each TextView's "typeface:<name>" tag. reset drops the instance, so the next
 * getInstance rebuilds the map for the language in effect then.
 */
package com.garvonor.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvonor.data.GarvonorClient;

import java.util.HashMap;
import java.util.Map;

public class TypefaceManager {

    private static String TAG = "TypefaceManager";

    private static TypefaceManager instance = null;
    private Context context;

    /**
     * Keyed by style name, not file name, so two styles that share a file are each loaded once.
     */
    private Map<String, Typeface> typefaceCache = new HashMap<>();
    private static Map<String, String> typefaceNames;

    private TypefaceManager(Context context) {
        this.context = context;
    }

    public static synchronized TypefaceManager getInstance(Context context) {
        if (instance == null) {
            GarvonorClient client = Application.getTeamManager();
            // The application context is kept so the singleton does not hold on to an Activity.
            instance = new TypefaceManager(context.getApplicationContext());

            typefaceNames = new HashMap<>();
            // The app language selects the font set: "vn" and "th" each have their own, and any
            // other value uses the default set.
            if (client.getLanguage().equals("vn")) {
                typefaceNames.put("days", "Roboto-Bold.ttf");
                typefaceNames.put("regular", "Roboto-Regular.ttf");
                typefaceNames.put("bold", "Roboto-Bold.ttf");
                typefaceNames.put("bold-condensed", "Roboto-Bold.ttf");
                typefaceNames.put("medium_condensed", "Roboto-Light.ttf");
                typefaceNames.put("condensed", "Roboto-Light.ttf");
                typefaceNames.put("black", "Roboto-Bold.ttf");
            }else if (client.getLanguage().equals("th")){
                typefaceNames.put("days", "NotoSans-Bold.ttf");
                typefaceNames.put("regular", "NotoSans-Regular.ttf");
                typefaceNames.put("bold", "NotoSans-Bold.ttf");
                typefaceNames.put("bold-condensed", "NotoSans-Bold.ttf");
                typefaceNames.put("medium_condensed", "NotoSans-Regular.ttf");
                typefaceNames.put("condensed", "NotoSans-Regular.ttf");
                typefaceNames.put("black", "NotoSans-Bold.ttf");
            }else{
                typefaceNames.put("days", "Days-MarkL.ttf");
                typefaceNames.put("regular", "Roboto-Regular.ttf");
                typefaceNames.put("bold", "Roboto-Bold.ttf");
                typefaceNames.put("bold-condensed", "Roboto-Bold.ttf");
                typefaceNames.put("medium_condensed", "Roboto-Medium.ttf");
                typefaceNames.put("condensed", "Roboto-Regular.ttf");
                typefaceNames.put("black", "Roboto-Black.ttf");
            }
            // These two names map to the same files whatever the language.
            typefaceNames.put("roboto-bold", "Roboto-Bold.ttf");
            typefaceNames.put("roboto-regular", "Roboto-Regular.ttf");
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public Typeface getTypeface(String name) {
        Typeface typeface = typefaceCache.get(name);
        if (typeface == null) {
            String typefaceName = typefaceNames.get(name);
            if (typefaceName == null) {
                Log.e(TAG, "No typeface name for tag [" + name + "]");
                typeface = Typeface.DEFAULT;
            } else {
                typeface = Typeface.createFromAsset(context.getAssets(), "typeface/" + typefaceName);
            }
            // The DEFAULT fallback is cached too, so an unknown name is logged only on its first
            // lookup.
            typefaceCache.put(name, typeface);
        }
        return typeface;
    }

    public void applyToView(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            // Recursion reaches every descendant; only non-group leaves are checked for a tag.
            for (int i=0; i<vg.getChildCount(); i++) {
                applyToView(vg.getChildAt(i));
            }
        } else {
            // Views whose tag is not a String are skipped.
            Object tagObject = v.getTag();
            if (!(tagObject instanceof String)) return;
            String tag = (String) tagObject;
            // Example: for tag "x,typeface:bold,y" the index is 2, and adding 9 gives 11.
            // substring(11) is "bold,y", which the comma cut turns into "bold".
            int typefaceIndex = tag.indexOf("typeface:");
            if (typefaceIndex < 0) return;
            typefaceIndex += 9;     // skip "typeface:"
            tag = tag.substring(typefaceIndex);
            int commaIndex = tag.indexOf(',');
            if (commaIndex >= 0) {
                tag = tag.substring(0, commaIndex);
            }
            // An empty name such as "typeface:" or "typeface:,x" is skipped, as are leaves that
            // are not TextViews.
            if (tag.length() > 0 && v instanceof TextView) ((TextView) v).setTypeface(getTypeface(tag));
        }
    }

    public void applyToActivity(Activity activity) {
        // Starts at the content frame, so only the activity's own layout is styled.
        applyToView(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }
}
