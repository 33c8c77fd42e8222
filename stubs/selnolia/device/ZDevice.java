/*
 * Stand-in for the box's firmware library (selnolia.device), which no registry serves: one
 * storage device, known by its mount path. No system properties (BoxModel fills the list from
 * selnolia.usb).
 */
package selnolia.device;

public class ZDevice {

    private final String mPath;

    public ZDevice(String path) {
        mPath = path;
    }

    /**
     * The mount path of the device.
     */
    public String getPath() {
        return mPath;
    }
}
