/*
 * Logs in with a user account. A progress dialog is shown while the token request runs and closed
 * afterwards, and AccessTokenAsyncTask then handles the status. The context is cast to
 * LoginActivity after the request, so it must be one.
 */
package fr.renteren.framework.asyncTask.accessToken;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import fr.renteren.R;
import fr.renteren.core.facade.ConnectionFacade;
import fr.renteren.core.util.Utils;
import fr.renteren.framework.activities.LoginActivity;
import fr.renteren.model.User;
import fr.renteren.model.response.AccessTokenReply;

public class LoginAsyncTask extends AccessTokenAsyncTask {

    ProgressDialog dialog;

    public LoginAsyncTask(final User account, Context ctx) {
        super(account, ctx);
        // Asks the server to return the display name, which the parent's on200OK stores under
        // key_login.
        extras.add("displayName");
    }

    @Override
    protected void onPreExecute() {

        dialog = ProgressDialog.show(context, context.getString(R.string.identification), context.getString(R.string.connecting), true);
    }

    @Override
    protected void onPostExecute(final AccessTokenReply accessTokenReply) {

        // The dialog is dismissed only while the activity is alive, because dismissing one whose
        // window is gone can throw; it is hidden in any case.
        if (!((LoginActivity) context).isFinishing()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog.hide();
        super.onPostExecute(accessTokenReply);
    }

    @Override
    protected void on200OK(final AccessTokenReply accessTokenReply) {
        super.on200OK(accessTokenReply);
        // Runs after super has stored the token and preferences; the activity's onSuccess comes
        // last.
        ConnectionFacade.onLoginOrRegister(context);
        ((LoginActivity) context).onSuccess();

    }

    @Override
    protected void on401Unauthorized() {

        // Replaces the parent's disconnect step, so a rejected login only shows a toast.
        Utils.showToast(context.getString(R.string.authFailed), context, Toast.LENGTH_LONG);
    }

}
