// Stand-in TV (a device: plain stand-in): a small UPnP MediaRenderer that answers M-SEARCH and takes SOAP actions.
package com.toupin.tv;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

public class StandInTv {

    private static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final Pattern ST = Pattern.compile("(?im)^st:\\s*(\\S+)");

    private final String name;
    private final boolean failing;
    private final String udn;
    private DatagramSocket ssdp;
    private NanoHTTPD http;
    private volatile String state = "NO_MEDIA_PRESENT";
    private volatile String uri = "";
    private volatile String contentType;
    private volatile long fetchedBytes;
    private volatile boolean muted;
    private long playStarted;
    private long playedMs;

    public StandInTv(String name) {
        this(name, false);
    }

    /** failing: every SOAP action is answered with HTTP 500. */
    public StandInTv(String name, boolean failing) {
        this.name = name;
        this.failing = failing;
        this.udn = "uuid:" + UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    /** Port 0 = any free port. */
    public void start(int ssdpPort, int httpPort) throws IOException {
        http = new NanoHTTPD(httpPort) {
            @Override
            public Response serve(IHTTPSession session) {
                return handle(session);
            }
        };
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        ssdp = new DatagramSocket(ssdpPort);
        Thread t = new Thread(this::answerSearches, "tv-ssdp-" + name);
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        if (ssdp != null) ssdp.close();
        if (http != null) http.stop();
    }

    public String getName() {
        return name;
    }

    public int getSsdpPort() {
        return ssdp.getLocalPort();
    }

    public int getHttpPort() {
        return http.getListeningPort();
    }

    /** The value for the dlna.ssdp.address property when the app runs on this machine. */
    public String getSsdpAddress() {
        return "127.0.0.1:" + getSsdpPort();
    }

    public String getState() {
        return state;
    }

    public String getUri() {
        return uri;
    }

    public long getFetchedBytes() {
        return fetchedBytes;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isMuted() {
        return muted;
    }

    private void answerSearches() {
        byte[] buf = new byte[4096];
        while (!ssdp.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                ssdp.receive(p);
                String msg = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8);
                Matcher m = ST.matcher(msg);
                if (!msg.startsWith("M-SEARCH") || !m.find()) continue;
                String st = m.group(1);
                if (!st.equals(RENDERER) && !st.equals("ssdp:all") && !st.equals("upnp:rootdevice")) continue;
                InetAddress local;
                try (DatagramSocket probe = new DatagramSocket()) {
                    probe.connect(p.getAddress(), p.getPort());
                    local = probe.getLocalAddress();
                }
                byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://" + local.getHostAddress()
                        + ":" + getHttpPort() + "/description.xml\r\nSERVER: StandInTv/1.0 UPnP/1.0\r\nST: " + st + "\r\nUSN: "
                        + udn + "::" + st + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                ssdp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException e) {
                if (ssdp.isClosed()) return;
            }
        }
    }

