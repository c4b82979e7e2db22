// Stand-in for the Facebook SDK's generated R class: only the id the app reads. In an app build
// a library's R ids carry the app's merged values, so this is the app's own R.id.title.
package com.facebook;

public final class R {

    public static final class id {
        public static final int title = com.quantum.ftb90.R.id.title;
    }
}
