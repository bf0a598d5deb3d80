/*
 * Serves the word rows of one unit and is used by UnitAdapter as one category, which reads
 * isExpand and unit from it. getView binds each row through a ViewHolder, wires the row's edit box
 * to the subclass hooks editStart and editDone, lets convert fill the row, and then gives the
 * focus to the row recorded in mTouchItemPosition.
 */
package com.pelvaza.cjyylnj;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

/**
 * The word rows of one unit. Each row's edit box carries the row index as its tag; touching it
 * reports editStart, and finishing the edit (done or enter) reports editDone.
 */
public abstract class WordAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	private final int mLayoutId;
	private boolean bExpand = true;
	/**
	 * Row whose edit box gets the focus when rows are bound; -1 for none.
	 */
	public int mTouchItemPosition = -1;
	public UnitData unit = null;

	public WordAdapter(Context context, int layoutId, List<T> datas) {
		mContext = context;
		mLayoutId = layoutId;
		mDatas = datas;
	}

	public abstract void convert(ViewHolder viewHolder, T t);

	public abstract void editStart(EditText ev, MotionEvent event, List<T> datas);

	public abstract void editDone(WordAdapter ad, EditText ev, List<T> datas);

	public void setExpand(boolean expand) {
		bExpand = expand;
	}

	public boolean isExpand() {
		return bExpand;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
		final EditText edit = (EditText) holder.getView(R.id.word_item_ename);
		// The touch listener reads the row from this tag, and the tag is set again on every bind
		// because a recycled row can now show a different position.
		edit.setTag(position);
		edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mTouchItemPosition = (Integer) v.getTag();
					editStart(edit, event, mDatas);
				}
				// Returning false leaves the touch to the EditText, so it still takes the focus
				// and places the cursor.
				return false;
			}
		});
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's done action arrives as IME_ACTION_DONE; an enter key arrives as a
				// key event, and only its ACTION_DOWN counts so one press does not report editDone
				// twice.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					editDone(WordAdapter.this, edit, mDatas);
					return true;
				}
				return false;
			}
		});
		convert(holder, getItem(position));
		// When rows are bound again after a data change, only the last touched row takes the
		// focus, with the cursor at the end of its text; every other row clears it so a recycled
		// view does not keep focus.
		if (mTouchItemPosition == position) {
			edit.requestFocus();
			edit.setSelection(edit.getText().length());
		} else {
			edit.clearFocus();
		}
		return holder.getConvertView();
	}
}
