/*
 * Serialises a list of datasets that all share the class T, delegating per-dataset field encoding
 * to DataSetBinaryTools. Writing emits each non-null dataset under class-name tag 3. Reading
 * creates a fresh T at every tag 3, ignoring the stored name, and remembers the field index from
 * the latest tag 7. It then hands each tag 6 value to DataSetBinaryTools.readContents for that
 * index on the current dataset.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/*
 * This class `DataSetListBinary` servers for serialising an `ArrayList` of dataSets (of a generic type) into a binary structure
 *
 * This class uses push access to a super class serialiser
 */
public class DataSetListBinary <T extends AbstractDataSet> extends StructuredBinary {

    /**
     * Tag 3 opens a dataset, tag 7 gives the index of the field whose value follows in tag 6.
     */
    public static final int CMDATASET2LISTSTRUCT_CLASSNAME = 3;
    public static final int CMDATASET2LISTSTRUCT_FIELDVALUE = 6;
    public static final int CMDATASET2LISTSTRUCT_FIELDINDEX = 7;

    /**
     * A null content leaves the list empty and parses nothing.
     */
    public static <T extends AbstractDataSet> DataSetListBinary<T> unmarshal(Class<T> cls, byte[] content) throws ComoException {
        final DataSetListBinary<T> binary = new DataSetListBinary<>(cls);
        if (content != null) {
            binary.setContent(content);
        }
        return binary;
    }
    
    /**
     * The whole stream is read into memory; IOUtils.toByteArray does not close it, and an
     * IOException becomes ComoException IO_EXCEPTION.
     */
    public static <T extends AbstractDataSet> DataSetListBinary<T> unmarshal(Class<T> cls, InputStream is) throws ComoException {
        final DataSetListBinary<T> binary = new DataSetListBinary<>(cls);
        try {
            binary.setContent(IOUtils.toByteArray(is));
        } catch (IOException ex) {
            throw new ComoException(ErrorType.IO_EXCEPTION, ex);
        }
        return binary;
    }

    private final Class<T> cls;
    /**
     * Replaced by a copy in setList; getList returns it directly.
     */
    private List<T> list;

    /**
     * Constructs an empty DataSetListBinary.
     * 
     * @param cls class of the stored datasets.
     */
    public DataSetListBinary(Class<T> cls) {
        this.cls = cls;
        list = new ArrayList<>();
    }

    /**
     * Constructs an DataSetListBinary with an predefined list.
     * 
     * @param cls class of the stored datasets.
     * @param list initial datasets; the list is copied.
     */
    public DataSetListBinary(Class<T> cls, List<T> list) {
        this(cls);
        setList(list);
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public void readContents() throws ComoException {
        // Stays -1 until the first index record arrives; each later index applies to every value
        // record that follows it.
        int field = -1;
        T dataSet = null;
        Tag tag = new Tag();
        while (!eof) {
            readTag(tag);
            if (!eof) {
                switch (tag.tag) {
                    case CMDATASET2LISTSTRUCT_CLASSNAME:
                        // the class name is not needed, the dataset class is given by cls
                        skipValue();
                        try {
                            // Needs an accessible no-argument constructor on cls; any failure is
                            // wrapped as ComoException UNDEFINED.
                            dataSet = cls.newInstance();
                        } catch (Exception t) {
                            throw new ComoException("DataSet tools failed.", ErrorType.UNDEFINED, t);
                        }
                        list.add(dataSet);
                        break;
                    case CMDATASET2LISTSTRUCT_FIELDVALUE:
                        if (dataSet != null) {
                            // A false result means the value could not be applied, so it is
                            // skipped to keep the stream aligned.
                            if (!DataSetBinaryTools.readContents(this, dataSet, field)) {
                                skipValue();
                            }
                        }
                        break;
                    case CMDATASET2LISTSTRUCT_FIELDINDEX:
                        field = readSignedShortValue();
                        break;
                    default:
                        skipValue();
                        break;
                }
            }
        }
        // Values set during loading are not reported as modified.
        list.forEach(AbstractDataSet::clearModifiedFields);
    }

    @Override
    public void writeContents() throws ComoException {
        writeContents(CMDATASET2LISTSTRUCT_CLASSNAME, list);
    }

    public void writeContents(int tag, List<T> arrayList) throws ComoException {
        for (final T dataSet : arrayList) {
            // Null entries are dropped, so a list containing nulls reads back shorter.
            if (dataSet == null) {
                continue;
            }
            DataSetBinaryTools.writeContents(this, tag, dataSet, false, false);
        }
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        // The list is always copied; null becomes an empty list.
        this.list = (list != null ? new ArrayList<>(list) : new ArrayList<T>());
    }
}
