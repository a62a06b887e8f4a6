// Stand-in for the jbarcodebean library (not on Maven Central): the encoding is done by zxing.
package jbarcodebean;

import com.google.zxing.oned.EAN8Writer;

public class Ean8 implements BarcodeStrategy {
	public boolean[] encode(String code) {
		return new EAN8Writer().encode(code);
	}
}
