// Stand-in for the Play services sign-in screen (play-services-auth): lists the device's Google accounts;
// picking one signs it in and grants the requested scopes; back cancels. The result goes back to the caller
// through the activity result.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.signin.internal.SignInStore;

import java.util.ArrayList;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_STATUS = "status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> scopes = getIntent().getStringArrayListExtra(EXTRA_SCOPES);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (Account account : AccountManager.get(this).getAccountsByType(GoogleSignInAccount.ACCOUNT_TYPE)) {
            Button button = new Button(this);
            button.setText(account.name);
            button.setOnClickListener(view -> {
                SignInStore.signIn(this, account.name, scopes);
                setResult(RESULT_OK, new Intent()
                        .putExtra(EXTRA_ACCOUNT, account.name)
                        .putStringArrayListExtra(EXTRA_SCOPES, scopes));
                finish();
            });
            list.addView(button);
        }
        setContentView(list);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        finish();
    }
}
