package com.elbeto.makook.model.parser;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Turns a JSON object into one object of classType with Jackson. Null text, or text that is not
 * such JSON, gives null.
 */
public class BeanParser extends BaseParser {

  protected final ObjectMapper objectMapper = new ObjectMapper()
      .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, FAIL_ON_UNKNOWN_PROPERTIES);

  @Override
  public Object parse(Class<?> classType, String data) {
    return read(objectMapper.getTypeFactory().constructType(classType), data);
  }

  /**
   * The text read as the given type, or null for null text or text that is not such JSON.
   */
  protected Object read(JavaType type, String data) {
    if (data == null) {
      return null;
    }
    try {
      return objectMapper.readValue(data, type);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }
}
