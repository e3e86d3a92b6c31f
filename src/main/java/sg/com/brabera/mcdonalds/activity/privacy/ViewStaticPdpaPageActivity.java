/*
 * Shows one page, titled from the "AuditHeader" extra. A non-empty "Url" extra is loaded into the
 * web view. Otherwise the scroll view shows a loading text while a background ServiceTask fetches
 * the content for the "AuditType" extra through ApiClient. Its callback, run on the main thread,
 * then replaces that text with the content or with an error message.
 */
package sg.com.brabera.mcdonalds.activity.privacy;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.api.ApiClient;
import sg.com.brabera.mcdonalds.app.BaseActivity;
import sg.com.brabera.mcdonalds.app.TaskExecutor;
import sg.com.brabera.mcdonalds.task.ServiceCallback;
import sg.com.brabera.mcdonalds.task.ServiceTask;
import sg.com.brabera.mcdonalds.util.StringUtils;

/**
 * Shows a static page: the given URL in a web view, or, without a URL, the content the backend
 * holds for the given audit type.
 */
public class ViewStaticPdpaPageActivity extends BaseActivity {

	private TextView content;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_static_pdpa_page);
		String auditType = getIntent().getStringExtra("AuditType");
		String url = getIntent().getStringExtra("Url");
		((TextView) findViewById(R.id.static_page_header)).setText(getIntent().getStringExtra("AuditHeader"));
		content = (TextView) findViewById(R.id.static_page_content);

		// Only one of the web view and the scroll view is made visible here; the other keeps the
		// visibility the layout gives it.
		if (!StringUtils.isEmpty(url)) {
			WebView web = (WebView) findViewById(R.id.static_page_web);
			web.setVisibility(View.VISIBLE);
			web.loadUrl(url);
		} else {
			findViewById(R.id.static_page_scroll).setVisibility(View.VISIBLE);
			content.setText(R.string.static_page_loading);
			loadContent(auditType);
		}
	}

	private void loadContent(String auditType) {
		ServiceCallback<String> callback = new ServiceCallback<String>(this) {
			@Override
			protected void onComplete(Throwable t, String result) {
				// A thrown exception and an empty answer both count as failure. The exception's
				// message is added on a second line only when there is one, giving the error
				// string, then a line break, then e.g. "No backend address is set".
				if (t != null || StringUtils.isEmpty(result)) {
					String message = (t == null) ? null : StringUtils.getErrorMessage(t);
					content.setText(StringUtils.isEmpty(message) ? getString(R.string.static_page_error)
							: getString(R.string.static_page_error) + "\n" + message);
				} else if (result.contains("<")) {
					// Any "<" in the answer makes it render as HTML in legacy mode; other text is
					// shown exactly as received.
					content.setText(Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY));
				} else {
					content.setText(result);
				}
			}
		};
		TaskExecutor.execute(new ServiceTask<String, String>(callback) {
			@Override
			protected String run(String[] params) throws Exception {
				// params[0] is the audit type passed as the trailing argument of
				// TaskExecutor.execute below.
				return ApiClient.getInstance().getAuditContent(params[0]);
			}
		}, auditType);
	}
}
