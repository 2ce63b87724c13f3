/*
 * Runs once against H2 and once against PostgreSQL, on an `art` table with four rows. It selects
 * rows through the condition fields of a data set and through a `DataSetSelector` with order and
 * direction, then uses the fluent `DataSetUtils` calls for count, max, exists, insert, update,
 * delete and select. It also checks a NOT IN condition longer than one IN chunk, and maps
 * hand-written SQL into data sets with `Query`, `QueryMap` and `QueryListMap`. Each step works on
 * the rows the earlier steps left behind, so the expected keys depend on their order.
 */
package com.drasalor.common.tools.datahandler;

import com.drasalor.common.tools.database.SQLAccess;
import com.drasalor.common.tools.database.SQLBinding;
import com.drasalor.common.tools.dataset.AdrKeyObj;
import com.drasalor.common.tools.jdbc.JdbcDb;
import com.drasalor.common.tools.jdbc.TestDb;
import com.drasalor.common.tools.types.ConditionEnum;
import com.drasalor.common.tools.types.ListMap;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import static com.drasalor.common.tools.datahandler.SimpleDataSet.*;
import static org.junit.jupiter.api.Assertions.*;

/** DataSetTools with selectors, the DataSetUtils front end, and Query/QueryMap/QueryListMap. */
class DataSetQueryTest {

    /**
     * Builds a one-field condition: sets the value, marks the field modified and attaches the
     * comparison. For example, `where(IDX_ARTKEYI, 1, Greater)` stands for artkeyi > 1.
     */
    static SimpleDataSet where(int field, int value, ConditionEnum condition) {
        SimpleDataSet cond = new SimpleDataSet();
        cond.setLongField(field, value);
        cond.setModifiedField(field, true);
        cond.setFieldCondition(field, condition);
        return cond;
    }

    /**
     * Reduces rows to their `artkeyi` values in result order, so the assertions also check
     * sorting.
     */
    static List<Integer> keys(List<SimpleDataSet> rows) {
        return rows.stream().map(d -> d.artkeyi).toList();
    }

