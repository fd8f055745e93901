package com.elvovia.ad.internal;

/** The role AdLayout plays as a CustomLayoutView's host. */
public interface AdLayoutHost {
}
