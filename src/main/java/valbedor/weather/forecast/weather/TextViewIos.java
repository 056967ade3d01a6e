/*
 * TextView that applies the asset font "fonts/lightfont.otf" in each of its three constructors, so
 * both code and XML inflation get it.
 */
package valbedor.weather.forecast.weather;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewIos extends TextView {
    public TextViewIos(final Context context) {
        super(context);
        setType(context);
    }

    public TextViewIos(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public TextViewIos(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setType(context);
    }

    /**
     * A fresh Typeface is loaded from assets for every instance; if loading fails, the stack trace
     * is printed and the default typeface stays.
     */
    private void setType(final Context context) {
        try {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/lightfont.otf");
            setTypeface(tf);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
