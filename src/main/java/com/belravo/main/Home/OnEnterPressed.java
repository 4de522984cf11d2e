/*
 * Holder pairing a TextView with an initial string; the one-argument constructor creates its own
 * empty TextView, the other takes one given by the caller, and both start with a null value.
 */
package com.belravo.main.Home;

import android.content.Context;
import android.widget.TextView;

public class OnEnterPressed {
	private TextView field;
	private String value;
	public OnEnterPressed(Context context) {
		field = new TextView(context);
		value=null;
	}
	public OnEnterPressed(Context context, TextView field) {
		this.field=field;
		value=null;
	}
	public void setField(TextView field) {
		this.field=field;
	}
	public void setInitial(String value) {
		this.value=value;
	}
	public TextView getField() {
		return field;
	}
	public String getInitial() {
		return this.value;
	}
}
