package com.zenvolio.mobilemd.ui.onboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.launcher.ConditionKeys;
import app.launcher.CustomizedOnBoardDialog;
import app.launcher.Logger;
import app.launcher.OnBoardDialogFactory;
import app.launcher.OnBoardType;

import java.util.Map;

/**
 * Hosts the onboarding or MobieGram dialog described by the "dialog_extras" map that
 * CustomDialogPopAction sends, and finishes when the dialog reports an action.
 */
public class CustomizedDialogActivity extends Activity implements CustomizedOnBoardDialog.ActionListener {

    private CustomizedOnBoardDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDialog(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // SINGLE_TOP brings a newer dialog here; it replaces the one shown.
        if (dialog != null) {
            dialog.dismiss();
        }
        showDialog(intent);
    }

    @SuppressWarnings("unchecked")
    private void showDialog(Intent intent) {
        Map<String, String> params = (Map<String, String>) intent.getSerializableExtra("dialog_extras");
        if (params == null) {
            Logger.w("CustomizedDialogActivity", "no dialog extras!");
            finish();
            return;
        }
        OnBoardType type = OnBoardType.DEFAULT;
        ConditionKeys.PowerCategory powerCategory = ConditionKeys.PowerCategory.OTHER;
        try {
            if (params.get("messageType") != null) {
                type = OnBoardType.valueOf(params.get("messageType").toUpperCase());
            }
            if (params.get(ConditionKeys.ParamKey.displayMethod.name()) != null) {
                powerCategory = ConditionKeys.PowerCategory.valueOf(
                        params.get(ConditionKeys.ParamKey.displayMethod.name()).toUpperCase());
            }
        } catch (IllegalArgumentException e) {
            Logger.w("CustomizedDialogActivity", "unknown dialog type: " + e.getMessage());
        }

        dialog = OnBoardDialogFactory.create(this, type, powerCategory, this);
        dialog.setParams(params);
        dialog.buildView();
        dialog.bindContent();
        dialog.buildActions();
        dialog.show(false);
    }

    @Override
    public void onAction(int key) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
