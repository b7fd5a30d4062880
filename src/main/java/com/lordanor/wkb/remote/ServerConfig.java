/*
 * Parses a connection URL into a list of server IPs, a protocol version and two ports, then steps
 * through the IP list. parseAddress resets every field and reads the query's ip and version values
 * only for URLs that contain one of two markers; from version 3 it also reads mport and tport.
 * Callers can put same-subnet IPs first with sortLocalFirst, copy the address at ipIndex into
 * currentIp with selectCurrent, and advance to the next candidate with nextIndex.
 */
package com.lordanor.wkb.remote;

import android.content.Context;

import com.lordanor.wkb.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerConfig {
    private List<String> ips;
    private int version = 0;
    private String currentIp;
    /**
     * Index into ips; nextIndex can move it past the end, after which getCurrentAddress returns
     * null.
     */
    private int ipIndex;
    /**
     * These defaults stay in effect for versions below 3.
     */
    private int mainPort = 54321;
    private int transferPort = 54322;

    /**
     * Returns the comma-split value for key, or null when the key or the whole query is absent.
     * For example, "a,b" gives [a, b].
     */
    private List<String> findValues(Map<String, String> map, String key) {
        if (map == null) return null;

        for (Map.Entry<String, String> rec : map.entrySet()) {
            if (rec.getKey().equals(key)) {
                // An empty value such as "ip=" still yields a list holding one empty string.
                String[] strings = rec.getValue().split(",");
                List<String> ret = new ArrayList<>();
                for (String string : strings) {
                    ret.add(string);
                }
                return ret;
            }
        }
        return null;
    }

    /**
     * Returns null unless the URL splits into exactly two parts on "?". A repeated key keeps its
     * last value; a key without "=" gets an empty value.
     */
    private Map<String, String> parseQuery(String url) {
        // For example, "x?ip=a&version=3" splits into two parts, but a second '?' in the URL gives
        // three parts and the method returns null.
        String[] urlParts = url.split("\\?");
        if (urlParts.length == 2) {
            String[] pairs = urlParts[1].split("&");
            if (pairs.length > 0) {
                Map<String, String> map = new HashMap<>();
                for (String pair : pairs) {
                    // For "ip=a=b" only "a" is kept, because only the second piece of the split is
                    // used.
                    String[] kv = pair.split("=");
                    map.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
                return map;
            }
        }
        return null;
    }


    public int getVersion() {
        return version;
    }

    public String getCurrentAddress() {
        if (ips == null || ips.size() == 0 || ipIndex < 0 || ipIndex >= ips.size()) {
            return null;
        }
        return ips.get(ipIndex);
    }

    public void sortLocalFirst(Context context) {
        if (ips != null && ips.size() >= 2) {
            String localIp = NetworkUtils.getLocalIp(context);
            final String prefix = localIp.substring(0, localIp.lastIndexOf("."));
            Collections.sort(ips, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    int end1 = o1.lastIndexOf(".");
                    int end2 = o2.lastIndexOf(".");
                    String sip1 = end1 >= 0 ? o1.substring(0, end1) : o1;
                    String sip2 = end2 >= 0 ? o2.substring(0, end2) : o2;
                    if (prefix.equals(sip1) && prefix.equals(sip2)) {//都是同一个网段，保持原始顺序
                        return 0;
                    } else if (prefix.equals(sip1) && !prefix.equals(sip2)) {//本机网段在前，放到列表前面
                        return -1;
                    }
                    return 1;
                }
            });
        }
    }

    public void parseAddress(String url) {
        // State is cleared first, so a URL that does not match leaves ips null and
        // getCurrentAddress returns null, and one without a version gets version 0 and the
        // default ports.
        currentIp = null;
        ips = null;
        ipIndex = 0;
        version = 0;
        mainPort = 54321;
        transferPort = 54322;

        // URLs without either marker keep the reset state.
        if (url.contains("wkzj") || url.contains("hanweiedu")) {
            Map<String, String> map = parseQuery(url);
            ips = findValues(map, "ip");
            List<String> versionList = findValues(map, "version");
            if (versionList != null) {
                // Only the first comma piece of the version value is used, so "version=3" gives 3.
                version = Integer.parseInt(versionList.get(0));
            }
            //获取端口号
            if (version >= 3) {
                // Only the first comma piece of mport and tport is used, just as for version.
                mainPort = Integer.parseInt(findValues(map, "mport").get(0));
                transferPort = Integer.parseInt(findValues(map, "tport").get(0));
            }
        }
    }

    public List<String> getIps() {
        return ips;
    }

    /**
     * Gives each IP followed by ", " and then the main port, for example "a, b, 54321".
     */
    public String describe() {
        StringBuilder stringBuilder = new StringBuilder();
        for (String ip : ips) {
            stringBuilder.append(ip);
            stringBuilder.append(", ");
        }
        stringBuilder.append(mainPort);
        return stringBuilder.toString();
    }

    public String getCurrentIp() {
        return currentIp;
    }

    public int getMainPort() {
        return mainPort;
    }

    public int getTransferPort() {
        return transferPort;
    }

    /**
     * currentIp becomes null once ipIndex has moved past the list.
     */
    public void selectCurrent() {
        currentIp = getCurrentAddress();
    }

    public void nextIndex() {
        ipIndex++;
    }
}
