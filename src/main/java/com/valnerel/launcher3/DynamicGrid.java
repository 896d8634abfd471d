package com.valnerel.launcher3;

public class DynamicGrid {
    private final DeviceProfile mProfile = new DeviceProfile();

    public DeviceProfile getDeviceProfile() {
        return mProfile;
    }
}
