package base;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * The base of the app's pages: the root view, the loading dialog, and hooks that run as the page is
 * shown and hidden (lazyLoad and onReload when it shows, markShouldLoad when it hides).
 */
public class BaseFragment extends Fragment {
    public View rootView;
    public Dialog loadingDialog;

    public void lazyLoad() {
    }

    public void markShouldLoad() {
    }

    public void onVisible() {
    }

    public void onInvisible() {
    }

    public void onReload() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            shown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onInvisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onInvisible();
            markShouldLoad();
        } else {
            shown();
        }
    }

    private void shown() {
        onVisible();
        lazyLoad();
        onReload();
    }
}
