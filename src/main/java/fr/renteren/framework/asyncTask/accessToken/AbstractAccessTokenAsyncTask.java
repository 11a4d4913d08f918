/*
 * Builds a form POST to an access-token endpoint, runs it with OkHttp on a background thread and
 * turns the answer into an AccessTokenReply. Constructors and subclasses fill formBodyBuilder,
 * requestPath and extras before execute. doInBackground then adds the app name, the app version
 * and the joined extras, so extras added by any subclass constructor are still sent. Failed HTTP
 * answers and I/O errors become replies that carry a status code, and subclasses branch on that
 * code in onPostExecute.
 */
package fr.renteren.framework.asyncTask.accessToken;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.prowebsms.core.util.OkHttpClientBuilder;

import fr.renteren.common.util.http.AccessTokenHttpHelper;
import fr.renteren.common.util.http.UrlBuilderFactory;
import fr.renteren.constants.request.ExtrasParamValue;
import fr.renteren.constants.request.Params;
import fr.renteren.framework.helpers.ManifestUtil;
import fr.renteren.model.User;
import fr.renteren.model.response.AccessTokenReply;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Generic (esque) asynch call with reply == AccessTokenReply.
 */
public class AbstractAccessTokenAsyncTask extends AsyncTask<Object, Void, AccessTokenReply> {

    public static final String TAG = AbstractAccessTokenAsyncTask.class.getSimpleName();
    /**
     * Shared with subclass constructors, which add their own fields to it; it is built into the
     * request body once, in doInBackground.
     */
    FormBody.Builder formBodyBuilder = new FormBody.Builder();
    protected Context context;
    protected String requestPath = "/api/access-token";
    /**
     * Joined with ", " and sent as one field. For example, after LoginAsyncTask adds
     * "displayName", it sends the GET_USER_PREFERENCES value, then ", displayName".
     */
    protected List<String> extras = new ArrayList<>();

    public AbstractAccessTokenAsyncTask(Context ctx) {
        context = ctx;
        extras.add(ExtrasParamValue.GET_USER_PREFERENCES.toString());
    }

    public AbstractAccessTokenAsyncTask(User account, Context ctx) {
        this(ctx);
        formBodyBuilder.add("login", account.getLogin());
        formBodyBuilder.add("passwd", account.getPasswd());
    }

    @Override
    protected AccessTokenReply doInBackground(Object... params) {
        String pkgName = context.getPackageName();
        formBodyBuilder.add(Params.APP_NAME.toString(), pkgName);
        formBodyBuilder.add(Params.APP_VERSION.toString(), ManifestUtil.getAppVersionName(context, pkgName));

        // Asks for user prefs
        formBodyBuilder.add(ExtrasParamValue.KEY.toString(), TextUtils.join(", ", extras));

        Request request = new Request.Builder()
                .url(UrlBuilderFactory.builder(requestPath).build())
                .header("Accept", "application/json")
                .post(formBodyBuilder.build()).build();

        Response response;

        AccessTokenReply accessTokenReply = null;
        try {
            response = OkHttpClientBuilder.build().newCall(request).execute();
            if (response.isSuccessful()) {
                accessTokenReply = AccessTokenHttpHelper.extractReply(response.body().string());
            } else {
                // For a non-2xx answer, the status is the HTTP code and both libelle and error
                // hold the raw response body, so subclasses must compare error with the exact body
                // text.
                accessTokenReply = new AccessTokenReply();
                accessTokenReply.setStatus(response.code());
                accessTokenReply.setLibelle(response.body().string());
                accessTokenReply.setError(accessTokenReply.getLibelle());
            }

        } catch (IOException e) {
            Log.e(TAG, "✘ WTF", e);
            // No response came back, so the reply is marked 500 with no body and follows the same
            // path as a server error.
            accessTokenReply = new AccessTokenReply();
            accessTokenReply.setStatus(500);
        }

        return accessTokenReply;
    }

}
