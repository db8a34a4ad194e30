/*
 * Reads one CSV file line by line into one of three intercept tables, keeping adds and deletes in
 * file order. Each import method reads through open, which drops a UTF-8 byte order mark, and
 * nextLine, which skips blank lines. Adds are collected in a list that the matching flush overload
 * inserts at BATCH_SIZE, before every delete and at the end. A failed insert or delete returns
 * false at once, and rows already written stay in the table.
 */
package com.selderix.yundainside.util;

import com.selderix.yundainside.db.TmsExpInterceptFourPoneTable;
import com.selderix.yundainside.db.TmsExpInterceptNewTable;
import com.selderix.yundainside.db.TmsExpInterceptTable;
import com.selderix.yundainside.model.db.ExpInterceptEntity;
import com.selderix.yundainside.model.db.ExpInterceptNewEntity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 把拦截件压缩包里的 CSV 文件导入数据库。文件为 UTF-8，每行一条记录，字段用逗号分隔，
 * 字段与不带压缩包时的 "|"/"#" 记录相同：
 * <ul>
 * <li>拦截件(3.2) → tmsExpInterceptTable：单号,删除标记</li>
 * <li>暂停拦截件(4.1) → tmsExpInterceptFourPOneTable：单号,类型,删除标记[,UDF]</li>
 * <li>新版拦截件(8.0/9.0) → tmsExpInterceptNewTable：单号,类型,自定义1,自定义2,自定义3,删除标记</li>
 * </ul>
 * 删除标记为 "1" 时删除该单号，否则新增。空行和字段不足的行跳过。新增按每 2000 条一批写入，
 * 遇到删除时先写入之前的新增，保持文件中的先后顺序。
 */
public class CSVTool {

    /**
     * Once the pending list holds this many entities, each add calls flush before the next line is
     * read.
     */
    private static final int BATCH_SIZE = 2000;

    private String csvPath;

    public CSVTool(String csvPath) {
        this.csvPath = csvPath;
    }

    /**
     * 导入拦截件，新增的类型为 "1"。全部写入成功返回 true。
     */
    public boolean setValuesToIntercept1() throws IOException {
        TmsExpInterceptTable table = new TmsExpInterceptTable();
        List<ExpInterceptEntity> saveList = new ArrayList<>();
        BufferedReader reader = open();
        try {
            String line;
            while ((line = nextLine(reader)) != null) {
                // Limit -1 keeps trailing empty fields, so "A123," still splits into two fields
                // and is treated as an add.
                String[] fields = line.split(",", -1);
                if (fields.length < 2) {
                    continue;
                }
                String billCode = fields[0].trim();
                // Pending adds are inserted before the delete runs, so the delete also sees rows
                // added on earlier lines.
                if ("1".equals(fields[1].trim())) {
                    if (!flush(table, saveList) || !table.deleteByCode(billCode)) {
                        return false;
                    }
                } else {
                    ExpInterceptEntity entity = new ExpInterceptEntity();
                    entity.setBillCode(billCode);
                    entity.setType("1");
                    saveList.add(entity);
                    // An insert failure here ends the import with false; nothing here undoes
                    // earlier inserts.
                    if (saveList.size() >= BATCH_SIZE && !flush(table, saveList)) {
                        return false;
                    }
                }
            }
        } finally {
            reader.close();
        }
        return flush(table, saveList);
    }

