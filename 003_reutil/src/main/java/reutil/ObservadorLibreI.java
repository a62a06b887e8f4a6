/*
 * Callback contract: a source passes itself, an event code and optional data.
 */
package reutil;

public interface ObservadorLibreI{
	public Object observar(Object quien,int cual,Object que);
}
