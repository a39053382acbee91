/*
 * Shows a vertical strip of hair colour swatches and reports which one the user taps. init()
 * inflates a wrapper layout, then adds one swatch for each numbered drawable it finds by name,
 * stopping at the first gap in the numbering. Each swatch has a selection overlay. init(),
 * selectFirst() and the click handlers all use the container field to show the overlay on one
 * swatch and hide it on the rest. A tap highlights that swatch and passes its index to the
 * listener, if one is set.
 */
package com.zentenia.panels.okcancel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bramerel.editor.games.rhinoplasty.nose.R;
import com.zentenia.panels.bars.ColorPickerBar;

public class HairColorPickerBar extends LinearLayout {

    private Context context;
    private View view;
    private ViewGroup container;

    private boolean init = false;

    /**
     * Receives the zero-based swatch index on each tap; it may stay null, and then taps only move
     * the highlight.
     */
    private ColorPickerBar.OnColorChangeListener onColorChangeListener;

    /**
     * The one- and two-argument constructors chain to the three-argument one, which sets padding
     * and vertical orientation, and then build the swatches; the three-argument constructor on its
     * own does not call init().
     */
    public HairColorPickerBar(Context context) {
        this(context, null, 0);
        init();
    }

    public HairColorPickerBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public HairColorPickerBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        this.context = context;
        setPadding(3, 3, 3, 10);

        setOrientation(VERTICAL);
    }

    public void setOnColorChangeListener(ColorPickerBar.OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    /**
     * Moves the highlight back to swatch 0; init() must have run first, because container is only
     * assigned there.
     */
    public void selectFirst() {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (i == 0) {
                container.getChildAt(i).findViewById(R.id.imageSelected).setVisibility(View.VISIBLE);
            } else {
                container.getChildAt(i).findViewById(R.id.imageSelected).setVisibility(View.INVISIBLE);
            }
        }
    }

    public void init() {
        // No parent is passed to the inflater, so the root layout attributes of the inflated file
        // are ignored when it is added here.
        view = View.inflate(context, R.layout.view_haircolor, null);

        container = (ViewGroup) view.findViewById(R.id.container);

        addView(view);

        boolean next = true;
        int i = 0;

        // Add one filter per drawable hairchange_filter_NN until the next one is missing
        while (next) {
            // Numbers below 10 get a leading zero, so i = 7 looks up hairchange_filter_07 and i =
            // 12 looks up hairchange_filter_12.
            String suffix;
            if (i < 10) {
                suffix = "0" + i;
            } else {
                suffix = "" + i;
            }

            int id = getResources().getIdentifier("hairchange_filter_" + suffix, "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, which ends the loop; if
            // number 00 is missing, no swatch is added at all.
            if (id != 0) {
                final ViewGroup image = (ViewGroup) View.inflate(context, R.layout.haircolorfilter, null);

                ImageView iview = (ImageView) image.findViewById(R.id.image);
                ImageView imageSelected = (ImageView) image.findViewById(R.id.imageSelected);
                iview.setImageResource(id);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                container.addView(image, params);

                if (i == 0) {
                    imageSelected.setVisibility(View.VISIBLE);
                }

                // Copied into a final local so each click handler keeps its own swatch index while
                // the loop variable moves on.
                final int filterIndex = i;

                iview.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Treats child position as swatch index, which holds because swatches are
                        // appended in numbering order.
                        for (int i = 0; i < container.getChildCount(); i++) {
                            if (i == filterIndex) {
                                container.getChildAt(i).findViewById(R.id.imageSelected).setVisibility(View.VISIBLE);
                            } else {
                                container.getChildAt(i).findViewById(R.id.imageSelected).setVisibility(View.INVISIBLE);
                            }
                        }
                        if (onColorChangeListener != null) {
                            onColorChangeListener.onChange(filterIndex);
                        }
                    }
                });
            } else {
                next = false;
            }

            i++;
        }

        invalidate();
    }

}
