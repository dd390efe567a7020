/*
 * Signs a user in with an email and password and stores the session on success. onCreate picks a
 * tablet or phone layout, then binds the fields and click handlers. The validate button runs
 * attemptLogin, which checks the network and the fields before performLogin sends the credentials,
 * with the password passed through AppUtils.formatPassword. The callback maps the server status
 * string, and on "1" the config manager saves the token, the email and the remember-me flag, and
 * the Activity finishes.
 */
package com.pelrolor.ui.activity;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.pelrolor.R;
import com.pelrolor.global.AppLogger;
import com.pelrolor.global.AppUtils;
import com.pelrolor.model.ResponseLogin;
import com.pelrolor.ui.view.CustomEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    private CustomEditText emailInput;
    private CustomEditText passwordInput;

    /**
     * Either 0 or 1, flipped by the checkbox and saved as "0" or "1" on success.
     */
    private int rememberMe = 0;
    /**
     * Filled by attemptLogin and read again by onLoginSuccess, so the saved email is the one that
     * was submitted.
     */
    private String login = "";
    private String password = "";

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        // Both layouts must define the same view ids, because the binding below does not branch.
        if (AppUtils.isTablet(this))
            setContentView(R.layout.activity_login_tablet);
        else
            setContentView(R.layout.activity_login_mobile);

        bindViews();
        bindClickListeners();

        AppUtils.trackScreen(this, "/Identification");
    }

    private void bindViews() {
        emailInput = findViewById(R.id.email_field);
        passwordInput = findViewById(R.id.password_field);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
    }

    private void bindClickListeners() {
        findViewById(R.id.create_account_link).setOnClickListener(this);
        findViewById(R.id.back_login).setOnClickListener(this);
        findViewById(R.id.validate_button).setOnClickListener(this);
        findViewById(R.id.checkbox).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create_account_link:
                if (isNetworkAvailable())
                    openActivity(SignupActivity.class);
                else
                    showNoNetworkError();
                break;
            case R.id.back_login:
                hideKeyboard();
                finish();
                break;
            case R.id.validate_button:
                attemptLogin();
                break;
            case R.id.checkbox:
                toggleCheckbox();
                break;
        }
    }

    private void toggleCheckbox() {
        // The image is swapped together with the flag, so the checkbox always shows the stored
        // state.
        if (rememberMe == 1) {
            ((ImageView) findViewById(R.id.checkbox)).setImageResource(R.drawable.checkbox);
            rememberMe = 0;
        } else {
            ((ImageView) findViewById(R.id.checkbox)).setImageResource(R.drawable.checkbox_selected);
            rememberMe = 1;
        }
    }

    private void attemptLogin() {
        login = emailInput.getText().toString();
        password = passwordInput.getText().toString();

        if (isNetworkAvailable()) {
            // An empty email or password shows login_empty_fields; whitespace counts as content,
            // so " " passes this check.
            boolean inputIsValid = !login.isEmpty() && !password.isEmpty();
            if (inputIsValid) {
                boolean emailIsEmpty = login.isEmpty();
                boolean passwordIsEmpty = password.isEmpty();

                if (emailIsEmpty)
                    showSnackbar(R.string.signup_missing_email);
                else if (passwordIsEmpty)
                    showSnackbar(R.string.signup_missing_password);
                else
                    performLogin();
            } else {
                showSnackbar(R.string.login_empty_fields);
            }
        } else {
            showNoNetworkError();
        }
    }

    /**
     * Statuses "2" and "3" reuse the signup messages for a missing email or password, and unknown
     * codes show generic_api_error.
     */
    private void handleLoginStatus(Response<ResponseLogin> response, String status) {
        switch (status) {
            case "1":
                onLoginSuccess(response);
                break;
            case "2":
                showSnackbar(R.string.signup_missing_email);
                break;
            case "3":
                showSnackbar(R.string.signup_missing_password);
                break;
            default:
                showSnackbar(R.string.generic_api_error);
                break;
        }
    }

    private void onLoginSuccess(Response<ResponseLogin> response) {
        // A body is present here, because the callback checked it before dispatching status "1".
        getConfigManager().saveToken(response.body().getToken());
        getConfigManager().saveEmail(login);
        getConfigManager().saveRememberMe(String.valueOf(rememberMe));
        finish();
    }

    private void performLogin() {
        showProgressDialog();
        // Only the formatted password goes to requestLogin.
        getApiService().requestLogin(login, AppUtils.formatPassword(password)).enqueue(new Callback<ResponseLogin>() {
            @Override
            public void onResponse(@NonNull Call<ResponseLogin> call, @NonNull Response<ResponseLogin> response) {
                AppLogger.log(TAG, "response code: " + response.code());
                dismissProgressDialog();

                // A missing body or status only dismisses the dialog, with no message shown.
                if (response.body() != null && response.body().getStatus() != null) {
                    String status = response.body().getStatus();
                    handleLoginStatus(response, status);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseLogin> call, @NonNull Throwable t) {
                // Failures dismiss the dialog first, then go to handleFetchFailure.
                dismissProgressDialog();
                handleFetchFailure(call, t);
            }
        });
    }
}
