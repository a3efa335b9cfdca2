/*
 * Orders strings by integer value, so "9" sorts before "10"; if the first string fails to parse,
 * both count as 0.
 */
package com.dy.hotel.service.util;

import java.util.Comparator;

/**
 * 用于对字符串类型数据进行排序，前提是字符串类型转换成数字类型<br/>
 * 
 *
 */
public class ValComparator implements Comparator<String> {  
    public int compare(String arg0, String arg1) {  
    	int int0 = 0;	
    	int int1 = 0;
    	try {
    		int0 = Integer.parseInt(arg0);
    		int1 = Integer.parseInt(arg1);
		} catch (Exception e) {
		}
        return int0 - int1;  
    }   

}
