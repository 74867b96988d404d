/*
 * A second pop-up menu anchored to the bottom, offering four actions for the current watch:
 * calling its phone number, starting a remote listen to the SOS or login number, asking the server
 * to record voice, and opening the step count screen. Each action, and a tap on the menu's
 * backdrop, closes the menu and sends message 1 to the "setUnCheckRg" handler. showMenu and
 * closeMenu use the same bottom-centre swing as MenuOne: the panel turns in from -180 degrees, and
 * on closing turns back and is hidden when the rotation ends.
 */
package com.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.prisavel.quanquancheng.R;

import com.bean.CommenBean;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.main.MyApp;
import com.model.step.Step_WalkStepMain;
import com.util.HelpTools;
import com.util.ParmsJson;

import task.Callback;
import task.GetDataByPostTask;

import util.MyRegExpUtil;

public class MenuTwo extends RelativeLayout {
    public MenuTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    RotateAnimation anim_rotate;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LinearLayout layout_menuContent = (LinearLayout) findViewById(R.id.layout_one);

        // Unlike MenuOne, the content height follows its children instead of a size derived from
        // the screen.
        LayoutParams lP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lP.addRule(ALIGN_PARENT_BOTTOM);
        layout_menuContent.setGravity(Gravity.CENTER_VERTICAL);
        layout_menuContent.setLayoutParams(lP);

        findViewById(R.id.layout_call).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler closes the menu last, after the call starts or a message is shown;
                // the others close it first.
                MyApp.getMg().getHandler("setUnCheckRg").sendEmptyMessage(1);
                String currentNumber = HelpTools.getXml("currentPhoneNumber");
                // Only a number accepted by checkMobile is dialled; ACTION_CALL dials at once and
                // needs the CALL_PHONE permission.
                if (MyRegExpUtil.checkMobile(currentNumber)) {
                    Intent intent = new Intent(
                            Intent.ACTION_CALL, Uri.parse("tel:"
                            + currentNumber));
                    getContext().startActivity(intent);
                } else {
                    // With no valid number the network state picks the message: a retry notice
                    // when offline, otherwise a prompt to bind the watch's number in the settings.
                    if (!HelpTools.checkIsNet()) {
                        HelpTools.ShowByStr(getContext(), "网络原因请稍后再试！");
                    } else
                        HelpTools.ShowByStr(getContext(), "您还未绑定号码，请在设置-设备管理中绑定手表手机号码！");
                }
                closeMenu();
            }
        });

        LinearLayout layout_two = (LinearLayout) findViewById(R.id.layout_two);
        layout_two.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        LayoutParams lp_layout_center = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Places the listen button 25 dp below the top of the half-circle image.
        lp_layout_center.topMargin = HelpTools.Dp2Px(getContext(), 25);
        lp_layout_center.addRule(ALIGN_TOP, R.id.img_menu_two_half_circle);
        // CENTER_HORIZONTAL is a parent rule, so the id passed here serves only as its nonzero
        // value.
        lp_layout_center.addRule(CENTER_HORIZONTAL, R.id.img_menu_two_half_circle);
        layout_two.setLayoutParams(lp_layout_center);

        layout_two.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
                MyApp.getMg().getHandler("setUnCheckRg").sendEmptyMessage(1);
                // The SOS number is preferred, with the login number as the fallback when it is
                // empty; unlike the call entry, no format check is made.
                String phone = HelpTools.getXml("currentSosNumber");
                if (TextUtils.isEmpty(phone)) {
                    phone = HelpTools.getXml("loginNumber");
                }
                // The listen dialog opens only when the network check passes.
                if (!HelpTools.checkIsNet()) {
                    HelpTools.ShowByStr(getContext(), "网络原因请稍后再试！");
                } else {
                    DialogOnlineListen dialog = new DialogOnlineListen(getContext());
                    dialog.createDialog(phone);
                }
            }
        });

        findViewById(R.id.layout_record).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
                MyApp.getMg().getHandler("setUnCheckRg").sendEmptyMessage(1);
                // Each entry after the URL is a name and a value joined by a comma; clientId is
                // this app's client id from the push SDK.
                String[] params = {HelpTools.getUrl("interactiveController/recordVoice"),
                        "resId," + HelpTools.getXml("currentWatchId"),
                        "clientId," + PushManager.getInstance().getClientid(getContext()),
                        "appType,1"};
                new GetDataByPostTask(new Callback<Pair<String, String>>() {
                    @Override
                    public void onFinish(Pair<String, String> t) {
                        CommenBean bean = ParmsJson.stringToGson(t.second,
                                new TypeToken<CommenBean>() {
                                }.getType());
                        if (bean != null) {
                            // The server's retMsg is shown whatever its return code; a null bean
                            // shows nothing.
                            HelpTools.ShowByStr(getContext(), bean.getRetMsg());
                        }
                    }
                }, getContext()).execute(params);
            }
        });

        findViewById(R.id.layout_totalStep).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
                MyApp.getMg().getHandler("setUnCheckRg").sendEmptyMessage(1);
                // Opens the step count screen for the current watch.
                getContext().startActivity(new Intent(getContext(), Step_WalkStepMain.class));
            }
        });

        // Taps outside the action areas land on the menu itself and only close it.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
                MyApp.getMg().getHandler("setUnCheckRg").sendEmptyMessage(1);
            }
        });
    }

    public void showMenu() {
        clearAnimation();
        // The pivot is the horizontal centre of the bottom edge; going from -180 to 0 swings the
        // panel up into place.
        anim_rotate = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 1.0f);
        anim_rotate.setDuration(500);
        this.setAnimation(anim_rotate);
        anim_rotate.startNow();
        // Made visible at once so the rotation is seen from its start.
        this.setVisibility(View.VISIBLE);
    }

    public void closeMenu() {
        clearAnimation();
        anim_rotate = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 1.0f);
        anim_rotate.setDuration(500);
        this.setAnimation(anim_rotate);
        anim_rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden only after the rotation finishes.
                setVisibility(View.GONE);
            }
        });
        anim_rotate.startNow();
    }
}
