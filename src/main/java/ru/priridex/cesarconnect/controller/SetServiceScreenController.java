/*
 * Drives a date-and-time picker built from five wheels (month, year, day, hour, minute) and sends
 * the chosen moment as a service-until command for one trinket. initDatepicker must run before any
 * other method that reads the wheels, because it is what assigns the wheel fields. addHandlers
 * wires the OK button, which reads the wheels through getDateString and getCurrentDateString,
 * validates with checkDate and, on success, starts TrinketStateService and closes the screen.
 * Month and year changes rebuild the day wheel via updateDays, and a finished scroll on any wheel
 * snaps the picker back to the current minute whenever the selection lies in the past.
 */
package ru.priridex.cesarconnect.controller;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;
import kankan.wheel.widget.adapters.WheelViewAdapter;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.service.TrinketStateService;
import ru.priridex.cesarconnect.view.DialogFactory;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.SetServiceScreen;

public class SetServiceScreenController {

	/**
	 * Assigned only in initDatepicker; until then every method that reads them would hit null
	 * fields.
	 */
	private WheelView month, year, day, hours , mins;
	
	private SetServiceScreen activity;
	/**
	 * Re-entrancy guard for the scroll-finished listener: updatePicker moves wheels itself, and
	 * this flag keeps a nested callback from starting a second reset while the first is still
	 * running.
	 */
	private boolean isAlreadyUpdatingWeel = false;

	public SetServiceScreenController(SetServiceScreen activity) {
		this.activity = activity;
	}

	/**
	 * The title is shown on the grandparent activity, two levels up from this nested screen.
	 */
	public void initTitle() {
		TitleManager.showText(activity.getParent().getParent(),
				R.string.service);
	}

