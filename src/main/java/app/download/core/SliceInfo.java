/*
 * Holds one download slice's index, start, offset and length and converts it to and from the text
 * "index|start|offset|length"; joinSlices separates several with ";".
 */
package app.download.core;

import android.text.TextUtils;

import java.util.List;
import java.util.ListIterator;

public class SliceInfo {

	public int index;
	public long start, offset, length;
	
	public SliceInfo(int index, long start, long offset, long length) {
		this.index = index;
		this.start = start;
		this.offset = offset;
		this.length = length;
	}
	
	public static String joinSlices(List<SliceInfo> slices) {
		StringBuilder slicesInfo = new StringBuilder();
		if(slices.isEmpty()) return "";
		
		for (ListIterator<SliceInfo> i = slices.listIterator(); i.hasNext();) {
			slicesInfo.append(i.next().toString());
			if(i.hasNext())
				slicesInfo.append(";");
		}
		
		return slicesInfo.toString();
	}
	
	/**
	 * Compares all four fields, so slices differing only in offset are unequal.
	 */
	public boolean equals(Object o) {
		if(this == o) return true;
		if(o instanceof SliceInfo) {
			SliceInfo rightSlice = (SliceInfo)o;
			return this.index == rightSlice.index &&
				   this.start == rightSlice.start &&
				   this.offset == rightSlice.offset &&
				   this.length == rightSlice.length;
		} else {
			return false;
		}
	}
	
	public String toString() {
		return Integer.toString(index) + "|" +
				Long.toString(start) + "|" +
				Long.toString(offset) + "|" +
				Long.toString(length);
	}
	
	/**
	 * Parses the toString form; empty text, a field count other than four, or an unparsable number
	 * leaves all fields at -1, e.g. "1|0|5".
	 */
	public SliceInfo(String sliceInfo) {
		index = -1;
		start = -1; offset = -1; length = -1;
		
		if(TextUtils.isEmpty(sliceInfo)) return;
		
		String ss[] = sliceInfo.split("\\|");
		if(ss.length != 4) return;
		try {
			index = Integer.parseInt(ss[0]);
			start = Long.parseLong(ss[1]);
			offset = Long.parseLong(ss[2]);
			length = Long.parseLong(ss[3]);
		} catch (Exception e) {
			index = -1; start = -1; offset = -1; length = -1;
		}
	}
}
