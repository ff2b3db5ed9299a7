/*
 * Lists strings in a dialog; tapping a row copies its string into the given TextView and dismisses
 * the dialog.
 */
package me.thisone.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SimpleArrayAdapter extends ArrayAdapter<String> {
	public static final String TAG = SimpleArrayAdapter.class.getSimpleName();
	private String[] strArr = null;
	private Dialog dialog;
	private TextView tvText;

	public SimpleArrayAdapter(Context context, int resource, String[] objects, Dialog dialog, TextView text) {
		super(context, resource, objects);
		strArr = objects;
		this.dialog = dialog;
		this.tvText = text;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// A new listener is set on every call, so a recycled convertView always acts for the
		// position it is now bound to.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvText.setText(strArr[position]);
				dialog.dismiss();
			}
		});
		return view;
	}
}
