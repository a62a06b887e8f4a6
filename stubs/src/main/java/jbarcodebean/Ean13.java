// Stand-in for the jbarcodebean library (not on Maven Central): the encoding is done by zxing.
package jbarcodebean;

import com.google.zxing.oned.EAN13Writer;

public class Ean13 implements BarcodeStrategy {
	public boolean[] encode(String code) {
		return new EAN13Writer().encode(code);
	}
}
