package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the cocos2d-x engine's render view, which is not rebuilt here: a plain view that
 * keeps the multitouch flag.
 */
public class Cocos2dxGLSurfaceView extends View {

    private boolean multipleTouchEnabled = true;

    public Cocos2dxGLSurfaceView(Context context) {

        super(context);
    }

    public void setMultipleTouchEnabled(boolean enabled) {

        multipleTouchEnabled = enabled;
    }

    public boolean isMultipleTouchEnabled() {

        return multipleTouchEnabled;
    }
}
