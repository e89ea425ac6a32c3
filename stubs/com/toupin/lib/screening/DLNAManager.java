// Stand-in for the DLNA screening library's DLNAManager: SSDP search for MediaRenderers and their descriptions.
package com.toupin.lib.screening;

import android.content.Context;

import com.toupin.lib.screening.bean.DeviceInfo;
import com.toupin.lib.screening.listener.DLNADeviceListener;

import org.fourthline.cling.model.meta.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Finds renderers by sending its own SSDP M-SEARCH datagrams and parsing each device description
 * with the platform XML parser. init ignores its context. A device is reported only if its
 * description lists an AVTransport service.
 */
public class DLNAManager {

    static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final Pattern LOCATION = Pattern.compile("(?im)^location:\\s*(\\S+)");
    private static final DLNAManager INSTANCE = new DLNAManager();

    private final List<DLNADeviceListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> seen = ConcurrentHashMap.newKeySet();
    private volatile int generation;

    public static DLNAManager getInstance() {
        return INSTANCE;
    }

    /** Forgets earlier listeners and devices and ends an earlier search. */
    public void init(Context context) {
        generation++;
        listeners.clear();
        seen.clear();
    }

    public void registerListener(DLNADeviceListener listener) {
        listeners.add(listener);
    }

    /** Searches in the background: three M-SEARCHes a second apart, then one every 10 s, until init() again. */
    public void search() {
        // Each call bumps generation, so a search still running ends once its loop next checks it,
        // after at most one 300 ms receive or one description fetch.
        int gen = ++generation;
        Thread t = new Thread(() -> searchLoop(gen), "dlna-search");
        t.setDaemon(true);
        t.start();
    }

    private void searchLoop(int gen) {
        // one or more host:port, comma-separated
        String address = System.getProperty("dlna.ssdp.address", "239.255.255.250:1900");
        java.util.List<InetSocketAddress> targets = new java.util.ArrayList<>();
        for (String a : address.split(",")) {
            int colon = a.lastIndexOf(':');
            targets.add(new InetSocketAddress(a.substring(0, colon).trim(), Integer.parseInt(a.substring(colon + 1).trim())));
        }
        byte[] query = ("M-SEARCH * HTTP/1.1\r\nHOST: " + address + "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: "
                + MEDIA_RENDERER + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(300);
            byte[] buf = new byte[4096];
            long nextSend = 0;
            for (int sent = 0; gen == generation; ) {
                if (System.currentTimeMillis() >= nextSend) {
                    for (InetSocketAddress target : targets) {
                        socket.send(new DatagramPacket(query, query.length, target));
                    }
                    nextSend = System.currentTimeMillis() + (++sent < 3 ? 1000 : 10000);
                }
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                Matcher m = LOCATION.matcher(new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8));
                if (m.find() && seen.add(m.group(1))) {
                    fetchDevice(m.group(1), gen);
                }
            }
        } catch (Exception e) {
            // network gone: the search ends
        }
    }

    private void fetchDevice(String location, int gen) {
        try {
            URL url = new URL(location);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            Document doc;
            try (InputStream in = conn.getInputStream()) {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            }
            if (!text(doc.getDocumentElement(), "deviceType").contains("MediaRenderer")) return;
            String base = text(doc.getDocumentElement(), "URLBase");
            URL baseUrl = base.isEmpty() ? url : new URL(base);
            Service<?, ?> av = null;
            Service<?, ?> rc = null;
            NodeList services = doc.getElementsByTagName("service");
            for (int i = 0; i < services.getLength(); i++) {
                Element s = (Element) services.item(i);
                String type = text(s, "serviceType");
                Service<?, ?> service = new Service<>(type, new URL(baseUrl, text(s, "controlURL")).toString());
                if (type.contains(":AVTransport:")) av = service;
                if (type.contains(":RenderingControl:")) rc = service;
            }
            String udn = text(doc.getDocumentElement(), "UDN");
            // The UDN also goes into seen, so a device answering from several locations is
            // reported once; an empty UDN skips that check.
            if (av == null || (!udn.isEmpty() && !seen.add(udn)) || gen != generation) return;
            DeviceInfo device = new DeviceInfo(text(doc.getDocumentElement(), "friendlyName"), location, av, rc);
            for (DLNADeviceListener l : listeners) {
                l.onDeviceAdded(device);
            }
        } catch (Exception e) {
            seen.remove(location);
        }
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }
}
