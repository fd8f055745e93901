package com.elvovia.ad.internal;

/** The monitor that reads and writes of the ad files hold, so they never interleave. */
public class FileLock {
}
