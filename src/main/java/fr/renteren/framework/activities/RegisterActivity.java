/*
 * Registration screen. On a click, validateRegisterForm reads four fields and checks them in
 * order: username, password, confirmation, then email. It stops at the first failure with a long
 * toast and returns null. Only a fully valid form yields a User, which is passed with this
 * activity to AsyncTaskHelper.asyncRegister. Permissions are checked once at creation.
 */
package fr.renteren.framework.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import fr.renteren.Profiles;
import fr.renteren.R;
import fr.renteren.core.util.FieldValidator;
import fr.renteren.core.util.UIHelper;
import fr.renteren.core.util.Utils;
import fr.renteren.framework.asyncTask.AsyncTaskHelper;
import fr.renteren.framework.helpers.PermissionHelper;
import fr.renteren.model.User;

public class RegisterActivity extends Activity {
	public static final String TAG = "RegisterActivity";
	
    /**
     * Only logs when Profiles.DEBUG is set. Android creates activities through a public
     * no-argument constructor, so this one must stay parameterless.
     */
    public RegisterActivity() {
    	if (Profiles.DEBUG) Log.d(TAG, "→ entrée dans le constructeur de register");
    }
    
    /**
     * Called when the activity is first created. 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        UIHelper.setupOnHomeClick(this);

        Button mSignUp = findViewById(R.id.btnRegister);
        mSignUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                User myUser = validateRegisterForm();
                // null means validation has already shown its toast, so nothing more is reported
                // here.
                if (myUser != null) {
                    AsyncTaskHelper.asyncRegister(myUser, RegisterActivity.this);
                }
            }
        });
        PermissionHelper.checkAllPermission(this);
    }

    /**
     * Check the form fields when you click the register button.
     * @return the user built from the form if every field is valid, null otherwise.
     */
    public User validateRegisterForm() {
        EditText mLogin = findViewById(R.id.et_login);
        EditText mPasswd = findViewById(R.id.et_passwd);
        EditText mPasswd2 = findViewById(R.id.et_passwd2);
        EditText mEmail = findViewById(R.id.et_email);
        String login = mLogin.getText().toString();
        String passwd = mPasswd.getText().toString();
        String passwd2 = mPasswd2.getText().toString();
        String email = mEmail.getText().toString();
        
        // Only this first toast uses the activity context; the later ones use the application
        // context.
        if (!FieldValidator.isValidUsername(login)) {
            Utils.showToast(getString(R.string.bad_login), this, Toast.LENGTH_LONG);
            return null;
        }
        
        if (!FieldValidator.isValidPasswd(passwd)) {
            Utils.showToast(getString(R.string.bad_passwd), getApplicationContext(), Toast.LENGTH_LONG);
            return null;
        }
        
        // Exact String.equals comparison. It runs after the password rule, so a weak password is
        // reported before a mismatch.
        if (!passwd.equals(passwd2)) {
            Utils.showToast(getString(R.string.missingPasswd2), getApplicationContext(), Toast.LENGTH_LONG);
            return null;
        }
        
        // Email is checked last, so its toast appears only when login and both passwords are
        // already acceptable.
        if (!FieldValidator.isValidEmail(email, getApplicationContext())) {
            Utils.showToast(getString(R.string.missingEmail), getApplicationContext(), Toast.LENGTH_LONG);
            return null;
        }
        
        // Unlike the two-argument login form, the User is built here with the email as well.
        return new User(login, passwd, email);
    }
}
