/*
 * Parser that ignores the requested class and returns the string unchanged.
 */
package com.elbeto.makook.model.parser;

public class NoParser extends BaseParser {

  @Override
  public Object parse(Class<?> classType, String data) {
    return data;
  }
}
