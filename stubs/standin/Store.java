package standin;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the back-end stand-in (see StandInServer): every uploaded record, kept in memory and appended as one JSON
 * line to uploads.jsonl in the run directory. Each record holds the raw fields it was sent with, the common names
 * from data/fields.tsv (bill, type, site, ...) and "_kind" (from ops.tsv), "_key" (op or path) and "_at" (receive time).
 */
public class Store {
    private final List<Map<String, String>> records = new ArrayList<>();
    private final File file;
    private final Gson gson = new Gson();

    Store(File dir) {
        dir.mkdirs();
        file = new File(dir, "uploads.jsonl");
    }

    /** The JSONL file the records are appended to. */
    public File file() {
        return file;
    }

    /** Forgets the kept records (the file stays): a test starts with a server that has seen nothing. */
    public synchronized void clear() {
        records.clear();
    }

    synchronized void add(Map<String, String> record) throws IOException {
        records.add(record);
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            w.write(gson.toJson(record));
            w.write("\n");
        }
    }

    /** All records, oldest first. */
    public synchronized List<Map<String, String>> records() {
        return new ArrayList<>(records);
    }

    /** The records of one kind (the "store=" name in ops.tsv, e.g. "scan"), oldest first. */
    public synchronized List<Map<String, String>> records(String kind) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : records) {
            if (kind.equals(r.get("_kind"))) {
                list.add(r);
            }
        }
        return list;
    }
}
