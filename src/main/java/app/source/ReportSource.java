package app.source;

import org.jupnp.model.meta.Device;

/**
 * A UPnP device as a cast target, labelled by its friendly name.
 */
public class ReportSource {

    private final Device device;

    public ReportSource(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    @Override
    public String toString() {
        return device.getDetails().getFriendlyName();
    }
}
