// Stand-in for the maker's com.lanvalix.fsc.junit.helpers.TestController (library not available here).
package com.lanvalix.fsc.junit.helpers;

import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;

/** Prepares and cleans up around a JUnit run; called by the runner that owns the run. */
public interface TestController {
    void before(Runner runner, RunNotifier notifier);

    void after(Runner runner, RunNotifier notifier);

    Priority getPriority();

    enum Priority { High }
}
