/*
 * Contract for turning a data string into an object of a given class.
 */
package com.elbeto.makook.model.parser;

public abstract class BaseParser {

  protected static final boolean FAIL_ON_UNKNOWN_PROPERTIES = false;

  public abstract Object parse(Class<?> classType, String data);
}
