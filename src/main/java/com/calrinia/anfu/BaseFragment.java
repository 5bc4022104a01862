package com.calrinia.anfu;

import androidx.fragment.app.Fragment;

import com.calrinia.anfu.view.LoadingDialog;

/**
 * Base of the tab fragments: a loading dialog over the hosting activity.
 */
public class BaseFragment extends Fragment {

    private LoadingDialog loadingDialog;

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
