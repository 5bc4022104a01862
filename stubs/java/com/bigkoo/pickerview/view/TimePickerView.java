// A small replacement for the picker library's TimePickerView, written for this app: a dialog with
// hour and minute NumberPickers (per setType), cancel and submit; submit reports today at that time.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private final TimePickerBuilder b;

    public TimePickerView(TimePickerBuilder builder) {
        b = builder;
    }

    public void show() {
        Calendar now = Calendar.getInstance();
        LinearLayout root = new LinearLayout(b.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(b.bgColor);

        LinearLayout bar = new LinearLayout(b.context);
        bar.setBackgroundColor(b.titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = button(b.cancelText, b.cancelColor);
        TextView title = new TextView(b.context);
        title.setText(b.titleText);
        title.setTextSize(b.titleSize);
        title.setTextColor(b.titleColor);
        title.setGravity(Gravity.CENTER);
        Button submit = button(b.submitText, b.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(b.context);
        wheels.setGravity(Gravity.CENTER);
        // Only type[3] and type[4] take effect, so only hour and minute pickers are ever shown.
        // The library's TimePickerView instead shows a wheel for every true entry in year, month,
        // day, hours, minutes and seconds. Submit here keeps today's date and sets seconds to
        // zero.
        NumberPicker hour = b.type[3] ? picker(wheels, 23, now.get(Calendar.HOUR_OF_DAY)) : null;
        NumberPicker minute = b.type[4] ? picker(wheels, 59, now.get(Calendar.MINUTE)) : null;
        root.addView(wheels);

        Dialog dialog = new Dialog(b.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(b.outSideCancelable);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            Calendar picked = Calendar.getInstance();
            if (hour != null) picked.set(Calendar.HOUR_OF_DAY, hour.getValue());
            if (minute != null) picked.set(Calendar.MINUTE, minute.getValue());
            picked.set(Calendar.SECOND, 0);
            picked.set(Calendar.MILLISECOND, 0);
            b.listener.onTimeSelect(picked.getTime(), v);
            dialog.dismiss();
        });
        dialog.show();
    }

    private Button button(String text, int color) {
        Button button = new Button(b.context);
        button.setText(text);
        button.setTextColor(color);
        button.setBackgroundColor(b.titleBgColor);
        return button;
    }

    private NumberPicker picker(LinearLayout parent, int max, int value) {
        NumberPicker picker = new NumberPicker(b.context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(b.cyclic);
        picker.setFormatter(i -> String.format("%02d", i));
        parent.addView(picker);
        return picker;
    }
}
