// Stand-in for the Facebook SDK's CallbackManager: the activity hands it its results. The
// stand-in sign-in and share dialog answer their callbacks themselves and start no activity, so
// no result is ever theirs.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
