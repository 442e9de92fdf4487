package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flask.colorpicker.R;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.renderer.ColorWheelRenderer;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;

/**
 * Builder for the picker dialog. The slider, hex and preview flags only take effect when build()
 * builds the dialog, so set them before calling build().
 */
public class ColorPickerDialogBuilder {

    // show lightness slider
    private boolean isLightnessSliderEnabled = true;
    // show alpha slider
    private boolean isAlphaSliderEnabled = true;
    // show hex edit
    private boolean isColorEditEnabled = false;
    // show color preview
    private boolean isPreviewEnabled = false;

    // number of colors
    private int pickerCount = 1;

    // slider margin
    private int defaultMargin = 0;

    // content layout
    private LinearLayout pickerContainer;

    // the created dialog
    AlertDialog dialog;
    // bitmap picking toggle
    ImageView bitmapToggle;
    // title view
    TextView titleView;
    // first title set
    String firstTitle;
    // confirm button
    TextView confirmButton;
    // cancel button
    TextView cancelButton;

    // color picker view
    private ColorPickerView colorPickerView;
    private LightnessSlider lightnessSlider;
    private AlphaSlider alphaSlider;
    // hex edit
    private EditText colorEdit;
    // color preview
    private LinearLayout colorPreview;

    // selected colors
    private Integer[] initialColor = new Integer[]{null, null, null, null, null};

    private AlertDialog.Builder builder;

