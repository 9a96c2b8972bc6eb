package com.telletor.redcamera.magic.constants;

import com.seu.magicfilter.c.c.b;

public class FilterConstants {
    // No filter first, then every filter type the engine offers.
    public static final b[] FILTER_TYPES = b.values();
}
