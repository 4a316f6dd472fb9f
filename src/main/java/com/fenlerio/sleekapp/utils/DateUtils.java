/*
 * Formats, parses and compares dates and times with SimpleDateFormat and Calendar, and shows two
 * picker dialogs that report the chosen date as a string. The string helpers read input with a
 * pattern the caller supplies. They return null, or "Error" in one case, when parsing fails; the
 * relative helpers measure from the device clock. DatePickerBuilder and showYearMonthPicker both
 * write the confirmed date into the shared static pickedDate, and showYearMonthPicker reads it on
 * its next call so the wheels reopen on the last chosen month. DatePickerBuilder needs
 * createDatePicker before any other call, because that call looks up every view the other methods
 * use.
 */
package com.fenlerio.sleekapp.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenlerio.sleekapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * The date picker's title is written in this pattern, and its OK handler parses the title back
     * with titleDateFormat, so a successful parse needs the two patterns to match.
     */
    public static final SimpleDateFormat DISPLAY_DATE_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy",
            Locale.US);
    /**
     * The year/month picker writes its title with this pattern, and its OK handler converts that
     * title from the literal "MM/yy", so this pattern and that literal go together.
     */
    public static final SimpleDateFormat PICKER_DATE_FORMAT = new SimpleDateFormat("MM/yy", Locale.US);

    // Last date confirmed in a picker; the year/month picker starts from it.
    public static Date pickedDate = null;

    /**
     * Parses dateString with inputFormat and writes the result in outputFormat, both in the
     * default locale. For example "13:45" read as "HH:mm" and written as "hh:mm a" gives "01:45
     * PM" in an English locale. Returns null when dateString doesn't match inputFormat.
     */
    public static String convertDateFormat(String dateString,
                                              String inputFormat,
                                              String outputFormat) {
        String formattedDateString = null;

        try {

            SimpleDateFormat sdf = new SimpleDateFormat(inputFormat, Locale.getDefault());
            Date date = sdf.parse(dateString);
            sdf = new SimpleDateFormat(outputFormat, Locale.getDefault());
            formattedDateString = sdf.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDateString;
    }

    /**
     * Returns null instead of throwing when dateString doesn't match inputFormat.
     */
    public static Date convertStringToDate(String dateString, String inputFormat) {
        Date formattedDate = null;

        try {

            SimpleDateFormat format = new SimpleDateFormat(inputFormat, Locale.getDefault());
            formattedDate = format.parse(dateString);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Convert UTC to LOCAL
     */

    public static String convertUTCToLOCAL(String dateStr, String timeFormat) {
        String tempDate;
        Date dte = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(timeFormat, Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            dte = formatter.parse(dateStr);
            // The zone is switched on the same formatter only after parsing, so one instance reads
            // in UTC and writes in local time; reversing the steps would parse in local time.
            formatter.setTimeZone(TimeZone.getDefault());
            tempDate = formatter.format(dte);
        } catch (Exception e) {
            e.printStackTrace();
            tempDate = "Error";
        }
        return tempDate;
    }

    /**
     * Counts calendar days from the later of startDate and today up to endDate, with all three
     * read in pattern. For example a start three days ago and an end five days ahead gives 5, not
     * 8, because the start moves up to today. A negative result means endDate is before that
     * start.
     */
    public static int getCountOfDays(String startDate, String endDate, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());

        Date d1 = null;
        Date d2 = null;
        Date now = null;

        try {
            d1 = dateFormat.parse(startDate);
            d2 = dateFormat.parse(endDate);

            // Formatting "now" and parsing it again cuts it to the pattern's precision, so it
            // compares with d1 on the same terms.
            String dateTime = dateFormat.format(new Date());
            now = dateFormat.parse(dateTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cd1 = null;
        // A start in the past is replaced by today, so days that have already gone by never add to
        // the count.
        if (d1.after(now)) {
            cd1 = Calendar.getInstance();
            cd1.setTime(d1);
        } else {
            cd1 = Calendar.getInstance();
            cd1.setTime(now);
        }
        int fromyear = cd1.get(Calendar.YEAR);
        int frommonth = cd1.get(Calendar.MONTH);
        int fromday = cd1.get(Calendar.DAY_OF_MONTH);

        Calendar cd2 = Calendar.getInstance();
        cd2.setTime(d2);
        int toyear = cd2.get(Calendar.YEAR);
        int tomonth = cd2.get(Calendar.MONTH);
        int today = cd2.get(Calendar.DAY_OF_MONTH);


        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        // clear() resets the time fields, so both calendars sit at midnight and only year, month
        // and day take part in the difference.
        from.clear();
        from.set(fromyear, frommonth, fromday);
        to.clear();
        to.set(toyear, tomonth, today);

        long milliseconds1 = from.getTimeInMillis();
        long milliseconds2 = to.getTimeInMillis();
        long diff = milliseconds2 - milliseconds1;
        // Example: 432000000 ms / 86400000 = 5 days. Rounding absorbs the hour a daylight-saving
        // change adds or removes.
        int diffDays = Math.round(diff / (24 * 60 * 60 * 1000f));
        return diffDays;
    }

    /**
     * Formats in UTC, while getCurrentTime uses the device zone, so near midnight the two can
     * report different days.
     */
    public static String getCurrentDate(String pattern) {
        Date today = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(today);
    }

    public static String getCurrentTime(String pattern) {
        Date today = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        return sdf.format(today);
    }

    /**
     * Moves today, on the device clock, forward by days; a negative value moves it back.
     */
    public static String getDateAfterDays(int days, String pattern) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat(pattern, Locale.US).format(cal.getTime());
    }

    public static Date getDateAfterDays(int days, Date date) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, days);
        return cal.getTime();
    }

    /**
     * The same as getDateAfterDays with days negated; a negative value moves forward.
     */
    public static String getDateBeforeDays(int days, String pattern) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DAY_OF_YEAR, -days);

        return new SimpleDateFormat(pattern, Locale.US).format(cal.getTime());
    }

    /**
     * Labels date relative to currentDate by elapsed time, not calendar day: under an hour gives
     * "Now", under 24 hours gives the clock time, under 48 hours gives "Yesterday", under a week
     * gives the weekday name, and anything older gives dd/MM/yy. A date 30 hours back gives
     * "Yesterday", while one 23 hours back shows its clock time even if it fell on the previous
     * calendar day. A date after currentDate has a negative diff and so gives "Now". The
     * formatters use the default locale, so weekday names follow the device language.
     */
    public static String getTimeAgo(Date currentDate, Date date) {
        String timeAgo = null;
        long diff = currentDate.getTime() - date.getTime();

        // one hour, one day, two days, one week in milliseconds
        if (isLessThan(diff, 3600000)) {
            timeAgo = "Now";
        } else if (isLessThan(diff, 86400000)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            timeAgo = simpleDateFormat.format(calendar.getTime());
        } else if (isLessThan(diff, 172800000)) {
            timeAgo = "Yesterday";
        } else if (isLessThan(diff, 604800000)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            timeAgo = simpleDateFormat.format(calendar.getTime());
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            timeAgo = simpleDateFormat.format(calendar.getTime());
        }
        return timeAgo;
    }

    /**
     * The test is strict, so a diff of exactly 3600000 falls into the next bucket.
     */
    private static boolean isLessThan(long diff, int range) {
        return diff < range;
    }

    /**
     * Writes endTime - startTime as zero-padded HH:mm:ss. Whole days are dropped: 90000000 ms (25
     * hours) prints "01:00:00", and 3723000 ms prints "01:02:03".
     */
    public static String getTimeDifference(long startTime, long endTime) {
        String resultHours = "";
        long diff = endTime - startTime;
        long minutes = 60 * 1000;
        long hours = 60 * minutes;
        long days = 24 * hours;
        long diffInDays = diff / days;
        long diffInhours = (diff % days) / hours;
        long diffInminutes = ((diff % days) % hours) / minutes;
        long diffInSeconds = (((diff % days) % hours) % minutes) / 1000;

        if (diffInhours < 10) {
            resultHours = resultHours + "0" + diffInhours + ":";

        } else {
            resultHours = resultHours + diffInhours + ":";

        }

        if (diffInminutes < 10) {
            resultHours = resultHours + "0" + diffInminutes + ":";
        } else {
            resultHours = resultHours + diffInminutes + ":";
        }

        if (diffInSeconds < 10) {
            resultHours = resultHours + "0" + diffInSeconds;
        } else {
            resultHours = resultHours + diffInSeconds;
        }
        return resultHours;
    }

    /**
     * Uses the device's local time with no zone offset in the text.
     */
    public static String getTimeStamp() {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * Fluent builder for a DatePicker dialog. Call createDatePicker first, then startFrom so the
     * title holds text; set titleDateFormat and returnFormat before OK is pressed.
     */
    public static class DatePickerBuilder {
        private View dialogView;
        private TextView titleView;
        private FrameLayout okButton;
        private FrameLayout cancelButton;
        private DatePicker datePicker;
        /**
         * The pattern the OK handler uses to format the picked date for the listener, in the
         * default locale.
         */
        private String returnFormat;
        /**
         * The pattern the OK handler uses to parse the title text back into a Date.
         */
        private String titleDateFormat;

        /**
         * Inflates the layout and keeps references to its views; every other builder method reads
         * these fields.
         */
        public DatePickerBuilder createDatePicker(Context context) {
            dialogView = LayoutInflater.from(context).inflate(R.layout.date_picker_layout, null);
            titleView = (TextView) dialogView.findViewById(R.id.titleTextView);
            okButton = (FrameLayout) dialogView.findViewById(R.id.okButton);
            cancelButton = (FrameLayout) dialogView.findViewById(R.id.cancelButton);
            datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
            return this;
        }

        /**
         * Sets the picker to date and installs a listener that rewrites the title in
         * DISPLAY_DATE_FORMAT on every change, so the title always holds the current selection.
         */
        public DatePickerBuilder startFrom(Date date) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance();
                    // Only the date fields are replaced; the current time of day stays, and the
                    // display pattern doesn't show it.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    titleView.setText(DISPLAY_DATE_FORMAT.format(calendar.getTime()));
                }
            });
            titleView.setText(DISPLAY_DATE_FORMAT.format(date));
            return this;
        }

        /**
         * Sets the latest selectable day from the date's epoch milliseconds.
         */
        public DatePickerBuilder showDateTo(Date date) {
            datePicker.setMaxDate(date.getTime());
            return this;
        }

        /**
         * Sets the earliest selectable day from the date's epoch milliseconds.
         */
        public DatePickerBuilder showDateFrom(Date date) {
            datePicker.setMinDate(date.getTime());
            return this;
        }

        public DatePickerBuilder datePickerTitleDateFormat(String format) {
            titleDateFormat = format;
            return this;
        }

        public DatePickerBuilder returnDateFormat(String format) {
            returnFormat = format;
            return this;
        }

        /**
         * Shows the inflated view in a dialog. OK parses the title with titleDateFormat in the US
         * locale, stores the result in pickedDate and hands the listener that date in
         * returnFormat. If the parse fails, pickedDate becomes null and the listener receives
         * null.
         */
        public void showDatePicker(Context context, final DateSelectionListener listener) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.show();

            // Cancel only dismisses: the listener isn't called and pickedDate stays as it was.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Date date = null;
                    try {
                        date = new SimpleDateFormat(titleDateFormat, Locale.US)
                                .parse(titleView.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    pickedDate = date;
                    listener.selectedDate(date == null ? null
                            : new SimpleDateFormat(returnFormat, Locale.getDefault()).format(date));
                }
            });
        }
    }

    /**
     * Shows month and year wheels that start from pickedDate, or from today when it is null. Month
     * values 0 to 11 map directly to Calendar.MONTH, with labels from the string array; years run
     * from the current year to 2099. Each wheel change rewrites the title as MM/yy. OK stores the
     * first of the chosen month in pickedDate and passes the title, converted from "MM/yy" into
     * returnFormat.
     */
    public static void showYearMonthPicker(Context context, final String returnFormat,
                                           final DateSelectionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.year_month_picker_layout,
                null);
        final TextView titleView = (TextView) dialogView.findViewById(R.id.titleTextView);
        final FrameLayout okButton = (FrameLayout) dialogView.findViewById(R.id.okButton);
        final FrameLayout cancelButton = (FrameLayout) dialogView.findViewById(R.id.cancelButton);
        final NumberPicker monthPicker = (NumberPicker) dialogView.findViewById(R.id.monthPicker);
        final NumberPicker yearPicker = (NumberPicker) dialogView.findViewById(R.id.yearPicker);

        monthPicker.setDisplayedValues(context.getResources().getStringArray(R.array
                .months_for_expiry_date_picker));
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        Calendar calendar = Calendar.getInstance();

        Calendar maxAllowedCalendarObj = Calendar.getInstance();
        maxAllowedCalendarObj.setTime(new Date());


        if (pickedDate == null) {
            calendar.setTime(new Date());
            titleView.setText(PICKER_DATE_FORMAT.format(new Date()));
        } else {
            calendar.setTime(pickedDate);
            titleView.setText(PICKER_DATE_FORMAT.format(pickedDate));
        }
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);


        // years start at the current year
        yearPicker.setMinValue(maxAllowedCalendarObj.get(Calendar.YEAR));
        yearPicker.setMaxValue(2099);
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        // The day is set to 1 here and in the listeners because Calendar rolls an invalid day
        // forward: choosing February while the calendar holds the 31st would otherwise land in
        // March.
        calendar.set(yearPicker.getValue(), monthPicker.getValue(), 1);
        titleView.setText(PICKER_DATE_FORMAT.format(calendar.getTime()));

        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar cal = Calendar.getInstance();
                cal.set(newVal, monthPicker.getValue(), 1);
                titleView.setText(PICKER_DATE_FORMAT.format(cal.getTime()));
            }
        });

        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar cal = Calendar.getInstance();
                cal.set(yearPicker.getValue(), newVal, 1);
                titleView.setText(PICKER_DATE_FORMAT.format(cal.getTime()));
            }
        });

        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.show();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Calendar cal = Calendar.getInstance();

                cal.set(yearPicker.getValue(), monthPicker.getValue(), 1);

                // The next call to showYearMonthPicker reads this and opens on the same month.
                DateUtils.pickedDate = cal.getTime();

                listener.selectedDate(DateUtils.convertDateFormat(titleView.getText().toString(), "MM/yy", returnFormat));
            }
        });
    }

    /**
     * Receives the chosen date as a formatted string; DatePickerBuilder passes null when its title
     * can't be parsed.
     */
    public interface DateSelectionListener {
        public void selectedDate(String date);
    }
}
