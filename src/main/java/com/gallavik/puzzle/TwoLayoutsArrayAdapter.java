/*
 * Draws the settings rows in two layouts: text rows with a title and description, and checkbox
 * rows that also show an on/off box. getItemViewType picks the layout from the position, and
 * getView inflates or reuses a row, then fills it through a holder kept in the view's tag. Labels
 * and descriptions come from arrays passed in by SettingsList, and box states from mIsChecked and
 * mIsCheckedDownload, which that activity sets after each toggle.
 */
package com.gallavik.puzzle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvevia.PickupTruckCarJigsawPuzzles.R;

public class TwoLayoutsArrayAdapter extends ArrayAdapter<String> {

	/**
	 * Same array instance the caller holds, so its element changes appear on the next getView.
	 */
	private final String[] mDescription;
	private final String[] values;
	private LayoutInflater inflator;
	/**
	 * A value of 1 checks the box and any other value unchecks it; mIsChecked is for sound (row
	 * 1), mIsCheckedDownload for row 4.
	 */
	int mIsChecked;
	int mIsCheckedDownload;


	public TwoLayoutsArrayAdapter(Context context, String[] values, String[] description, int isChecked, int isCheckedDownload) {
		super(context, R.id.TextView01, values);
		this.values = values;
		mDescription = description;
		mIsChecked = isChecked;
		mIsCheckedDownload = isCheckedDownload;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * Rows 1 (sound) and 4 (download) use the checkbox layout; all other rows use the text layout.
	 */
	@Override
	public int getItemViewType(int position) {

		int type = 0;
		switch (position)
		{
		case 1:
		case 4:
			type = 1;
			break;
		case 0:
		case 2:
		case 3:
		default:
			type = 0;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover both values getItemViewType returns (0 and 1) so the list keeps a separate
		// recycle pool for each layout.
		return 2;
	}


	/**
	 * Holders cached in a row's tag so that filling a reused row skips findViewById.
	 */
	static class ViewText {
		public TextView text;
		public TextView description;
	}

	static class ViewCheckBox {
		public TextView text;
		public TextView description;
		public CheckBox checkBox;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		// A recycled convertView has this row's layout, as each type has its own recycle pool, and
		// is filled again for this position.
		if (getItemViewType(position) == 0) {

			if (rowView == null) {
				rowView = inflator.inflate(R.layout.menu_text, null);

				ViewText viewHolder = new ViewText();

				viewHolder.text = (TextView) rowView.findViewById(R.id.title);
				viewHolder.description = (TextView) rowView.findViewById(R.id.description);
				rowView.setTag(viewHolder);
			}

			ViewText holder = (ViewText) rowView.getTag();

			// position must be a valid index into both values and mDescription.
			String label = values[position];
			holder.text.setText(label);
			String description = mDescription[position];
			holder.description.setText(description);

		} else {

			if (rowView == null) {
				rowView = inflator.inflate(R.layout.menu_checkbox, null);

				ViewCheckBox viewHolder = new ViewCheckBox();

				viewHolder.text = (TextView) rowView.findViewById(R.id.title);
				viewHolder.description = (TextView) rowView.findViewById(R.id.description);
				viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.check);
				rowView.setTag(viewHolder);
			}

			ViewCheckBox holder = (ViewCheckBox) rowView.getTag();

			String label = values[position];
			holder.text.setText(label);
			String description = mDescription[position];
			holder.description.setText(description);

			// SettingsList keeps the check states and descriptions here up to date as it changes
			// them.
			int state;
			// Any checkbox row other than 4 takes the sound state.
			switch (position) {
			case 4: // download
				state = mIsCheckedDownload;
				break;
			case 1: // sound
			default:
				state = mIsChecked;
			break;
			}

			if (state == 1)
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
		}
		return rowView;
	}
}
