// Stand-in for the DLNA screening library's DLNAPlayer: UPnP AVTransport/RenderingControl control point over SOAP.
package com.toupin.lib.screening;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.toupin.lib.screening.bean.DeviceInfo;
import com.toupin.lib.screening.bean.MediaInfo;
import com.toupin.lib.screening.listener.DLNAControlCallback;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.PositionInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

public class DLNAPlayer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "dlna-player");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, File> served = new ConcurrentHashMap<>();
    private volatile DeviceInfo device;
    private volatile MediaInfo media;
    private NanoHTTPD server;

    public DLNAPlayer(Context context) {
    }

    public void connect(DeviceInfo deviceInfo) {
        device = deviceInfo;
    }

    public void setDataSource(MediaInfo mediaInfo) {
        media = mediaInfo;
    }

    /** SetAVTransportURI then Play; a local file is first served over HTTP on the address that reaches the TV. */
    public void start(DLNAControlCallback cb) {
        MediaInfo info = media;
        run(true, "SetAVTransportURI", cb, inv -> {
            if (info == null || info.getUri() == null) throw new SoapException(-1, "No data source");
            String url = mediaUrl(info.getUri());
            call(inv, "<CurrentURI>" + esc(url) + "</CurrentURI><CurrentURIMetaData>" + esc(didl(info, url)) + "</CurrentURIMetaData>");
            ActionInvocation<Service<?, ?>> play = new ActionInvocation<>(inv.getService(), "Play");
            call(play, "<Speed>1</Speed>");
            return () -> cb.onSuccess(play);
        });
    }

    public void play(DLNAControlCallback cb) {
        run(true, "Play", cb, inv -> {
            call(inv, "<Speed>1</Speed>");
            return () -> cb.onSuccess(inv);
        });
    }

    public void pause(DLNAControlCallback cb) {
        run(true, "Pause", cb, inv -> {
            call(inv, "");
            return () -> cb.onSuccess(inv);
        });
    }

    public void stop(DLNAControlCallback cb) {
        run(true, "Stop", cb, inv -> {
            call(inv, "");
            return () -> cb.onSuccess(inv);
        });
    }

    public void mute(boolean mute, DLNAControlCallback cb) {
        run(false, "SetMute", cb, inv -> {
            call(inv, "<Channel>Master</Channel><DesiredMute>" + (mute ? 1 : 0) + "</DesiredMute>");
            return () -> cb.onSuccess(inv);
        });
    }

    public void getPositionInfo(DLNAControlCallback cb) {
        run(true, "GetPositionInfo", cb, inv -> {
            String body = call(inv, "");
            PositionInfo info = new PositionInfo(tag(body, "TrackDuration"), tag(body, "RelTime"), tag(body, "TrackURI"));
            return () -> cb.onReceived(inv, info);
        });
    }

    /** Delivers a callback on the main Looper; overridable to run the player on a plain JVM. */
    protected void deliver(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private interface Action {
        Runnable call(ActionInvocation<Service<?, ?>> inv) throws Exception;
    }

    private static class SoapException extends Exception {
        final int code;

        SoapException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void run(boolean avTransport, String name, DLNAControlCallback cb, Action action) {
        DeviceInfo d = device;
        Service<?, ?> service = d == null ? null : avTransport ? d.getAVTransport() : d.getRenderingControl();
        ActionInvocation<Service<?, ?>> inv = new ActionInvocation<>(service, name);
        worker.execute(() -> {
            Runnable result;
            try {
                if (service == null) throw new SoapException(-1, d == null ? "No device connected" : "Service not supported");
                result = action.call(inv);
            } catch (SoapException e) {
                result = () -> cb.onFailure(inv, e.code, e.getMessage());
            } catch (Exception e) {
                result = () -> cb.onFailure(inv, -1, String.valueOf(e));
            }
            if (cb != null) deliver(result);
        });
    }

    private static String call(ActionInvocation<Service<?, ?>> inv, String args) throws Exception {
        String type = inv.getService().getServiceType();
        String action = inv.getActionName();
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + type
                + "\"><InstanceID>0</InstanceID>" + args + "</u:" + action + "></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(inv.getService().getControlURL()).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        conn.setRequestProperty("SOAPAction", "\"" + type + "#" + action + "\"");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        String reply = in == null ? "" : read(in);
        String code = tag(reply, "errorCode");
        if (!code.isEmpty()) {
            throw new SoapException(code.matches("\\d+") ? Integer.parseInt(code) : status, tag(reply, "errorDescription"));
        }
        if (status >= 300) throw new SoapException(status, "HTTP " + status + " " + conn.getResponseMessage());
        return reply;
    }

    private String mediaUrl(String uri) throws Exception {
        if (uri.startsWith("http://") || uri.startsWith("https://")) return uri;
        File file = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
        if (!file.isFile()) throw new SoapException(-1, "File not found: " + uri);
        InetAddress local;
        try (DatagramSocket probe = new DatagramSocket()) {
            probe.connect(InetAddress.getByName(new URL(device.getLocation()).getHost()), 9);
            local = probe.getLocalAddress();
        }
        if (server == null || !local.getHostAddress().equals(server.getHostname())) {
            if (server != null) server.stop();
            server = new FileServer(local.getHostAddress());
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        }
        String name = file.getName();
        String path = "/media/" + Integer.toHexString(file.getAbsolutePath().hashCode())
                + (name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.')));
        served.put(path, file);
        String host = local instanceof Inet6Address ? "[" + local.getHostAddress().replace("%", "%25") + "]" : local.getHostAddress();
        return "http://" + host + ":" + server.getListeningPort() + path;
    }

    private class FileServer extends NanoHTTPD {
        FileServer(String host) {
            super(host, 0);
        }

        @Override
        public Response serve(IHTTPSession session) {
            File f = served.get(session.getUri());
            if (f == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
            long len = f.length();
            long start = 0;
            long end = len - 1;
            Matcher m = RANGE.matcher(String.valueOf(session.getHeaders().get("range")));
            boolean partial = m.find();
            if (partial) {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
                if (start > end) return newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
            }
            try {
                InputStream in = new FileInputStream(f);
                in.skip(start);
                Response r = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                        mime(f.getName()), in, end - start + 1);
                r.addHeader("Accept-Ranges", "bytes");
                if (partial) r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + len);
                return r;
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
            }
        }
    }

    private static String didl(MediaInfo info, String url) {
        String cls = info.getMediaType() == MediaInfo.TYPE_IMAGE ? "imageItem"
                : info.getMediaType() == MediaInfo.TYPE_AUDIO ? "audioItem" : "videoItem";
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
                + "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"" + esc(String.valueOf(info.getMediaId()))
                + "\" parentID=\"0\" restricted=\"1\"><dc:title>" + esc(String.valueOf(info.getMediaName())) + "</dc:title><upnp:class>object.item."
                + cls + "</upnp:class><res protocolInfo=\"http-get:*:" + mime(url) + ":*\">" + esc(url) + "</res></item></DIDL-Lite>";
    }

    private static String mime(String name) {
        String mime = URLConnection.guessContentTypeFromName(name);
        return mime == null ? "application/octet-stream" : mime;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>(.*?)</", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&") : "";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
