// Stand-in for the uni-app runtime's module base: the host sets mUniSDKInstance,
// hands on activity results and calls destroy() when the page closes.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public abstract class UniDestroyableModule {
    public AbsSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract void destroy();
}
