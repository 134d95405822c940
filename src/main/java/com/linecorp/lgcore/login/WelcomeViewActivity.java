/*
 * Shows the welcome screen where the player chooses LINE login or guest play, then sends either
 * choice through LineGameTermsActivity before asking LGCore to log in. The guest button first runs
 * two confirmation dialogs that can redirect the player to LINE. Agreeing to the terms calls
 * LGCore.login with the chosen provider and finishes this activity. The phase, termUrl and
 * uiLanguageCode extras it receives are forwarded unchanged to the terms screen. A back press
 * marks the visit as canceled; that is returned to the caller as a result and reported to LGCore
 * when the activity is destroyed.
 */
package com.linecorp.lgcore.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.enums.LGCoreActivityResult;
import com.linecorp.lgcore.util.ContextWrapperWithLocalSetting;
import com.linecorp.lgcore.util.LGLanguageUtil;
import com.linecorp.lgcore.util.LGResourceUtil;

/**
 * Activity showing the welcome view.
 */
public class WelcomeViewActivity extends Activity {
    public static final String TAG = "WelcomeViewActivity";

    private String phase = "";
    private String termUrl = "";
    private String uiLanguageCode = "";
    /**
     * Set only by the back key. onDestroy reads it to tell a user cancel apart from a finish after
     * terms agreement.
     */
    private boolean isCanceledFromWelcomeView = false;
    
