/*
 * Hosts each SDK screen in one real Activity: onCreate builds the BaseActivity subclass named by
 * the "proxy_type" extra and attaches it, then activity results and key presses go to that proxy.
 * SdkUtil.init runs first so the proxy can already show toasts.
 */
package com.c3733.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.c3733.sdk.core.BaseActivity;
import com.c3733.sdk.core.common.SdkUtil;

public class SDKActivity extends Activity {

    private BaseActivity proxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkUtil.init(getApplicationContext());
        try {
            proxy = (BaseActivity) Class.forName(getIntent().getStringExtra("proxy_type"))
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // A missing extra or a class that can't be built with a no-arg constructor ends here;
            // proxy stays null, which is why the later methods check it.
            finish();
            return;
        }
        proxy.attach(this, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (proxy != null) {
            proxy.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (proxy != null && proxy.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
