/*
 * Holds three lists of data sets (new, changed, deleted) and moves them to and from a tagged
 * binary stream. Writing emits the entries of each list in the order new, save, del, each
 * introduced by its own class-name tag and delegated to DataSetBinaryTools. Reading walks the
 * tags, creates a data set whenever a class-name tag appears, and fills it from the field name,
 * type and value tags that follow. The tag a data set arrived under decides which list it lands
 * in.
 */
package com.drasalor.common.tools.serialize;

import com.drasalor.common.tools.collections.Lists;
import com.drasalor.common.tools.dataset.AbstractDataSet;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Binary for serialization of {@code List<AbstractDataSet>}.<br/>
 * Serialisiert alle drei Listen in einem tagged binary Format.
 * 
 */
public class DataSetArrayBinary extends StructuredBinary {

	/**
	 * A null array yields an empty binary; content is set only for non-null input.
	 */
	public static DataSetArrayBinary unmarshal(byte[] content) throws ComoException {
		DataSetArrayBinary binary = new DataSetArrayBinary();
		if (content != null) {
			binary.setContent(content);
		}
		return binary;
	}

	/**
	 * The whole stream is read into memory before setContent, and the stream is left open. An
	 * IOException is rethrown as a ComoException of type IO_EXCEPTION.
	 */
	public static DataSetArrayBinary unmarshal(InputStream is) throws ComoException {
		DataSetArrayBinary binary = new DataSetArrayBinary();
		try {
			binary.setContent(IOUtils.toByteArray(is));
		} catch (IOException e) {
			throw new ComoException(ErrorType.IO_EXCEPTION, e);
		}
		return binary;
	}

	/**
	 * Tag Inhalte der neuen Liste
	 */
	public static final int CMDATASET2ARRSTRUCT_NEWCLASSNAME = 1;
	/**
	 * Tag Inhalte der veränderten Liste
	 */
	public static final int CMDATASET2ARRSTRUCT_SAVECLASSNAME = 2;
	/**
	 * Tag Inhalte der gelöschten Liste
	 */
	public static final int CMDATASET2ARRSTRUCT_DELCLASSNAME = 3;
	/** Tag Feldname */
	public static final int CMDATASET2ARRSTRUCT_FIELDNAME = 4;
	/** Tag Feldtyp */
	public static final int CMDATASET2ARRSTRUCT_FIELDTYPE = 5;
	/** Tag Feldwert */
	public static final int CMDATASET2ARRSTRUCT_FIELDVALUE = 6;

	/**
	 * Prepended to every class name read from the stream; DataSetBinaryTools then loads only
	 * classes directly inside this package.
	 */
	private final String packageName;

	/**
	 * Liste der neuen Objekte
	 */
	private List<AbstractDataSet> newList;
	/**
	 * Liste der veränderten Objekte
	 */
	private List<AbstractDataSet> saveList;
	/**
	 * Liste der gelöschten Objekte
	 */
	private List<AbstractDataSet> delList;

	public DataSetArrayBinary() {
		this("com.drasalor.lago.model.datasets");
	}

	public DataSetArrayBinary(String packageName) {
		this.packageName = packageName;
		this.newList = new ArrayList<AbstractDataSet>();
		this.saveList = new ArrayList<AbstractDataSet>();
		this.delList = new ArrayList<AbstractDataSet>();
	}

	/**
	 * Uses the default package. Each collection is copied, and a null collection becomes an empty
	 * list.
	 */
	public DataSetArrayBinary(Collection<? extends AbstractDataSet> saveList,
			Collection<? extends AbstractDataSet> newList, Collection<? extends AbstractDataSet> delList) {
		this();
		this.setSaveList(saveList);
		this.setNewList(newList);
		this.setDelList(delList);
	}

	@Override
	public boolean isEmpty() {
		return newList.isEmpty() && saveList.isEmpty() && delList.isEmpty();
	}

	@Override
	public void clear() {
		newList.clear();
		saveList.clear();
		delList.clear();
	}

