package com.drasalor.common.tools.misc;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.exceptions.ErrorType;
import com.drasalor.common.tools.types.IntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// diese Klasse wird zur Korrektur von Feldern benötigt, die keine eindeutigen Schlüsselstrings haben
// sie bearbeitet String-Tabellen, die Schlüssel von eindeutig auf mehrdeutig wechseln
// indem sie sich alle Datensätze inkl. eines generierten eindeutigen Satzschlüssel-Primärschlüssels in der Tabelle merkt
// der eindeutige (adhoc vergebene) Schlüsselstring wird in einem zweiten Konstruktionsschritt hinterlegt
// Anschließend generiert man für alle Schlüssel, die auf mehrere Schlüsselstrings zeigen, neue eindeutige Schlüssel
// und weist die Elemente dann entsprechend neu zu.
// Nachdem in einem dritten Schritt alle zweideutigen Feldstrings eliminiert sind (werden in manchen Applikationen NULL, in manchen leerer String)
// bleibt ein Protokoll die entsprechende Konstruktionsinformation für die Mehrdeutigkeit der ursprünglichen Schlüssel.
// Diese kann z.B. zur Protokollgenerierung verwendet werden.

public class KeyCorrectionHelper {

    /**
     * One added row: its original key, its group, its key string and whether the field was empty.
     * newKey starts equal to oldKey and is set by process().
     */
    private static class KeyFldInfo implements Comparable<KeyFldInfo> {
        private int oldKey;             // der alte Schlüssel
        private int newKey;             // der neue (bereinigte) Schlüssel
        private int groupKey;           // der groupKey (i. A. der Primärschlüssel der Zeile)
        private String keyString;       // der Schlüsselstring des Feldes, zu dem der Schlüssel gehört
        private boolean fieldEmpty;     // speichert, ob das Feld leer war (Nullstring oder Blankstring)

        private KeyFldInfo(int key, int groupKey, String keyString, boolean fieldEmpty) {
            this.oldKey = key;
            this.newKey = key;
            this.groupKey = groupKey;
            this.keyString = keyString;
            this.fieldEmpty = fieldEmpty;
        }

        private boolean keyIdentical(KeyFldInfo keyFldInfo) {
            if ((this.oldKey == keyFldInfo.oldKey) && (this.groupKey == keyFldInfo.groupKey)) {
                return true;
            }
            return false;
        }

        /**
         * Orders by old key, new key, group key, then key string, so all rows of one old key end
         * up adjacent. Once new keys are set, those rows are also grouped by new key. equals()
         * means compares equal.
         */
        @Override
        public int compareTo(KeyFldInfo keyFldInfo) {
            int comp = this.oldKey - keyFldInfo.oldKey;
            if (comp == 0) {
                comp = this.newKey - keyFldInfo.newKey;
            }
            if (comp == 0) {
                comp = this.groupKey - keyFldInfo.groupKey;
            }
            if (comp == 0) {
                comp = this.keyString.compareTo(keyFldInfo.keyString);
            }
            return comp;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof KeyFldInfo) {
                return this.compareTo((KeyFldInfo) obj) == 0;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return this.oldKey;
        }
    }

    /**
     * Result of process(): one entry per move of an old key to another key.
     */
    public static class RekeyingInfo implements Comparable<RekeyingInfo> {
        private int oldKey;             // der alte Schlüssel
        private int newKey;             // der neue (bereinigte) Schlüssel
        boolean isNewKey;               // gibt an, ob der neue Satz neu erzeugt werden muss
        private int[] groupKeys;        // die groupKeys (i. A. der Primärschlüssel der Zeile), die auf diese Umbuchung verweisen
        private String keyString;       // der Schlüsselstring des Feldes, zu dem der Schlüssel gehört

        private RekeyingInfo(int oldKey, int newKey, boolean isNewKey, String keyString) {
            this.oldKey = oldKey;
            this.newKey = newKey;
            this.isNewKey = isNewKey;
            this.keyString = keyString;
            this.groupKeys = null;
        }

