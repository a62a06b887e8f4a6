/*
 * Base class for a long task that a progress display can poll for task and subtask names,
 * completion, cancellation and error state. Subclasses supply run and override the progress
 * getters, whose defaults report nothing: null text and -1 for the maximum and the current count.
 * termino, cancelar and error are protected so subclasses can set them. cancelar only raises a
 * flag, and run has to read that flag to stop.
 */
package reutil;

public class ProgresoAccesible implements Runnable{
	private String nombreTarea;
	private String nombreSubTarea;
	protected boolean termino=false;
	protected boolean cancelar=false;
	private boolean sePuedeCancelar=false;
	/**
	 * Defaults to true, and the two shorter constructors pass this field's own value, so they keep
	 * it true.
	 */
	private boolean sePuedeMostrarError=true;
	protected Exception error=null;

	public ProgresoAccesible(){
	}

	public ProgresoAccesible(String nombreTarea,boolean sePuedeCancelar){
		construir(nombreTarea,null,sePuedeCancelar,sePuedeMostrarError);
	}
	public ProgresoAccesible(String nombreTarea,String nombreSubTarea,boolean sePuedeCancelar){
		construir(nombreTarea,nombreSubTarea,sePuedeCancelar,sePuedeMostrarError);
	}
	public ProgresoAccesible(String nombreTarea,String nombreSubTarea,boolean sePuedeCancelar,boolean sePuedeMostrarError){
		construir(nombreTarea,nombreSubTarea,sePuedeCancelar,sePuedeMostrarError);
	}
	
	private void construir(String nombreTarea,String nombreSubTarea,boolean sePuedeCancelar,boolean sePuedeMostrarError){
		this.nombreTarea=nombreTarea;
		this.nombreSubTarea=nombreSubTarea;
		this.sePuedeCancelar=sePuedeCancelar;
		this.sePuedeMostrarError=sePuedeMostrarError;
	}

    public void run(){
    }
	

	/**
	 * Default pause between progress updates, for subclasses to override.
	 */
	public int getPausaEntreActs(){
		return 200;
	}

	public void setNombreTarea(String nombreTarea){
		this.nombreTarea=nombreTarea;
	}
	public void setNombreSubTarea(String nombreSubTarea){
		this.nombreSubTarea=nombreSubTarea;
	}

	public String getNombreTarea(){
		return nombreTarea;
	}
	public String getNombreSubTarea(){
		return nombreSubTarea;
	}
	
	public String getTextoProgreso(){
		return null;
	}
	
	public int getMax(){
		// -1 means no count is available.
		return -1;
	}
	
	public int getCuantoVa(){
		return -1;
	}
	
	public String getNombreEtapa(){
		return null;
	}

	public boolean getTermino(){
		return termino;
	}

	public boolean getSeCancelo(){
		return cancelar;
	}

	public boolean getSePuedeCancelar(){
		// Once the task has finished, cancelling is no longer offered.
		return sePuedeCancelar&&!termino;
	}

	public boolean sePuedeMostrarError(){
		return sePuedeMostrarError;
	}

	public void cancelar(){
		// The call is ignored when cancelling isn't allowed or the task has already ended;
		// otherwise it only raises the flag.
		if(sePuedeCancelar&&!termino){
			cancelar=true;
		}
	}
	
	public Exception getError(){
		return error;
	}
	
	public boolean huboError(){
		// True once a subclass has stored an exception in error.
		return error!=null;
	}
}
