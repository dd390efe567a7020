package com.pelrolor.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.pelrolor.R;
import com.pelrolor.model.ResponseAlert;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This Activity is used to report a comment
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener{

    /**Bind buttons and listeners*/
    private void bindButtons() {
        findViewById(R.id.push_valid).setOnClickListener(this);
        findViewById(R.id.push_dismiss).setOnClickListener(this);
    }

    /**
     * Finish activity and sets the result message depending on the status
     *
     * @param status String
     */
    private void finishWithResult(final String status) {

        final Intent intent = new Intent();
        switch (status) {
            //! pas de résultat pour ce statut
            case "1":
                break;
            case "2":
                // Each other known status returns RESULT_OK with the string resource id of the
                // message to show under "report_result_string_res".
                intent.putExtra("report_result_string_res", R.string.c_report_already_posted);
                setResult(RESULT_OK,intent);
                break;
            case "3":
                intent.putExtra("report_result_string_res", R.string.c_report_error);
                setResult(RESULT_OK,intent);
                break;
            case "4":
                intent.putExtra("report_result_string_res", R.string.c_report_saved);
                setResult(RESULT_OK,intent);
                break;
            default:
                // Any unknown status is reported as rejected.
                intent.putExtra("report_result_string_res", R.string.c_report_rejected);
                setResult(RESULT_OK,intent);
                break;
        }
        finish();
    }

    /**
     * Calls API with comment ID and session ID in order to report it
     */
    private void submitReport() {

        showProgressDialog();
        // Sends the comment id from the starting intent with the current session id.
        getApiService().reportComment(getIntent().getStringExtra("KEY_COMMENT_ID"), getConfigManager().getSessionId()).enqueue(new Callback<ResponseAlert>() {

            @Override
            public void onFailure(Call<ResponseAlert> call, Throwable t) {

                dismissProgressDialog();
                handleFetchFailure(call, t);
            }

            @Override
            public void onResponse(Call<ResponseAlert> call, Response<ResponseAlert> response) {

                dismissProgressDialog();
                // A response with no body, as on an HTTP error, is reported as an error.
                if (response.body() == null) {
                    finishWithResult("3");
                    return;
                }
                final String status = response.body().getStatus();
                finishWithResult(status);
            }
        });
    }

    /**
     * Click Callback
     *
     * @param view View
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.push_valid:
                // Without a network no request is sent and the dialog stays open.
                if(this.isNetworkAvailable()) {
                    submitReport();
                }else{
                    showNoNetworkError();
                }
                break;
            case R.id.push_dismiss:
                finish();
                break;
        }
    }

    /**
     * Call on activity creation
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //! verrouillage en portrait avant Android 8.0
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            // Portrait is locked only before Android 8.0.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.report_dialog);

        bindButtons();
    }
}
