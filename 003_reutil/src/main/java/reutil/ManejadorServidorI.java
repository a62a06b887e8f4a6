/*
 * Declares one no-argument operation, bajar, for implementors to supply.
 */
package reutil;

public interface ManejadorServidorI
{
	void bajar();
}