        @Override
        public int compareTo(RekeyingInfo rekeyingInfo) {
            int comp = this.newKey - rekeyingInfo.newKey;
            if (comp == 0) {
                comp = this.oldKey - rekeyingInfo.oldKey;
            }
            return comp;
        }

        public int getOldKey() {
            return oldKey;
        }

        public int getNewKey() {
            return newKey;
        }

        public boolean isNewKey() {
            return isNewKey;
        }

        /**
         * Set only when the old key was split across several new keys, and then lists the group
         * keys of the rows that move. It is null when all rows of the old key move.
         */
        public int[] getGroupKeys() {
            return groupKeys;
        }

        public String getKeyString() {
            return keyString;
        }
    }

    private List<KeyFldInfo> keyFldList = new ArrayList<KeyFldInfo>();
    private Map<String, String> keyStrMap = new HashMap<String, String>();
    private IntArray keyArr = new IntArray();
    private IntArray groupArr;
    private int maxOldKey;
    private boolean processed;

    public KeyCorrectionHelper() {
        this.keyArr.setSortFlag(true);
        this.groupArr = new IntArray();
        this.groupArr.setSortFlag(true);
        this.maxOldKey = 0;
        this.processed = false;
    }

    public void clear() {
        this.keyFldList.clear();
        this.keyStrMap.clear();
        this.keyArr.clear();
        this.groupArr.clear();
        this.maxOldKey = 0;
        this.processed = false;
    }

    public void addKeyData(int key, int groupKey, String keyString, boolean fieldEmpty) {
        if (this.processed) {
            throw new RuntimeException("KeyCorrectionHelper already in processed state");
        }
        // Equal key strings are replaced by one shared instance. process() compares key strings by
        // reference, so every row must pass through here.
        String tStr = this.keyStrMap.get(keyString);
        if (tStr != null) {
            keyString = tStr;
        } else {
            this.keyStrMap.put(keyString, keyString);
        }
        this.groupArr.addUni(groupKey);
        this.keyArr.addUni(key);
        // maxOldKey starts at 0, so generated keys are at least 1 even when all added keys are
        // zero or negative.
        if (key > this.maxOldKey) {
            this.maxOldKey = key;
        }
        KeyFldInfo keyFldInfo = new KeyFldInfo(key, groupKey, keyString, fieldEmpty);
        this.keyFldList.add(keyFldInfo);
    }

    public int getMaxOldKey() {
        return this.maxOldKey;
    }

    public int[] getKeyArr() {
        return this.keyArr.toArray();
    }

    public int[] getGroupArr() {
        return this.groupArr.toArray();
    }

