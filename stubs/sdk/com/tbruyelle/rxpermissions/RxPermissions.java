// Stand-in for the RxPermissions library: asks Android for runtime permissions and emits whether all were granted.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * On subscribe, request emits true at once if nothing is missing; otherwise a headless fragment
 * asks for the rest and emits whether every result was granted.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                List<String> missing = new ArrayList<String>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                // Empty input emits true here; RxPermissions itself throws
                // IllegalArgumentException for it.
                if (missing.isEmpty()) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                    return;
                }
                PermissionFragment fragment = new PermissionFragment();
                fragment.subscriber = subscriber;
                activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
                fragment.requestPermissions(missing.toArray(new String[0]), 42);
            }
        });
    }

    public static class PermissionFragment extends Fragment {
        Subscriber<? super Boolean> subscriber;

        public PermissionFragment() {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (subscriber != null) {
                subscriber.onNext(granted);
                subscriber.onCompleted();
                subscriber = null;
            }
        }
    }
}
