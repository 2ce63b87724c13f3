/*
 * Writes StructuredBinary content through several concrete binaries and reads it into fresh
 * instances, comparing by value. The first test checks that stored example dumps round-trip byte
 * for byte and that compression is detected on reading. The second covers the data-set array,
 * list, map and generic array binaries with QtyData. The third covers the DbBinding row and fetch
 * binaries. The last turns on the global compact and fixed flags and checks that the other
 * encodings still read back.
 */
package com.drasalor.common.tools.serialize;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drasalor.common.tools.database.DbBinding;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.types.Types;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * StructuredBinary blobs written and read back through the concrete binaries.
 */
class StructuredBinaryTest {

    /**
     * Passed to every binary that takes a package name, both when writing and when reading back.
     */
    private static final String PKG = QtyData.class.getPackageName();

    @Test
    void storedBlobsReadBackAndMatchTheDumps() throws Exception {
        // the dumps of the first commit read and write identically
        Data data = new Data();
        data.setContent(DataExample.getByteData());
        assertEquals(DataExample.createData().stringValue, data.stringValue);
        // Writing the parsed Data again gives identical bytes, so the format reproduces the dump
        // exactly.
        assertArrayEquals(DataExample.getByteData(), data.getContent());

        // GenericBinary reads any blob into a value tree and writes the same bytes
        GenericBinary generic = new GenericBinary();
        generic.setContent(ComplexDataExample.getByteData());
        assertArrayEquals(ComplexDataExample.getByteData(), generic.getContent());
        GenericBinary copy = new GenericBinary(generic);
        // A GenericBinary built from another one compares equal to it.
        assertEquals(generic, copy);

        // zipped content is detected on reading; a STRING holds one byte per char
        data.stringValue = "Grüße";
        // Compression is set only on the writer; the reader back is never told, yet it still reads
        // the string.
        data.setCompression(true);
        Data back = new Data();
        back.setContent(data.getContent());
        assertEquals("Grüße", back.stringValue);
        assertEquals(data.widestringValue, back.widestringValue);
    }

    @Test
    void dataSetBinariesReadBack() throws Exception {
        // 5_000_000_000 exceeds the int range, so qty must travel as 64 bits; -1 checks that the
        // sign survives.
        List<AbstractDataSet> list = List.of(new QtyData(5_000_000_000L, "big"), new QtyData(-1, "neg"));

        DataSetArrayBinary array = new DataSetArrayBinary(PKG);
        array.setSaveList(list);
        // The save list and the new list go into one blob and come back in their own lists.
        array.setNewList(List.of(new QtyData(7, "new")));
        DataSetArrayBinary arrayBack = new DataSetArrayBinary(PKG);
        arrayBack.setContent(array.getContent());
        assertEquals(list, arrayBack.getSaveList());
        assertEquals(List.of(new QtyData(7, "new")), arrayBack.getNewList());

        DataSetListBinary<QtyData> lb = new DataSetListBinary<>(QtyData.class, List.of(new QtyData(3, "x")));
        // unmarshal is static and takes the element class it rebuilds the items as.
        assertEquals(List.of(new QtyData(3, "x")), DataSetListBinary.unmarshal(QtyData.class, lb.getContent()).getList());

        Map<AbstractDataSet, AbstractDataSet> map = new LinkedHashMap<>();
        // The map value also carries a qty beyond the int range.
        map.put(new QtyData(1, "k"), new QtyData(6_000_000_000L, "v"));
        DataSetMapBinary mb = new DataSetMapBinary(PKG);
        mb.setMap(map);
        DataSetMapBinary mapBack = new DataSetMapBinary(PKG);
        mapBack.setContent(mb.getContent());
        assertEquals(map, mapBack.getMap());

        DataSetGenericArrayBinary ga = new DataSetGenericArrayBinary();
        ga.setPackageName(PKG);
        // The list is stored under index 9 and read back under the same index. The reader has its
        // package name set before setContent.
        ga.setArrayList(9, new ArrayList<>(list));
        DataSetGenericArrayBinary gaBack = new DataSetGenericArrayBinary();
        gaBack.setPackageName(PKG);
        gaBack.setContent(ga.getContent());
        assertEquals(list, gaBack.getArrayList(9));
    }

