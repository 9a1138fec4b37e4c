package org.cocos2dx.cpp;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity. It hands itself to Bridge before native code calls in, then asks the
 * native side for the player's country, which comes back through Bridge.native_got_country_by_ip.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bridge.activity = this;
        Bridge.javaDidRequestCountryByIP();
    }
}
