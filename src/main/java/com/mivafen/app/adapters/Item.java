package com.mivafen.app.adapters;

/** One side-menu entry: id, icon drawable and label. */
public class Item {
	public int Id;
	/**
	 * Holds a resource id as an int.
	 */
	public int IconFile;
	public String Name;

	public Item(int id, int iconFile, String name) {
		Id = id;
		IconFile = iconFile;
		Name = name;
	}
}
