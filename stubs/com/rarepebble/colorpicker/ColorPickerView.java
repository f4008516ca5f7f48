/*
 * Stand-in for com.rarepebble.colorpicker.ColorPickerView (the rarepebble colour picker library,
 * not served by any registry here): a small view to set a colour with red, green, blue (and
 * optional alpha) sliders and an optional hex field, plus an apply button that fires the listener
 * given to setupOnClickListener. showAlpha and showHex show the alpha slider and the hex field.
 */
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The colour is set with red, green and blue sliders here; the library's view picks it with a
 * hue-saturation circle and value and alpha sliders.
 */
public class ColorPickerView extends LinearLayout {

    private final View swatch;
    private final SeekBar alphaBar;
    private final SeekBar redBar;
    private final SeekBar greenBar;
    private final SeekBar blueBar;
    private final EditText hexField;
    private final Button applyButton;
    private int color = Color.BLACK;
    private boolean showAlpha = true;
    private boolean updating = false;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        swatch = new View(context);
        addView(swatch, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (48 * context.getResources().getDisplayMetrics().density)));
        alphaBar = addBar(context);
        redBar = addBar(context);
        greenBar = addBar(context);
        blueBar = addBar(context);
        hexField = new EditText(context);
        hexField.setSingleLine(true);
        hexField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        hexField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!updating) {
                    setColorFromHex(s.toString());
                }
            }
        });
        addView(hexField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        applyButton = new Button(context);
        applyButton.setText(android.R.string.ok);
        addView(applyButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        showColor();
    }

    private SeekBar addBar(Context context) {
        SeekBar bar = new SeekBar(context);
        bar.setMax(255);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!updating) {
                    color = Color.argb(showAlpha ? alphaBar.getProgress() : 255, redBar.getProgress(),
                            greenBar.getProgress(), blueBar.getProgress());
                    showColor();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return bar;
    }

    /** Takes RRGGBB, or AARRGGBB when alpha is shown; anything else leaves the colour as it is. */
    private void setColorFromHex(String hex) {
        if (hex.length() == 6 || (showAlpha && hex.length() == 8)) {
            try {
                long value = Long.parseLong(hex, 16);
                if (hex.length() == 6) {
                    value |= 0xff000000L;
                }
                color = (int) value;
                updating = true;
                showBars();
                swatch.setBackgroundColor(color);
                updating = false;
            } catch (NumberFormatException e) {
                // not hex: keep the current colour
            }
        }
    }

    private void showBars() {
        alphaBar.setProgress(Color.alpha(color));
        redBar.setProgress(Color.red(color));
        greenBar.setProgress(Color.green(color));
        blueBar.setProgress(Color.blue(color));
    }

    private void showColor() {
        updating = true;
        showBars();
        hexField.setText(showAlpha ? String.format("%08X", color) : String.format("%06X", color & 0xffffff));
        swatch.setBackgroundColor(color);
        updating = false;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = showAlpha ? color : (color | 0xff000000);
        showColor();
    }

    /** Shows or hides the alpha slider; with it hidden the colour is opaque. */
    public void showAlpha(boolean show) {
        showAlpha = show;
        alphaBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            color |= 0xff000000;
        }
        showColor();
    }

    /** Shows or hides the hex field. */
    public void showHex(boolean show) {
        hexField.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The listener runs when the apply button is tapped. */
    public void setupOnClickListener(View.OnClickListener listener) {
        applyButton.setOnClickListener(listener);
    }
}
