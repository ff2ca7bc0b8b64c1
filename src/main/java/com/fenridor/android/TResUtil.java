/*
 * Generates scaled copies of an Android dimens.xml. Each dip, dp or sp value is multiplied by one
 * factor per size bucket, and the result is written to values-small, values-large or values-xlarge
 * beside the source file.
 */
package com.fenridor.android;

import com.fenridor.basic.TFile;
import com.fenridor.basic.TVerify;
import com.fenridor.office.TXml;

import java.io.File;

import org.dom4j.Element;

public class TResUtil {

	private static void genDefaultDimen(File dimenFile) {
		double[] rates = { 0.4, 1.5, 2 };
		String[] rateNameS = { "small", "large", "xlarge" };
		for (int i = 0; i < rates.length; i++) {
			// The source file is parsed again on every pass, so each factor scales the original
			// values and not the previous pass's output.
			TXml xml = new TXml(dimenFile);
			for (Element dimen : xml.elements("//dimen")) {
				String value = dimen.getStringValue();
				if (TVerify.strNullOrEmpty(value)) {
					continue;
				} else if (value.endsWith("dip") || value.endsWith("dp")) {
					// Example: "12dp" becomes 12, times 1.5 is 18.0, and is written back as
					// "18.0dip".
					value = value.replaceAll("dip", "").replaceAll("dp", "");
					double d = new Double(value);
					d = d * rates[i];
					dimen.setText(d + "dip");
				} else if (value.endsWith("sp")) {
					value = value.replaceAll("sp", "");
					double d = new Double(value);
					d = d * rates[i];
					dimen.setText(d + "sp");
				}
			}
			String xmlStr = xml.getXmlStr();
			TFile.write(new File(dimenFile.getParent() + File.separator + "values-" + rateNameS[i]
					+ File.separator + "dimens.xml"), xmlStr);
		}

	}

	public static void main(String[] args) {
		File dimenFile = new File("D:\\tem\\dimens.xml");
		genDefaultDimen(dimenFile);
	}

}
