/*
 * Checks which callback PermissionUtils.onRequestPermissionsResult runs. When the answer is not
 * for this request, it runs neither. It runs the grant callback only when every result is granted,
 * and the deny callback otherwise.
 */
package com.zentenia.util;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;

import org.junit.Test;

public class PermissionUtilsTest {
    private final StringBuilder ran = new StringBuilder();

    /**
     * Clears the log first, so the returned text names only the callback run by this call.
     */
    private String answer(boolean isThisRequest, int... results) {
        ran.setLength(0);
        PermissionUtils.onRequestPermissionsResult(isThisRequest, results, () -> ran.append("granted"), () -> ran.append("denied"));
        return ran.toString();
    }

    @Test
    public void grantedOnlyWhenEveryResultIs() {
        int yes = PackageManager.PERMISSION_GRANTED, no = PackageManager.PERMISSION_DENIED;
        assertEquals("", answer(false, yes));
        assertEquals("granted", answer(true, yes, yes));
        assertEquals("denied", answer(true, yes, no));
        // An empty result array counts as denied, not granted.
        assertEquals("denied", answer(true));
    }
}
