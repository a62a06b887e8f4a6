package reutil;

import java.io.File;
import java.util.Vector;

/**
 * Runs an external command and collects its output and error lines, each tagged with its source,
 * in one buffer read by running count.
 */
public class EjecutadorProc{
    private int id;//id para identificar el proceso
    private Vector<String> lineas=new Vector<String>();//incluyen OUTPUT o ERROR al inicio
    private int nLineas=0;//cuantas se han escrito en total.
    private Process proc=null;
    private StreamProceso streamError,streamOutput;
    public EjecutadorProc(int id,String comando,File dirTrabajo){
        this.id=id;
        try{
            // If the command cannot start, proc and both streams stay null. Check prendio before
            // calling termino or destroy.
            this.proc=Runtime.getRuntime().exec(comando,null,dirTrabajo);
        }catch(Exception e){ System.out.println(e.getMessage()); return; }
        //ahora configuramos los stream
        streamError=new StreamProceso(this,proc.getErrorStream(),"ERROR");
        streamOutput=new StreamProceso(this,proc.getInputStream(),"OUTPUT");
    }
    public synchronized void agregarOutput(String tipo,String cont){
        lineas.add(tipo+"> "+cont);//por simplicidad va en un solo vector
        nLineas++;
        // Past 1000 lines the buffer is cut down to the latest 100, while nLineas keeps counting
        // every line ever added.
        if(lineas.size()>1000){//quedarse con las ultimas 100
            for(int i=lineas.size()-100-1;i>=0;i--)
                lineas.removeElementAt(i);
        }
    }
    public synchronized Informe getInfOutput(int nDesde){
        // nDesde is the total the caller last saw. For example, with 1001 written, 100 kept and
        // nDesde 950: i0 = 100 - 51 = 49, so the last 51 lines are returned. Lines already dropped
        // are skipped by clamping i0 to 0.
        int i0=lineas.size()-(nLineas-nDesde);//la posicion de la 1ra linea.
        i0=Math.max(0,i0);//si tomo en cuenta lineas ya borradas.
        Informe inf=new Informe();
        for(int i=i0;i<lineas.size();i++)
            inf.agregarComoFila(lineas.get(i));
        // The title carries the new total, which the caller passes back as nDesde next time.
        inf.setTitulo(""+nLineas);
        return inf;
    }
    public boolean prendio(){ return this.proc!=null; }
    public boolean termino(){
        return this.streamError.termino() && this.streamOutput.termino();
    }
    public void destroy(){ this.proc.destroy(); }
    public static EjecutadorProc getPorId(Vector<EjecutadorProc> procs,int id){
        for(int i=0;i<procs.size();i++){
            EjecutadorProc ejec=procs.get(i);
            if(ejec.id==id)return ejec;
        }
        return null;
    }
}
