/*
 * Adapts a one-step show method to Runnable so a subclass can be posted; run does nothing but call
 * show.
 */
package com.elvovia.ad;

/** A Runnable that shows one step each time it runs; the step reposts it as needed. */
public abstract class RepeatingTask implements Runnable {
    @Override
    public void run() {
        show();
    }

    public abstract void show();
}
