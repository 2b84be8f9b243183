package com.privitra.modules.common.model;

/**
 * The base of every model that a query parses into.
 */
public abstract class AbstractBaseModel {
}
