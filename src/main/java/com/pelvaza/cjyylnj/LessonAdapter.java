/*
 * Binds each LessonModel to one row inflated from the given layout, whose root must itself be a
 * TextView because getView casts it; a recycled row is reused and only its text is replaced with
 * the lesson's lessonname.
 */
package com.pelvaza.cjyylnj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per lesson, showing its lessonname.
 */
public class LessonAdapter extends ArrayAdapter<LessonModel> {
	private int resourceId;

	public LessonAdapter(Context context, int textViewResourceId, List<LessonModel> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView == null ? LayoutInflater.from(getContext()).inflate(resourceId, parent, false) : convertView);
		view.setText(getItem(position).lessonname);
		return view;
	}
}
