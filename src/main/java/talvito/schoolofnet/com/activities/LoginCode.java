package talvito.schoolofnet.com.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.network.Network;
import talvito.schoolofnet.com.network.ServerResponseClass;
import talvito.schoolofnet.com.utils.Utilities;

/**
 * Second step of the e-mail login: the user types the code mailed to the address Login sent (the
 * "email" extra). A right code brings the token; a wrong one is shown as the server's message.
 */
public class LoginCode extends AppCompatActivity {

    /**
     * The field where the code is typed.
     */
    @BindView(R.id.email)
    EditText email;

    /**
     * Set from the "email" extra. When Login did not send that extra, this is null and the message
     * and request carry it as it is.
     */
    String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code);
        ButterKnife.bind(this);

        address = getIntent().getStringExtra("email");
    }

    @OnClick(R.id.submit)
    void voltarTapped(View view) {
        String code = email.getText().toString().trim();
        // An empty code is not sent. The message names the address the code went to.
        if (code.equals("")) {
            Utilities.showMessage("Informe o código enviado para " + address + ".", "Código", this);
            return;
        }

        Utilities.hideSoftKeyboard(this);
        RequestParams params = new RequestParams();
        params.put("email", address);
        params.put("code", code);
        Network.request("login/code", params, Network.RequestType.POST, this, new ServerResponseClass() {
            @Override
            public void getJsonObject(JSONObject object) {
                // Same outcome as Login's social sign-in: either the token is stored and Home2
                // becomes the only screen, or an error is shown.
                Login.storeToken(LoginCode.this, object);
            }
        });
    }
}
