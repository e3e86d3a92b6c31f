/*
 * Routes the Fragment lifecycle calls to hooks that subclasses override, so subclasses need not
 * call super in them.
 */
package sg.com.brabera.mcdonalds.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** Base of the app's fragments: onCreate runs onCreateFragment, onCreateView onCreateFragmentView. */
public class BaseFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateFragment(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The default onCreateFragmentView returns null, which leaves the fragment without a view,
		// so a fragment meant to be seen must override it.
		return onCreateFragmentView(inflater, container, savedInstanceState);
	}

	protected void onCreateFragment(Bundle savedInstanceState) {
	}

	protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}
