/*
 * Adds the SIM country code to the access-token request and handles the reply's status on the UI
 * thread. On 200 it stores the token in the app prefs, plus the user preferences and display name
 * when the reply includes them. On 401 it disconnects through MuteListenerFacade, and any other
 * status shows the server500 toast. Subclasses change the 200 and 401 steps by overriding on200OK
 * and on401Unauthorized.
 */
package fr.renteren.framework.asyncTask.accessToken;

import android.content.Context;
import android.widget.Toast;

import fr.renteren.R;
import fr.renteren.core.facade.MuteListenerFacade;
import fr.renteren.core.util.Utils;
import fr.renteren.framework.helpers.CountryCallingCodeHelper;
import fr.renteren.framework.helpers.PrefsHelper;
import fr.renteren.model.User;
import fr.renteren.model.response.AccessTokenReply;
import fr.renteren.model.response.UserPreferencesReply;

import java.util.Map;

public class AccessTokenAsyncTask extends AbstractAccessTokenAsyncTask {

    public AccessTokenAsyncTask(Context ctx) {
        super(ctx);
        build(ctx);

    }

    public AccessTokenAsyncTask(final User account, Context ctx) {
        super(account, ctx);
        build(ctx);
    }

    /**
     * Runs after the superclass constructor, so when an account is given this field comes after
     * login and passwd.
     */
    private void build(Context ctx) {
        formBodyBuilder.add("simCountryCode", CountryCallingCodeHelper.getSIMCountryCode(ctx));
    }

    @Override
    protected void onPostExecute(final AccessTokenReply accessTokenReply) {

        if (accessTokenReply.getStatus() == 200) {
            on200OK(accessTokenReply);

        } else if (accessTokenReply.getStatus() == 401) {
            on401Unauthorized();

        } else {

            Utils.showToast(context.getString(R.string.server500), context, Toast.LENGTH_LONG);
        }

    }


    protected void on401Unauthorized() {
        MuteListenerFacade.onDisconnect(context);
    }

    protected void on200OK(AccessTokenReply accessTokenReply) {
        PrefsHelper.updatePref(context.getString(R.string.key_access_token), accessTokenReply.getAccessToken(), context);
        Map<String, Object> extrasReply = accessTokenReply.getExtras();
        if (extrasReply != null) {
            // The value is cast without a check, so it must be a UserPreferencesReply. Its
            // record-messages flag and desktop-notification flag are saved, in that order, under
            // key_record_messages and key_isSms2DnPref.
            Object obj = extrasReply.get("UserPreferencesReply");
            if (obj != null) {
                UserPreferencesReply prefReply = (UserPreferencesReply) obj;
                PrefsHelper.updatePrefs(new String[]{context.getString(R.string.key_record_messages),
                                context.getString(R.string.key_isSms2DnPref)},
                        new Boolean[]{prefReply.getRecordMessages(), prefReply.isDesktopNotification()}, context);
            }

            // Present only when the server sent it, for example when the request asked for
            // "displayName" in extras as LoginAsyncTask does. It is stored under key_login.
            if ((obj = extrasReply.get("displayName")) != null) {
                PrefsHelper.updatePref(context.getString(R.string.key_login), (String) obj, context);
            }
        }
    }


}
