/*
 * Date picker dialog whose title shows the selected date as year年month月day日, set once in the
 * constructor and again after every change in the picker.
 */
package so.sunday.petdog.view;

import android.content.Context;
import android.widget.DatePicker;

public class CustomerDatePickerDialog extends android.app.DatePickerDialog {
    public CustomerDatePickerDialog(Context context, int themeResId, android.app.DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, themeResId, callBack, year, monthOfYear, dayOfMonth);

        // monthOfYear is zero-based, so 1 is added for display: monthOfYear 0 shows 1月.
        setTitle(year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日");
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        super.onDateChanged(view, year, monthOfYear, dayOfMonth);
        setTitle(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
    }
}
