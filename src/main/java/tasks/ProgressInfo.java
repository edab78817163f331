package tasks;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Progress or result of a ProgressCallable: a count out of a total, plus optional string extras
 * and a list of URIs (e.g. the originals an import has encrypted).
 */
public class ProgressInfo {
    private final int progress;
    private final int total;
    private final HashMap<String, String> extras = new HashMap<>();
    private ArrayList<Uri> extraUris = new ArrayList<>();

    public ProgressInfo(int progress, int total) {
        this.progress = progress;
        this.total = total;
    }

    public static ProgressInfo get(int progress, int total) {
        return new ProgressInfo(progress, total);
    }

    public int getProgress() {
        return progress;
    }

    public int getTotal() {
        return total;
    }

    public void setExtra(String key, String value) {
        extras.put(key, value);
    }

    public String getExtra(String key) {
        return extras.get(key);
    }

    public void setExtraUri(ArrayList<Uri> uris) {
        extraUris = uris;
    }

    public ArrayList<Uri> getExtraUris() {
        return extraUris;
    }
}
