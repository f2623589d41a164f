/*
 * A row for one power-saving mode: a title, a detail line and a checkbox, inflated from a layout
 * by both constructors. Text is set from strings or resource IDs, and the owner marks selection
 * through the two selected-state methods.
 */
package com.sys.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sys.battery.control.R;

public class OptimizationItemView extends LinearLayout{

	private TextView txtOptimizationTitle;
	private TextView txtOptimizationDetail;
	private CheckBox chkOptimization;

	public OptimizationItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContentView();
	}
	
	public OptimizationItemView(Context context){
		super(context);
		initContentView();
	}
	
	private void initContentView(){
		View.inflate(getContext(), R.layout.optimization_item_view, this);
		chkOptimization = (CheckBox)findViewById(R.id.optimizationItemCheckbox);
		txtOptimizationTitle = (TextView)findViewById(R.id.optimizationTitle);
		txtOptimizationDetail = (TextView)findViewById(R.id.optimizationDetail);
	}

	public void setOptimizationTitle(String title) {
		this.txtOptimizationTitle.setText(title);
	}

	public void setOptimizationTitle(int titleID) {
		this.txtOptimizationTitle.setText(titleID);;
	}

	public void setOptimizationDetail(String detail) {
		this.txtOptimizationDetail.setText(detail);
	}

	public void setOptimizationDetail(int detailID) {
		this.txtOptimizationDetail.setText(detailID);
	}
	
	/**
	 * This only changes the checkbox. No listener is attached to it in this view, so nothing else
	 * is notified.
	 */
	public void enableSelectedState(){
		chkOptimization.setChecked(true);
	}
	
	public void disableSelectedState(){
		chkOptimization.setChecked(false);
	}
}
