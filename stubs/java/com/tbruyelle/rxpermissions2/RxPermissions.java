// A small replacement for RxPermissions, written for this app: request(...) emits true at once when
// every permission is granted, else asks the system through a headless fragment and emits its answer.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Uses the host activity, and throws if the fragment is not attached; RxPermissions instead
     * works through the fragment's child fragment manager.
     */
    public RxPermissions(Fragment fragment) {
        this(fragment.requireActivity());
    }

    /** Asks when subscribed to, as the original does. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            // An empty permission list emits true here, while RxPermissions rejects it with an
            // IllegalArgumentException.
            boolean granted = true;
            for (String p : permissions) {
                granted &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) return Observable.just(true);
            FragmentManager fm = activity.getSupportFragmentManager();
            RequestFragment f = (RequestFragment) fm.findFragmentByTag(TAG);
            if (f == null) {
                f = new RequestFragment();
                fm.beginTransaction().add(f, TAG).commitNow();
            }
            f.answer = PublishSubject.create();
            f.requestPermissions(permissions, 42);
            return f.answer;
        });
    }

    public static class RequestFragment extends Fragment {
        PublishSubject<Boolean> answer;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
            if (answer == null) return;
            boolean granted = results.length == permissions.length;
            for (int r : results) granted &= r == PackageManager.PERMISSION_GRANTED;
            answer.onNext(granted);
            answer.onComplete();
        }
    }
}
