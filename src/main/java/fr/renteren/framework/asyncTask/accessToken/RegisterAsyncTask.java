/*
 * Registers a new account at /api/v2/register, sending the login form plus the email, and turns
 * the server's answer into toasts. For 409 and 400 replies, the error text (the raw body of the
 * failed response) is matched against the constants below. A 500 reply shows the server error
 * toast. Every other status, 200 included, goes to AccessTokenAsyncTask, whose on200OK is extended
 * here to also store the login and run the shared login-or-register step.
 */
package fr.renteren.framework.asyncTask.accessToken;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import fr.renteren.R;
import fr.renteren.core.facade.ConnectionFacade;
import fr.renteren.core.util.Utils;
import fr.renteren.framework.helpers.PrefsHelper;
import fr.renteren.model.User;
import fr.renteren.model.response.AccessTokenReply;

public class RegisterAsyncTask extends AccessTokenAsyncTask {

    /**
     * Each constant is compared with equals against the whole body, so a 409 or 400 whose body
     * matches none of them shows no toast at all.
     */
    public static final String EMAIL_UNAVAILABLE = "Email unavailable";
    public static final String USERNAME_UNAVAILABLE = "Username unavailable";
    public static final String BAD_USERNAME = "Bad username";
    public static final String BAD_PASSWORD = "Bad password";
    public static final String BAD_EMAIL = "Bad email";
    private User user;
    private ProgressDialog dialog;

    public RegisterAsyncTask(final User account, Context ctx) {
        super(account, ctx);
        // Set after super, which replaces the default path; doInBackground reads it later, so this
        // path is the one used.
        requestPath = "/api/v2/register";
        user = account;
        formBodyBuilder.add("email", account.getEmail());

    }

    @Override
    protected void onPreExecute() {

        dialog = ProgressDialog.show(context, context.getString(R.string.identification), context.getString(R.string.connecting), true);
    }

    @Override
    protected void onPostExecute(AccessTokenReply accessTokenReply) {
        dialog.hide();
        dialog.dismiss();
        if (accessTokenReply.getStatus() == 409) {
            if (EMAIL_UNAVAILABLE.equals(accessTokenReply.getError())) {
                Utils.showToast(context.getString(R.string.email_unavailable), context, Toast.LENGTH_LONG);

            } else if (USERNAME_UNAVAILABLE.equals(accessTokenReply.getError())) {
                Utils.showToast(context.getString(R.string.loginNotAvailable), context, Toast.LENGTH_LONG);
            }
        } else if (400 == accessTokenReply.getStatus()) {
            if (BAD_USERNAME.equals(accessTokenReply.getError())) {
                Utils.showToast(context.getString(R.string.bad_login), context, Toast.LENGTH_LONG);
            } else if (BAD_PASSWORD.equals(accessTokenReply.getError())) {
                Utils.showToast(context.getString(R.string.bad_passwd), context, Toast.LENGTH_LONG);
            } else if (BAD_EMAIL.equals(accessTokenReply.getError())) {
                Utils.showToast(context.getString(R.string.bad_email), context, Toast.LENGTH_LONG);
            }
        } else if (500 == accessTokenReply.getStatus()) {
            Utils.showToast(context.getString(R.string.server500), context, Toast.LENGTH_LONG);

        } else {
            // Reached only for statuses other than 409, 400 and 500: 200 runs on200OK, 401
            // disconnects, and any other status shows server500.
            super.onPostExecute(accessTokenReply);
        }
    }

    @Override
    protected void on200OK(AccessTokenReply accessTokenReply) {
        super.on200OK(accessTokenReply);
        // Written after super, so it replaces any displayName stored from the reply extras.
        PrefsHelper.updatePref(context.getString(R.string.key_login), user.getLogin(), context);
        ConnectionFacade.onLoginOrRegister(context);
    }

   
}
