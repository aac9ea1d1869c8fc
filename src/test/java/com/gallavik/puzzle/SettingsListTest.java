/*
 * Robolectric tests that launch SettingsList the way its caller does, then read and click its
 * ListView rows, pick items in the AlertDialog a click opens, and check both the row text and the
 * values stored in SharedPreferences. All helpers read the single controller field that open()
 * sets, so open() must run before any row, text, checked or click call. Each call acts on the most
 * recently opened activity. Back presses are checked through the int array returned in the result
 * Intent, and pauses through the stored "mCurrentActivity" value.
 */
package com.gallavik.puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alvevia.PickupTruckCarJigsawPuzzles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives SettingsList as its caller starts it: an Intent with "NAME" and "Service". */
@RunWith(RobolectricTestRunner.class)
public class SettingsListTest {

	/**
	 * Used both as the "NAME" extra and as the file prefs() reads, so tests seed and inspect the
	 * same preferences the activity uses.
	 */
	private static final String FILE = "puzzle_settings";
	/**
	 * Extra key under which the back-press result carries the int array of settings.
	 */
	private static final String OUTPUT_PARAMS = "com.MqcgeyJs.JigsawPuzzle.OUTPUT_PARAMS";
	/**
	 * Replaced by every open(), including the second open() within a test.
	 */
	private ActivityController<SettingsList> controller;

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	private SettingsList open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsList.class)
				.putExtra("NAME", FILE).putExtra(SettingsList.EXT_Service, true);
		controller = Robolectric.buildActivity(SettingsList.class, intent).setup();
		// Runs work posted to the main looper so the list rows exist before tests read them.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private View row(int position) {
		ListView list = controller.get().getListView();
		// getChildAt takes an index among visible children, not an adapter position. For example,
		// with first visible position 2, adapter position 4 is child 2. A row scrolled out of view
		// gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	private boolean checked(int position) {
		return ((CheckBox) row(position).findViewById(R.id.check)).isChecked();
	}

	private void click(int position) {
		ListView list = controller.get().getListView();
		// The adapter position is passed as both position and id, and the row must be on screen.
		list.performItemClick(row(position), position, position);
	}

	private AlertDialog dialog() {
		// Returns whichever dialog was shown last, so call it only after the click that opens the
		// wanted dialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
		// Lets the item-click handler's posted work finish before stored values or row text are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean fullScreen(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void opensWithDefaultsOnANewFile() {
		SettingsList activity = open();
		assertEquals("Complexity", text(0, R.id.title));
		assertEquals("Complexity: Auto", text(0, R.id.description));
		assertEquals("Sound", text(1, R.id.title));
		assertEquals("Sound  on", text(1, R.id.description));
		assertTrue(checked(1));
		assertEquals("Move", text(2, R.id.title));
		assertEquals("Moving: Drag", text(2, R.id.description));
		assertEquals("Rotation", text(3, R.id.title));
		assertEquals("Orientation: Auto", text(3, R.id.description));
		assertFalse(fullScreen(activity));
	}

	@Test
	public void opensWithStoredValuesAndFullScreenInLandscape() {
		// A level of 8 with auto off is shown as Expert; the complexity test shows dialog item 5
		// stores the same 8.
		prefs().edit().putInt("mComplexity", 8).putBoolean("mAutoComplexity", false).putInt("mSound", 0)
				.putInt("mMove", 1).putInt("mRotation", 2).commit();
		open();
		assertEquals("Complexity: Expert", text(0, R.id.description));
		assertEquals("Sound  off", text(1, R.id.description));
		assertFalse(checked(1));
		assertEquals("Moving: Touch", text(2, R.id.description));
		assertEquals("Orientation: Landscape", text(3, R.id.description));

		// Affects only activities built afterwards, so the next open() creates a fresh landscape
		// instance.
		RuntimeEnvironment.setQualifiers("+land");
		assertTrue(fullScreen(open()));
		// Only some rows fit in landscape: scrolling reuses row views, which must show their own row.
		click(1);
		ListView list = controller.get().getListView();
		// Scrolls far enough that the Download row at position 4 becomes a visible child.
		list.scrollListBy(1000);
		assertEquals("Download", text(4, R.id.title));
		assertEquals("Download  on", text(4, R.id.description));
		assertTrue(checked(4));
		list.scrollListBy(-1000);
		assertEquals("Complexity: Expert", text(0, R.id.description));
		assertEquals("Sound  on", text(1, R.id.description));
		assertTrue(checked(1));
	}

	@Test
	public void complexityDialogStoresLevelAndAutoFlag() {
		open();
		click(0);
		assertEquals("Select complexity", shadowOf(dialog()).getTitle().toString());
		// Auto complexity is the default, so the dialog marks item 0.
		assertEquals(0, dialog().getListView().getCheckedItemPosition());
		// Item 5 stores level 8 with auto off, item 2 stores 4, and item 0 turns auto back on
		// while storing level 2.
		choose(5);
		assertEquals(8, prefs().getInt("mComplexity", 0));
		assertFalse(prefs().getBoolean("mAutoComplexity", true));
		assertEquals("Complexity: Expert", text(0, R.id.description));

		click(0);
		assertEquals(5, dialog().getListView().getCheckedItemPosition());
		choose(2);
		assertEquals(4, prefs().getInt("mComplexity", 0));
		assertEquals("Complexity: Normal", text(0, R.id.description));

		click(0);
		assertEquals(2, dialog().getListView().getCheckedItemPosition());
		choose(0);
		assertEquals(2, prefs().getInt("mComplexity", 0));
		assertTrue(prefs().getBoolean("mAutoComplexity", false));
		assertEquals("Complexity: Auto", text(0, R.id.description));
	}

	@Test
	public void soundRowFlipsItsCheckbox() {
		open();
		click(1);
		assertFalse(checked(1));
		assertEquals(0, prefs().getInt("mSound", -1));
		assertEquals("Sound  off", text(1, R.id.description));
	}

	@Test
	public void moveAndOrientationDialogsStoreTheChoice() {
		open();
		click(2);
		assertEquals("Select the move", shadowOf(dialog()).getTitle().toString());
		choose(1);
		assertEquals(1, prefs().getInt("mMove", -1));
		assertEquals("Moving: Touch", text(2, R.id.description));

		click(3);
		assertEquals("Select orientation", shadowOf(dialog()).getTitle().toString());
		choose(1);
		assertEquals(1, prefs().getInt("mRotation", -1));
		assertEquals("Orientation: Portrait", text(3, R.id.description));
	}

	@Test
	public void downloadRowFlipsItsCheckboxAndTheResult() {
		prefs().edit().putInt("mDownload", 0).commit();
		SettingsList activity = open();
		// With mDownload stored there are five rows, the fifth being Download.
		assertEquals(5, activity.getListAdapter().getCount());
		assertEquals("Download", text(4, R.id.title));
		assertEquals("Download  off", text(4, R.id.description));
		assertFalse(checked(4));
		click(4);
		assertTrue(checked(4));
		assertEquals(1, prefs().getInt("mDownload", -1));
		assertEquals("Download  on", text(4, R.id.description));
		activity.onBackPressed();
		// Index 5 of the result mirrors mDownload after the flip from 0 to 1.
		assertEquals(1, shadowOf(activity).getResultIntent().getIntArrayExtra(OUTPUT_PARAMS)[5]);
	}

	@Test
	public void backPressReturnsAllSettings() {
		prefs().edit().putInt("mComplexity", 5).putBoolean("mAutoComplexity", false).putInt("mSound", 0)
				.putInt("mMove", 1).putInt("mRotation", 2).commit();
		SettingsList activity = open();
		activity.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		int[] result = shadowOf(activity).getResultIntent().getIntArrayExtra(OUTPUT_PARAMS);
		// The first four entries are the stored complexity, sound, move and rotation values, in
		// that order.
		assertArrayEquals(new int[] { 5, 0, 1, 2, 0, 1 }, result);
	}

	@Test
	public void leavingThroughHomeWritesOneAndOtherPausesTwo() {
		SettingsList home = open();
		// userLeaving before pause models leaving through Home: it stores 1 and finishes the
		// activity.
		controller.userLeaving().pause();
		assertEquals(1, prefs().getInt("mCurrentActivity", 0));
		assertTrue(home.isFinishing());

		SettingsList other = open();
		// A pause without userLeaving stores 2 instead, and the activity still finishes.
		controller.pause();
		assertEquals(2, prefs().getInt("mCurrentActivity", 0));
		assertTrue(other.isFinishing());
	}
}
