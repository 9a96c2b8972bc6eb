/*
 * Exposes the engine's filter types, in enum declaration order, as the list FilterAdapter shows.
 */
package com.telletor.redcamera.magic.constants;

import com.seu.magicfilter.filter.helper.MagicFilterType;

public class FilterConstants {
    // No filter first, then every filter type the engine offers.
    public static final MagicFilterType[] FILTER_TYPES = MagicFilterType.values();
}
