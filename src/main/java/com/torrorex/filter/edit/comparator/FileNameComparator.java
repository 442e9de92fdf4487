/*
 * Orders files by modification time, newest first: if f1 changed later than f2 the result is -1,
 * so f1 sorts earlier; equal times or a null file give 0.
 */
package com.torrorex.filter.edit.comparator;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator {

	public FileNameComparator() {
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareByModified((File) o1, (File) o2);
	}

	public int compareByModified(File f1, File f2) {
		int result = 0;
		if (f1 != null && f2 != null) {
			if (f1.lastModified() > f2.lastModified()) {
				result = -1;
			} else if (f1.lastModified() < f2.lastModified()) {
				result = 1;
			}
		}
		return result;
	}
}
