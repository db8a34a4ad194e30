package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the back-end stand-in (see StandInServer): one tab-separated data file. The first line that is not empty
 * and does not start with '#' names the columns; every later line is one row.
 */
public class Table {
    final List<String> columns = new ArrayList<>();
    final List<Map<String, String>> rows = new ArrayList<>();

    static Table load(File file) throws IOException {
        Table t = new Table();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (t.columns.isEmpty()) {
                for (String c : cells) {
                    t.columns.add(c.trim());
                }
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < t.columns.size(); i++) {
                row.put(t.columns.get(i), i < cells.length ? cells[i] : "");
            }
            t.rows.add(row);
        }
        return t;
    }

    /** The first row whose first column equals key, or null. */
    Map<String, String> find(String key) {
        if (columns.isEmpty()) {
            return null;
        }
        for (Map<String, String> row : rows) {
            if (row.get(columns.get(0)).equals(key)) {
                return row;
            }
        }
        return null;
    }
}
