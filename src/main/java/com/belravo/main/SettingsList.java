/*
 * Holds a list of ActiveValue entries together with an availability flag; both constructors set
 * the flag to false, and only setAvaible changes it.
 */
package com.belravo.main;

import com.belravo.main.Home.ActiveValue;

import java.util.ArrayList;

public class SettingsList{
	
	/**
	 * Shared by reference: the list passed to the constructor or to setList, and the one getList
	 * returns, is the caller's own object.
	 */
	private ArrayList<ActiveValue> settings;
	private boolean avaible;
	
	public SettingsList (ArrayList<ActiveValue> settings) {
		this.settings = settings;
		avaible = false;
	}
	
	public SettingsList () {
		settings = new ArrayList<ActiveValue>();
		avaible = false;
	}
	
	public ArrayList<ActiveValue> getList() {
		return settings;
	}
	
	public void setList(ArrayList<ActiveValue> settings) {
		this.settings = settings;
	}
	
	public ActiveValue get(int index) {
		return settings.get(index);
	}
	
	public void add(ActiveValue value) {
		settings.add(value);
	}

	public boolean isAvaible() {
		return avaible;
	}

	public void setAvaible(boolean avaible) {
		this.avaible = avaible;
	}
	
	
	
}
