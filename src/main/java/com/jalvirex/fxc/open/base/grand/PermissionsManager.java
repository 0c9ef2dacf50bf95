/*
 * A process-wide singleton that asks only for permissions not yet granted and keeps each request's
 * callback until the answer arrives. The activity has to pass its permission results to
 * notifyPermissionsChange, which settles each pending callback and then drops it. The public
 * methods are synchronized, so requests and results from different threads do not interleave.
 */
package com.jalvirex.fxc.open.base.grand;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 运行时权限：只申请尚未授予的权限；结果由 Activity.onRequestPermissionsResult 经
 * notifyPermissionsChange 交回
 */
public class PermissionsManager {
    /**
     * Every request uses this one code, so results are matched to pending entries by permission
     * name, not by request code.
     */
    private static final int REQUEST_CODE = 1001;
    private static PermissionsManager sInstance;
    private final List<Pending> mPending = new ArrayList<Pending>();

    public static synchronized PermissionsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionsManager();
        }
        return sInstance;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity,
                                                                    String[] permissions,
                                                                    PermissionsResultAction action) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already granted, the callback fires at once on the calling thread; no
        // system dialog opens and no pending entry is stored.
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        // The entry is stored before the system request, so the result finds it when it arrives.
        mPending.add(new Pending(missing, action));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * 把申请结果交给等待这些权限的回调：一个被拒绝即 onDenied，全部授予即 onGranted
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        // The system's results array lines up index by index with the permissions array, and the
        // indexOf lookup below relies on that.
        List<String> answered = Arrays.asList(permissions);
        Iterator<Pending> iterator = mPending.iterator();
        while (iterator.hasNext()) {
            Pending pending = iterator.next();
            String denied = null;
            boolean allGranted = true;
            for (String permission : pending.permissions) {
                int index = answered.indexOf(permission);
                // A permission missing from this answer keeps the entry waiting, unless another of
                // its permissions was denied.
                if (index < 0) {
                    allGranted = false;
                } else if (results[index] != PackageManager.PERMISSION_GRANTED && denied == null) {
                    denied = permission;
                }
            }
            // For an entry [CAMERA, RECORD_AUDIO]: CAMERA granted and RECORD_AUDIO denied gives
            // onDenied(RECORD_AUDIO). If only CAMERA comes back granted, the entry stays for a
            // later answer.
            if (denied != null) {
                iterator.remove();
                pending.action.onDenied(denied);
            } else if (allGranted) {
                iterator.remove();
                pending.action.onGranted();
            }
        }
    }

    private static class Pending {
        final List<String> permissions;
        final PermissionsResultAction action;

        Pending(List<String> permissions, PermissionsResultAction action) {
            this.permissions = permissions;
            this.action = action;
        }
    }
}
