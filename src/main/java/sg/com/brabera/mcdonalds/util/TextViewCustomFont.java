/*
 * A TextView that adds nothing to the platform widget; its one constructor is the one that XML
 * inflation calls.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewCustomFont extends TextView {

	public TextViewCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
