// Stand-in for afinal's AjaxParams (not served): string parameters and streamed file parts.
package net.tsz.afinal.http;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
    public final Map<String, String> urlParams = new LinkedHashMap<>();
    public final Map<String, InputStream> streamParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) urlParams.put(key, value);
    }

    public void put(String key, InputStream stream) {
        if (key != null && stream != null) streamParams.put(key, stream);
    }
}
