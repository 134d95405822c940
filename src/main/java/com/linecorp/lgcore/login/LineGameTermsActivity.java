/*
 * Builds the terms screen in code: a WebView filling the space above two buttons, both made by one
 * helper with different label, tag and agreement value. isline and termUrl are read from the
 * extras once in onCreate. isline is echoed back in the result, so the caller knows which login
 * flow the answer belongs to.
 */
package com.linecorp.lgcore.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.util.ContextWrapperWithLocalSetting;
import com.linecorp.lgcore.util.LGLanguageUtil;

/**
 * Activity showing the game's terms (termUrl) before a LINE or guest login. Agree or disagree returns RESULT_OK with
 * "termAgreement" and the incoming "isline"; the back key returns RESULT_CANCELED.
 */
public class LineGameTermsActivity extends Activity {
    public static final String TAG = "LineGameTermsActivity";

    /**
     * Stays false when the intent has no extras or no isline key.
     */
    private boolean isLine = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ContextWrapperWithLocalSetting.wrap(base, LGLanguageUtil.getUiLanguageCodeFromSharedPreference(base)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // getBoolean returns false for a missing key, so an absent extra counts as not LINE.
        this.isLine = extras != null && extras.getBoolean("isline");
        String termUrl = extras != null ? extras.getString("termUrl") : null;
        Log.d(TAG, "[onCreate] isLine:" + isLine + ", termUrl:" + termUrl);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        WebView terms = new WebView(this);
        // Without a termUrl the WebView stays blank, but both buttons still work.
        if (termUrl != null) {
            terms.loadUrl(termUrl);
        }
        // Height 0 with weight 1 lets the WebView take all vertical space left after the two
        // buttons are measured.
        layout.addView(terms, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(button("auth.line.terms.agree", "line.game.terms.agree.button", true));
        layout.addView(button("auth.line.terms.disagree", "line.game.terms.disagree.button", false));
        setContentView(layout);
    }

    /**
     * agreement is final so the click listener can capture the value fixed for this button.
     */
    private Button button(String text, String tag, final boolean agreement) {
        Button button = new Button(this);
        button.setText(getResources().getIdentifier(text, "string", getPackageName()));
        button.setTag(tag);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "termAgreement:" + agreement);
                Intent result = new Intent();
                result.putExtra("termAgreement", agreement);
                // isLine is read when the button is tapped. It was set in onCreate before either
                // button was built.
                result.putExtra("isline", isLine);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        return button;
    }
}
