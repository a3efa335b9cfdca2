package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend replacement (stands in for the hotel backend's web service): one answer in the form
 * the app's XMLParser reads, {@code <Response error="OK" return="…"><Resultset><Row><tag>value</tag>…</Row>
 * </Resultset></Response>}. The error attribute is "OK" or the text the app shows; a Row's tags are the
 * lower-case field names of the app's entity, and a tag whose value is null is left out.
 */
final class Answer {

	private String error = "OK";
	private String ret;
	private List<Map<String, String>> rows;

	static Answer ok() {
		return new Answer();
	}

	static Answer error(String text) {
		Answer answer = new Answer();
		answer.error = text;
		return answer;
	}

	/** the return attribute */
	Answer ret(String value) {
		ret = value;
		return this;
	}

	/** starts the Resultset (an empty one is an empty list for the app) */
	Answer rows() {
		if (rows == null) {
			rows = new ArrayList<>();
		}
		return this;
	}

	/** adds a Row of tag, value pairs */
	Answer row(String... tagsAndValues) {
		rows();
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < tagsAndValues.length; i += 2) {
			row.put(tagsAndValues[i], tagsAndValues[i + 1]);
		}
		rows.add(row);
		return this;
	}

	String xml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response error=\"");
		sb.append(escape(error)).append('"');
		if (ret != null) {
			sb.append(" return=\"").append(escape(ret)).append('"');
		}
		sb.append('>');
		if (rows != null) {
			sb.append("<Resultset>");
			for (Map<String, String> row : rows) {
				sb.append("<Row>");
				for (Map.Entry<String, String> e : row.entrySet()) {
					if (e.getValue() != null) {
						sb.append('<').append(e.getKey()).append('>').append(escape(e.getValue()))
								.append("</").append(e.getKey()).append('>');
					}
				}
				sb.append("</Row>");
			}
			sb.append("</Resultset>");
		}
		return sb.append("</Response>").toString();
	}

	static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
