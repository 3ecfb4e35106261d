package com.elbeto.makook.model.parser;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Turns a JSON object into one object of classType with Jackson. Null text, or text that is not
 * such JSON, gives null.
 */
public class BeanParser extends BaseParser {

  @Override
  public Object parse(Class<?> classType, String data) {
    if (data == null) {
      return null;
    }
    ObjectMapper objectMapper = new ObjectMapper();
    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, FAIL_ON_UNKNOWN_PROPERTIES);
    try {
      return objectMapper.readValue(data, classType);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }
}
