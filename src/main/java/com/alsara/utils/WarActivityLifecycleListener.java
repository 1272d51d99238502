/*
 * Callback contract mirroring Android activity start, stop, resume and activity-result events.
 */
package com.alsara.utils;

import android.content.Intent;

public interface WarActivityLifecycleListener {
        public void onStart();
        public void onStop();
        public void onResume();
        /**
         * Parameters match the signature of Android's Activity.onActivityResult.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data);
}
