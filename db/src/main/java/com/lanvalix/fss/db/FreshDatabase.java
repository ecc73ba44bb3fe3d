/*
 * Test controller hook that rebuilds the database before the first test run by calling drop,
 * create and upgrade with empty arguments. Later calls do nothing because of a static flag. It
 * reports high priority.
 */
package com.lanvalix.fss.db;

import com.lanvalix.fsc.junit.helpers.TestController;

import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;

public class FreshDatabase implements TestController
{

    /**
     * Static, so it is shared across instances; it is set only after all three steps return.
     */
    private static boolean executed = false;

    @Override
    public void after(Runner runner, RunNotifier notifier)
    {
    }

    @Override
    public void before(Runner runner, RunNotifier notifier)
    {
        if ( !executed )
        {
            DbDrop.main(new String[0]);
            DbCreate.main(new String[0]);
            DbUpgrade.main(new String[0]);
            executed = true;
        }
    }

    @Override
    public Priority getPriority()
    {
        return TestController.Priority.High;
    }

}
