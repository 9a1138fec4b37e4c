package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's activity, which is not rebuilt here: it shows a plain view
 * of one solid colour where the engine would render the game.
 */
public class Cocos2dxActivity extends Activity {

    private Cocos2dxGLSurfaceView glSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        glSurfaceView = new Cocos2dxGLSurfaceView(this);
        glSurfaceView.setBackgroundColor(Color.rgb(20, 90, 160));
        setContentView(glSurfaceView);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {

        return glSurfaceView;
    }
}
