/*
 * Shows modal number-picker dialogs for choosing a location, gender, join age or age filter, saves
 * the choice through CommonFunction on OK, and then notifies a DialogPickerListener. Each show
 * method builds a fresh NumberPicker and AlertDialog. The location, gender and age pickers scroll
 * over string arrays loaded once in the constructor and save the selected index, while the
 * join-age picker scrolls over plain numbers and saves a birth year. The shared listener must be
 * set before the user presses OK, because every OK handler calls it without a null check.
 */
package lib.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

import lib.comm.CODE;
import lib.comm.CommonFunction;

import my.good.app.placetalk.R;

public class Dialog_Picker {
	String TAG = "Dialog_Picker";
   	/**
   	 * Read once in the constructor, so every birth year this instance computes uses the year at
   	 * the time the instance was created.
   	 */
   	final int currentYear;
   	Activity act;

   	Calendar cal;
   	CommonFunction mCF;
   	/**
   	 * Resource string arrays shown as picker labels; the picker value is an index into them, and
   	 * that index, not the text, is what gets saved.
   	 */
   	String[] arrayGender;
   	String[] arrayLocation;
   	String[] arrayAge;
   	DialogPickerListener dialogPickerListener;

	public Dialog_Picker(Activity act) {
		this.act = act;
		mCF = new CommonFunction(act);
		cal = new GregorianCalendar();
		currentYear = cal.get(Calendar.YEAR);

		arrayGender = act.getResources().getStringArray(R.array.gender);
		arrayLocation = act.getResources().getStringArray(R.array.location);
		arrayAge = act.getResources().getStringArray(R.array.age);
	}

	public void showLocationPicker() {

		final NumberPicker np = new NumberPicker(act);

		np.setMinValue(0);
		// Setting the max to length-1 makes the range 0..length-1 match the displayed values one
		// to one; NumberPicker rejects displayed values shorter than its range.
		np.setMaxValue(arrayLocation.length-1);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so the
		// value changes only by scrolling.
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np.setWrapSelectorWheel(false);
		np.setDisplayedValues(arrayLocation);

		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setView(np);
		builder.setTitle(R.string.select_location);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Saves the index of the chosen entry; with a three-entry arrayLocation the stored
				// value is 0, 1 or 2.
				mCF.setSeeLocation(np.getValue());				
				dialogPickerListener.onPickLocation();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create();
		builder.show();	
	}
	
	public void showGenderPicker() {

		final NumberPicker np = new NumberPicker(act);

		np.setMinValue(0);
		np.setMaxValue(arrayGender.length-1);
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np.setWrapSelectorWheel(false);
		np.setDisplayedValues(arrayGender);

		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setView(np);
		builder.setTitle(R.string.select_gender);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mCF.setSeeGender(np.getValue());							
				dialogPickerListener.onPickGender();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create();
		builder.show();	
	}
	
	public void showJoinAgePicker() {

		final NumberPicker np = new NumberPicker(act);

		// A numeric range with no displayed strings, so getValue returns the age itself rather
		// than an index.
		np.setMinValue(CODE.AGE_MIN);
		np.setMaxValue(CODE.AGE_MAX);	
		np.setValue(CODE.AGE_MIN);
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np.setWrapSelectorWheel(false);

		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setView(np);
		builder.setTitle(R.string.select_age);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final int value = np.getValue();
				// Converts the age to a birth year, counting the birth year as age 1: choosing 1
				// gives currentYear, and choosing 20 gives currentYear minus 19.
				int birthYear = currentYear - value + 1;
				mCF.setAge(birthYear);		
				dialogPickerListener.onPickAge();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create();
		builder.show();	
	}
	
	public void showAgePicker() {

		final NumberPicker np = new NumberPicker(act);

		np.setMinValue(0);
		np.setMaxValue(arrayAge.length-1);
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np.setWrapSelectorWheel(false);
		
		np.setDisplayedValues(arrayAge);

		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setView(np);
		builder.setTitle(R.string.select_age);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Stores an index into arrayAge, unlike showJoinAgePicker, which stores a birth
				// year; both report through onPickAge, so the callback alone does not say which
				// was picked.
				mCF.setSeeAge(np.getValue());		
				dialogPickerListener.onPickAge();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create();
		builder.show();	
	}
	
    public interface DialogPickerListener {
    	public void onPickLocation();
    	public void onPickGender();
    	public void onPickAge();
    }
 
    /**
     * Replaces any earlier listener; only the latest one receives callbacks.
     */
    public void setDialogPickerListener(DialogPickerListener dialogPickerListener) {
        this.dialogPickerListener= dialogPickerListener;
    }
}
