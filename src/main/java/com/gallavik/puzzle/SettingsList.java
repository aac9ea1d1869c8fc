/*
 * Shows five game settings as list rows (complexity, sound, piece movement, orientation, download)
 * read from a preferences file whose name comes in the launching intent's "NAME" extra. A tap on a
 * row either flips a checkbox or opens a single-choice dialog. Each change is written to the
 * preferences at once, and the row's text is rebuilt in the descriptions array, which
 * TwoLayoutsArrayAdapter holds by reference. Back returns all six values as the activity result;
 * leaving or pausing records mCurrentActivity in the same file, and the activity finishes itself
 * on pause and stop.
 */
package com.gallavik.puzzle;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alvevia.PickupTruckCarJigsawPuzzles.R;

public class SettingsList extends ListActivity {

	public static final String EXT_Service = "Service";
	/**
	 * Shared with the list; its check-state fields are set directly on each toggle so redrawn rows
	 * show the new state.
	 */
	TwoLayoutsArrayAdapter mAdapter = null;
	/**
	 * Difficulty code: 2 when auto is chosen, list items 1 to 4 stored as 3 to 6, and the last
	 * item stored as 8 (see selectComplexity).
	 */
	int mComplexity;
	/**
	 * mSound, mDownload and mAutoComplexity all use 1 for on and 0 for off.
	 */
	int mSound;
	/**
	 * mMove is an index into itemsMove and mRotation an index into itemsOrientation.
	 */
	int mMove;
	int mRotation;
	int mDownload;
	int mAutoComplexity;
	boolean mService;
	/**
	 * Set once onUserLeaveHint has written mCurrentActivity = 1, so onPause does not replace it.
	 */
	boolean mFlagOnUserLeaveHint;
	String mPreferencesFileName;

	/**
	 * Row subtitles indexed by row position 0 to 4; the same array instance feeds the adapter, so
	 * writing an element changes what a redrawn row shows.
	 */
	String[] descriptions;
	String[] itemsComplexity;
	String[] itemsMove;
	String[] itemsOrientation;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		mFlagOnUserLeaveHint = false;

		setFullScreen();

		// The launcher must supply extras; a null Bundle would fail on the next call.
		Bundle extras = getIntent().getExtras();
		mService = extras.getBoolean(EXT_Service);
		
		// Index 0 is auto mode; indexes 1 to 5 map to mComplexity codes as in selectComplexity.
		itemsComplexity = new String[] {
				getResources().getString(R.string.auto),
				getResources().getString(R.string.easy),
				getResources().getString(R.string.normal),
				getResources().getString(R.string.hard),
				getResources().getString(R.string.very_hard),
				getResources().getString(R.string.expert) };
		
		itemsMove = new String[] {
				getResources().getString(R.string.Drag),
				getResources().getString(R.string.Touch) };
		
		itemsOrientation = new String[] {
				getResources().getString(R.string.auto),
				getResources().getString(R.string.portrait),
				getResources().getString(R.string.landscape) };
		
		ListView lv = getListView();
		setContentView(R.layout.menu);

		String INPUT_NAME = "NAME";
					
		// Every later read and write in this activity uses this same file name.
		mPreferencesFileName = (String) extras.get(INPUT_NAME);
		SharedPreferences settings = getSharedPreferences(mPreferencesFileName,MODE_PRIVATE);
		
		if (settings != null) {
			// Defaults when a key is absent: complexity 3 (list item 1), sound on, move item 0,
			// orientation item 0 (auto), auto complexity on, download on.
			mComplexity = settings.getInt("mComplexity", 3);
			mSound = settings.getInt("mSound", 1);
			mMove = settings.getInt("mMove", 0);
			mRotation = settings.getInt("mRotation", 0);
			// mAutoComplexity is stored as a boolean, unlike the other settings, and held here as
			// 1 or 0.
			mAutoComplexity = settings.getBoolean("mAutoComplexity", true) ? 1:0;
			mDownload = settings.getInt("mDownload", 1);
		}
			
		String [] values = new String[] {
				getResources().getString(R.string.settings_complexity),
				getResources().getString(R.string.settings_sound),
				getResources().getString(R.string.settings_move),
				getResources().getString(R.string.settings_rotation),
				getResources().getString(R.string.settings_download) };