    private ColorPickerDialogBuilder(Context context, Bitmap bitmap) {
        builder = new AlertDialog.Builder(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_colorpicker, null);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        pickerContainer = (LinearLayout) contentView.findViewById(R.id.layout_content);
        bitmapToggle = (ImageView) contentView.findViewById(R.id.iv_bitmap);
        cancelButton = (TextView) contentView.findViewById(R.id.tv_cancel);
        confirmButton = (TextView) contentView.findViewById(R.id.tv_sure);
        // A null or recycled bitmap hides the bitmap toggle, and no click listener is attached.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmapToggle.setVisibility(View.GONE);
        }else {
            bitmapToggle.setVisibility(View.VISIBLE);
            bitmapToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (colorPickerView != null) {
                        colorPickerView.toggleBitmap();
                        // The icon is chosen from colorPickerView.isWheelShown() after each
                        // toggle, so it stays in step with the picker's state.
                        bitmapToggle.setImageResource(colorPickerView.isWheelShown()?R.drawable.ic_bitmap:R.drawable.ic_bitmap_select);
                    }
                }
            });
        }
        this.defaultMargin = getDimensionAsPx(context, R.dimen.default_slider_margin);
        // Height 0 with weight 1 lets the picker fill whatever space the sliders, hex edit and
        // preview added below it leave free.
        LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        pickerParams.weight = 1;
        colorPickerView = new ColorPickerView(context,bitmap);
        colorPickerView.setOnSelectColorListener(new ColorPickerView.OnSelectColorListener() {
            @Override
            public void onSelectColor(boolean isSelect, int selectColor) {
                if (isSelect) {
                    try {
                        // Forcing the alpha byte to FF gives 8 hex digits, and substring(2)
                        // drops the alpha pair. For example, 0xFF336699 becomes "RGB:#336699". If
                        // anything throws here it is swallowed and the title stays as it was.
                        String hexString = Integer.toHexString(selectColor | 0xFF000000);
                        ColorPickerDialogBuilder.this.setTitle("RGB:#"+hexString.substring(2).toUpperCase());
                    } catch (Exception e) {
                    }
                }else {
                    // Deselecting restores the first title that was set.
                    ColorPickerDialogBuilder.this.setTitle(ColorPickerDialogBuilder.this.firstTitle);
                }
            }
        });
        pickerContainer.addView(colorPickerView, pickerParams);
        builder.setView(contentView);
    }

    /**
     * Create a new color picker dialog
     *
     * @param context The context
     * @return A new dialog builder
     */
    public static ColorPickerDialogBuilder with(Context context) {
        return with(context, null);
    }

    /**
     * Create a new color picker dialog and set the bitmap for color selection
     *
     * @param context The context
     * @param bitmap  The bitmap to select color from
     * @return A new dialog builder
     */
    public static ColorPickerDialogBuilder with(Context context, Bitmap bitmap) {
        return new ColorPickerDialogBuilder(context, bitmap);
    }

    /**
     * Set the title text of the color picker
     *
     * @param title The title
     * @return This dialog builder
     */
    public ColorPickerDialogBuilder setTitle(String title) {
        // firstTitle keeps only the first non-empty title, so later RGB titles never replace the
        // one restored on deselect.
        if (TextUtils.isEmpty(this.firstTitle)) this.firstTitle = title;
        titleView.setText(title);
        return this;
    }

    /**
     * Set the initially selected color
     *
     * @param color The color
     * @return This dialog builder
     */
    public ColorPickerDialogBuilder initialColor(int color) {
        // Only slot 0 is set; the other slots keep their values.
        this.initialColor[0] = color;
        return this;
    }

    /**
     * Set a set of initially selected color
     *
     * @param colors The array of colors
     * @return This dialog builder
     */
    public ColorPickerDialogBuilder initialColors(int[] colors) {
        // At most 5 colours are copied and the rest are ignored. A shorter array leaves the later
        // slots untouched.
        for (int i = 0; i < colors.length && i < initialColor.length; i++) {
            initialColor[i] = colors[i];
        }
        return this;
    }

    /**
     * Set the type of color picker wheel to show in the dialog
     *
     * @param wheelType CIRCLE or FLOWER
     * @return This dialog builder
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        ColorWheelRenderer renderer = ColorWheelRendererBuilder.getRenderer(wheelType);
        colorPickerView.setRenderer(renderer);
        return this;
    }

    /**
     * Set the density of the color picker wheel in the dialog
     *
     * @param density The color picker density
     * @return This dialog builder
     */
    public ColorPickerDialogBuilder density(int density) {
        this.colorPickerView.setDensity(density);
        return this;
    }

    /**
     * Add a listener that responds when a new color is selected.
     *
     * @param listener The listener
     * @return This dialog builder
     */
    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.colorPickerView.addOnColorSelectedListener(listener);
        return this;
    }

    /**
     * Set the confirm button
     *
     * @param text     The text for the button
     * @param listener The listener to call when the button is clicked
     * @return This dialog builder
     */
    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        confirmButton.setText(text);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The listener is not called while colorPickerView.isSelectionEmpty() is true.
                if (listener != null && !colorPickerView.isSelectionEmpty()) {
                    int selectColor = colorPickerView.getSelectedColor();
                    Integer[] allColors = colorPickerView.getAllColors();
                    listener.onClick(dialog, selectColor, allColors);
                }
            }
        });
        return this;
    }

    /**
     * Set the negative button
     *
     * @param text     The text for the button
     * @param listener The listener for the button
     * @return This dialog builder
     */
    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    // The button index is always passed as 0.
                    listener.onClick(dialog, 0);
                }
            }
        });
        return this;
    }

    /**
     * Hide the slider bars
     *
     * @return This dialog builder
     */
    public ColorPickerDialogBuilder noSliders() {
        this.isLightnessSliderEnabled = false;
        this.isAlphaSliderEnabled = false;
        return this;
    }

    /**
     * Display only the alpha slider
     *
     * @return This dialog builder
     */
    public ColorPickerDialogBuilder alphaSliderOnly() {
        this.isLightnessSliderEnabled = false;
        this.isAlphaSliderEnabled = true;
        return this;
    }

    /**
     * Display only the lightness slider
     *
     * @return This dialog builder
     */
    public ColorPickerDialogBuilder lightnessSliderOnly() {
        this.isLightnessSliderEnabled = true;
        this.isAlphaSliderEnabled = false;
        return this;
    }

    /**
     * Set whether to show an alpha slider
     *
     * @param show If true the color picker will show a alpha slider
     * @return This dialog builder
     */
    public ColorPickerDialogBuilder showAlphaSlider(boolean show) {
        this.isAlphaSliderEnabled = show;
        return this;
    }

    /**
     * Set whether to show an lightness slider
     *
     * @param show If true the color picker will show a lightness slider
     * @return This dialog builder
     */
    public ColorPickerDialogBuilder showLightnessSlider(boolean show) {
        this.isLightnessSliderEnabled = show;
        return this;
    }

    /**
     * Set whether to show an hex edit
     *
     * @param show If true the color picker will show a hex edit
     * @return This dialog builder
     */
    public ColorPickerDialogBuilder showColorEdit(boolean show) {
        this.isColorEditEnabled = show;
        return this;
    }

    /**
     * Set the color of hex edit text
     */
    public ColorPickerDialogBuilder setColorEditTextColor(int color) {
        this.colorPickerView.setColorEditTextColor(color);
        return this;
    }

    /**
     * Set whether to show the color preview
     *
     * @param show If true the color picker will show the preview
     * @return This dialog builder
     */
    public ColorPickerDialogBuilder showColorPreview(boolean show) {
        this.isPreviewEnabled = show;
        // Turning the preview off also resets the colour count to 1.
        if (!show) pickerCount = 1;
        return this;
    }

    /**
     * Set the number of color selectors to appear in the Color Picker
     *
     * @param num number of colors to display
     * @return This dialog builder
     * @throws IndexOutOfBoundsException if num is greater than 5 or less than 1
     */
    public ColorPickerDialogBuilder setPickerCount(int num) throws IndexOutOfBoundsException {
        // The limit of 1 to 5 matches the five slots in initialColor.
        if (num < 1 || num > 5) {
            throw new IndexOutOfBoundsException("Picker Can Only Support 1-5 Colors");
        }

        this.pickerCount = num;
        // Choosing more than one colour forces the preview on.
        if (pickerCount > 1) isPreviewEnabled = true;
        return this;
    }

    /**
     * Create the AlertDialog with the supplied settings
     *
     * @return The AlertDialog
     */
    public AlertDialog build() {
        Context context = builder.getContext();

        // The initial colours and the selected index go to the picker before any slider or edit is
        // attached.
        colorPickerView
                .setInitialColors(initialColor, getStartOffset(initialColor));

        // Views are added below the picker in this order: lightness slider, alpha slider, hex
        // edit, preview.
        if (isLightnessSliderEnabled) {
            LinearLayout.LayoutParams lightnessParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getDimensionAsPx(context, R.dimen.default_slider_height));
            lightnessParams.setMargins(defaultMargin, 0, defaultMargin, 0);
            lightnessSlider = new LightnessSlider(context);
            lightnessSlider.setLayoutParams(lightnessParams);
            pickerContainer.addView(lightnessSlider);
            colorPickerView.setLightnessSlider(lightnessSlider);
            lightnessSlider.setColor(getStartColor(initialColor));
        }

        if (isAlphaSliderEnabled) {
            LinearLayout.LayoutParams alphaParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getDimensionAsPx(context, R.dimen.default_slider_height));
            alphaParams.setMargins(defaultMargin, 0, defaultMargin, 0);
            alphaSlider = new AlphaSlider(context);
            alphaSlider.setLayoutParams(alphaParams);
            pickerContainer.addView(alphaSlider);
            colorPickerView.setAlphaSlider(alphaSlider);
            alphaSlider.setColor(getStartColor(initialColor));
        }

        if (isColorEditEnabled) {
            LinearLayout.LayoutParams hexParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            hexParams.rightMargin = hexParams.leftMargin = getDimensionAsPx(context, R.dimen.default_padding_side);
            colorEdit = (EditText) View.inflate(context, R.layout.picker_edit, null);
            colorEdit.setSingleLine();
            colorEdit.setVisibility(View.GONE);
            // 全部是大写. Nine characters fit "#" plus eight ARGB hex digits.
            colorEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(9)});

            pickerContainer.addView(colorEdit, hexParams);
            // The starting text is "#AARRGGBB" in upper case.
            colorEdit.setText("#" + Integer.toHexString(getStartColor(initialColor)).toUpperCase());
            colorPickerView.setColorEdit(colorEdit);
        }

        if (isPreviewEnabled) {
            colorPreview = (LinearLayout) View.inflate(context, R.layout.color_preview, null);
            colorPreview.setVisibility(View.GONE);
            pickerContainer.addView(colorPreview);

            // Create new previews
            if (initialColor.length == 0) {
                ImageView imagePreview =
                        (ImageView) View.inflate(context, R.layout.color_selector, null);
                imagePreview.setImageDrawable(new ColorDrawable(Color.WHITE));
            } else {
                // At most pickerCount previews are added, and the loop stops at the first empty
                // slot.
                for (int i = 0; i < initialColor.length && i < pickerCount; i++) {
                    if (initialColor[i] == null) break;


                    LinearLayout colorSelector =
                            (LinearLayout) View.inflate(context, R.layout.color_selector, null);
                    ImageView imagePreview = (ImageView) colorSelector.findViewById(R.id.image_preview);
                    imagePreview.setImageDrawable(new ColorDrawable(initialColor[i]));
                    colorPreview.addView(colorSelector);
                }
            }
            colorPreview.setVisibility(View.VISIBLE);
            colorPickerView.setColorPreview(colorPreview,getStartOffset(initialColor));

        }
        dialog = builder.create();
        return dialog;
    }

    // Index of the selected color
    private Integer getStartOffset(Integer[] selectedColors) {
        // With k leading non-null entries the result is k/2 rounded down. For example, three
        // colours give index 1 and five give 2. An empty array or a null first slot gives 0.
        Integer selectedIndex = 0;
        for (int i = 0; i < selectedColors.length; i++) {
            if (selectedColors[i] == null) {
                break;
            }
            selectedIndex = (i + 1) / 2;
        }

        return selectedIndex;
    }

    // The selected color
    private int getStartColor(Integer[] selectedColors) {
        // Returns the colour stored at the index computed by getStartOffset(Integer[]), or white
        // if that slot is empty.
        Integer selectedIndex = getStartOffset(selectedColors);
        if (selectedIndex == null || selectedColors[selectedIndex] == null) {
            return Color.WHITE;
        } else {
            return selectedColors[selectedIndex];
        }
    }

    // Dimension rounded to pixels
    private static int getDimensionAsPx(Context context, int res) {
        Resources resources = context.getResources();
        // Adding 0.5 before truncating rounds to the nearest pixel, so 10.6 becomes 11.
        return (int) (resources.getDimension(res) + 0.5f);
    }
}
