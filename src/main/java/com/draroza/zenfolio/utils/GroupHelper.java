/*
 * Sorts group elements in place by ascending group index, leaving a null array untouched;
 * Arrays.sort on objects is stable, so equal indices keep their order.
 */
package com.draroza.zenfolio.utils;

import com.draroza.zenfolio.model.dto.GroupElement;

import java.util.Arrays;
import java.util.Comparator;

public class GroupHelper {

	public static void sortGroupElements(GroupElement[] groupElements) {
		if (groupElements != null) {
			Arrays.sort(groupElements, new Comparator<GroupElement>() {
				@Override
				public int compare(GroupElement object1, GroupElement object2) {
					return object1.getGroupIndex() < object2.getGroupIndex() ? -1 : object1.getGroupIndex() == object2.getGroupIndex() ? 0 : 1;
				}
			});
		}
	}

}
