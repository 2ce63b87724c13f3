/*
 * Exercises DataSetComparator, the field copier, comparator and eraser, and DataSetConverter on
 * SimpleDataSet rows built by art, then runs the eraser's reset statement on H2 and reads the row
 * back. The single test carries state forward. The sorted rows feed the copy checks, and target,
 * as changed by them, feeds the erase, convert and field list checks. Reordering steps therefore
 * changes what each assertion sees.
 */
package com.drasalor.common.tools.dataset;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.datahandler.DataHandler;
import com.drasalor.common.tools.datahandler.DataSetTools;
import com.drasalor.common.tools.datahandler.FieldComparator;
import com.drasalor.common.tools.datahandler.FieldCopier;
import com.drasalor.common.tools.datahandler.FieldEraser;
import com.drasalor.common.tools.datahandler.PrcData;
import com.drasalor.common.tools.datahandler.SimpleDataSet;
import com.drasalor.common.tools.jdbc.JdbcDb;
import com.drasalor.common.tools.jdbc.TestDb;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Sorting and comparing data sets, converting between tables, copying and erasing fields. */
class DataSetCompareTest {

    /**
     * Sets only key, name and version; every other field keeps whatever SimpleDataSet's
     * constructor leaves.
     */
    static SimpleDataSet art(int key, String name, short version) {
        SimpleDataSet ds = new SimpleDataSet();
        ds.artkeyi = key;
        ds.artbezc = name;
        ds.artvnrs = version;
        return ds;
    }

    /**
     * Reduces rows to their keys so an order can be asserted as one list.
     */
    static List<Integer> keys(List<SimpleDataSet> rows) {
        return rows.stream().map(d -> d.artkeyi).toList();
    }

    @Test
    void sortCompareConvertCopyErase() throws Exception {
        List<SimpleDataSet> rows = new ArrayList<>(List.of(art(1, "pear", (short) 2), art(2, "Apple", (short) 1), art(3, "apple", (short) 2)));
        // Sorted by version, then key: versions 2, 1, 2 on keys 1, 2, 3 give keys 2, 1, 3, with
        // the key breaking the tie between 1 and 3.
        assertEquals(List.of(2, 1, 3), keys(DataSetComparator.sortCopyOf(rows, SimpleDataSet.IDX_ARTVNRS, SimpleDataSet.IDX_ARTKEYI)));
        assertEquals(List.of(1, 2, 3), keys(rows)); // the copy is sorted, not the list
        DataSetComparator.sort(rows, SimpleDataSet.IDX_ARTBEZC, SimpleDataSet.IDX_ARTKEYI);
        assertEquals("pear", rows.get(2).artbezc); // locale order, not code point order
        // After the name sort the first two rows are the two apple rows; neither has artdlad set,
        // so they match on it, while names differing only in case do not match.
        assertTrue(DataSetComparator.isEqual(rows.get(0), rows.get(1), new int[]{SimpleDataSet.IDX_ARTDLAD}));
        assertFalse(DataSetComparator.isEqual(rows.get(0), rows.get(1), SimpleDataSet.IDX_ARTBEZC));

        // field helpers
        SimpleDataSet target = art(9, "x", (short) 0);
        // True because both name and version change; target keeps its own key and now holds the
        // third row's name.
        assertTrue(FieldCopier.copyFields(new int[]{SimpleDataSet.IDX_ARTBEZC, SimpleDataSet.IDX_ARTVNRS}, rows.get(2), target));
        assertFalse(FieldCopier.copyField(SimpleDataSet.IDX_ARTBEZC, rows.get(2), target)); // nothing left to change
        assertTrue(FieldComparator.equalsField(target, rows.get(2), SimpleDataSet.IDX_ARTVNRS));
        assertEquals(9, target.artkeyi);
        // eraseFields returns a separate data set; target itself still holds its name, as checked
        // below.
        SimpleDataSet erased = (SimpleDataSet) FieldEraser.eraseFields(target, new int[]{SimpleDataSet.IDX_ARTKEYI, SimpleDataSet.IDX_ARTBEZC});
        assertEquals(9, erased.artkeyi); // key fields are never erased
        assertEquals("", erased.artbezc);
        assertEquals("pear", target.artbezc);

        // fields of one table into another by name, the table prefix swapped (prckeyi -> artkeyi)
        PrcData prc = new PrcData();
        prc.prckeyi = 42;
        // Fields are matched by name once the table prefix is swapped, so prckeyi lands in
        // artkeyi.
        new DataSetConverter().copyFields(prc, target);
        assertEquals(42, target.artkeyi);

        // excluding a field leaves the class's field list alone
        assertArrayEquals(new int[]{0, 1, 2, 3, 5, 6}, target.getFieldList(SimpleDataSet.IDX_ARTDLAD));
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6}, target.getFieldList());

        // the reset statement is Oracle SQL (qualified SET columns, TO_DATE): run it on H2 in Oracle mode
        JdbcDb db = TestDb.login("h2", "erase");
        try (SQLAccess acc = db.getCursor()) {
            TestDb.run(acc, "CREATE TABLE art (artkeyi INT, artkavkeyi INT, artktykeyi INT, artbezc VARCHAR(80), artdlad TIMESTAMP, artvnrs SMALLINT, artatykeyi INT)");
            SimpleDataSet row = art(1, "pear", (short) 3);
            row.artdlad = new Date();
            // The row must exist before the update can reset it.
            DataHandler.insRow(row, acc, false);
            // The statement is built from the row and the field indexes; the read back shows name,
            // date and version reset.
            TestDb.run(acc, FieldEraser.getUpdateStmt(row, new int[]{SimpleDataSet.IDX_ARTBEZC, SimpleDataSet.IDX_ARTDLAD, SimpleDataSet.IDX_ARTVNRS}));
            // Reads back the table's only row.
            SimpleDataSet reset = DataSetTools.allRows(acc, SimpleDataSet.class).get(0);
            assertEquals("", reset.artbezc);
            assertEquals(0, reset.artvnrs);
            assertTrue(com.drasalor.common.tools.types.CMDate.isDefaultDate(reset.artdlad));
        }
        db.logout();
    }
}
