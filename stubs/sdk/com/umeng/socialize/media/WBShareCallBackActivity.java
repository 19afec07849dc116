/* Stand-in for the social share and sign-in SDK (UMeng), which no registry serves: only what the app calls. */
package com.umeng.socialize.media;

import android.app.Activity;

/** The screen that the Weibo share returns to: it closes at once. */
public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }
}
