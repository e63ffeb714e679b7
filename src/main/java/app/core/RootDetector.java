/*
 * Reports whether the device looks rooted by combining three local checks: "test-keys" in the
 * build tags, a Superuser.apk file under /system/app, and any output from running which for su.
 * isRooted evaluates them in that order and stops at the first that returns true, so the
 * process-spawning check runs only when the two cheaper ones do not match. Each check turns its
 * own exceptions into false, so an error never makes a device look rooted.
 */
package app.core;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.util.Utility;

/**
 * Provides a simple root detection.
 */
public class RootDetector {

    private static final String TAG = AgentConfig.prefix + "RootDetector";

    private static final File superuserApk = new File("/system/app/Superuser.apk");
    /**
     * Passed as an argument array, so exec starts the which binary at that absolute path with su
     * as its single argument, without going through a shell.
     */
    private static final String[] whichCommand = new String[]{"/system/xbin/which", "su"};

    private static boolean hasSuBinaryInPath() {
        Process process;
        try {
            // If the binary is missing or the process cannot be started, su is treated as absent.
            process = Runtime.getRuntime().exec(whichCommand);
        } catch (Exception e) {
            return false;
        }

        BufferedReader reader = null;
        try {
            List<String> response = new ArrayList<String>();

            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
            // Any printed line counts as a hit, e.g. one path line gives size 1 and true, while no
            // output gives false; the exit code is not consulted.
            return response.size() > 0;
        } catch (Exception e) {
            if (AgentConfig.debug) {
                Utility.logException(TAG, "unable to read response from 'which' command", e);
            }
            return false;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                if (AgentConfig.debug) {
                    Utility.logException(TAG, "unable to close stream", e);
                }
            }
        }
    }

    private static boolean superuserApkExists() {
        try {
            return superuserApk.exists();
        } catch (Exception e) {
            if (AgentConfig.debug) {
                Utility.logException(TAG, superuserApk.toString(), e);
            }
            return false;
        }
    }

    private static boolean hasTestKeys() {
        String buildTags;
        boolean hasTestKeys = false;

        // Build.TAGS can be null, in which case the result stays false.
        if (Build.TAGS != null) {
            buildTags = Build.TAGS;
            hasTestKeys = buildTags.contains("test-keys");
        }
        return hasTestKeys;
    }


    /**
     * Quickly hard wired configured blacklist checker. No checks against a possibly up-to-date list are performed.
     *
     * @return True if the device is considered rooted by local resources. False otherwise.
     */
    public static boolean isRooted() {
        return (hasTestKeys() || superuserApkExists() || hasSuBinaryInPath());
    }
}
