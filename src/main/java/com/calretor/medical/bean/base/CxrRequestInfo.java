/*
 * Adds to the base result fields a single payload of type E and a list of E; the list starts
 * empty, not null, until replaced by the setter.
 */
package com.calretor.medical.bean.base;

import java.util.ArrayList;
import java.util.List;

public class CxrRequestInfo<E> extends CxrRequestBaseInfo{
	
	private E Info;
	private List<E> ListInfo = new ArrayList<E>();
	
	public E getInfo()
	{
		return Info;
	}
	
	public List<E> getListInfo() {
		return ListInfo;
	}

	public void setInfo(E info)
	{
		Info = info;
	}
	
	public void setListInfo(List<E> listInfo) {
		ListInfo = listInfo;
	}
}
