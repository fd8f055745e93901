package com.elvovia.ad.internal.system;

/** Kept for system helpers; nothing calls it yet. */
public class SystemHelper {
}
