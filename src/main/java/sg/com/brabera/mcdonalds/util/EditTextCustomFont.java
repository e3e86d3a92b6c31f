package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that can show a fixed prefix (for example a country dialling code) before the
 * input. The prefix is drawn, not typed: getText() never contains it.
 */
public class EditTextCustomFont extends EditText {

	private String prefix;
	private boolean prefixVisible;
	private int basePaddingLeft;

	public EditTextCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		basePaddingLeft = getPaddingLeft();
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
		updatePadding();
	}

	public void setPrefixVisible(boolean visible) {
		this.prefixVisible = visible;
		updatePadding();
	}

	private boolean showsPrefix() {
		return prefixVisible && prefix != null && !prefix.isEmpty();
	}

	private void updatePadding() {
		int left = basePaddingLeft;
		if (showsPrefix()) {
			left += Math.round(getPaint().measureText(prefix + " "));
		}
		setPadding(left, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showsPrefix()) {
			getPaint().setColor(getCurrentTextColor());
			canvas.drawText(prefix, getScrollX() + basePaddingLeft, getBaseline(), getPaint());
		}
	}
}
