/*
 * The host's start of the app: runs Foodpix under Robolectric for the start command
 * (mvn -q test-compile exec:exec@run, see the README) and exits with 0 when the run went through.
 */
package com.cynorix.foodpix;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Launcher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppRun.class);
        for (Failure failure : result.getFailures())
            System.out.println("Failed: " + failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
