/*
 * Turns epoch-millisecond times and date strings into elapsed-time and age text. getTimeSpecific
 * and both age methods measure from getTimeNow in whole seconds, using fixed 365-day years and
 * 30-day months. timeStamp2Date formats a string of seconds. getFeedTime compares clock times as
 * minutes since midnight.
 */
package so.sunday.petdog.tools;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 所有的日期和遛狗时间的描述部分
 */
public class PetDogDate {
	/**
	 * 当前的系统时间
	 */
	public static long getTimeNow() {
		Date mDate = new Date();
		return mDate.getTime();
	}

	/**
	 * 返回时间差
	 */
	public static long getTimeDistance(long time) {
		long mTime = getTimeNow();
		return (mTime - time);
	}

	/**
	 * 返回现在时间距离time多久
	 */
	public static String getTimeSpecific(long time) {
		// Checks the largest unit first. 90000 s is 1 day, giving 昨天; 200000 s gives 前天; 3000 s
		// gives 50分前; under 60 s gives 刚刚. There is no hour unit, so 5 hours reads as 300分前.
		long distance = getTimeDistance(time) / 1000;
		long year = 60 * 60 * 24 * 365;
		long month = 60 * 60 * 24 * 30;
		long day = 60 * 60 * 24;
		long minute = 60;
		return distance / year > 0 ? (distance / year + "年前")
				: (distance / month > 0 ? (distance / month + "月前")
						: (distance / day > 0 ? (distance / day == 1 ? "昨天"
								: (distance / day == 2 ? "前天" : (distance / day
										+ "天前"))) : (distance / minute > 0 ? (distance
								/ minute + "分前") : ("刚刚"))));
	}

	/**
	 * 判断当前时间是否在清理宠物时间的前后一小时内
	 * 
	 * @param cleanTime
	 *            最后清理宠物的时间, HH:mm
	 * @return true 清理宠物
	 */
	public static boolean getFeedTime(String cleanTime) {
		// Dividing by 1000 turns milliseconds into the seconds string that timeStamp2Date expects.
		String time = PetDogDate.timeStamp2Date(PetDogDate.getTimeNow() / 1000
				+ "", "HH:mm");
		String[] nowTime = time.split(":");
		String[] mCleanTime = cleanTime.split(":");
		// Both times become minutes since midnight, so 08:30 is 510. The result is true when they
		// are at most 60 minutes apart either way. There is no wrap past midnight: 23:50 and 00:10
		// are 1420 and 10, so the result is false.
		int nowTimes = Integer.parseInt(nowTime[0]) * 60
				+ Integer.parseInt(nowTime[1]);
		int cleanTimes = Integer.parseInt(mCleanTime[0]) * 60
				+ Integer.parseInt(mCleanTime[1]);
		int newTime = nowTimes - cleanTimes;
		int cleanNewTime = cleanTimes - nowTimes;
		return (newTime > -1 && newTime < 61)
				|| (cleanNewTime > -1 && cleanNewTime < 61);
	}

	/**
	 * 返回宠物的日期
	 */
	public static String getDogAge(String time) {
		time.split("-");
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = mSimpleDateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A remainder of 35 days after whole years gives 35/30 = 1 month, so 400 days is "1年1个月". A
		// remainder of 65 days gives 2 months.
		long distance = (getTimeNow() - d.getTime()) / 1000;
		long year = 60 * 60 * 24 * 365;
		long month = 60 * 60 * 24 * 30;
		return (distance % year) / month == 0 ? (distance / year + "年" + 0 + "个月")
				: (distance / year + "年"
						+ ((distance % year) / month + "个月"));
	}

	/**
	 * 返回宠物的日期,String .split(",")[0] 年 /[1] ＝月
	 */
	public static String getDogAgeJson(String time) {
		time.split("-");
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = mSimpleDateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long distance = (getTimeNow() - d.getTime()) / 1000;
		long year = 60 * 60 * 24 * 365;
		long month = 60 * 60 * 24 * 30;
		Log.e("shenbotao", (distance % year) + "  " + month);
		// Returns years and months joined by a comma, so 400 days gives "1,1". The zero-month
		// branch yields the same text the other branch would.
		return (distance % year) / month == 0 ? (distance / year + "," + 0)
				: (distance / year + "," + ((distance % year) / month));
	}

	/** 将时间戳转换为时间 */
	public static String timeStamp2Date(String seconds, String format) {
		if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
			return "";
		}
		if (format == null || format.isEmpty()) {
			format = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Appending "000" multiplies by 1000 as text, so "1500000000" becomes 1500000000000 ms. A
		// non-numeric string makes Long.valueOf throw NumberFormatException.
		return sdf.format(new Date(Long
				.valueOf(seconds + "000")));
	}
}
