package com.ralvario.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralvario.android.cxd.CustomDialog;
import com.ralvario.utils.MyActivityManager;

/**
 * Base of the app's screens: a loading dialog, short toasts, openActivity, and registration with
 * MyActivityManager from onCreate to onDestroy. onCreate does no window work, because subclasses
 * call requestWindowFeature after super.onCreate.
 */
public class BaseActivity extends Activity {
    private CustomDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyActivityManager.getActivityManager(this).pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        MyActivityManager.getActivityManager(this).popActivity(this);
        super.onDestroy();
    }

    /** Showing again while shown does nothing (CustomDialog tracks its own state). */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomDialog(this);
        }
        progressDialog.onStart();
    }

    /** Safe to call when the dialog was never shown. */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.onStop();
        }
    }

    public void showShortToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }
}
