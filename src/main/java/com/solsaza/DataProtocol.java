/*
 * Encodes and decodes a text message made of lines separated by LS, where each line is a
 * two-character tag (U:, R:, C: or S:) followed by a value. Decoding fills the user name,
 * response, content and token from those tags, and encodeMessage writes them back in that fixed
 * order.
 */
package com.solsaza;

public class DataProtocol {
	// 用户名U、响应关键字R，响应心跳H、指令关键字H,用户信息C、令牌S
	public static final String U = "U:", R = "R:", C = "C:", TOKEN = "S:",
			// LS换行
			LS = "\n\r",
			// 响应信息
			LOGIN = "LOGIN", REVEIVED = "REVEIVED", HeartBreating = "H";

	private String token, userName, content, response;

	public DataProtocol() {

	}

	public DataProtocol(String content) {
		decodeMessage(content);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	private void decodeMessage(String data) {
		// Lines with an unknown tag are ignored, and a repeated tag keeps its last value. A line
		// of exactly U: gives an empty user name.
		String[] datas = data.split(LS);
		for (int i = 0; datas != null && i < datas.length; i++) {
			if (eq(U, datas[i])) {
				userName = getStr(datas[i]);
			} else if (eq(R, datas[i])) {
				response = getStr(datas[i]);
			} else if (eq(C, datas[i])) {
				content = getStr(datas[i]);
			} else if (eq(TOKEN, datas[i])) {
				token = getStr(datas[i]);
			}
		}
	}

	public String encodeMessage() {
		StringBuffer sbf = new StringBuffer("");
		append(sbf, U, userName);
		append(sbf, R, response);
		append(sbf, C, content);
		append(sbf, TOKEN, token);
		return sbf.toString();
	}

	private void append(StringBuffer sb, String type, String val) {
		// Null or empty values are left out, so a response of LOGIN and a token of t1 alone encode
		// as R:LOGIN, LS, S:t1, LS.
		if (val != null && !"".equals(val)) {
			sb.append(type).append(val).append(LS);
		}
	}

	private boolean eq(String type, String val) {
		return val != null && val.length() >= 2 ? type.equals(val.substring(0, 2)) : false;
	}

	private String getStr(String str) {
		return str.substring(2, str.length());
	}

	public boolean ResponseEQ(String response) {
		// The argument must be non-null. A decoded message with no R: line compares unequal.
		return response.equals(this.response);
	}
}
