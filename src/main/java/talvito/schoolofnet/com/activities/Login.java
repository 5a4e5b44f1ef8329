package talvito.schoolofnet.com.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import signin.SignIn;
import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.network.Network;
import talvito.schoolofnet.com.network.ServerResponseClass;
import talvito.schoolofnet.com.utils.Utilities;

/**
 * The first screen. With a stored token it goes straight to Home2. Otherwise the user signs in
 * by e-mail, which mails a code that LoginCode takes, or through Facebook or Google.
 */
public class Login extends AppCompatActivity {

    @BindView(R.id.email)
    EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty token means no one is signed in. With a stored token the layout is never set or
        // bound, so email stays unbound on this path.
        if (!Utilities.getAuthToken().equals("")) {
            openHome(this);
            // The return keeps setContentView and binding from running for an activity that is
            // already finishing.
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
    }

    /**
     * Home2 becomes the only screen of the task, so Back does not return to the login screens.
     */
    static void openHome(AppCompatActivity activity) {
        Intent intent = new Intent(activity, Home2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * The typed e-mail, or null after telling the user it is not a valid address.
     */
    private String validEmail() {
        // Surrounding spaces are dropped before checking, and the same trimmed address is what
        // gets sent.
        final String address = email.getText().toString().trim();
        if (!Utilities.isValidEmail(address)) {
            Utilities.showMessage("Informe um e-mail válido.", "E-mail inválido", this);
            return null;
        }
        return address;
    }

    @OnClick(R.id.login)
    void loginTapped(View view) {
        final String address = validEmail();
        // Null means the user has already been told, so no request is made.
        if (address == null) return;

        Utilities.hideSoftKeyboard(this);
        RequestParams params = new RequestParams();
        params.put("email", address);
        Network.request("login", params, Network.RequestType.POST, this, new ServerResponseClass() {
            @Override
            public void getJsonObject(JSONObject object) {
                Intent intent = new Intent(Login.this, LoginCode.class);
                // LoginCode reads this extra and posts the address again together with the code.
                intent.putExtra("email", address);
                startActivity(intent);
            }
        });
    }

    @OnClick(R.id.facebook)
    void facebookTapped(View view) {
        socialLogin(SignIn.FACEBOOK);
    }

    @OnClick(R.id.google)
    void googleTapped(View view) {
        socialLogin(SignIn.GOOGLE);
    }

    /**
     * Signs in with the provider as the typed e-mail and trades its access token for the app's.
     */
    private void socialLogin(String provider) {
        final String address = validEmail();
        if (address == null) return;

        RequestParams params = new RequestParams();
        // The provider's access token is taken for the typed address and sent in place of the
        // e-mail.
        params.put("access_token", SignIn.accessToken(provider, address));
        // The provider constant becomes the last part of the request path.
        Network.request("login/" + provider, params, Network.RequestType.POST, this, new ServerResponseClass() {
            @Override
            public void getJsonObject(JSONObject object) {
                storeToken(Login.this, object);
            }
        });
    }

    /**
     * Keeps the token of a successful login and opens Home2.
     */
    static void storeToken(AppCompatActivity activity, JSONObject object) {
        try {
            // The token is stored before Home2 opens. A reply without "token" throws here, so
            // nothing is stored and only the error is shown.
            Utilities.setAuthToken(object.getString("token"));
            openHome(activity);
        } catch (JSONException e) {
            Utilities.showMessage("Não foi possível entrar.", "Erro", activity);
        }
    }
}
