/*
 * Constant switches; DEBUG seeds LogG's flag, keeping debug logging off.
 */
package com.elvitro.Util;

public class Env {

    public static final boolean DISABLE = false;
    public static final boolean ENABLE = true;
    public static final boolean DEBUG = false;
}
