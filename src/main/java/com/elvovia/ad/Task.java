/*
 * Catches Throwable, not just Exception, so Errors are passed to ErrorReporter.report as well and
 * run itself always returns normally.
 */
package com.elvovia.ad;

/** A Runnable whose throw is reported instead of reaching the thread that runs it. */
public abstract class Task implements Runnable {
    @Override
    public void run() {
        try {
            execute();
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }
    }

    public abstract void execute();
}
