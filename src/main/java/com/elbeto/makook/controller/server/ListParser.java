package com.elbeto.makook.controller.server;

import com.elbeto.makook.model.parser.BeanParser;

import java.util.ArrayList;

/**
 * Turns a JSON array into an ArrayList of classType with Jackson. Null text, or text that is not
 * such JSON, gives null.
 */
public class ListParser extends BeanParser {

    @Override
    public Object parse(Class<?> classType, String data) {
        return read(objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, classType), data);
    }
}
