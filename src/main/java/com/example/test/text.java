/*
 * Runs a one-off check that passes a sample string and an XML-form RSA public key to
 * StringUtils.jiami and prints the result.
 */
package com.example.test;

import com.dy.hotel.service.util.StringUtils;

public class text {

	public static void main(String[] args) {
		String key = "<RSAKeyValue><Modulus>uPuJpyeyECopVlrj+ZDlmu58gCJV8ICdkairHwm1HduKbFaZ4gmFnImGOa67lqtn6ZYr64rpfLhUiCJh4XYhLiIzdH1Q/Q/2sDe09GZdZKZ/2X/0BHhYSQ9pBgh1LfYD3ARcIdF8fsir5B2f/eilx6PI57VNcQRZWwKx+RfJJbs=</Modulus><Exponent>AQAB</Exponent></RSAKeyValue>";
		String str = "2016年3月15日";
		String s = StringUtils.jiami(str, key);
		System.out.println("s="+s);
	}
}
