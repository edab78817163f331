/*
 * Orders files newest first by modification time: a later lastModified sorts earlier, and equal
 * times compare as 0.
 */
package com.obbemex.photoLocker.comparators;

import java.io.File;
import java.util.Comparator;

public class LastModifiedComparators implements Comparator<File> {

	@Override
	public int compare(File lhs, File rhs) {
		
		if(lhs.lastModified() > rhs.lastModified() )
			return -1;
		else if(lhs.lastModified() < rhs.lastModified() )
			return 1;
		return 0;		
	}
}
