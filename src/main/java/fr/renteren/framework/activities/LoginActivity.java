/*
 * Collects a login and password, rejects empty fields with a short toast, and otherwise passes a
 * User holding the credentials to AsyncTaskHelper.asyncLogin along with this activity. Once
 * onSuccess is called, it opens DashboardActivity and finishes this screen, so Back does not
 * return to the form.
 */
package fr.renteren.framework.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import fr.renteren.Profiles;
import fr.renteren.R;
import fr.renteren.core.util.UIHelper;
import fr.renteren.core.util.Utils;
import fr.renteren.framework.activities.main.DashboardActivity;
import fr.renteren.framework.asyncTask.AsyncTaskHelper;
import fr.renteren.framework.helpers.PermissionHelper;
import fr.renteren.model.User;

public class LoginActivity extends Activity {
    private static final String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);
        UIHelper.setupOnHomeClick(this);

        Button signIn = findViewById(R.id.btn_Login_signIn);
        signIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both fields are read at click time, so the text validated is the text as it
                // stands now.
                String login = ((EditText) LoginActivity.this.findViewById(R.id.et_Login_login)).getText().toString();
                String passwd = ((EditText) LoginActivity.this.findViewById(R.id.et_Login_passwd)).getText().toString();

                // Only non-empty values reach the login task. Nothing is trimmed, so a login made
                // only of spaces passes this check.
                if (isValidInput(login, passwd)) {
                    // We create a pseudo user object holding the credentials for the login task
                    User user = new User(login, passwd);
                    AsyncTaskHelper.asyncLogin(user, LoginActivity.this);
                }
            }
        });
        // Runs once per creation, after the sign-in listener has been wired.
        PermissionHelper.checkAllPermission(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Check each fields of the signin form
     *
     * @return true if each fields ar valid
     */
    private boolean isValidInput(String login, String passwd) {
        // Check login
        if (login == null || login.length() == 0) {
            // Login is checked first, so when both fields are empty only the login toast appears.
            Utils.showToast(getString(R.string.login_empty), getApplicationContext(), Toast.LENGTH_SHORT);
            return false;
        }
        // Check password
        if (passwd == null || passwd.length() == 0) {
            Utils.showToast(getString(R.string.passwd_empty), getApplicationContext(), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Once the signIn actions ends OK, this function is called.
     */
    public void onSuccess() {
        if (Profiles.DEBUG) {
            Log.i(TAG, "★ on success");
        }
        startActivity(new Intent(this, DashboardActivity.class));
        // Finishing after starting the dashboard removes the login screen from the back stack.
        finish();
    }
}
