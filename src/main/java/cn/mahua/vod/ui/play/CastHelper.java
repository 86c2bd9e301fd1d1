/*
 * Casts a video to DLNA renderers without running a full UPnP stack. findDevices builds jUPnP
 * device models from description URLs listed in a system property. cast fetches the AVTransport
 * service description, then posts SetAVTransportURI followed by Play as SOAP requests over
 * HttpURLConnection. invoke is the shared step: it serializes an action, sends it, parses the
 * reply into the same invocation and throws any failure, so a failed SetAVTransportURI stops cast
 * before Play is sent.
 */
package cn.mahua.vod.ui.play;

import org.jupnp.binding.xml.UDA10DeviceDescriptorBinderImpl;
import org.jupnp.binding.xml.UDA10ServiceDescriptorBinderImpl;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.message.control.IncomingActionResponseMessage;
import org.jupnp.model.message.control.OutgoingActionRequestMessage;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.avtransport.callback.Play;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.diagnostics.Logger;
import app.diagnostics.ObjectDescriber;
import app.diagnostics.ReportBuilder;
import app.model.CellProvider;
import app.source.ReportSource;

/**
 * DLNA cast with jUPnP: reads the renderers' descriptions and sends SetAVTransportURI (URL and DIDL
 * metadata of ReportBuilder) then Play to the AVTransport service. Blocking: call off the main thread.
 */
public class CastHelper {

    /** Description URLs of the renderers on the network (comma separated), as discovery reports them. */
    public static final String DEVICES_PROPERTY = "dlna.devices";

    private static final Logger log = new Logger.LogcatLogger("Cast");
    /**
     * The service type both methods look up; findDevices skips any device that lacks it.
     */
    private static final UDAServiceType AV_TRANSPORT = new UDAServiceType("AVTransport");

    /**
     * Returns an empty list when the property is unset or blank. A location listed twice is
     * fetched and added twice, since nothing removes duplicates.
     */
    public static List<ReportSource> findDevices() {
        List<ReportSource> list = new ArrayList<>();
        for (String location : System.getProperty(DEVICES_PROPERTY, "").split(",")) {
            if (location.trim().isEmpty()) continue;
            try {
                URL url = new URL(location.trim());
                // Builds a bare device model from the URL alone, with the location string as its
                // identity; the description fetched next fills in its services.
                RemoteDevice device = new RemoteDevice(new RemoteDeviceIdentity(new UDN(location), 1800, url, null, null));
                // describe parses the fetched XML into a full device model. A fetch or parse error
                // lands in the catch below, and only that location is skipped.
                device = new UDA10DeviceDescriptorBinderImpl().describe(device, get(url));
                if (device.findService(AV_TRANSPORT) == null) continue;
                log.debug(ObjectDescriber.describeRemoteDevice(device));
                list.add(new ReportSource(device));
            } catch (Exception e) {
                log.warn(location + ": " + e);
            }
        }
        return list;
    }

    /** Hands the url and the media item's metadata to the device and starts it playing. */
    public static void cast(ReportSource target, String url, CellProvider media) throws Exception {
        // Expects target to wrap a RemoteDevice as built by findDevices; any other device type
        // fails this cast.
        RemoteDevice device = (RemoteDevice) target.getDevice();
        RemoteService service = device.findService(AV_TRANSPORT);
        // The device description only names the service and its URIs, so the service's own
        // description is fetched, with its URI resolved against the device URL, to learn the
        // actions that SetAVTransportURI and Play need.
        service = new UDA10ServiceDescriptorBinderImpl().describe(service, get(device.normalizeURI(service.getDescriptorURI())));
        // The control URL may be relative in the description, so it is resolved the same way; both
        // actions post to it.
        URL control = device.normalizeURI(service.getControlURI());
        String metadata = ReportBuilder.buildMetadata(media);
        // The failure override is empty because invoke reports failure by throwing, not through
        // this callback.
        invoke(new SetAVTransportURI(service, url, metadata) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String msg) {
            }
        }, control);
        // Reached only after SetAVTransportURI succeeded, since invoke throws otherwise.
        invoke(new Play(service) {
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String msg) {
            }
        }, control);
    }

    private static void invoke(ActionCallback callback, URL control) throws Exception {
        ActionInvocation invocation = callback.getActionInvocation();
        // The request message targets the control URL, and writeBody fills its SOAP body from the
        // invocation's action and input values.
        OutgoingActionRequestMessage request = new OutgoingActionRequestMessage(invocation, control);
        org.jupnp.transport.impl.SOAPActionProcessorImpl soap = new org.jupnp.transport.impl.SOAPActionProcessorImpl();
        soap.writeBody(request, invocation);
        HttpURLConnection conn = (HttpURLConnection) control.openConnection();
        StreamResponseMessage response;
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            for (Map.Entry<String, List<String>> h : request.getHeaders().entrySet()) {
                // Each header value is added separately, so a multi-valued header keeps every
                // value.
                for (String v : h.getValue()) conn.addRequestProperty(h.getKey(), v);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request.getBodyString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which may be null,
            // and the body is then taken as empty. A 500 reply with a SOAP fault body is still
            // read, so readBody can parse the fault.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            response = new StreamResponseMessage(new UpnpResponse(code, conn.getResponseMessage()));
            response.setBody(in == null ? "" : read(in));
        } finally {
            // The connection closes before parsing, because the body is already held as a string.
            conn.disconnect();
        }
        // readBody writes the output values or a failure into the same invocation that the
        // callback owns.
        soap.readBody(new IncomingActionResponseMessage(response), invocation);
        // A failed action is thrown as its exception, so callers see it; success is signalled only
        // after this check passes.
        if (invocation.getFailure() != null) throw invocation.getFailure();
        callback.success(invocation);
    }

    /**
     * Fetches a whole document, such as a device or service description, with a plain GET.
     * HttpURLConnection's getInputStream throws an IOException for error statuses.
     */
    private static String get(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try (InputStream in = conn.getInputStream()) {
            return read(in);
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, so the loop stops at any value not above 0.
        // Bytes are decoded as UTF-8 only at the end, so a multibyte character split across two
        // buffers stays intact.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