    /**
     * 导入暂停拦截件。全部写入成功返回 true。
     */
    public boolean setValuesToInterceptFourPone() throws IOException {
        TmsExpInterceptFourPoneTable table = new TmsExpInterceptFourPoneTable();
        List<ExpInterceptEntity> saveList = new ArrayList<>();
        BufferedReader reader = open();
        try {
            String line;
            while ((line = nextLine(reader)) != null) {
                String[] fields = line.split(",", -1);
                if (fields.length < 3) {
                    continue;
                }
                String billCode = fields[0].trim();
                if ("1".equals(fields[2].trim())) {
                    if (!flush(table, saveList) || !table.deleteByCode(billCode)) {
                        return false;
                    }
                } else {
                    ExpInterceptEntity entity = new ExpInterceptEntity();
                    entity.setBillCode(billCode);
                    entity.setType(fields[1].trim());
                    // The fourth field is optional: a three-field line stores an empty UDF.
                    entity.setUDF(fields.length > 3 ? fields[3].trim() : "");
                    saveList.add(entity);
                    if (saveList.size() >= BATCH_SIZE && !flush(table, saveList)) {
                        return false;
                    }
                }
            }
        } finally {
            reader.close();
        }
        return flush(table, saveList);
    }

    /**
     * 导入新版拦截件，type 写入 UDF 列("0" 为 8.0，"1" 为 9.0)，删除也只删该 UDF 下的单号。
     * 新增的条数与跳过的字段不足行数写入 Key_InterceptCount / Key_InterceptWrongCount。
     * 全部写入成功返回 true。
     */
    public boolean setValuesToInterceptNew(String type) throws IOException {
        TmsExpInterceptNewTable table = new TmsExpInterceptNewTable();
        List<ExpInterceptNewEntity> saveList = new ArrayList<>();
        int count = 0, wrongCount = 0;
        BufferedReader reader = open();
        try {
            String line;
            while ((line = nextLine(reader)) != null) {
                // Limit 6 keeps trailing empty fields and leaves any extra commas inside the sixth
                // field, so "A,1,,,," is a six-field add while "A,1,x" counts as wrong.
                String[] fields = line.split(",", 6);
                if (fields.length < 6) {
                    wrongCount++;
                    continue;
                }
                String billCode = fields[0].trim();
                if ("1".equals(fields[5].trim())) {
                    if (!flush(table, saveList) || !table.deleteByCode(billCode, type)) {
                        return false;
                    }
                } else {
                    ExpInterceptNewEntity entity = new ExpInterceptNewEntity();
                    entity.setBillCode(billCode);
                    entity.setType(fields[1].trim());
                    entity.setCustom_1(fields[2].trim());
                    entity.setCustom_2(fields[3].trim());
                    entity.setCustom_3(fields[4].trim());
                    entity.setUDF(type);
                    saveList.add(entity);
                    // The count includes every add line read, even if a later line deletes the
                    // same code.
                    count++;
                    if (saveList.size() >= BATCH_SIZE && !flush(table, saveList)) {
                        return false;
                    }
                }
            }
        } finally {
            reader.close();
        }
        // The counts are saved before the final flush, so they are stored even when that insert
        // fails.
        Tool.writeToSharedPreferences("Key_InterceptCount", String.valueOf(count));
        Tool.writeToSharedPreferences("Key_InterceptWrongCount", String.valueOf(wrongCount));
        return flush(table, saveList);
    }

    private boolean flush(TmsExpInterceptTable table, List<ExpInterceptEntity> list) {
        // An empty list counts as success without calling the table.
        return list.isEmpty() || table.insert(list);
    }

    private boolean flush(TmsExpInterceptFourPoneTable table, List<ExpInterceptEntity> list) {
        return list.isEmpty() || table.insert(list);
    }

    private boolean flush(TmsExpInterceptNewTable table, List<ExpInterceptNewEntity> list) {
        return list.isEmpty() || table.insert(list);
    }

    private BufferedReader open() throws IOException {
        // Bytes are decoded as UTF-8 whatever the device's default charset is.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(csvPath), "UTF-8"));
        // mark(1) lets reset push back a first character that is not the BOM U+FEFF, including the
        // -1 of an empty file.
        reader.mark(1);
        if (reader.read() != '\uFEFF') {
            reader.reset();
        }
        return reader;
    }

    /** 下一个非空行，读完时返回 null */
    private String nextLine(BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            // Lines holding only whitespace are skipped here too, so setValuesToInterceptNew never
            // counts them as wrong.
            if (line.trim().length() > 0) {
                return line;
            }
        }
        return null;
    }
}
