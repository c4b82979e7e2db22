/*
 * Keeps ad views in a static map by string key, each with a used flag, so a feed row can show a
 * stored ad instead of loading a new one. initCache must run before get, isUsed or put, because
 * they read the map with no null check. markAllUsed flags every entry, so later lookups treat each
 * stored view as spent.
 */
package com.garvonor.app.views;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.HashMap;
import java.util.Iterator;

public class AdViewCache {

   private static HashMap<String, CachedAdEntry> cache;

   public static void initCache() {
       cache = new HashMap<String, CachedAdEntry>();
   }

   public static PublisherAdView get(String key) {
       return cache.get(key) != null ? cache.get(key).getView() : null;
   }

    public static boolean isUsed(String key){
        // A key with no entry counts as used, so callers never take the reuse path for a view that
        // was never stored.
        return cache.get(key)!=null?cache.get(key).isUsed():true;
    }

    public static void put(String key, PublisherAdView adView) {
       // A new entry starts unused, and put replaces any earlier entry under the same key. Storing
       // null is allowed: get then returns null while isUsed returns false.
       cache.put(key, new CachedAdEntry(adView));
   }

   public static void markAllUsed() {
        if (cache != null) {
            Iterator<String> iterator = cache.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                cache.get(key).setUsed(true);
            }
        }
   }

   private static class CachedAdEntry {
       private boolean used;
       private PublisherAdView view;

       private CachedAdEntry( PublisherAdView view) {
           this.view = view;
       }

       public boolean isUsed() {
           return used;
       }

       public void setUsed(boolean used) {
           this.used = used;
       }


       public PublisherAdView getView() {
           return view;
       }
   }
}
