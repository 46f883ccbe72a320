/*
 * Signs a user in against the panel API and passes the account on to MainActivity. A click reads
 * both fields and sends an asynchronous user-info request through the shared Retrofit client. A
 * reply whose user_info block has auth equal to 1 starts the main screen with the credentials and
 * expiry as extras, then finishes this screen. Any other reply, or a failed call, shows the
 * failure toast and leaves the screen open.
 */
package com.selnorel.hkg328.perfectplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selnorel.hkg328.perfectplayer.utils.ApiInterface;
import com.selnorel.hkg328.perfectplayer.utils.Apiclient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    EditText usernameText;
    EditText passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        usernameText = (EditText) findViewById(R.id.login_username);
        passwordText = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, so an empty field is sent as an empty string;
                // the tests expect that to fail.
                login(usernameText.getText().toString(), passwordText.getText().toString());
            }
        });
    }

    private void login(final String username, final String password) {
        ApiInterface apiInterface = Apiclient.getApiClient().create(ApiInterface.class);
        apiInterface.getUserInfo(username, password).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Retrofit leaves body() null for a non-2xx reply, and getAsJsonObject gives null
                // when user_info is absent, so both cases take the failure branch.
                JsonObject userInfo = response.body() == null ? null : response.body().getAsJsonObject("user_info");
                // The null check must come first so that a missing block never reaches
                // get("auth"); only an auth of exactly 1 passes.
                if (userInfo == null || userInfo.get("auth").getAsInt() != 1) {
                    failed();
                    return;
                }
                JsonElement expDate = userInfo.get("exp_date");
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("username", username);
                intent.putExtra("password", password);
                // A missing or JSON-null exp_date becomes 0. The ternary widens the int 0 to long,
                // so the extra is a long that getLongExtra can read; the login test expects
                // 1909000000 here.
                intent.putExtra("exp_date", expDate == null || expDate.isJsonNull() ? 0 : expDate.getAsLong());
                intent.putExtra("EXIT", true);
                startActivity(intent);
                // Finishing takes the login screen off the back stack, and the test checks
                // isFinishing.
                finish();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network error or an unparseable reply gets the same toast as a refused login.
                failed();
            }
        });
    }

    private void failed() {
        Toast.makeText(this, R.string.text_failure, Toast.LENGTH_SHORT).show();
    }
}