    /**
     * Override attachBaseContext for localized resource.
     *
     * @param base base context
     */
    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the UI language stored in shared preferences before any
        // resources are read, so layouts and strings resolve in that language.
        super.attachBaseContext(ContextWrapperWithLocalSetting.wrap(base, LGLanguageUtil.getUiLanguageCodeFromSharedPreference(base)));
    }

    /**
     * Override method : onCreate called when this activity is created.
     *
     * @param savedInstanceState Bundle include saved value of previous same activity, which will be automatically destroyed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate] start");
        super.onCreate(savedInstanceState);

        Log.i(TAG, "this:" + this + ", checkContext:" + LGResourceUtil.getContext());

        Log.i(TAG, "WelcomeViewActivity.this:" + this + ", checkContext:" + LGResourceUtil.getContext());

        // The launching intent must carry extras, because the bundle is read without a null check.
        // A missing key leaves its field null.
        Bundle extras = getIntent().getExtras();
        this.phase = extras.getString("phase");
        this.termUrl = extras.getString("termUrl");
        this.uiLanguageCode = extras.getString("uiLanguageCode");

        Log.d(TAG, "Check phase:" + this.phase);
        Log.d(TAG, "Check termUrl:" + this.termUrl);
        Log.d(TAG, "Check uiLanguageCode:" + this.uiLanguageCode);

        Configuration config = getResources().getConfiguration();

        LayoutInflater inflater = LayoutInflater.from(this);

        this.isCanceledFromWelcomeView = false;
        View v = null;
        {
            // The layout is picked once, from the orientation at creation, and looked up by name
            // in the package of LGResourceUtil's context. An orientation that is neither landscape
            // nor portrait leaves v null.
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int layout = getResources().getIdentifier("line_game_welcome_view_land", "layout", LGResourceUtil.getContext().getPackageName());
                v = inflater.inflate(layout, null);
            } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                int layout = getResources().getIdentifier("line_game_welcome_view_port", "layout", LGResourceUtil.getContext().getPackageName());
                v = inflater.inflate(layout, null);
            }
        }
        v = LGEnsure.assertNotNull(v);

        // Buttons are found by view tag, not by id, so both layouts must set these exact tags.
        View lineConnectButtonView = v.findViewWithTag("line.game.welcome.line.connect.button");
        lineConnectButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "[lineConnectButtonView.setOnClickListener] onClick");
                // LINE skips the dialogs and goes straight to the terms screen with isLine true.
                showTerms(true);
            }
        });

        View guestPlayButtonView = v.findViewWithTag("line.game.welcome.guest.connect.button");
        guestPlayButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "[guestPlayButtonView.setOnClickListener] onClick");
                // Guest play first asks the player to reconsider LINE.
                showCheckingGuestLogin();
            }
        });

        Log.i(TAG, "check SIM country code:" + LGCoreConstants.countryCode);
        if (LGCoreConstants.countryCode.equals("JP") || LGCoreConstants.countryCode.equals("TH") || LGCoreConstants.countryCode.equals("TW") || LGCoreConstants.countryCode.equals("ID")) {
            Log.i(TAG, "guest login button property will not change to invisible.");
        }

        setContentView(v);

        Log.d(TAG, "[onCreate] end");
    }

    /**
     * Resolves a string resource name to its id in the package of LGResourceUtil's context and
     * returns that id for the dialog builder. The string itself is fetched only for logging. An
     * unknown name gives id 0, and getString then throws Resources.NotFoundException.
     */
    public int get(String data) {
        Log.i(TAG, "=====================[" + LGResourceUtil.getContext().getPackageName() + "]=====================");
        int id = LGResourceUtil.getContext().getResources().getIdentifier(data, "string", LGResourceUtil.getContext().getPackageName());
        String str = LGResourceUtil.getContext().getString(id);

        Log.i(TAG, "=====================[" + id + "]=====================");
        Log.i(TAG, "=====================[" + str + "]=====================");

        return id;
    }

    public void showCheckingGuestLogin() {
        Log.d(TAG, "showCheckingGuestLogin start");
        Configuration config = getResources().getConfiguration();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button goes to the LINE terms, and the negative button to the second
        // confirmation. Cancelling the dialog leaves the player on the welcome view.
        AlertDialog alertDialog = builder.setMessage(get("auth.line.guest.message.1")).setCancelable(true).setPositiveButton(get("auth.line.line.connect"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Log.d(TAG, "Accepts line login!");
                showTerms(true);
            }
        }
        ).setNegativeButton(get("auth.line.guest.connect"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Log.d(TAG, "Could not accept line login! rechecking guest login!");
                showRecheckingGuestLogin();
            }
        }
        ).create();

        alertDialog.show();
        Log.d(TAG, "showCheckingGuestLogin end");
    }

    public void showRecheckingGuestLogin() {

        Log.d(TAG, "showRecheckingGuestLogin start");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only the positive button continues, opening the terms with isLine false. Cancel just
        // closes the dialog.
        AlertDialog alertDialog = builder.setMessage(get("auth.line.guest.message.2")).setCancelable(true).setPositiveButton(get("auth.line.button.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Log.d(TAG, "Accepts guest login!");
                showTerms(false);
            }
        }
        ).setNegativeButton(get("auth.line.button.cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Log.d(TAG, "return back to welcomeview activity!");
            }
        }
        ).create();

        alertDialog.show();
        Log.d(TAG, "showRecheckingGuestLogin end");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "start. isCanceledFromWelcomeView:" + this.isCanceledFromWelcomeView);
        // A back press is the only thing that reports a cancel to LGCore. The finish after terms
        // agreement leaves the flag false, so no cancel is sent then.
        if (this.isCanceledFromWelcomeView) {
            Log.i(TAG, "User push back key. login is canceled.");
            if (LGCore.getInstance() != null) {
                LGCore.getInstance().canceledFromWelcomeView();
            }
        }
        Log.d(TAG, "end");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before the default back handling finishes the activity, so the caller
        // receives isBackKeyPressed with RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.isCanceledFromWelcomeView = true;
            Log.d(TAG, "pressed(keyDown) back key. isCanceledFromWelcomeView:" + this.isCanceledFromWelcomeView);
            Bundle extras = new Bundle();
            extras.putBoolean("isBackKeyPressed", true);
            Intent returnIntent = new Intent();
            returnIntent.putExtras(extras);
            setResult(RESULT_OK, returnIntent);
        }
        return super.onKeyDown(keyCode, event);
    }

    //can select gameterm activity manually.
    public void showTerms(boolean isLine) {
        Log.d(TAG, "start! isLine : " + isLine);
        // Forwards this activity's extras plus the chosen provider. The result comes back to
        // onActivityResult under TERMS_RETURN_RET.
        Intent intent = new Intent(this, LineGameTermsActivity.class);
        intent.putExtra("isline", isLine);
        intent.putExtra("phase", this.phase);
        intent.putExtra("termUrl", this.termUrl);
        intent.putExtra("uiLanguageCode", this.uiLanguageCode);
        this.startActivityForResult(intent, LGCoreActivityResult.TERMS_RETURN_RET.getCode());
        Log.d(TAG, "end!");
    }

    /**
     * called by started activity by startActivityForResult method.
     *
     * @param requestCode requestCode of startActivityForResult.
     * @param resultCode  result of started activity.
     * @param data        result data of started activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "[Term] start!");
        Log.d(TAG, "[Term] requestCode:" + requestCode + ", resultCode:" + resultCode + ", intent:" + data);
        // Only the terms request is handled, and the terms screen must return termAgreement and
        // isline in its extras. For example, the LINE button followed by agreement returns
        // termAgreement true and isline true, so this sets isTermAgreement, calls login(true,
        // true) and finishes. A refusal, or back on the terms screen, keeps the welcome view open
        // so the player can choose again.
        if (requestCode == LGCoreActivityResult.TERMS_RETURN_RET.getCode().intValue()) {
            //back from terms confirm activity.
            if (resultCode == RESULT_OK) {
                Intent intent = data;
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    boolean isAgreement = extras.getBoolean("termAgreement");
                    boolean isLine = extras.getBoolean("isline");
                    if (!isAgreement) {
                        Log.d(TAG, "CANCEL GAME TERMS!!!! : isLine? " + isLine);

                    } else {
                        Bundle retExtras = new Bundle();
                        retExtras.putBoolean("isTermAgreement", true);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtras(retExtras);
                        // The result is set before finish() so that the caller sees
                        // isTermAgreement.
                        setResult(RESULT_OK, returnIntent);

                        Log.i(TAG, "Do LOGIN!!! isAgreement:" + isAgreement + ", isLine:" + isLine);
                        LGCore.getInstance().login(isAgreement, isLine);
                        this.finish();
                    }
                } else {
                    Log.d(TAG, "end without any information");
                }
            } else {
                Log.d(TAG, "the user pushed back key on termview activity.");
            }
        }
        Log.d(TAG, "[Term] end!");
    }
}