    @Test
    void bindingBinariesReadBack() throws Exception {
        List<DbBinding> row = new ArrayList<>();
        row.add(binding(Types.DB_LONG, 42));
        row.add(binding(Types.DB_NUMBER, new BigDecimal("12.75")));
        // 1L << 40 is 1099511627776, beyond the int range.
        row.add(binding(Types.DB_LONGLONG, 1L << 40));
        row.add(binding(Types.DB_STRING, "text"));

        DbBindingBinary bb = DbBindingBinary.unmarshal(new DbBindingBinary(row).getContent());
        // Rows are compared through describe as type:value text rather than through DbBinding
        // equality.
        assertEquals(describe(row), describe(bb.getBindings()));

        DbFetchBinary fetch = new DbFetchBinary();
        fetch.getResult().add(row);
        fetch.getResult().add(List.of(binding(Types.DB_STRING, "second")));
        DbFetchBinary fetchBack = DbFetchBinary.unmarshal(fetch.getContent());
        assertEquals(2, fetchBack.getResult().size());
        assertEquals(describe(row), describe(fetchBack.getResult().get(0)));
        // The expected text hard-codes the type code of DB_STRING, so it changes if that constant
        // does.
        assertEquals("5:second", describe(fetchBack.getResult().get(1)));
    }

    @Test
    void compactEncodingsReadBack() throws Exception {
        List<DbBinding> row = List.of(binding(Types.DB_DOUBLE, 1.5), binding(Types.DB_DOUBLE, 123456.25),
                binding(Types.DB_DOUBLE, 0.0), binding(Types.DB_LONG, 0));
        List<QtyData> list = List.of(new QtyData(0, "Grüße ☺"), new QtyData(1, ""));
        // The plain encoding is written before the flags are set, so its size can be compared with
        // the compact one.
        byte[] plain = new DbBindingBinary(row).getContent();
        // The flags are static and shared by every binary, so the finally block resets them to
        // keep other tests on the plain encoding.
        StructuredBinary.setCompactFlag(true);
        StructuredBinary.setUseFixedFlag(true);
        try {
            // FIXED, BCD and EMPTY doubles, UTF8 strings
            byte[] compact = new DbBindingBinary(row).getContent();
            assertEquals(true, compact.length < plain.length);
            assertEquals(describe(row), describe(DbBindingBinary.unmarshal(compact).getBindings()));
            byte[] strings = new DataSetListBinary<>(QtyData.class, list).getContent();
            assertEquals(list, DataSetListBinary.unmarshal(QtyData.class, strings).getList());
        } finally {
            StructuredBinary.setCompactFlag(false);
            StructuredBinary.setUseFixedFlag(false);
        }
    }

    /**
     * Creates a binding of the given type and sets the value through the matching typed setter,
     * with any unlisted type treated as a string. The boxed value must match the case (Integer for
     * DB_LONG, Long for DB_LONGLONG, Double for DB_DOUBLE) or the cast throws.
     */
    private static DbBinding binding(int type, Object value) {
        DbBinding b = new DbBinding(type, true, false);
        switch (type) {
            case Types.DB_LONG -> b.setLong((Integer) value);
            case Types.DB_NUMBER -> b.setNumber((BigDecimal) value);
            case Types.DB_LONGLONG -> b.setLongLong((Long) value);
            case Types.DB_DOUBLE -> b.setDouble((Double) value);
            default -> b.setString((String) value);
        }
        return b;
    }

    /**
     * Renders a row as comma-separated type:value pairs, so one string binding "second" becomes
     * "5:second".
     */
    private static String describe(List<DbBinding> row) {
        StringBuilder sb = new StringBuilder();
        for (DbBinding b : row) {
            sb.append(sb.isEmpty() ? "" : ",").append(b.getType()).append(':').append(switch (b.getType()) {
                case Types.DB_LONG -> String.valueOf(b.getLong());
                case Types.DB_NUMBER -> b.getNumber().toString();
                case Types.DB_LONGLONG -> String.valueOf(b.getLongLong());
                case Types.DB_DOUBLE -> String.valueOf(b.getDouble());
                default -> b.getString();
            });
        }
        return sb.toString();
    }
}
