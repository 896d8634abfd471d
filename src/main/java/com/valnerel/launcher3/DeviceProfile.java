package com.valnerel.launcher3;

public class DeviceProfile {

    int calculateCellWidth(int width, int countX) {
        return width / countX;
    }

    int calculateCellHeight(int height, int countY) {
        return height / countY;
    }
}
