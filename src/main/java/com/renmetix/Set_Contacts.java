/*
 * Manages the watch's phone book: it loads contacts from the server, shows each name and number,
 * and lets the user add, relabel or delete entries. onCreate requests the list through
 * ContactServiceTask, whose reply arrives in OnFinishData and is bound by loadAdapter, which also
 * wires tap-to-relabel and long-press-to-delete. Adding and relabelling both use a wheel of five
 * relationship labels, and the chosen index is sent as the identity. Adding relies on a handler
 * registered under "updataContact" with the app-wide manager, which onDestroy removes. Each change
 * posts key,value strings and parses the reply into CommenBean.
 */
package com.renmetix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.bean.CommenBean;
import com.bean.ContactsBean;
import com.common.BaseActivity;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.main.MyApp;
import com.model.contacts.Contact_Main;
import com.task.data.ContactServiceTask;
import com.task.data.OnfinishDataListener;
import com.util.HelpTools;
import com.util.ParmsJson;
import com.wheel.AbstractWheelTextAdapter;
import com.wheel.WheelView;
import com.widget.DialogNotice;
import com.widget.MyDialog;

import java.util.ArrayList;

import task.GetDataByPostTask;

/**
 * 通讯录
 */
public class Set_Contacts extends BaseActivity implements OnfinishDataListener {
    private ListView listView;
    /**
     * Relationship labels shown in the wheel; a label's index is the identity value sent to and
     * read from the server, e.g. index 1 ("妈妈") is sent as identity,1.
     */
    private final String[] array = new String[]{"爸爸", "妈妈", "家人", "老师", "朋友"};
    /**
     * Current contact rows; replaced on every reload by loadAdapter and read by position in the
     * adapter, the click handlers and deleteContact.
     */
    private ArrayList<ContactsBean.RtnRec> beans;

