// Stands in for the app's servers: reads the tables of the shipped SQLite files and writes data(key, val) files.
package com.youdao.hanyu.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SqliteFile {
    private final byte[] b;
    private final int pageSize;
    private final int usable;

    SqliteFile(byte[] bytes) {
        b = bytes;
        int ps = u16(16);
        pageSize = ps == 1 ? 65536 : ps;
        usable = pageSize - (b[20] & 0xff);
    }

    /** Rows of a table as column name to value (Long, Double, String, byte[] or null). */
    List<Map<String, Object>> rows(String table) {
        for (Object[] m : raw(1)) {
            if ("table".equals(m[1]) && table.equals(m[2])) {
                List<String> cols = new ArrayList<>();
                int pk = -1;
                String sql = (String) m[5];
                // Columns come from splitting the stored CREATE TABLE text on commas and taking
                // the first word of each piece, while SQLite parses the whole statement, so the
                // two agree only for a plain column list with no table constraints and no types
                // that contain commas.
                String[] defs = sql.substring(sql.indexOf('(') + 1, sql.lastIndexOf(')')).split(",");
                for (String d : defs) {
                    String t = d.trim();
                    if (t.toUpperCase().contains("INTEGER PRIMARY KEY")) pk = cols.size();
                    cols.add(t.split("\\s+")[0]);
                }
                List<Map<String, Object>> out = new ArrayList<>();
                for (Object[] r : raw(((Long) m[4]).intValue())) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int c = 0; c < cols.size(); c++) {
                        // A record shorter than the column list gives null for the missing
                        // columns, whereas SQLite itself supplies the column's declared default
                        // there, as it does for rows stored before an ALTER TABLE ADD COLUMN.
                        Object v = c < r.length - 1 ? r[c + 1] : null;
                        row.put(cols.get(c), c == pk && v == null ? r[0] : v);
                    }
                    out.add(row);
                }
                return out;
            }
        }
        throw new IllegalArgumentException("no table " + table);
    }

    /** Records of a table b-tree; element 0 of each is the rowid. */
    private List<Object[]> raw(int page) {
        List<Object[]> out = new ArrayList<>();
        walk(page, out);
        return out;
    }

    private void walk(int page, List<Object[]> out) {
        int base = (page - 1) * pageSize;
        int h = page == 1 ? 100 : 0;
        // Only two page types are told apart here: type 5 is walked as a table interior page and
        // every other type is read as a table leaf, whereas SQLite files also hold index pages
        // (types 2 and 10) with a different cell layout, so this reader handles only rowid tables.
        int type = b[base + h] & 0xff;
        int cells = u16(base + h + 3);
        int ptrs = base + h + (type == 5 ? 12 : 8);
        for (int c = 0; c < cells; c++) {
            int at = base + u16(ptrs + 2 * c);
            if (type == 5) {
                walk((int) u32(at), out);
            } else {
                long[] v = varint(at);
                long size = v[0];
                at += (int) v[1];
                v = varint(at);
                long rowid = v[0];
                at += (int) v[1];
                out.add(record(rowid, payload(at, (int) size)));
            }
        }
        if (type == 5) walk((int) u32(base + h + 8), out);
    }

    private byte[] payload(int at, int size) {
        int x = usable - 35;
        if (size <= x) return java.util.Arrays.copyOfRange(b, at, at + size);
        int m = ((usable - 12) * 32 / 255) - 23;
        int k = m + ((size - m) % (usable - 4));
        int local = k <= x ? k : m;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(b, at, local);
        long next = u32(at + local);
        while (o.size() < size && next != 0) {
            int pb = (int) ((next - 1) * pageSize);
            o.write(b, pb + 4, Math.min(usable - 4, size - o.size()));
            next = u32(pb);
        }
        return o.toByteArray();
    }

    private static Object[] record(long rowid, byte[] p) {
        long[] v = varint(p, 0);
        int hEnd = (int) v[0];
        int at = (int) v[1];
        List<Long> types = new ArrayList<>();
        while (at < hEnd) {
            v = varint(p, at);
            types.add(v[0]);
            at += (int) v[1];
        }
        Object[] r = new Object[types.size() + 1];
        r[0] = rowid;
        int d = hEnd;
        for (int c = 0; c < types.size(); c++) {
            long t = types.get(c);
            Object val;
            if (t == 0) val = null;
            else if (t >= 1 && t <= 6) {
                int n = new int[]{0, 1, 2, 3, 4, 6, 8}[(int) t];
                long x = p[d];
                for (int k = 1; k < n; k++) x = (x << 8) | (p[d + k] & 0xff);
                val = x;
                d += n;
            } else if (t == 7) {
                long x = 0;
                for (int k = 0; k < 8; k++) x = (x << 8) | (p[d + k] & 0xff);
                val = Double.longBitsToDouble(x);
                d += 8;
            } else if (t == 8 || t == 9) val = t - 8;
            else {
                int n = (int) ((t - (t % 2 == 0 ? 12 : 13)) / 2);
                // Text is always decoded as UTF-8, whereas the SQLite library follows the text
                // encoding stored at header offset 56, which may also name UTF-16; this reader
                // never reads that field.
                val = t % 2 == 0 ? java.util.Arrays.copyOfRange(p, d, d + n) : new String(p, d, n, StandardCharsets.UTF_8);
                d += n;
            }
            r[c + 1] = val;
        }
        return r;
    }

    private int u16(int at) {
        return ((b[at] & 0xff) << 8) | (b[at + 1] & 0xff);
    }

    private long u32(int at) {
        return ((long) (b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    private long[] varint(int at) {
        return varint(b, at);
    }

    /** {value, length in bytes} */
    private static long[] varint(byte[] p, int at) {
        long v = 0;
        for (int k = 0; k < 9; k++) {
            int c = p[at + k] & 0xff;
            if (k == 8) return new long[]{(v << 8) | c, 9};
            v = (v << 7) | (c & 0x7f);
            if ((c & 0x80) == 0) return new long[]{v, k + 1};
        }
        throw new IllegalStateException();
    }

    // ---- writing: one table data(key TEXT, val TEXT), each row small enough for a leaf page ----

    private static final int PAGE = 4096;

    static byte[] writeKeyVal(Map<String, String> rows) {
        List<byte[]> cells = new ArrayList<>();
        long rowid = 0;
        for (Map.Entry<String, String> e : rows.entrySet()) {
            byte[] rec = recordBytes(e.getKey(), e.getValue());
            if (rec.length > PAGE - 35 - 20) continue; // would need overflow pages
            ByteArrayOutputStream c = new ByteArrayOutputStream();
            putVarint(c, rec.length);
            putVarint(c, ++rowid);
            c.write(rec, 0, rec.length);
            cells.add(c.toByteArray());
        }
        List<List<byte[]>> leaves = new ArrayList<>();
        List<byte[]> cur = new ArrayList<>();
        int used = 8;
        for (byte[] c : cells) {
            if (used + c.length + 2 > PAGE && !cur.isEmpty()) {
                leaves.add(cur);
                cur = new ArrayList<>();
                used = 8;
            }
            cur.add(c);
            used += c.length + 2;
        }
        leaves.add(cur);
        int pages = 1 + (leaves.size() == 1 ? 1 : 1 + leaves.size());
        byte[] f = new byte[pages * PAGE];
        String sql = "CREATE TABLE data (key TEXT, val TEXT)";
        ByteArrayOutputStream master = new ByteArrayOutputStream();
        byte[] mrec = recordBytes("table", "data", "data", 2L, sql);
        putVarint(master, mrec.length);
        putVarint(master, 1);
        master.write(mrec, 0, mrec.length);
        List<byte[]> one = new ArrayList<>();
        one.add(master.toByteArray());
        header(f, pages);
        leaf(f, 0, 100, one);
        if (leaves.size() == 1) {
            leaf(f, PAGE, 0, leaves.get(0));
        } else {
            List<byte[]> inner = new ArrayList<>();
            long last = 0;
            for (int l = 0; l < leaves.size(); l++) {
                last += leaves.get(l).size();
                leaf(f, (l + 2) * PAGE, 0, leaves.get(l));
                if (l < leaves.size() - 1) {
                    ByteArrayOutputStream c = new ByteArrayOutputStream();
                    int child = l + 3;
                    c.write(child >>> 24); c.write(child >>> 16); c.write(child >>> 8); c.write(child);
                    putVarint(c, last);
                    inner.add(c.toByteArray());
                }
            }
            int off = PAGE;
            f[off] = 5;
            put16(f, off + 3, inner.size());
            int end = PAGE;
            for (int c = 0; c < inner.size(); c++) {
                byte[] cell = inner.get(c);
                end -= cell.length;
                System.arraycopy(cell, 0, f, off + end, cell.length);
                put16(f, off + 12 + 2 * c, end);
            }
            put16(f, off + 5, end);
            int right = leaves.size() + 2;
            f[off + 8] = (byte) (right >>> 24); f[off + 9] = (byte) (right >>> 16); f[off + 10] = (byte) (right >>> 8); f[off + 11] = (byte) right;
        }
        return f;
    }

    private static void header(byte[] f, int pages) {
        byte[] magic = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(magic, 0, f, 0, 16);
        put16(f, 16, PAGE);
        f[18] = 1; f[19] = 1; f[20] = 0; f[21] = 64; f[22] = 32; f[23] = 32;
        put32(f, 24, 1);
        put32(f, 28, pages);
        put32(f, 40, 1);
        put32(f, 44, 4);
        put32(f, 56, 1);
        put32(f, 92, 1);
        put32(f, 96, 3031001);
    }

    private static void leaf(byte[] f, int pageOff, int h, List<byte[]> cells) {
        f[pageOff + h] = 13;
        put16(f, pageOff + h + 3, cells.size());
        int end = PAGE;
        for (int c = 0; c < cells.size(); c++) {
            byte[] cell = cells.get(c);
            end -= cell.length;
            System.arraycopy(cell, 0, f, pageOff + end, cell.length);
            put16(f, pageOff + h + 8 + 2 * c, end);
        }
        put16(f, pageOff + h + 5, end);
    }

    private static byte[] recordBytes(Object... vals) {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object v : vals) {
            if (v instanceof Long) {
                long x = (Long) v;
                putVarint(head, 6);
                for (int k = 7; k >= 0; k--) body.write((int) (x >>> (8 * k)));
            } else {
                byte[] t = ((String) v).getBytes(StandardCharsets.UTF_8);
                putVarint(head, 13 + 2L * t.length);
                body.write(t, 0, t.length);
            }
        }
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        int hl = head.size() + 1;
        if (hl > 127) hl++;
        putVarint(r, hl);
        byte[] hb = head.toByteArray();
        r.write(hb, 0, hb.length);
        byte[] bb = body.toByteArray();
        r.write(bb, 0, bb.length);
        return r.toByteArray();
    }

    private static void putVarint(ByteArrayOutputStream o, long v) {
        if (v < 0x80) { o.write((int) v); return; }
        byte[] t = new byte[10];
        int n = 0;
        while (v != 0) { t[n++] = (byte) (v & 0x7f); v >>>= 7; }
        for (int k = n - 1; k >= 0; k--) o.write(t[k] | (k > 0 ? 0x80 : 0));
    }

    private static void put16(byte[] f, int at, int v) {
        f[at] = (byte) (v >>> 8);
        f[at + 1] = (byte) v;
    }

    private static void put32(byte[] f, int at, int v) {
        f[at] = (byte) (v >>> 24); f[at + 1] = (byte) (v >>> 16); f[at + 2] = (byte) (v >>> 8); f[at + 3] = (byte) v;
    }
}
