/*
 * Names UTF-8 as the one shared charset constant.
 */
package com.elvovia.ad.internal;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Encoding {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
}
