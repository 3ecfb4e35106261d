package com.elbeto.makook.controller.server;

import com.elbeto.makook.model.parser.BaseParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Turns a JSON array into an ArrayList of classType with Jackson. Null text, or text that is not
 * such JSON, gives null.
 */
public class ListParser extends BaseParser {

    @Override
    public Object parse(Class<?> classType, String data) {
        if (data == null) {
            return null;
        }
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, FAIL_ON_UNKNOWN_PROPERTIES);
        try {
            return objectMapper.readValue(data, objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, classType));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
