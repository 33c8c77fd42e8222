/*
 * Stand-in for the box's firmware library (selnolia.model), which no registry serves: the box
 * model and its mounted devices. Defaults: model 0, no USB device. System properties:
 *   selnolia.box.model  the model number getBoxModel returns (an int, default 0)
 *   selnolia.usb        mounted USB storage paths, separated by File.pathSeparator; each one that
 *                       is an existing directory is listed as a device of type 2
 */
package selnolia.model;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import selnolia.device.ZDevice;

public class BoxModel {

    private static final int TYPE_USB_STORAGE = 2;

    /**
     * The model found by the last {@link #getBoxModel(Context)} call.
     */
    public static int sModel = 0;

    private BoxModel() {
    }

    /**
     * Reads the model number, keeps it in {@link #sModel} and returns it.
     */
    public static int getBoxModel(Context context) {
        sModel = Integer.getInteger("selnolia.box.model", 0);
        return sModel;
    }

    /**
     * The device access of the given model; the stand-in is the same for every model.
     */
    public static BoxModel getModel(Context context, int model) {
        return new BoxModel();
    }

    /**
     * @param type 2 = mounted USB storage; other types have no devices here
     * @param flag unused by the stand-in
     * @return a new list, empty when nothing is mounted
     */
    public ArrayList<ZDevice> getDeviceList(int type, boolean flag) {
        ArrayList<ZDevice> devices = new ArrayList<>();
        if (type != TYPE_USB_STORAGE) {
            return devices;
        }
        String paths = System.getProperty("selnolia.usb");
        if (paths == null || paths.isEmpty()) {
            return devices;
        }
        for (String path : paths.split(File.pathSeparator)) {
            String p = path.trim();
            if (!p.isEmpty() && new File(p).isDirectory()) {
                devices.add(new ZDevice(p));
            }
        }
        return devices;
    }
}