    @Override
    public Object getChildView() {
        return R.layout.layout_listview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (ListView) findViewById(R.id.list);
        text_center.setText("通讯录");
        text_right.setVisibility(View.VISIBLE);
        text_right.setBackgroundResource(R.drawable.help_safe_area2);
        text_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice only explains who may edit the list; its button press does nothing
                // further.
                new DialogNotice(Set_Contacts.this) {
                    @Override
                    public void setParams(String title, String content, String positiveContent, String negative) {
                        super.setParams("帮助提醒：", "\t\t只有监护人（即第一位绑定设备的账户）才有添加、修改、删除通讯录的权限，考虑到孩子的安全隐私问题，只有被添加至通讯录的号码才允许绑定主监护人下的手表设备。\n" +
                                "\t\t主监护人需设置好Dad,Mom的号码后，手表的Dad,Mom按键方能生效。", "我知道了", null);

                    }

                    @Override
                    public void onclick(Boolean isPositive) {

                    }
                }.show();
            }
        });
        // The add button appears only when the logged-in number is the main one, matching the rule
        // in the help notice; other users get a list they can view but not extend.
        if (HelpTools.checkCurrentIsMainNumber()) {
            findViewById(R.id.text_center_left).setVisibility(View.VISIBLE);
            text_center_right.setVisibility(View.VISIBLE);
            text_center_right.setBackgroundResource(R.drawable.bt_add);
            text_center_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    creatDialog();
                }
            });
        }

        // The list is fetched here at startup and again after each successful add or relabel.
        getWatchList();

    }

    /**
     * 获取列表
     */
    private void getWatchList() {
        // The tag passed here is what OnFinishData matches to recognise this reply.
        new ContactServiceTask(this, this).start("getContactList", true);
    }

    @Override
    public void OnFinishData(String tag, Object beanData) {
        // Replies with any other tag are ignored.
        if ("getContactList".equals(tag)) {
            ContactsBean bean = (ContactsBean) beanData;
            // A null bean counts as a failed fetch; the list already shown stays as it was.
            if (bean != null) {
                loadAdapter(bean.getRtnRec());
            } else {
                HelpTools.ShowByStr(this, "获取通讯录失败！");
            }
        }
    }

    /**
     * 加载适配器
     */
    private void loadAdapter(ArrayList<ContactsBean.RtnRec> tempBeans) {
        // Stored before the adapter is set, because getCount, getView and the handlers read this
        // field rather than the parameter.
        beans = tempBeans;
        listView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Rows are inflated once and reused through convertView; both texts are rewritten
                // every time so a recycled row shows the right contact.
                if (convertView == null) {
                    convertView = LayoutInflater.from(Set_Contacts.this).inflate(R.layout.item_safearea, null);
                }
                ContactsBean.RtnRec bean = beans.get(position);
                TextView text_one = (TextView) convertView.findViewById(R.id.text_one);
                TextView text_two = (TextView) convertView.findViewById(R.id.text_two);
                text_one.setText(bean.getName());
                text_two.setText("手机号码: " + bean.getPhoneNum());

                return convertView;
            }

            // getItemId and getItem return placeholders; the handlers below look up beans by
            // position directly.
            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return beans.size();
            }
        });

        // Long-press asks for confirmation and deletes only when the left button is pressed;
        // returning true consumes the long press so the item click does not also fire.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final MyDialog dialog = new MyDialog(Set_Contacts.this, R.layout.dialog_exit);
                dialog.setCancelButton(R.id.tbt_right);
                final TextView text_title = (TextView) dialog.getView().findViewById(R.id.text_title);
                final TextView text_notice = (TextView) dialog.getView().findViewById(R.id.text_notice);
                final TextView tbt_left = (TextView) dialog.getView().findViewById(R.id.tbt_left);
                text_title.setText("删除提示：");
                text_notice.setText("确认要删除该联系人吗？");
                tbt_left.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // position is the row index captured when the long press happened.
                        deleteContact(position);
                    }
                });
                dialog.showDialog();
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens the relabel dialog preset to the contact's current identity; the
                // phone number identifies which entry to update.
                modifyIdentify(beans.get(position).getIdentity(), beans.get(position).getPhoneNum());
            }
        });
    }


    /**
     * 创建dialog
     */
    private void creatDialog() {
        // Add flow: pick a label on the wheel, confirm to open Contact_Main, then add the contact
        // once a name and number arrive through the handler.
        final MyDialog dialog = new MyDialog(this, R.layout.dialog_add_contact);
        final TextView tbt_confirm = (TextView) dialog.getView().findViewById(R.id.tbt_confirm);
        final WheelView wheel_select = (WheelView) dialog.getView().findViewById(R.id.wheel_select);
        wheel_select.setVisibleItems(3);
        wheel_select.setWheelBackground(Color.parseColor("#00000000"));
        wheel_select.setWheelForeground(R.drawable.wheel_val_holo);
        wheel_select.setShadowColor(0x00000000, 0x88000000, 0x00000000);
        MyWheelAdapter adapter = new MyWheelAdapter(this);
        wheel_select.setViewAdapter(adapter);
        // The wheel starts on the first label, index 0.
        wheel_select.setCurrentItem(0);

        dialog.setCancelButton(R.id.tbt_cancel);
        tbt_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog stays open while Contact_Main is shown, so the wheel's choice can
                // still be read when the reply arrives.
                startActivity(new Intent(Set_Contacts.this, Contact_Main.class));
                // A message whose data carries phoneNumber and phoneName closes the dialog and
                // triggers addContact.
                MyApp.getMg().setHandler("updataContact", new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        dialog.dismiss();
                        Bundle bundle = msg.getData();
                        // The label is read from the wheel when the message arrives, not when
                        // confirm is pressed.
                        addContact(wheel_select.getCurrentItem(), bundle.getString("phoneNumber"), bundle.getString("phoneName"));
                    }
                });
            }
        });

        dialog.showDialog();
    }

    /**
     * Wheel adapter over array, shared by the add and relabel dialogs; each item inflates
     * wheel_item and writes its text into the city_name view.
     */
    private class MyWheelAdapter extends AbstractWheelTextAdapter {

        protected MyWheelAdapter(Context context) {
            super(context, R.layout.wheel_item, 0);
            setItemTextResource(R.id.city_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // The count and texts both come from array, so wheel positions 0 to 4 line up with the
            // identity values.
            return array.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return array[index];
        }
    }

    /**
     * 修改号码所属身份
     */
    private void modifyIdentify(int identify, final String phoneNumber) {
        final MyDialog dialog = new MyDialog(this, R.layout.dialog_modify_identify);
        final TextView tbt_confirm = (TextView) dialog.getView().findViewById(R.id.tbt_confirm);
        final WheelView wheel_select = (WheelView) dialog.getView().findViewById(R.id.wheel_select);
        wheel_select.setVisibleItems(3);
        wheel_select.setWheelBackground(Color.parseColor("#00000000"));
        wheel_select.setWheelForeground(R.drawable.wheel_val_holo);
        wheel_select.setShadowColor(0x00000000, 0x88000000, 0x00000000);
        MyWheelAdapter adapter = new MyWheelAdapter(this);
        wheel_select.setViewAdapter(adapter);
        // The wheel starts at the contact's stored identity, which therefore has to be a valid
        // index into array (0 to 4).
        wheel_select.setCurrentItem(identify);

        dialog.setCancelButton(R.id.tbt_cancel);
        tbt_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendModifyData(wheel_select.getCurrentItem(), phoneNumber, dialog);
            }
        });

        dialog.showDialog();
    }

    /**
     * Sends the new identity for the given number; on retCode 0 it closes the dialog and reloads
     * the list, and any parsed reply's message is shown whatever the code.
     */
    private void sendModifyData(int identify, String phoneNumber, final MyDialog dialog) {
        // Slot 0 holds the endpoint URL, and each filled slot holds a key,value string for the
        // POST task.
        String[] params = new String[8];
        params[0] = HelpTools.getUrl("configController/updatePhoneBook");
        params[1] = "loginName," + HelpTools.getXml("loginNumber");
        params[2] = "phoneNum," + phoneNumber;
        params[4] = "appType," + "1";
        params[5] = "identity," + identify;
        params[6] = "resId," + HelpTools.getXml("currentWatchId");
        params[7] = "clientId," + PushManager.getInstance().getClientid(MyApp.getMg());
        new GetDataByPostTask(new task.Callback<Pair<String, String>>() {
            @Override
            public void onFinish(Pair<String, String> t) {
                // The reply body in t.second is parsed as JSON into CommenBean; a null result
                // shows no message and leaves the dialog open.
                CommenBean bean = ParmsJson.stringToGson(t.second, new TypeToken<CommenBean>() {
                }.getType());
                if (bean != null) {
                    if (bean.getRetCode() == 0) {
                        dialog.dismiss();
                        getWatchList();
                    }
                    HelpTools.ShowByStr(Set_Contacts.this, bean.getRetMsg());
                }
            }
        }, this).execute(params);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the add-contact handler so the app-wide manager no longer holds one that
        // refers to this activity's dialog.
        MyApp.getMg().removeHandler("updataContact");
        super.onDestroy();
    }

    /**
     * 添加联系人
     */
    private void addContact(int identify, String number, String name) {
        // Spaces are stripped from the picked number, so "138 1234 5678" is sent as "13812345678".
        number = number.replace(" ", "");

        String[] params = new String[7];
        params[0] = HelpTools.getUrl("configController/addPhoneBook");
        params[1] = "loginName," + HelpTools.getXml("loginNumber");
        params[2] = "name," + name;
        params[3] = "phoneNum," + number;
        params[4] = "appType," + "1";
        // identity is the wheel index chosen in creatDialog.
        params[5] = "identity," + identify;
        params[6] = "resId," + HelpTools.getXml("currentWatchId");

        new GetDataByPostTask(new task.Callback<Pair<String, String>>() {
            @Override
            public void onFinish(Pair<String, String> t) {
                CommenBean bean = ParmsJson.stringToGson(t.second, new TypeToken<CommenBean>() {
                }.getType());
                if (bean != null) {
                    // On success the whole list is fetched again rather than appended locally.
                    if (bean.getRetCode() == 0) {
                        getWatchList();
                    }
                    HelpTools.ShowByStr(Set_Contacts.this, bean.getRetMsg());
                }
            }
        }, this).execute(params);
    }

    /**
     * 删除该联系人
     */
    private void deleteContact(final int position) {
        // Number and identity are taken from the row at position at the moment the request is
        // built.
        String[] params = new String[6];
        params[0] = HelpTools.getUrl("configController/delPhoneBook");
        params[1] = "loginName," + HelpTools.getXml("loginNumber");
        params[2] = "phoneNum," + beans.get(position).getPhoneNum();
        params[3] = "appType," + "1";
        params[4] = "resId," + HelpTools.getXml("currentWatchId");
        params[5] = "identity," + beans.get(position).getIdentity();
        new GetDataByPostTask(new task.Callback<Pair<String, String>>() {
            @Override
            public void onFinish(Pair<String, String> t) {
                CommenBean b = ParmsJson.stringToGson(t.second, new TypeToken<CommenBean>() {
                }.getType());
                // Three outcomes: an unparsed reply shows a fixed failure text, a nonzero code
                // shows the server message, and success shows that message too and drops the row.
                if (b == null) {
                    HelpTools.ShowByStr(Set_Contacts.this, "删除通讯录失败！");
                } else if (b.getRetCode() != 0) {
                    HelpTools.ShowByStr(Set_Contacts.this, b.getRetMsg());
                } else {
                    HelpTools.ShowByStr(Set_Contacts.this, b.getRetMsg());
                    // The row is removed locally instead of refetching; notifyDataSetChanged makes
                    // the list re-read beans.size() and redraw.
                    beans.remove(position);
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
            }
        }, this).execute(params);
    }

}