		// itemsMove and itemsOrientation are indexed directly, so stored mMove must be 0 or 1 and
		// mRotation 0 to 2.
		descriptions = new String[] {
				getResources().getString(R.string.settings_complexity) + ": " + getComplexity(),
				getResources().getString(R.string.settings_sound)+ "  " + (mSound == 1 ? getResources().getString(R.string.on) : getResources().getString(R.string.off)),
				getResources().getString(R.string.moving)+ ": " + itemsMove[mMove],
				getResources().getString(R.string.Orientation)+ ": " + itemsOrientation[mRotation],
				getResources().getString(R.string.settings_download)+ "  " + (mDownload == 1 ? getResources().getString(R.string.on) : getResources().getString(R.string.off)) };
			
		// mSound and mDownload set the starting checkbox states for rows 1 and 4.
		mAdapter = new TwoLayoutsArrayAdapter(this, values, descriptions, mSound, mDownload);
		lv.setAdapter(mAdapter);
		setListAdapter(mAdapter);
		mAdapter.setNotifyOnChange(true);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int index,long id) {

				// Row positions match the order of values: 0 complexity, 1 sound, 2 move, 3
				// orientation, 4 download.
				TextView description = (TextView) row.findViewById(R.id.description);

				switch (index) {
				// TextView
				case 0:	// Selection de la complexité
					selectComplexity(description);
					break;
				// Checkbox
				case 1: // Sound
					CheckBox checkbox_sound = (CheckBox) row.findViewById(R.id.check);
					if (checkbox_sound != null) {
						// The new value is read back from the toggled box, then copied into the
						// adapter so a recycled row redraws with it.
						checkbox_sound.setChecked(!checkbox_sound.isChecked());
						mSound =  checkbox_sound.isChecked() ? 1:0;
						mAdapter.mIsChecked = mSound;
						saveSharedPreferences("mSound", mSound);
					}
					// The text is rebuilt even when no checkbox was found, so it always matches
					// mSound.
					descriptions[1] = getResources().getString(R.string.settings_sound)
							+ "  " + (mSound == 1 ? getResources().getString(R.string.on) : getResources().getString(R.string.off));
					if (description != null)
						description.setText(descriptions[1]);
					break;
				// Choice selection
				case 2:	// Selection de la méthode de déplacement
					selectMove(description);
					break;
				// Choice selection
				case 3:	// Selection de l'orientation
					selectRotation(description);
					break;
					
				// Checkbox
				case 4: // Download
					CheckBox checkbox_download = (CheckBox) row.findViewById(R.id.check);
					if (checkbox_download != null) {
						checkbox_download.setChecked(!checkbox_download.isChecked());
						mDownload =  checkbox_download.isChecked() ? 1:0;
						mAdapter.mIsCheckedDownload = mDownload;
						saveSharedPreferences("mDownload", mDownload);
					}
					descriptions[4] = getResources().getString(R.string.settings_download)
							+ "  " + (mDownload == 1 ? getResources().getString(R.string.on) : getResources().getString(R.string.off));
					if (description != null)
						description.setText(descriptions[4]);
					break;

				default:
					break;
				}
			}
		});
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The only caller of returnSettings; it runs before super so the result is set before the
	 * activity closes.
	 */
	public void onBackPressed() {
		returnSettings();
		super.onBackPressed();
	}
	
    @Override   
    public void onUserLeaveHint()   
    {   
        // Marks mCurrentActivity as 1 when the user leaves for another app, and raises the flag
        // that onPause checks.
        SharedPreferences settings = getSharedPreferences(mPreferencesFileName, MODE_PRIVATE);
        
        if (settings != null) {
            SharedPreferences.Editor PrefEditor = settings.edit();
            if (PrefEditor != null) {
                PrefEditor.putInt("mCurrentActivity", 1);
                mFlagOnUserLeaveHint = true;
                PrefEditor.commit();
            }
        }

        super.onUserLeaveHint(); 

        Log.v("Settings", "onUserLeaveHint");
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Ne pas écraser la valeur 1 déjà écrite par onUserLeaveHint
		if (!mFlagOnUserLeaveHint) {
	        SharedPreferences settings = getSharedPreferences(mPreferencesFileName, MODE_PRIVATE);
	        if (settings != null) {
	            SharedPreferences.Editor PrefEditor = settings.edit();
	            if (PrefEditor != null) {
	                // A plain pause records 2 instead.
	                PrefEditor.putInt("mCurrentActivity", 2);
	                PrefEditor.commit();
	            }
	        }
		}

		Log.v("Settings", "Pause");
		// The activity finishes on any pause, so it is never resumed later.
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("Settings", "Stop");
		finish();
	}

	private void returnSettings() {
		// Array order is complexity, sound, move, rotation, auto flag, download; the receiver must
		// read these same positions.
		String OUTPUT_PARAMS = "com.MqcgeyJs.JigsawPuzzle.OUTPUT_PARAMS";
		Intent intent = new Intent();
		int return_value[] = { mComplexity, mSound, mMove, mRotation, mAutoComplexity, mDownload };		
		intent.putExtra(OUTPUT_PARAMS, return_value);
		setResult(RESULT_OK, intent);
	}

	private void selectComplexity(final TextView description) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.select)+" "+getResources().getString(R.string.settings_complexity).toLowerCase());
		
		final int checkedItem;
		// Auto mode preselects item 0 whatever mComplexity holds.
		if (mAutoComplexity == 1) {	// Mode automatique
			checkedItem=0;
		} else {
			// Inverse of the mapping in onClick: code 5 gives item 3, code 8 gives item 5.
			checkedItem = mComplexity==8?5:mComplexity -2;
		}
		
		builder.setSingleChoiceItems(itemsComplexity, checkedItem,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						if (item == 0) {	// Mode automatique
							mAutoComplexity = 1;
						} else {
							mAutoComplexity = 0;
						}
						
						// Item to code: 0 gives 2, 1 to 4 give 3 to 6, 5 gives 8; for example item
						// 3 saves 5.
						mComplexity= item == 5? 8:item +2;
						// Both keys are written so the stored code and the auto flag stay in step.
						saveSharedPreferences("mComplexity", mComplexity);
						saveSharedPreferences("mAutoComplexity", mAutoComplexity);
						dialog.cancel();
						descriptions[0] = getResources().getString(R.string.settings_complexity)
								+ ": " + getComplexity();
						if (description != null)
							description.setText(descriptions[0]);
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public String getComplexity() {
		String complexity = "";
		if (mAutoComplexity == 1) {		// Mode automatique
			complexity = itemsComplexity[0];
		} else {
			// Code 8 maps to index 5 (8 − 3); other codes use code − 2, for example 4 gives index
			// 2.
			complexity = mComplexity==8?itemsComplexity[mComplexity - 3]:itemsComplexity[mComplexity -2];
		}
		return complexity;
	}

	private void selectMove(final TextView description) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.select_move));

		builder.setSingleChoiceItems(itemsMove, mMove,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The chosen index is stored as is and becomes the preselected item next
						// time.
						mMove = item;
						saveSharedPreferences("mMove", mMove);
						dialog.cancel();
						CharSequence select = itemsMove[mMove];
						descriptions[2] = getResources().getString(R.string.moving) + ": " + select;
						if (description != null && select!=null)
							description.setText(descriptions[2]);
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void selectRotation(final TextView description) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.select)+" "+getResources().getString(R.string.Orientation).toLowerCase());
		
		builder.setSingleChoiceItems(itemsOrientation, mRotation,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The chosen index is stored directly and becomes the preselected item
						// next time.
						mRotation = item;
						saveSharedPreferences("mRotation", mRotation);
						dialog.cancel();
						descriptions[3] = getResources().getString(R.string.Orientation) + ": "
								+ itemsOrientation[mRotation ];
						if (description != null)
							description.setText(descriptions[3]);
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void setFullScreen() {

		// Full screen only in landscape; the flag is added once in onCreate and never removed.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void saveSharedPreferences(String settingName, int setting) {

		SharedPreferences settings = getSharedPreferences(mPreferencesFileName, MODE_PRIVATE);
		
		if (settings != null) {
			SharedPreferences.Editor PrefEditor = settings.edit();
			if (PrefEditor != null) {
				// mAutoComplexity is the only key stored as a boolean (1 becomes true), matching
				// how onCreate reads it.
				if(settingName.equals("mAutoComplexity")) {
					PrefEditor.putBoolean(settingName, setting == 1 ? true:false);
				} else {
					PrefEditor.putInt(settingName, setting);
				}
				// commit writes at once, before the calling dialog or row handler continues.
				PrefEditor.commit();
			}
		}
	}
}
