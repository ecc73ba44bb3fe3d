/*
 * Test hook that calls DbUpgrade.main with an empty argument array at most once per loaded class,
 * through a static flag shared by all instances; after does nothing.
 */
package com.lanvalix.fss.db;

import com.lanvalix.fsc.junit.helpers.TestController;

import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;

/**
 * Runs the database upgrade once, before the first test
 * that uses this controller.
 */
public class UpgradeableDatabase implements TestController{

    /**
     * Set only after main returns, so an upgrade that throws leaves it false and the next before
     * call tries again.
     */
    private static boolean executed = false;

    @Override
    public void before(Runner runner, RunNotifier notifier) {
        if(!executed){
         DbUpgrade.main(new String[] {});
         executed = true;
        }
    }

    @Override
    public void after(Runner runner, RunNotifier notifier) {
    }

    @Override
    public Priority getPriority() {
        return Priority.High;
    }
}
