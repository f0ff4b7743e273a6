/*
 * Ten sort keys, each ascending or descending, over creation date, taken date, title, size and
 * file name.
 */
package com.draroza.zenfolio.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum ShiftOrder {
    CreatedAsc, CreatedDesc, TakenAsc, TakenDesc, TitleAsc, TitleDesc, SizeAsc, SizeDesc, FileNameAsc, FileNameDesc
}
