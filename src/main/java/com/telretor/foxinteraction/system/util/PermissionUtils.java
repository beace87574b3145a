package com.telretor.foxinteraction.system.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionUtils {

    private final Context context;
    /**
     * Until requestPermission runs, only a result with code -1 matches.
     */
    private int requestCode = -1;

    /**
     * The context must be the Activity that receives onRequestPermissionsResult.
     */
    public PermissionUtils(Context context) {
        this.context = context;
    }

    /**
     * The permissions of the list that are not granted yet.
     */
    public String[] getPermissionsNeeded(ArrayList<String> permissions) {
        ArrayList<String> needed = new ArrayList<>();

        for (String permission : permissions)
            if (!isPermissionGranted(permission))
                needed.add(permission);

        return needed.toArray(new String[0]);
    }

    public boolean isPermissionGranted(String permission) {
        // Checks this process's pid and uid, the same check as checkSelfPermission.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Remembers the code and asks for the permissions; an empty array asks nothing. Before API 23
     * the permissions are granted at install.
     */
    public void requestPermission(String[] permissions, int requestCode) {
        // Stored even when nothing is asked, so a later result with this code is still recognised.
        this.requestCode = requestCode;

        // Below API 23, with an empty array, or with a context that is not an Activity, no dialog
        // appears and no result callback follows.
        if (permissions.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context instanceof Activity)
            ((Activity) context).requestPermissions(permissions, requestCode);
    }

    /**
     * True when the result is for the remembered code and nothing was denied.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result for another code counts as not granted here.
        if (requestCode != this.requestCode)
            return false;

        // An empty grantResults has nothing denied, so it returns true.
        for (int result : grantResults)
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;

        return true;
    }

    public static class Permissions {

        /**
         * Everything the field work needs: phone state (device id), location, camera, microphone
         * and storage.
         */
        public static ArrayList<String> process() {
            // storage() builds a new list on every call, so adding to it leaves the other sets
            // unchanged.
            ArrayList<String> permissions = storage();
            permissions.addAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
            return permissions;
        }

        public static ArrayList<String> importDB() {
            return storage();
        }

        public static ArrayList<String> sendMail() {
            // Storage as far as the API level allows, plus phone state.
            ArrayList<String> permissions = storage();
            permissions.add(Manifest.permission.READ_PHONE_STATE);
            return permissions;
        }

        /**
         * Only where the system can still grant them: write before API 30, read before API 33.
         */
        private static ArrayList<String> storage() {
            ArrayList<String> permissions = new ArrayList<>();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            return permissions;
        }
    }
}
