/*
 * Base class for server data tasks. loadDataTask posts "key,value" parameters through
 * GetDataByPostTask and routes the tagged response into the subclass's parmsJson. Once close has
 * been called, the stop flag stays set, and both this callback and subclasses check it to drop
 * late answers.
 */
package com.task.data;

import android.content.Context;
import android.util.Pair;

import task.Callback;
import task.GetDataByPostTask;
import task.MyCloseable;

public abstract class BaseTask implements MyCloseable {
	public OnfinishDataListener onfinishDataListener;
	private Boolean isStopTask=false;
	private Context mContext;

	public BaseTask(Context mContext,OnfinishDataListener onfinishDataListener) {
		this.onfinishDataListener=onfinishDataListener;
		this.mContext=mContext;
	}

	public void loadDataTask(final String tag ,final String[] params) {
		new GetDataByPostTask(new Callback<Pair<String,String>>(){
			@Override
			public void onFinish(Pair<String,String>t) {
				if(!getIsStopTask()){
					// The pair carries the request tag first and the raw response text second.
					parmsJson(t.first,t.second);
				}
			}}, mContext,tag).execute(params);
	}
	
	abstract void parmsJson(String tag,String result);

	@Override
	public void close() {
		// Stops delivery of answers that haven't arrived yet. A request already sent still
		// completes.
		setIsStopTask(true); 
	}
	
	protected void setIsStopTask(Boolean isStopTask){
		this.isStopTask=isStopTask;
	}
	
	protected Boolean getIsStopTask(){
		return this.isStopTask;
	}
	
}
