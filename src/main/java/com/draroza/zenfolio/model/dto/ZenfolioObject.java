/*
 * Serializable abstract base whose subclasses each report their own type name through
 * getObjectType.
 */
package com.draroza.zenfolio.model.dto;

import java.io.Serializable;

public abstract class ZenfolioObject implements Serializable {

    private static final long serialVersionUID = 7564390525540926779L;

    public abstract String getObjectType();
}
