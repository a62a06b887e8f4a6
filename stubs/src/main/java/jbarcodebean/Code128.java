// Stand-in for the jbarcodebean library (not on Maven Central): the encoding is done by zxing.
package jbarcodebean;

import com.google.zxing.oned.Code128Writer;

public class Code128 implements BarcodeStrategy {
	public boolean[] encode(String code) {
		return new Code128Writer().encode(code);
	}
}
