/*
 * Builds its screen in code: a message and two buttons whose labels are looked up by resource name
 * at run time. Connect sets RESULT_OK, starts the LINE login through LGCore and finishes. Cancel
 * and the back key both go through cancel(), so both paths report to LGCore the same way.
 */
package com.linecorp.lgcore.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.util.ContextWrapperWithLocalSetting;
import com.linecorp.lgcore.util.LGLanguageUtil;

/**
 * Activity offering a guest user to connect LINE. Connecting logs in with LINE; cancel or the back key tell LGCore
 * that the user stayed a guest.
 */
public class LeadLineLoginViewActivity extends Activity {
    public static final String TAG = "LeadLineLoginViewActivity";

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the UI language saved in shared preferences before the
        // activity uses it. The looked-up strings then come out in that language rather than the
        // device's.
        super.attachBaseContext(ContextWrapperWithLocalSetting.wrap(base, LGLanguageUtil.getUiLanguageCodeFromSharedPreference(base)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "[onCreate] phase:" + getIntent().getStringExtra("phase"));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText(string("auth.line.guest.message.1"));
        layout.addView(message);

        Button connect = new Button(this);
        connect.setText(string("auth.line.line.connect"));
        connect.setTag("line.game.lead.line.connect.button");
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "connect LINE");
                // The result is set before finish so the caller's onActivityResult sees RESULT_OK.
                // The login is started while this activity is still alive.
                setResult(RESULT_OK);
                LGCore.getInstance().login(true, true);
                finish();
            }
        });
        layout.addView(connect);

        Button cancel = new Button(this);
        cancel.setText(string("auth.line.button.cancel"));
        cancel.setTag("line.game.lead.line.cancel.button");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            // Returning true consumes the back key, so cancel() replaces the default back handling
            // and LGCore is always told.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void cancel() {
        // The order matters: the result is set first, then LGCore is notified, and finish comes
        // last.
        Log.d(TAG, "stays guest");
        setResult(RESULT_CANCELED);
        LGCore.getInstance().canceledFromLeadLineLoginView();
        finish();
    }

    private int string(String name) {
        // The id is resolved by name in the app's own package, so the host app must define these
        // strings. An unknown name yields 0.
        return getResources().getIdentifier(name, "string", getPackageName());
    }
}
