// Stand-in for a DLNA TV (UPnP MediaRenderer) on the network: a loopback HTTP server that serves the
// device and AVTransport descriptions from the data files beside this one (stubs/dlna) and takes
// SetAVTransportURI / Play SOAP calls, keeping the URI, metadata and transport state it received.
package dlna;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

public class DlnaRendererStub {

    private static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";

    private final File dir;
    private HttpServer server;
    private volatile String currentUri;
    private volatile String currentMetaData;
    private volatile String transportState = "NO_MEDIA_PRESENT";

    /** dir: folder with description.xml and AVTransport.xml (default: system property dlna.stub.dir or stubs/dlna). */
    public DlnaRendererStub(File dir) {
        this.dir = dir;
    }

    public DlnaRendererStub() {
        this(new File(System.getProperty("dlna.stub.dir", "stubs/dlna")));
    }

    public DlnaRendererStub start() throws IOException {
        // Binds only the loopback address on a free port and sends no SSDP announcements, so a
        // client must be handed location() directly; a real renderer advertises itself on the
        // network by SSDP multicast.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/description.xml", ex -> file(ex, "description.xml"));
        server.createContext("/AVTransport/scpd.xml", ex -> file(ex, "AVTransport.xml"));
        server.createContext("/AVTransport/control", this::control);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Device description URL, what discovery would report. */
    public String location() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/description.xml";
    }

    public String getCurrentUri() {
        return currentUri;
    }

    public String getCurrentMetaData() {
        return currentMetaData;
    }

    public String getTransportState() {
        return transportState;
    }

    private void file(HttpExchange ex, String name) throws IOException {
        byte[] body = Files.readAllBytes(new File(dir, name).toPath());
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        send(ex, 200, body);
    }

    private void control(HttpExchange ex) throws IOException {
        byte[] in = ex.getRequestBody().readAllBytes();
        Element action;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(in));
            Element body = (Element) doc.getElementsByTagNameNS("*", "Body").item(0);
            action = firstElement(body);
        } catch (Exception e) {
            send(ex, 400, new byte[0]);
            return;
        }
        String name = action == null ? "" : action.getLocalName();
        // Only SetAVTransportURI and Play are handled; every other action, including the required
        // Stop and GetTransportInfo, gets fault 401 here, whereas a real AVTransport:1 renderer
        // answers them.
        if ("SetAVTransportURI".equals(name)) {
            // The InstanceID argument is never read, so any value is accepted; a real renderer
            // rejects an unknown instance with error 718.
            currentUri = arg(action, "CurrentURI");
            currentMetaData = arg(action, "CurrentURIMetaData");
            transportState = "STOPPED";
        } else if ("Play".equals(name)) {
            if (currentUri == null) {
                fault(ex, 701, "Transition not available");
                return;
            }
            transportState = "PLAYING";
        } else {
            fault(ex, 401, "Invalid Action");
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<s:Body><u:" + name + "Response xmlns:u=\"" + AVT + "\"/></s:Body></s:Envelope>";
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        send(ex, 200, xml.getBytes(StandardCharsets.UTF_8));
    }

    private void fault(HttpExchange ex, int code, String text) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
                + "<faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code
                + "</errorCode><errorDescription>" + text + "</errorDescription></UPnPError>"
                + "</detail></s:Fault></s:Body></s:Envelope>";
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        send(ex, 500, xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Element firstElement(Node parent) {
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i) instanceof Element) return (Element) list.item(i);
        }
        return null;
    }

    private static String arg(Element action, String name) {
        NodeList list = action.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            if (n instanceof Element && name.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName())) {
                return n.getTextContent();
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