    @ParameterizedTest
    @ValueSource(strings = {"h2", "postgresql"})
    void selectorsFrontEndAndQueries(String vendor) throws Exception {
        JdbcDb db = TestDb.login(vendor, "datasetquery");
        try (SQLAccess acc = db.getCursor()) {
            TestDb.run(acc, DataHandlerTest.ART);
            // Keys 1 and 2 get `artkavkeyi` 7, keys 3 and 4 get 8; the later counts rely on this
            // split.
            for (int i = 1; i <= 4; i++) {
                DataHandler.insRow(DataHandlerTest.art(i, i <= 2 ? 7 : 8, "a" + i), acc, false);
            }

            // condition fields from a data set, and a selector with condition, order and direction
            assertEquals(List.of(1, 2), keys(DataSetTools.getRows(acc, DataHandlerTest.art(0, 7, ""), new int[]{IDX_ARTKAVKEYI})));
            // Together with the descending order set below, this yields keys above 1 from high to
            // low: 4, 3, 2.
            DataSetSelector selector = new DataSetSelector(where(IDX_ARTKEYI, 1, ConditionEnum.Greater));
            selector.addDataSetsOrdering(new SimpleDataSet(), IDX_ARTKEYI);
            selector.setAscendingOrder(false);
            assertEquals(List.of(4, 3, 2), keys(DataSetTools.getRows(acc, SimpleDataSet.class, selector)));

            // fluent front end
            assertEquals(2, DataSetUtils.count(SimpleDataSet.class).bind(where(IDX_ARTKAVKEYI, 8, ConditionEnum.Equal)).execute(acc));
            // This runs before the insert of row 5, so the highest key is still 4.
            assertEquals(4, DataSetUtils.max(SimpleDataSet.class, IDX_ARTKEYI).execute(acc));
            assertFalse(DataSetUtils.exists(SimpleDataSet.class).bind(where(IDX_ARTKEYI, 9, ConditionEnum.Equal)).execute(acc));
            // The new row 5 gets `artkavkeyi` 9, so it matches neither the 7 nor the 8 conditions
            // used later.
            assertEquals(1, DataSetUtils.insert(DataHandlerTest.art(5, 9, "a5")).execute(acc));
            SimpleDataSet rename = new SimpleDataSet();
            rename.artbezc = "b";
            rename.setModifiedField(IDX_ARTBEZC, true);
            // Only `artbezc` is marked modified, so only that column is set. Rows 1 and 2 (kav 7)
            // become "b", and the count is 2.
            assertEquals(2, DataSetUtils.update(rename).bind(where(IDX_ARTKAVKEYI, 7, ConditionEnum.Equal)).execute(acc));
            // a null value binds as a NULL of its type
            acc.compile("UPDATE art SET artdlad = :1 WHERE artkeyi = 5");
            // Index 0 binds placeholder :1, the same zero-based numbering `Query.bind` uses below.
            SQLBinding.bind(0, (Date) null).bindValue(acc);
            acc.execute();
            // Both conditions must hold: row 3 fails key >= 4, and row 5 has kav 9, so only row 4
            // is deleted.
            assertEquals(1, DataSetUtils.delete(SimpleDataSet.class).bind(where(IDX_ARTKEYI, 4, ConditionEnum.GreaterOrEqual),
                    where(IDX_ARTKAVKEYI, 8, ConditionEnum.Equal)).execute(acc));
            List<SimpleDataSet> sorted = DataSetUtils.select(SimpleDataSet.class).orderBy(SimpleDataSet.class, IDX_ARTKEYI).execute(acc);
            // Row 4 is gone, and the remaining rows come back ordered by key.
            assertEquals(List.of(1, 2, 3, 5), keys(sorted));
            assertEquals(List.of("b", "b", "a3", "a5"), sorted.stream().map(d -> d.artbezc).toList());

            // NotEqual on one field for many data sets: a NOT IN list, longer than one IN chunk
            List<SimpleDataSet> notIn = IntStream.rangeClosed(2, 2 + DataSetTools.IN_CLAUSE_TUPLE_LIMIT)
                    .mapToObj(i -> where(IDX_ARTKEYI, i, ConditionEnum.NotEqual)).toList();
            // The list holds `IN_CLAUSE_TUPLE_LIMIT` + 1 values, so it has to be split over more
            // than one chunk. Every key from 2 up is excluded, which leaves only key 1.
            assertEquals(List.of(1), keys(DataSetTools.getRows(acc, SimpleDataSet.class, new DataSetSelector(notIn))));

            // hand-written SQL into data sets
            Query<SimpleDataSet> query = new Query<>("SELECT %A FROM %T WHERE artkavkeyi = :1 ORDER BY artkeyi", SimpleDataSet.class, acc);
            assertThrows(IllegalStateException.class, query::next); // not executed yet
            // `%A` and `%T` are filled from `SimpleDataSet` before running. Binding 7 to :1 gives
            // rows 1 and 2 in key order.
            assertEquals(List.of(1, 2), keys(query.bind(0, 7).list()));
            // The query adds the key column in front of these columns. `QueryMap` turns that first
            // column into the `AdrKeyObj` key and the rest into the data set.
            String artColumns = "artkeyi, artkavkeyi, artktykeyi, artbezc, artdlad, artvnrs, artatykeyi FROM art";
            Map<AdrKeyObj, SimpleDataSet> byKey = new QueryMap<>("SELECT artkeyi, " + artColumns, AdrKeyObj.class, SimpleDataSet.class, acc).map();
            assertEquals("a3", byKey.get(new AdrKeyObj(3)).artbezc);
            // One entry for each of the four remaining rows, since `artkeyi` is unique.
            assertEquals(4, byKey.size());
            // Keyed on `artkavkeyi`, which repeats, so `QueryListMap` collects every row per key
            // into a list.
            ListMap<AdrKeyObj, SimpleDataSet> byKav = new QueryListMap<>("SELECT artkavkeyi, " + artColumns, AdrKeyObj.class, SimpleDataSet.class, acc).map();
            assertEquals(List.of(1, 2), keys(byKav.get(new AdrKeyObj(7))));
        }
        // Logs out only after the try block has closed the cursor.
        db.logout();
    }
}