	@Override
	public void readContents() throws ComoException {
		// fieldName and fieldType persist across iterations, so a value tag is applied with the
		// name and type seen most recently, and the writer's name, type, value order must hold.
		// Example: tags 1 "Foo", 4 "count", 5 1, 6 7 create a Foo in newList and set its field
		// count to 7 as a short.
		String fieldName = "";
		int fieldType = 0;
		AbstractDataSet dataSet = null;
		Tag tag = new Tag();
		while (!eof) {
			readTag(tag);
			// On end of input, continue lets the while condition end the loop without acting on
			// the stale tag.
			if (eof)
				continue;

			switch (tag.tag) {
			case CMDATASET2ARRSTRUCT_NEWCLASSNAME:
				// The class-name value is read here, and the new data set becomes the target of
				// all following value tags until the next class-name tag.
				dataSet = DataSetBinaryTools.readAbstractDataSet(this, this.packageName);
				newList.add(dataSet);
				break;
			case CMDATASET2ARRSTRUCT_SAVECLASSNAME:
				dataSet = DataSetBinaryTools.readAbstractDataSet(this, this.packageName);
				saveList.add(dataSet);
				break;
			case CMDATASET2ARRSTRUCT_DELCLASSNAME:
				dataSet = DataSetBinaryTools.readAbstractDataSet(this, this.packageName);
				delList.add(dataSet);
				break;
			// Tags 4, 5 and 6 carry the same values as the constants DataSetBinaryTools writes
			// with; changing one side alone breaks reading.
			case CMDATASET2ARRSTRUCT_FIELDNAME:
				fieldName = readStringValue();
				break;
			case CMDATASET2ARRSTRUCT_FIELDTYPE:
				fieldType = (int) readSignedShortValue();
				break;
			case CMDATASET2ARRSTRUCT_FIELDVALUE:
				if (dataSet != null) {
					// A false result means the type in the stream differs from the data set's
					// field type and nothing was consumed, so the value must be skipped to keep
					// the stream aligned.
					if (!DataSetBinaryTools.readContents(this, dataSet, fieldName, fieldType)) {
						skipValue();
					}
				}
				break;
			default:
				// Unknown tags, including the field-index tag 7, are skipped, so index-based field
				// records are ignored by this reader.
				skipValue();
				break;
			}
		}
	}

	@Override
	public void writeContents() throws ComoException {
		writeContents(CMDATASET2ARRSTRUCT_NEWCLASSNAME, newList);
		writeContents(CMDATASET2ARRSTRUCT_SAVECLASSNAME, saveList);
		writeContents(CMDATASET2ARRSTRUCT_DELCLASSNAME, delList);
	}

	/**
	 * Null entries are skipped, so fewer data sets can be written than the list holds. Each one is
	 * written with both its class name and its field names.
	 */
	public void writeContents(int tag, List<AbstractDataSet> arrayList) throws ComoException {
		for (AbstractDataSet dataSet : arrayList) {
			if (dataSet != null) {
				DataSetBinaryTools.writeContents(this, tag, dataSet);
			}
		}
	}

	/**
	 * @return the newList
	 */
	public List<AbstractDataSet> getNewList() {
		// Returns the live list rather than a copy, as do getSaveList and getDelList, so changes
		// made through it affect isEmpty, clear and the next write.
		return newList;
	}

	/**
	 * Filter the new list in defined class.
	 * 
	 * @param type
	 * @return list of the new list in desired class
	 */
	public <T extends AbstractDataSet> List<T> getNewList(Class<T> type) {
		return Lists.filter(newList, type);
	}
	
	public <T extends AbstractDataSet> T getNewItem(Class<T> type){
		List<T> list = getNewList(type);
		// Returns the first entry of the requested type in list order, or null when there is none.
		return list.isEmpty() ? null: list.get(0);
	}

	/**
	 * @param newList
	 *            the new list to set. If the given parameter is null an empty list is initialized.
	 */
	public void setNewList(Collection<? extends AbstractDataSet> newList) {
		// Copies the given collection, so later changes to the caller's collection are not seen
		// here.
		this.newList = (newList != null) ? new ArrayList<AbstractDataSet>(newList) : new ArrayList<AbstractDataSet>();
	}

	/**
	 * @return the saveList
	 */
	public List<AbstractDataSet> getSaveList() {
		return saveList;
	}

	/**
	 * Filter the save list in defined class.
	 * 
	 * @param type
	 * @return list of the save list in desired class
	 */
	public <T extends AbstractDataSet> List<T> getSaveList(Class<T> type) {
		return Lists.filter(saveList, type);
	}
	
	public <T extends AbstractDataSet> T getSaveItem(Class<T> type){
		List<T> list = getSaveList(type);
		return list.isEmpty() ? null: list.get(0);
	}

	/**
	 * @param saveList
	 *            the saveList to set. If the given parameter is null an empty list is initialized.
	 */
	public void setSaveList(Collection<? extends AbstractDataSet> saveList) {
		this.saveList = (saveList != null) ? new ArrayList<AbstractDataSet>(saveList)
				: new ArrayList<AbstractDataSet>();
	}

	/**
	 * @return the delList
	 */
	public List<AbstractDataSet> getDelList() {
		return delList;
	}

	/**
	 * Filter the delete list in defined class.
	 * 
	 * @param type
	 * @return list of the del list in desired class
	 */
	public <T extends AbstractDataSet> List<T> getDelList(Class<T> type) {
		return Lists.filter(delList, type);
	}
	
	public <T extends AbstractDataSet> T getDelItem(Class<T> type){
		List<T> list = getDelList(type);
		return list.isEmpty() ? null: list.get(0);
	}

	/**
	 * @param delList
	 *            the delList to set. If the given parameter is null an empty list is initialized.
	 */
	public void setDelList(Collection<? extends AbstractDataSet> delList) {
		this.delList = (delList != null) ? new ArrayList<AbstractDataSet>(delList) : new ArrayList<AbstractDataSet>();
	}

}
