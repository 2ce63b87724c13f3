package com.drasalor.common.tools.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Pool wiederverwendbarer Bindings.
 */
public class DbBindingPool {

	// Nur Bindings dieser Klasse werden vom Pool wieder angenommen
	private static class PoolableBinding extends DbBinding {
		public PoolableBinding() {super();}
	}

	/**
	 * Used as a stack: get() hands out the most recently returned binding.
	 */
	private final List<DbBinding> values = new ArrayList<DbBinding>(); 

	/**
	 * Liefert die jüngste Binding oder legt eine Neue an
	 * @return ein Binding
	 */
	public synchronized DbBinding get() {
		final int size = this.values.size(); 
		if (size > 0) {
			return this.values.remove(size-1);
		}
		return new PoolableBinding();
	}

    /**
     * übergibt eine Binding zum erneuten Gebrauch.
     * Zunächst wird kontrolliert, ob value ein Objekt empfangen hat, das z.B. vom Anwender verwendet wurde,
     * was zu sehr unangenehmen Konsequenzen führen könnte.
     * @param aValue ein Binding
     */
	public synchronized void putBack(DbBinding aValue) {
		if (aValue == null) return;
		// Exact class check: only bindings created by get() are taken back, never a caller's own
		// DbBinding or a subclass.
		if (aValue.getClass() != PoolableBinding.class) return;
		//Sicherheitshalber Prüfung, ob value schon im Pool ist...
		for (DbBinding binding : this.values ) {
			if (binding == aValue) return; //Binding schon im Pool!
		}
		aValue.clear();
		this.values.add(aValue);
	}

}
