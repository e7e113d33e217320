/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (a whole engine, not rebuilt here): it shows
 * a Cocos2dxGLSurfaceView and hands Cocos2dxHelper its context. It loads no native library and runs
 * no renderer.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        setContentView(new Cocos2dxGLSurfaceView(this));
    }
}
