// Stand-in for the SwiftPass plug-in's PayResult: reads an Alipay result string,
// resultStatus={..};memo={..};result={..}.
package com.switfpass.pay.activity;

public class PayResult {
	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			int open = part.indexOf("={");
			if (open < 0 || !part.endsWith("}")) {
				continue;
			}
			String key = part.substring(0, open);
			String value = part.substring(open + 2, part.length() - 1);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
