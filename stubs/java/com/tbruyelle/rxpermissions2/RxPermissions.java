/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2.RxPermissions).
 * Written from the app's calls; not the library's code.
 *
 * request(...) emits one Boolean: true when every permission is granted. Permissions already granted
 * answer at once; otherwise they are asked for through a headless child fragment of the given
 * fragment, which emits when the system answers.
 */
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissionsStandIn";

    private final Fragment fragment;

    public RxPermissions(Fragment fragment) {
        this.fragment = fragment;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() {
                if (allGranted(fragment.requireContext(), permissions)) {
                    return Observable.just(true);
                }
                PermissionFragment asker = new PermissionFragment();
                Bundle args = new Bundle();
                args.putStringArray(PermissionFragment.PERMISSIONS, permissions);
                asker.setArguments(args);
                FragmentManager manager = fragment.getChildFragmentManager();
                manager.beginTransaction().add(asker, TAG).commitAllowingStateLoss();
                return asker.result;
            }
        });
    }

    static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions once it is attached, emits whether all were granted, then removes
     * itself.
     */
    public static class PermissionFragment extends Fragment {

        static final String PERMISSIONS = "permissions";
        private static final int REQUEST_CODE = 42;

        final PublishSubject<Boolean> result = PublishSubject.create();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String[] permissions = getArguments() == null ? null : getArguments().getStringArray(PERMISSIONS);
            if (permissions == null || savedInstanceState != null) {
                // Re-created by the system after the request that owned it is gone.
                remove();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int grant : grantResults) {
                granted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            result.onNext(granted);
            result.onComplete();
            remove();
        }

        private void remove() {
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
