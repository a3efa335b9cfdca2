package com.framework.service.network.parser;

/***
 * JSON解析器
 *
 */
public class JsonParser {

}
