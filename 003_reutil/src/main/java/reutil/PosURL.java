/*
 * Records a URL together with the page number, position and width where it sits; all are zero or
 * empty after reset.
 */
package reutil;

public final class PosURL{
	
    public int nPagina;
	public int x,y;
	public int ancho;
	public String URL;
		
	
    public PosURL(){
        reset();
    }

    public void reset(){
    	nPagina=0;
    	y=0;
		x=0;
		ancho=0;
		URL="";
    }
}
