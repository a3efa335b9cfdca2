/*
 * Picks a parser from the static type switch. XML content goes to XmlParser.xml2Result, while the
 * JSON branch returns a new empty list.
 */
package com.framework.service.network.parser;

import java.util.ArrayList;
import java.util.List;

public class Parser {

    enum ParseType {
        XML, JSON
    }

    public static ParseType type = ParseType.XML;

    public static <T> List<T> parse(String content) throws Exception {
        List<T> result;
        if (type == ParseType.XML) {
            result = XmlParser.xml2Result(content);
        } else {
            result = new ArrayList();
        }
        return result;
    }
}
