/*
 * Fills a prc table on H2 and copies it into a PostgreSQL database with DataSetCopier. It then
 * checks key fetches, condition selects, a three-way merge, a delta list between the two tables, a
 * conditional update and multi-key deletes. Both cursors stay open for the whole test and each
 * step reads the rows the previous one left, so the expected key lists follow from that order.
 */
package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.dataset.DataSetDeltaList;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.jdbc.JdbcDb;
import com.drasalor.common.tools.jdbc.TestDb;
import com.drasalor.common.tools.types.ConditionEnum;
import org.junit.jupiter.api.Test;

import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Copying a table from H2 to PostgreSQL, key fetches, float/date conditions, merge and delta lists. */
class DataSetCopierTest {

    /**
     * The offset comes from the default time zone, so the instant depends on the machine's zone;
     * every date used below is DAY or DAY plus one day, 86,400,000 ms.
     */
    static final Date DAY = new Date(1_700_006_400_000L - java.util.TimeZone.getDefault().getOffset(1_700_006_400_000L)); // local midnight

    static List<Integer> keys(List<PrcData> rows) {
        return rows.stream().map(d -> d.prckeyi).toList();
    }

    @Test
    void copyBetweenDatabasesThenMergeAndDiff() throws Exception {
        JdbcDb srcDb = TestDb.login("h2", "copysrc");
        JdbcDb dstDb = TestDb.login("postgresql", "copydst");
        try (SQLAccess src = srcDb.getCursor(); SQLAccess dst = dstDb.getCursor()) {
            TestDb.run(src, PrcData.TABLE);
            // Row 9 in the destination is there to be removed by ROWCP_CLEARDEST.
            TestDb.run(dst, PrcData.TABLE, "INSERT INTO prc VALUES (9, 0, NULL)");
            List<PrcData> rows = List.of(new PrcData(1, 1.5f, DAY), new PrcData(2, 2.5f, DAY), new PrcData(3, 3.5f, new Date(DAY.getTime() + 86_400_000L)));
            assertEquals(3, DataHandler.insRows(rows, src));

            // whole table in one transaction, clearing the destination first
            DataSetCopier copier = new DataSetCopier(DataSetCopier.ROWCP_CLEARDEST | DataSetCopier.ROWCP_TRANSACTION);
            copier.setCursors(src, dst);
            // The source keys are kept instead of new ones being drawn, so rows 1 to 3 arrive
            // under the same keys.
            copier.setNoNewKeys(true);
            assertEquals(3, copier.copyTable(new PrcData(), null, null, null, null));
            // The transaction is closed by the time copyTable returns.
            assertFalse(dst.isInTransaction());
            copier.setFlags(0); // the keys are there already: nothing inserted, nothing counted
            assertEquals(0, copier.copyTable(new PrcData(), null, null, null, null));
            // Row 9 is gone, and rows 1 to 3 remain from the first copy.
            assertEquals(List.of(1, 2, 3), keys(DataSetTools.allRows(dst, PrcData.class)));
            copier.setFlags(DataSetCopier.ROWCP_CLEARDEST);
            // The FROM clause limits the source to keys above 1, and the destination is cleared
            // first, so only 2 and 3 remain.
            assertEquals(2, copier.bulkCopyTable(new PrcData(), null, "FROM prc WHERE prckeyi > 1", null, null));
            assertEquals(List.of(2, 3), keys(DataSetTools.allRows(dst, PrcData.class)));

            // one row by its key; rows by float and date conditions
            IDataSetFetcher fetcher = DataSetTools.fetchRow(dst, new PrcData.Key(3));
            PrcData three = fetcher.fetchRow(PrcData.class);
            // endFetch releases the fetch once the single row has been read.
            fetcher.endFetch();
            assertEquals(3.5f, three.prcvalf);
            PrcData cond = new PrcData(0, 3f, DAY);
            cond.setModifiedField(1, true);
            cond.setModifiedField(2, true);
            cond.setFieldCondition(1, ConditionEnum.Less);
            // Field 1 must be below 3 and field 2, also marked, matches DAY, so rows 1 and 2
            // qualify while row 3 fails on both.
            assertEquals(List.of(1, 2), keys(DataSetTools.getRows(src, PrcData.class, new DataSetSelector(cond))));

            // three-way merge of an edited row with what another user stored meanwhile
            PrcData original = DataSetTools.getRow(dst, new PrcData.Key(2));
            PrcData edited = original.clone();
            edited.prcvalf = 7f;
            PrcData persisted = original.clone();
            persisted.prcdatd = three.prcdatd;
            persisted.prcbigl = 5L;
            // Fields 1 to 3 are merged: the value edited locally, and the date and long stored
            // meanwhile, are each taken from the side that changed them.
            PrcData merged = (PrcData) new DataSetMerger(edited, original, persisted, new int[]{1, 2, 3}).merge();
            assertEquals(7f, merged.prcvalf);
            assertEquals(three.prcdatd, merged.prcdatd);
            assertEquals(5L, merged.prcbigl);
            persisted.prcvalf = 8f;
            // Once both sides have changed the value, to 7 and to 8, the merge throws.
            assertThrows(ComoException.class, () -> new DataSetMerger(edited, original, persisted, new int[]{1, 2, 3}).merge());

            // what changed between source and destination
            DataHandler.updRow(merged, dst);
            // The source holds 1, 2 and 3, and the destination holds 2 (now merged) and 3. Key 1
            // exists only in the first list and is a delete, key 2 differs and is an update, and
            // nothing is new.
            DataSetDeltaList<PrcData> delta = new DataSetDeltaList<>(DataSetTools.allRows(src, PrcData.class), DataSetTools.allRows(dst, PrcData.class));
            assertEquals(List.of(), keys(delta.getInsert()));
            assertEquals(List.of(2), keys(delta.getUpdate()));
            assertEquals(List.of(1), keys(delta.getDelete()));

            // set a date on every matching row; PostgreSQL's change filter skips rows already holding it
            PrcData newDate = new PrcData();
            newDate.prcdatd = DAY;
            newDate.setModifiedField(2, true);
            PrcData fromTwo = new PrcData(2, 0f, null);
            fromTwo.setModifiedField(0, true);
            fromTwo.setFieldCondition(0, ConditionEnum.GreaterOrEqual);
            // Rows 2 and 3 match key >= 2 and both hold the next day's date, so 2 rows change.
            assertEquals(2, DataSetUtils.update(newDate).bind(fromTwo).execute(dst));
            assertEquals(0, DataSetUtils.update(newDate).bind(fromTwo).execute(dst));

            // several keys at once; a row keyed 0 is not one of them
            DataHandler.insRow(new PrcData(0, 0f, DAY), src, false);
            // The source now holds 0, 1, 2 and 3, and only keys 1 and 2 are deleted.
            assertEquals(2, DataSetTools.delRows(src, List.of(new PrcData.Key(1), new PrcData.Key(2))));
            assertEquals(List.of(0, 3), keys(DataSetTools.allRows(src, PrcData.class)));
        }
        srcDb.logout();
        dstDb.logout();
    }
}
