package so.sunday.petdog.date;

/**
 * A date picked with three wheels, year, month and day (no hour); the wheels' adapters hold the
 * numbers. Reads the chosen date back as "year-month-day".
 */
public class WheelMainNoHour {

	private final WheelView mYear;
	private final WheelView mMonth;
	private final WheelView mDay;

	public WheelMainNoHour(WheelView year, WheelView month, WheelView day) {
		mYear = year;
		mMonth = month;
		mDay = day;
	}

	/** The current items of the three wheels joined with "-". */
	public String getTime() {
		return text(mYear) + "-" + text(mMonth) + "-" + text(mDay);
	}

	private static String text(WheelView wheel) {
		return wheel.getAdapter().getItem(wheel.getCurrentItem());
	}
}
