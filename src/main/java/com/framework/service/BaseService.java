/*
 * Declares an empty class with no fields or methods.
 */
package com.framework.service;

public class BaseService {

}
