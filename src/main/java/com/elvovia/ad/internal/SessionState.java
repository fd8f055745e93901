package com.elvovia.ad.internal;

/** Kept for the session's state; nothing reads it yet. */
public class SessionState {
}
