package com.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.bean.WatchListBean;
import com.google.gson.reflect.TypeToken;
import com.task.data.WatchListTask;
import com.util.HelpTools;
import com.util.ParmsJson;

import java.util.ArrayList;

/**
 * Lists the bound watches from the cached watch list; a tap makes that watch the current one and
 * the home screen reloads through the "updateSelectBaby" handler.
 */
public class DialogSelectBaby {

	public MyDialog dialog;
	Context mContext;

	public DialogSelectBaby(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Like the name dialog: an empty list offers to add a watch, and a missing or unparseable cache
	 * shows a retry message and refetches the list.
	 */
	public void createDialog() {
		String dataString = HelpTools.getXml(HelpTools.AllWatchList);
		WatchListBean bean = ParmsJson.stringToGson(
				dataString, new TypeToken<WatchListBean>() {
				}.getType());
		if (bean != null && bean.getRelateRes().size() > 0) {
			dialog = new MyDialog(mContext, R.layout.dialog_select_baby);
			dialog.setCancelButton(R.id.tbt_cancel);
			ListView list = (ListView) dialog.getView().findViewById(R.id.list);
			final ArrayList<WatchListBean.RelateReBean> beans = bean
					.getRelateRes();
			list.setAdapter(new BabyAdapter(beans));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dialog.dismiss();
					WatchListBean.RelateReBean baby = beans.get(position);
					// The name is stored first, as updateResId notifies the home screen at once.
					HelpTools.insertXml(HelpTools.CurrentWatchName, baby.getName());
					HelpTools.updateResId(baby.getResId(), true);
				}
			});
			dialog.showDialog();
		} else if (bean != null && bean.getRelateRes().size() == 0) {
			DialogAddWatch addView = new DialogAddWatch(mContext);
			addView.show();
		} else {
			HelpTools.ShowByStr(mContext, "网络原因，请稍后重试！");
			new WatchListTask(mContext, null).start(HelpTools.AllWatchList, true);
		}
	}

	private class BabyAdapter extends BaseAdapter {
		private ArrayList<WatchListBean.RelateReBean> beans;

		BabyAdapter(ArrayList<WatchListBean.RelateReBean> beans) {
			this.beans = beans;
		}

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_selectbaby, parent, false);
			WatchListBean.RelateReBean baby = beans.get(position);
			((TextView) convertView.findViewById(R.id.text_name)).setText(baby
					.getName());
			// The current watch is the checked row.
			((RadioButton) convertView.findViewById(R.id.chekc_select))
					.setChecked(baby.getResId().equals(
							HelpTools.getXml(HelpTools.CurrentWatchId)));
			Bitmap bm = HelpTools.getBitmapByResId(baby.getResId());
			if (bm != null) {
				((CircleImageView) convertView.findViewById(R.id.img_head))
						.setImageBitmap(bm);
			}
			return convertView;
		}
	}
}