	public void addHandlers() {

		// Trinket id from the launching intent; it is -1 when the extra is absent and is forwarded
		// unchanged to the service.
		final long id = this.activity.getIntent().getLongExtra("id", -1);

		activity.findViewById(R.id.ok_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// UTC string, or empty if parsing failed; an empty string fails checkDate
						// and leads to the alert.
						String date = getDateString();
						if (!checkDate(date)) {
							Dialog dialog = DialogFactory
									.getSimpleDialog(
											activity.getParent().getParent(),
											activity.getString(R.string.date_alert));
							if (!dialog.isShowing())
								dialog.show();

						} else {
							// The service receives the UTC moment in TRINKET_SERVICE_UNTIL and the
							// same moment in local dd.MM.yyyy HH:mm form in
							// TRINKET_SERVICE_UNTIL_MSG; the screen finishes right after handing
							// the command over.
							Intent i = new Intent(activity,
									TrinketStateService.class);
							i.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
							i.putExtra("TRINKET_ID", id);
							i.putExtra(
									"TRINKET_CMD_TYPE",
									DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_SERVICE
											.toString());
							i.putExtra("TRINKET_SERVICE_UNTIL", date);
							i.putExtra("TRINKET_SERVICE_UNTIL_MSG",
									getCurrentDateString());
							activity.startService(i);
							activity.finish();
						}
					}
				});
	}

	/**
	 * Accepts only a moment strictly later than the current minute: both sides go through the same
	 * UTC MM/dd/yyyy HH:mm formatter, so the clock is cut to whole minutes before comparing. With
	 * the clock at 10:15:40 UTC, 10:15 is rejected and 10:16 accepted; any unparsable input,
	 * including an empty string, returns false.
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean checkDate(String srt) {

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");

		try {
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date currentDate = sdf.parse(srt);

			if (currentDate.after(sdf.parse(sdf
					.format(new Date()))))
				return true;

		} catch (ParseException e) {
		}

		return false;
	}

	/**
	 * Every wheel is preset to now. The month wheel's index is the zero-based Calendar month, and
	 * the year wheel's index is read elsewhere as an offset from the current year, index 0 being
	 * this year, across eleven years.
	 */
	public void initDatepicker() {

		Calendar calendar = Calendar.getInstance();

		month = (WheelView) activity.findViewById(R.id.month);
		year = (WheelView) activity.findViewById(R.id.year);
		day = (WheelView) activity.findViewById(R.id.day);

		// Only month and year changes rebuild the day wheel, because only they change how many
		// days the month has.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}
		};

		OnWheelScrollListener updatelistener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

				// A picked value earlier than now, both at minute precision, is replaced by now,
				// so after any scroll the picker cannot rest in the past.
				if (!isAlreadyUpdatingWeel) {

					isAlreadyUpdatingWeel = true;

					Date ourValue = getDateFromPicker();
					Date currentDate = getCurrentDate();

					if (ourValue.compareTo(currentDate) < 0) {

						updatePicker(currentDate);

					}

					isAlreadyUpdatingWeel = false;
				}

			}
		};

		// month
		int curMonth = calendar.get(Calendar.MONTH);

		String[] months = activity.getResources()
				.getStringArray(R.array.months);

		// Highlights the row of the current month.
		DateArrayAdapter monthAdapter = new DateArrayAdapter(activity, months,
				curMonth);
		monthAdapter.setItemResource(R.layout.wheel_text_item);
		month.setViewAdapter(monthAdapter);
		month.setCurrentItem(curMonth);
		month.addChangingListener(listener);
		// year
		int curYear = calendar.get(Calendar.YEAR);
		// Index 0, the current year, is the highlighted row.
		DateNumericAdapter yearAdapter = new DateNumericAdapter(activity,
				curYear, curYear + 10, 0);
		yearAdapter.setItemResource(R.layout.wheel_text_item);
		year.setViewAdapter(yearAdapter);
		year.setCurrentItem(curYear);
		year.addChangingListener(listener);
		// day
		updateDays(year, month, day);
		// Calendar days are 1-based while wheel indices are 0-based, hence the -1; updateDays has
		// to run first so the day wheel has an adapter sized to the month.
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		// hours
		hours = (WheelView) activity.findViewById(R.id.hour);
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(activity, 0,
				23);
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hourAdapter);
		// mins
		mins = (WheelView) activity.findViewById(R.id.mins);
		// Minutes are zero-padded and cyclic, so scrolling past 59 wraps to 00; hours are plain 0
		// to 23 and do not wrap.
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(activity, 0,
				59, "%02d");
		minAdapter.setItemResource(R.layout.wheel_text_item);
		minAdapter.setItemTextResource(R.id.text);
		mins.setViewAdapter(minAdapter);
		mins.setCyclic(true);

		hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		mins.setCurrentItem(calendar.get(Calendar.MINUTE));

		// Scroll listeners are added last, after all wheels hold their starting values.
		day.addScrollingListener(updatelistener);
		month.addScrollingListener(updatelistener);
		year.addScrollingListener(updatelistener);
		hours.addScrollingListener(updatelistener);
		mins.addScrollingListener(updatelistener);

	}

	/**
	 * Rebuilds the day wheel for the selected month and keeps the selected day in range; the year
	 * is the current year plus the year wheel's index. Example: with the 31st selected and
	 * February of a non-leap year chosen, maxDays is 28, curDay = min(28, 31) = 28, and index 27
	 * is selected.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		// Today's day is kept for the adapter; the calendar moves to the 1st, so that a month
		// shorter than today's date (the 31st, then February) does not roll into the next one.
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
				+ year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Index today-1 is highlighted whatever month is shown.
		DateNumericAdapter dayAdapter = new DateNumericAdapter(activity, 1,
				maxDays, today - 1);
		dayAdapter.setItemResource(R.layout.wheel_text_item);
		day.setViewAdapter(dayAdapter);
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	/**
	 * Builds the picked moment in the device's default time zone, with seconds and milliseconds
	 * zeroed so it compares at minute precision with getCurrentDate. Day is set after month, and
	 * the lenient Calendar resolves the fields only when getTime is called.
	 */
	private Date getDateFromPicker() {

		Calendar ourValue = Calendar.getInstance();
		ourValue.set(Calendar.YEAR, ourValue.get(Calendar.YEAR)
				+ year.getCurrentItem());
		ourValue.set(Calendar.MONTH, month.getCurrentItem());
		ourValue.set(Calendar.DAY_OF_MONTH, day.getCurrentItem() + 1);
		ourValue.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());
		ourValue.set(Calendar.MINUTE, mins.getCurrentItem());
		ourValue.set(Calendar.SECOND, 0);
		ourValue.set(Calendar.MILLISECOND, 0);
		return ourValue.getTime();
	}

	// Round date to minute
	private Date getCurrentDate() {

		// Seconds and milliseconds are dropped, not rounded: 10:15:59.900 becomes 10:15:00.
		Date date = new Date();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime();
	}

	/**
	 * Order matters: month and year are set first and updateDays runs before the day is set, so
	 * the day wheel's adapter already matches the target month when its index is chosen.
	 */
	private void updatePicker(Date date) {

		Calendar ourValue = Calendar.getInstance();
		ourValue.setTime(date);

		int curMonth = ourValue.get(Calendar.MONTH);
		month.setCurrentItem(curMonth, true);

		int curYear = ourValue.get(Calendar.YEAR);
		year.setCurrentItem(curYear, true);

		updateDays(year, month, day);

		day.setCurrentItem(ourValue.get(Calendar.DAY_OF_MONTH) - 1, true);

		hours.setCurrentItem(ourValue.get(Calendar.HOUR_OF_DAY), true);
		mins.setCurrentItem(ourValue.get(Calendar.MINUTE), true);
	}

	/**
	 * Text adapter that draws the row whose index equals currentValue in opaque blue, with a
	 * sans-serif face at size 16. getItem records the index before delegating, so
	 * configureTextView, called for that row by the base class, can compare it.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		public DateArrayAdapter(Context context, String[] items,
				int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (this.currentItem == this.currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Numeric Wheel adapter.
	 */
	public class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Same highlighting as DateArrayAdapter for a numeric range; current is an index into the
		 * range, not the shown number, so for days 1 to maxDays the value today-1 marks today.
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (this.currentItem == this.currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Assembles M/d/yyyy HH:mm:00 from the wheels, reads it as local time and rewrites it in UTC
	 * as MM/dd/yyyy HH:mm. The month is index+1 and may be one digit, which the lenient parser
	 * accepts, and parsing stops after the minutes, so the trailing :00 is ignored. Example: month
	 * index 2, day 5, 14:07 in a UTC+3 zone gives 03/05/<year> 11:07; on a parse failure the
	 * result stays empty.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getDateString() {

		StringBuilder builder = new StringBuilder();
		builder.append(month.getCurrentItem() + 1).append("/");
		builder.append(getWheelText(day)).append("/");
		builder.append(getWheelText(year)).append(" ");
		builder.append(getWheelText(hours)).append(":");
		builder.append(getWheelText(mins)).append(":");
		builder.append("00");

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		sdf.setTimeZone(TimeZone.getDefault());

		String result = "";

		try {
			Date currentDate = sdf.parse(builder.toString());
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			result = sdf.format(currentDate);
		} catch (ParseException e) {
		}

		return result;

	}
	

	/**
	 * Despite the name, formats the picked moment, not the clock: the same wheel string is read in
	 * local time and written back in local time as dd.MM.yyyy HH:mm for the message extra, or
	 * empty on a parse failure.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getCurrentDateString() {

		StringBuilder builder = new StringBuilder();
		builder.append(month.getCurrentItem() + 1).append("/");
		builder.append(getWheelText(day)).append("/");
		builder.append(getWheelText(year)).append(" ");
		builder.append(getWheelText(hours)).append(":");
		builder.append(getWheelText(mins)).append(":");
		builder.append("00");

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		sdf.setTimeZone(TimeZone.getDefault());

		String result = "";

		try {
			Date currentDate = sdf.parse(builder.toString());
			sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
			sdf.setTimeZone(TimeZone.getDefault());
			result = sdf.format(currentDate);
		} catch (ParseException e) {
		}

		return result;

	}


	/**
	 * Returns the shown text of the wheel's selected row, choosing the cast by adapter type: day
	 * and year use DateNumericAdapter, hours and minutes NumericWheelAdapter; any other adapter
	 * gives an empty string.
	 */
	private String getWheelText(WheelView wheel) {

		WheelViewAdapter wheelAdapter = wheel.getViewAdapter();

		if (wheelAdapter instanceof DateNumericAdapter) {
			return ((DateNumericAdapter) wheel.getViewAdapter()).getItemText(
					wheel.getCurrentItem()).toString();
		} else if (wheelAdapter instanceof ArrayWheelAdapter<?>)
			return ((ArrayWheelAdapter<?>) wheel.getViewAdapter()).getItemText(
					wheel.getCurrentItem()).toString();
		else if (wheelAdapter instanceof NumericWheelAdapter)
			return ((NumericWheelAdapter) wheel.getViewAdapter()).getItemText(
					wheel.getCurrentItem()).toString();

		return "";
	}
}