    private NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession s) {
        String path = s.getUri();
        if (s.getMethod() == NanoHTTPD.Method.GET && path.equals("/description.xml")) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/xml; charset=\"utf-8\"", description());
        }
        // Only the control URLs take requests here. The SCPDURL and eventSubURL paths that
        // service() lists get 404, whereas a UPnP device serves its service descriptions and
        // accepts event subscriptions at those paths.
        if (s.getMethod() != NanoHTTPD.Method.POST || !path.endsWith("/control")) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not found");
        }
        String soapAction = String.valueOf(s.getHeaders().get("soapaction")).replace("\"", "");
        String serviceType = soapAction.substring(0, Math.max(0, soapAction.indexOf('#')));
        String action = soapAction.substring(soapAction.indexOf('#') + 1);
        String out;
        NanoHTTPD.Response.Status status = NanoHTTPD.Response.Status.OK;
        try {
            byte[] body = new byte[Integer.parseInt(s.getHeaders().getOrDefault("content-length", "0"))];
            new DataInputStream(s.getInputStream()).readFully(body);
            if (failing) {
                System.out.println("TV " + name + ": " + action + " -> HTTP 500");
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, "TV failure");
            }
            if (path.startsWith("/RenderingControl/") != action.equals("SetMute")) throw new Fault(401, "Invalid Action");
            out = "<u:" + action + "Response xmlns:u=\"" + serviceType + "\">" + act(action, new String(body, StandardCharsets.UTF_8))
                    + "</u:" + action + "Response>";
        } catch (Fault f) {
            System.out.println("TV " + name + ": " + action + " -> fault " + f.code + " " + f.getMessage());
            status = NanoHTTPD.Response.Status.INTERNAL_ERROR;
            out = "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">"
                    + "<errorCode>" + f.code + "</errorCode><errorDescription>" + f.getMessage() + "</errorDescription></UPnPError></detail></s:Fault>";
        } catch (IOException | RuntimeException e) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, e.toString());
        }
        return NanoHTTPD.newFixedLengthResponse(status, "text/xml; charset=\"utf-8\"", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<s:Body>" + out + "</s:Body></s:Envelope>");
    }

    private synchronized String act(String action, String body) throws Fault {
        String line = action;
        String out = "";
        switch (action) {
            case "SetAVTransportURI":
                String u = arg(body, "CurrentURI");
                fetch(u);
                uri = u;
                state = "STOPPED";
                playedMs = 0;
                line += " " + u + " (" + fetchedBytes + " bytes, " + contentType + ")";
                break;
            case "Play":
                if (uri.isEmpty()) throw new Fault(701, "Transition not available");
                if (!state.equals("PLAYING")) playStarted = System.currentTimeMillis();
                state = "PLAYING";
                break;
            case "Pause":
                if (!state.equals("PLAYING")) throw new Fault(701, "Transition not available");
                playedMs += System.currentTimeMillis() - playStarted;
                state = "PAUSED_PLAYBACK";
                break;
            case "Stop":
                if (uri.isEmpty()) throw new Fault(701, "Transition not available");
                playedMs = 0;
                state = "STOPPED";
                break;
            case "SetMute":
                String m = arg(body, "DesiredMute");
                muted = m.equals("1") || m.equalsIgnoreCase("true");
                line += " " + muted;
                break;
            case "GetPositionInfo":
                long t = (playedMs + (state.equals("PLAYING") ? System.currentTimeMillis() - playStarted : 0)) / 1000;
                String rel = String.format("%02d:%02d:%02d", t / 3600, t / 60 % 60, t % 60);
                // TrackDuration is always 00:00:00 and AbsTime is always NOT_IMPLEMENTED, whatever
                // media was loaded. Only RelTime follows the play clock.
                out = "<Track>1</Track><TrackDuration>00:00:00</TrackDuration><TrackMetaData></TrackMetaData><TrackURI>" + esc(uri)
                        + "</TrackURI><RelTime>" + rel + "</RelTime><AbsTime>NOT_IMPLEMENTED</AbsTime><RelCount>2147483647</RelCount>"
                        + "<AbsCount>2147483647</AbsCount>";
                line += " " + rel;
                break;
            // Any other action, such as GetTransportInfo, is refused with fault 401, although the
            // AVTransport service defines GetTransportInfo as a required action.
            default:
                throw new Fault(401, "Invalid Action");
        }
        System.out.println("TV " + name + ": " + line);
        return out;
    }

    /** Fetches the whole media, as a TV that plays it would. */
    private void fetch(String u) throws Fault {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(u).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(30000);
            long n = 0;
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[65536];
                for (int r; (r = in.read(buf)) > 0; ) n += r;
            }
            fetchedBytes = n;
            contentType = conn.getContentType();
        } catch (IOException e) {
            throw new Fault(716, "Resource not found");
        }
    }

    private static String arg(String body, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&").trim() : "";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String description() {
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor>"
                + "</specVersion><device><deviceType>" + RENDERER + "</deviceType><friendlyName>" + esc(name) + "</friendlyName>"
                + "<manufacturer>Stand-in</manufacturer><modelName>StandInTv</modelName><UDN>" + udn + "</UDN><serviceList>"
                + service("AVTransport") + service("RenderingControl") + "</serviceList></device></root>";
    }

    private static String service(String id) {
        return "<service><serviceType>urn:schemas-upnp-org:service:" + id + ":1</serviceType><serviceId>urn:upnp-org:serviceId:" + id
                + "</serviceId><SCPDURL>/" + id + "/scpd.xml</SCPDURL><controlURL>/" + id + "/control</controlURL><eventSubURL>/" + id
                + "/event</eventSubURL></service>";
    }

    private static class Fault extends Exception {
        final int code;

        Fault(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Runs one TV: args [ssdpPort=19000] [httpPort=19001] [name="Stand-in TV"]. */
    public static void main(String[] args) throws Exception {
        StandInTv tv = new StandInTv(args.length > 2 ? args[2] : "Stand-in TV");
        tv.start(args.length > 0 ? Integer.parseInt(args[0]) : 19000, args.length > 1 ? Integer.parseInt(args[1]) : 19001);
        System.out.println("TV " + tv.getName() + " ready: run the app with -Ddlna.ssdp.address=" + tv.getSsdpAddress()
                + " (or this machine's LAN address and port " + tv.getSsdpPort() + ")");
        Thread.currentThread().join();
    }
}
