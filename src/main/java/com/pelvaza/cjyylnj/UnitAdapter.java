/*
 * Flattens a list of WordAdapter categories into one list: each category gives a header row plus,
 * while expanded, every row of its WordAdapter. locate maps a flat position to a category index
 * and an inner position, and getCount, getItem, getItemViewType, getView and the click listener
 * all go through it, so they agree on the layout. Headers are bound by the subclass's
 * convertTitleView through a ViewHolder, while item rows are handed to the category's own adapter.
 * setExpand changes one category and then calls notifyDataSetChanged so the list counts its rows
 * again.
 */
package com.pelvaza.cjyylnj;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list of units: each unit (category) takes one header row, followed by the rows of its
 * WordAdapter while it is expanded.
 */
public abstract class UnitAdapter extends BaseAdapter {
	/**
	 * Header and item rows use different layouts, so they get separate view types and a recycled
	 * header view is not handed to a WordAdapter.
	 */
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_ITEM = 1;

	private final Context mContext;
	private final int mTitleLayoutId;
	private final List<WordAdapter> categories = new ArrayList<WordAdapter>();

	public UnitAdapter(Context context, int titleLayoutId) {
		mContext = context;
		mTitleLayoutId = titleLayoutId;
	}

	protected abstract void convertTitleView(ViewHolder viewHolder, int categoryIndex);

	public void addCategory(WordAdapter adapter) {
		categories.add(adapter);
	}

	public void setExpand(int categoryIndex, boolean expand) {
		categories.get(categoryIndex).setExpand(expand);
		notifyDataSetChanged();
	}

	public boolean isExpand(int categoryIndex) {
		return categories.get(categoryIndex).isExpand();
	}

	/**
	 * A collapsed category keeps its header but contributes no item rows.
	 */
	private int rowsOf(WordAdapter adapter) {
		return adapter.isExpand() ? adapter.getCount() : 0;
	}

	/**
	 * Finds the category of a flat row; the answer is {categoryIndex, position}, where position -1
	 * means the header.
	 */
	private int[] locate(int row) {
		// Example: an expanded category of 2 items takes 3 rows and a collapsed one of 3 items
		// takes 1; row 2 gives {0, 1}, row 3 gives {1, -1}, and row 4 runs past the end and gives
		// null.
		for (int i = 0; i < categories.size(); i++) {
			int n = 1 + rowsOf(categories.get(i));
			if (row < n)
				return new int[] { i, row - 1 };
			row -= n;
		}
		return null;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (WordAdapter adapter : categories)
			count += 1 + rowsOf(adapter);
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? categories.get(at[0]).unit : categories.get(at[0]).getItem(at[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return locate(position)[1] < 0 ? TYPE_TITLE : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		if (at[1] >= 0)
			return categories.get(at[0]).getView(at[1], convertView, parent);
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mTitleLayoutId);
		convertTitleView(holder, at[0]);
		return holder.getConvertView();
	}

	/**
	 * Turns a list click into a header click or a click on a row of one unit.
	 */
	public abstract static class CategoryListClickListener implements AdapterView.OnItemClickListener {
		private UnitAdapter mAdapter;

		public void setAdapter(UnitAdapter adapter) {
			mAdapter = adapter;
		}

		public abstract void onTitleClick(AdapterView<?> parent, View view, int categoryIndex);

		public abstract void onItemClick(AdapterView<?> parent, View view, int categoryIndex, int position);

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int[] at = mAdapter.locate(position);
			// A position past the last category's rows gets null from locate and is ignored.
			if (at == null)
				return;
			if (at[1] < 0)
				onTitleClick(parent, view, at[0]);
			else
				onItemClick(parent, view, at[0], at[1]);
		}
	}
}
