/*
 * Wraps a Dialog themed with Theme_Dialog around an inflated layout, keeping the root view for
 * lookups and offering null-guarded show and dismiss, plus helpers that turn a view into a close
 * button.
 */
package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.prisavel.quanquancheng.R;

public class MyDialog {
    private View view;
    public Dialog dg;

    public MyDialog(Context mContext, int layoutId) {
        dg = new Dialog(mContext, R.style.Theme_Dialog);
        // Inflated with a null parent, so the root's layout_ attributes from XML are ignored.
        view = LayoutInflater.from(mContext).inflate(layoutId, null);
        dg.setContentView(getView());
        // Touches outside the dialog don't close it.
        dg.setCanceledOnTouchOutside(false);
    }

    public void showDialog() {
        if (dg != null) {
            dg.show();
        }
    }

    public View getView() {
        return view;
    }

    public void setCancelButton(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setCancelButton(int id) {
        // The lookup goes through the dialog, which finds the view because the content was set in
        // the constructor.
        dg.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void dismiss() {
        // Dismissing a dialog that is not showing does nothing, so calling this twice is harmless.
        if (dg != null && dg.isShowing()) {
            dg.dismiss();
        }
    }

    public Boolean isShow() {
        return dg != null && dg.isShowing();
    }

}