    /**
     * One-shot. Rows with the same old key and group but different strings raise
     * INCONSISTENT_DATA, and a second call without clear() throws RuntimeException. Returns
     * entries sorted by new key, then old key.
     */
    public List<RekeyingInfo> process() throws ComoException {
        if (this.processed) {
            throw new RuntimeException("KeyCorrectionHelper already in processed state");
        }
        // Generated keys lie above every added key, so they never collide with one.
        int newKey = this.maxOldKey + 1;
        boolean splitted = false;
        Map<String, Integer> nameKeyMap = new HashMap<String, Integer>();
        Map<Integer, String> keyNameMap = new HashMap<Integer, String>();
        RekeyingInfo rekeyingInfo = null;
        List<RekeyingInfo> result = new ArrayList<RekeyingInfo>();
        IntArray groupArr = new IntArray();
        Set<String> nullSet = new HashSet<String>();

        this.processed = true;
        this.keyStrMap.clear();

        // New keys still equal old keys here, so exact duplicates sort next to each other and are
        // removed. Two strings for the same key and group also end up adjacent and are rejected.
        Collections.sort(this.keyFldList);
        // make list unique
        int idx;
        for (idx = this.keyFldList.size() - 1; idx > 0; idx--) {
            KeyFldInfo keyFldInfo = this.keyFldList.get(idx);
            if (this.keyFldList.get(idx - 1).equals(keyFldInfo)) {
                this.keyFldList.remove(idx);
            } else if (this.keyFldList.get(idx - 1).keyIdentical(keyFldInfo)) {
                // there are some keystrings for an identical combination of old key and group key
                throw new ComoException("Identical key and group for different fields not allowed", ErrorType.INCONSISTENT_DATA);
            }
        }
        // gather data
        for (idx = 0; idx < this.keyFldList.size(); idx++) {
            // Rows are visited in old-key, then group order, so of several strings sharing one old
            // key, the one in the lowest group keeps the key. With maxOldKey 5, (5, group 1, "A")
            // and (5, group 2, "B") give "A" key 5 and "B" key 6; a later (7, group 3, "A") is
            // merged into key 5.
            KeyFldInfo keyFldInfo = this.keyFldList.get(idx);
            int key = keyFldInfo.oldKey;
            Integer keyInt = key;
            String keyString = keyNameMap.get(keyInt);

            // The != below compares references; it works only because addKeyData shares one
            // instance per string.
            if (keyString != null) {
                // key has been used
                if (keyString != keyFldInfo.keyString) {
                    // key has been used for another keystring
                    Integer foundKey = nameKeyMap.get(keyFldInfo.keyString);
                    if (foundKey != null) {
                        // keystring has been found for other key
                        key = foundKey.intValue();
                    } else {
                        // keystring not used yet
                        key = newKey++;
                        keyInt = key;
                        nameKeyMap.put(keyFldInfo.keyString, keyInt);
                        keyNameMap.put(keyInt, keyFldInfo.keyString);
                    }
                }
            } else {
                // key has not been used
                Integer foundKey = nameKeyMap.get(keyFldInfo.keyString);
                if (foundKey != null) {
                    // keystring has been found for other key
                    key = foundKey.intValue();
                } else {
                    // keystring not used yet
                    nameKeyMap.put(keyFldInfo.keyString, keyInt);
                    keyNameMap.put(keyInt, keyFldInfo.keyString);
                    // Only a string that keeps its own original key is recorded as coming from an
                    // empty field.
                    if (keyFldInfo.fieldEmpty) {
                        nullSet.add(keyFldInfo.keyString);
                    }
                }
            }
            keyFldInfo.newKey = key;
        }
        this.processed = true;
        // Re-sort so the rows of each old key are grouped by their assigned new key. Each run with
        // newKey != oldKey becomes one RekeyingInfo.
        Collections.sort(this.keyFldList);
        int key = -1;
        newKey = -1;
        for (idx = 0; idx < this.keyFldList.size(); idx++) {
            KeyFldInfo keyFldInfo = this.keyFldList.get(idx);
            if ((key != keyFldInfo.oldKey) || (newKey != keyFldInfo.newKey)) {
                // A second run for the same old key marks it as split. The flag stays set for all
                // its later runs and is reset when the old key changes.
                if (key == keyFldInfo.oldKey) {
                    splitted = true;
                }
                if (rekeyingInfo != null) {
                    if (splitted) {
                        rekeyingInfo.groupKeys = groupArr.toArray();
                    }
                    // A move that is not a split and lands on a key string taken from an empty
                    // field is left out of the result.
                    if (splitted || !nullSet.contains(rekeyingInfo.keyString)) {
                        result.add(rekeyingInfo);
                    }
                    rekeyingInfo = null;
                }
                if (key != keyFldInfo.oldKey) {
                    splitted = false;
                    key = keyFldInfo.oldKey;
                }
                newKey = keyFldInfo.newKey;
                groupArr.clear();
                if (key != newKey) {
                    // A newKey above maxOldKey means the target key was generated and its record
                    // does not exist yet.
                    rekeyingInfo = new RekeyingInfo(key, newKey, newKey > this.maxOldKey, keyFldInfo.keyString);
                }
            }
            // Only rows that change key contribute group keys.
            if (newKey != key) {
                groupArr.add(keyFldInfo.groupKey);
            }
        }
        // Flush the last pending entry with the same rules as inside the loop.
        if (rekeyingInfo != null) {
            if (splitted) {
                rekeyingInfo.groupKeys = groupArr.toArray();
            }
            if (splitted || !nullSet.contains(rekeyingInfo.keyString)) {
                result.add(rekeyingInfo);
            }
        }
        Collections.sort(result);
        return result;
    }
}
