/*
 * Applies a font loaded from an asset path to the text it spans, both when the text is measured
 * and when it is drawn.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** Draws its text in a font from the app's assets. */
public class CustomTypefaceSpan extends MetricAffectingSpan {

	private final Typeface typeface;

	public CustomTypefaceSpan(Context context, String assetPath) {
		typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		paint.setTypeface(typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		// Setting the font here too makes layout measure with the same font that is drawn, so line
		// widths and wrapping match what is shown.
		paint.setTypeface(typeface);
	}
}
