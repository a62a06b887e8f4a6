// Stand-in for the jbarcodebean library (not on Maven Central): a barcode type hands the encoding to zxing.
package jbarcodebean;

/** A barcode symbology: turns a code into its modules (true = bar), one narrowest bar wide each. */
public interface BarcodeStrategy {
	boolean[] encode(String code);
}
