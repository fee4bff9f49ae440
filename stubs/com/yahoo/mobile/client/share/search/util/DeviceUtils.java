// Stand-in for the search SDK's DeviceUtils (not served): a random device id, the same for the whole process.
package com.yahoo.mobile.client.share.search.util;

import java.util.UUID;

public final class DeviceUtils {

    private static final String DEVICE_ID = UUID.randomUUID().toString();

    private DeviceUtils() {
    }

    public static String getDeviceId() {
        return DEVICE_ID;
    }
}
