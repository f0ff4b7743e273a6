/*
 * Lists the orderings a group's contents can take, from the created, modified and title orders in
 * both directions to GroupsTop and GroupsBottom.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum GroupShiftOrder {
			CreatedAsc, CreatedDesc, ModifiedAsc, ModifiedDesc, TitleAsc, TitleDesc,
			GroupsTop, GroupsBottom,
}
