// Stand-in for the jbarcodebean library (not on Maven Central): the encoding is done by zxing.
package jbarcodebean;

import com.google.zxing.oned.Code39Writer;

public class Code39 implements BarcodeStrategy {
	public boolean[] encode(String code) {
		return new Code39Writer().encode(code);
	}
}
