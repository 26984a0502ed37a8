/*
 * A serializable, named map of keys to values whose toString gives the name.
 */
package statemachine;

import java.io.Serializable;
import java.util.HashMap;

public class NamedMap implements Serializable {
	private HashMap entries;
	private String name;
	public NamedMap(String name){
		this.name=name;
		entries = new HashMap();
	}
	public void addEntry(String trigger,String value,String key){
		// The first value stored for a key is kept; later adds with the same key are ignored.
		if(!entries.containsKey(key)){
			entries.put(key, value);
		}
	}
	public HashMap getEntries() {
		return entries;
	}
	public String toString(){
		return name;
	}
}
