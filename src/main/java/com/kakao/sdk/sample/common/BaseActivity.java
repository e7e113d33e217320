/*
 * Base activity giving subclasses two exits: close the current screen when the session ends, or
 * open SampleSignupActivity in its place.
 */
package com.kakao.sdk.sample.common;

import android.app.Activity;
import android.content.Intent;

public abstract class BaseActivity extends Activity {
    protected void redirectLoginActivity() {
        // 세션이 닫힌 경우, 현재 Activity를 종료한다.
        finish();
    }

    protected void redirectSignupActivity() {
        // 가입페이지로 이동한다.
        final Intent intent = new Intent(this, SampleSignupActivity.class);
        startActivity(intent);
        finish();
    }
}
