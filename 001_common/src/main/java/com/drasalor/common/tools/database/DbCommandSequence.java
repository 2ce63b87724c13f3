/*
 * Collects database commands in insertion order under one sequence id, so callers can add commands
 * and then read them back by index. The id is fixed at construction, and the list only grows
 * because no removal is offered.
 */
package com.drasalor.common.tools.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Hält eine Sequence von Datenbankkommandos.
 */
public class DbCommandSequence {
    
    private final CMDbiDefinitions.CMDBICmdId sequenceId;
    private final List<DbCommand> commands;
    
    public DbCommandSequence(CMDbiDefinitions.CMDBICmdId nSequenceId) {
        sequenceId = nSequenceId;
        commands = new ArrayList<>();
    }
    
    public CMDbiDefinitions.CMDBICmdId getSequenceId() {
        return sequenceId;
    }
    
    public void add(DbCommand command) {
        commands.add(command);
    }
    
    public int size() {
        return commands.size();
    }
    
    public boolean isEmpty() {
        return commands.isEmpty();
    }
    
    public DbCommand get(int index) {
        // An out-of-range index returns null instead of throwing, so get(0) on an empty sequence
        // returns null.
        if ((index < 0) || (index >= size())) {
            return null;
        }
        
        return commands.get(index);
    }
    
    @Override
    public int hashCode() {
        return sequenceId.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        
        if (obj == null) {
            return false;
        }
        
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        
        // Two sequences match when their command lists hold equal commands in the same order; the
        // sequence ids are not compared here.
        DbCommandSequence seq = (DbCommandSequence) obj;
        if (commands.size() != seq.commands.size()) {
            return false;
        }
        
        return commands.equals(seq.commands);
    }
}
