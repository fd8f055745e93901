package com.elvovia.ad.internal.context;

/** Kept for reading ad contexts; nothing calls it yet. */
public class AdContextReader {
}
