/*
 * Runs the replica side of replication. A background thread polls the master's "ReplicacionLogs"
 * object, sending each company's last log and image numbers. It stores the returned files under a
 * local respaldos directory and advances those numbers. The constructor looks up the server and
 * reads the starting numbers from disk; attach() then binds an optional view and starts the
 * thread. The loop ends when stopRequested is set or when a stop_replic.txt file is found.
 * logNumbers, imageNumbers, logDates and logTimes are parallel to companies by index.
 */
package reutil2;

import java.io.File;
import java.io.IOException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Vector;

import reutil.Archivo;
import reutil.Empresa;
import reutil.IntString;
import reutil.LogSQL;
import reutil.RespuestaReplic;
import reutil.Usuario;
import reutil.Util;
import reutil.UtilI;
import reutil.Validador;

public class ReplicadorBase implements Runnable{
    /**
     * May be null; every use checks it, and output then goes to the console.
     */
    private VReplicacion view;

    /**
     * Checked about once a second by the polling thread; run() clears it on exit, so a later start
     * begins fresh.
     */
    public boolean stopRequested=false;
    public boolean running=false;
    public Vector companies;

    public Vector logNumbers,imageNumbers;
    public Vector logDates,logTimes;
    /**
     * Static, so all instances share one remote reference, which lookupServer replaces.
     */
    private static ReplicacionI server;
    private String masterAddress;
    private Usuario user=new Usuario();
    /**
     * Fails, and no object is made, when the master lookup fails.
     */
    public ReplicadorBase(Vector vec,String host,Vector vecUlt) throws Exception{
        init(vec,host,vecUlt);
    } 

    private void init(Vector vec,String host,Vector vecUlt) throws Exception{
        masterAddress=host;
        lookupServer(masterAddress);
        companies=vec;
        logNumbers=new Vector();
        imageNumbers=new Vector();
        logDates=new Vector();
        logTimes=new Vector();
        for(int i=0;i<vec.size();i++){
            // Placeholder; loadLastLogNumbers below replaces it with the highest log number on
            // disk.
            logNumbers.add(Integer.valueOf(0));
            imageNumbers.add(Integer.valueOf(getLastImageNumber(((Empresa)vec.get(i)).rut)));
            logDates.add(null);
            logTimes.add(null);
        }
        loadLastLogNumbers();
        
    }

    /**
     * Entries of vecUlt overwrite log numbers by position, so vecUlt must not be longer than
     * companies.
     */
    public void attach(VReplicacion replicacion,Vector vecUlt){
        view=replicacion;
        if(view!=null)view.refreshReport();
        if(vecUlt!=null&&vecUlt.size()>0){
            for(int i=0;i<vecUlt.size();i++){
                logNumbers.set(i,vecUlt.get(i));
            }
        }
        startThread();
    }

   /**
    * Does nothing while a polling thread is already marked running.
    */
   private void startThread(){
       if(running)return;
       new Thread(this).start();
       running=true;
       if(view!=null) view.updateButtons();
    }

    /**
     * The base is c:\respaldador\respaldos on Windows and /usr/local/respaldador/respaldos
     * elsewhere. A missing img directory is created and 0 is returned. Otherwise the highest
     * parsed number wins: files img_5_a and img_12_b give 12.
     */
    public int getLastImageNumber(String s){
        String s1="c:"+File.separator+"respaldador"+File.separator+"respaldos";
        if(UtilI.nombreSO.indexOf("WINDOWS")==-1)s1="/usr/local"+File.separator+"respaldador"+File.separator+"respaldos";
        s1=s1+File.separator+"emp_"+s+File.separator+"img";
        File file=new File(s1);
        File afile[]=file.listFiles();
        if(afile==null){
            file.mkdirs();
            return 0;
        }
        long l=0L;
        for(int i=0;i<afile.length;i++){
            long l1=parseImageNumber(afile[i].getName());
            if(l1>l) l=l1;
        }

        return(int)l;
    }

    /**
     * Deletes the files in each company's directory and one level inside its subdirectories. The
     * subdirectories themselves stay, and log numbers are left unchanged.
     */
    public void clearBackups(){
        String s="c:"+File.separator+"respaldador"+File.separator+"respaldos";
        if(UtilI.nombreSO.indexOf("WINDOWS")==-1)s="/usr/local"+File.separator+"respaldador"+File.separator+"respaldos";
        for(int i=0;i<companies.size();i++){
            Empresa empresa=(Empresa)companies.get(i);
            File afile[]=(new File(s+File.separator+"emp_"+empresa.rut)).listFiles();
            for(int j=0;j<afile.length;j++){
                File asub[]=afile[j].isDirectory()?afile[j].listFiles():null;
                if(asub!=null){
                    for(int k=0;k<asub.length;k++) asub[k].delete();
                }else afile[j].delete();
            }
            // The img directory is now emptied, so this normally resets the number to 0.
            imageNumbers.set(i,Integer.valueOf(getLastImageNumber(empresa.rut)));

        }

    }

    /**
     * Takes each company's highest LogSQL.getNArchivo value among files starting with "log_", or 0
     * when there are none.
     */
    public void loadLastLogNumbers(){
        String s="c:"+File.separator+"respaldador"+File.separator+"respaldos";
        if(UtilI.nombreSO.indexOf("WINDOWS")==-1)s="/usr/local"+File.separator+"respaldador"+File.separator+"respaldos";
        File file=new File(s);
        try{file.mkdirs();}catch(Exception e){}
        for(int i=0;i<companies.size();i++){
            Empresa empresa=(Empresa)companies.get(i);
            File file1=new File(s+File.separator+"emp_"+empresa.rut);
            try{file1.mkdirs();}catch(Exception e){}
            int j=0;
            Vector vector=Util.getArchivosQueEmpiezanCon(file1,"log_");
            for(int l=0;l<vector.size();l++){
                int k=LogSQL.getNArchivo(((File)vector.get(l)).getName());
                if(k>j)j=k;
            }

            logNumbers.set(i,j);
        }

        if(view!=null) view.refreshReport();
    }

    @Override
    public void run(){
        String path="c:"+File.separator+"respaldador"+File.separator+"respaldos";
        if(UtilI.nombreSO.indexOf("WINDOWS")==-1)path="/usr/local"+File.separator+"respaldador"+File.separator+"respaldos";
        File file=new File(path);
        try {file.mkdirs();}catch(Exception e){}
        for(int k=0;k<companies.size();k++){
            Empresa empresa=(Empresa)companies.get(k);
            File file1=new File(path+File.separator+"emp_"+empresa.rut+File.separator+"img");
            try{file1.mkdirs();}catch(Exception e){}
        }

        long time=System.currentTimeMillis();
        // On the first pass the wait is one second; later passes wait up to ten seconds between
        // polls.
        boolean flag=true;
        while(!stopRequested){
            // waits between polls; every 5 seconds a stop file may end the replication
            for(int i=0;i<(flag?1:10);i++){
                try{Util.pausa(1000);}catch(Exception e){}
                if(stopRequested)break;
                long now=System.currentTimeMillis();
                // The stop file, relative to the working directory, is looked at most once per 5
                // seconds. Replication stops only when the file exists and deleting it succeeds.
                if(now<time+5000L) continue;
                File stopFile=new File("stop_replic.txt");
                if(!stopFile.exists()||!stopFile.delete()){
                    time=now;
                }else{
                    System.out.println("replicaci\ufffdn stop");
                    stopRequested=true;
                    break;
                }
            }

            flag=false;
            if(stopRequested)break;
            // vec carries log numbers and vec1 image numbers, both in companies order, matching
            // the server's parallel ver/veri lists.
            Vector vec=new Vector();
            Vector vec1=new Vector();
            for(int k1=0;k1<companies.size();k1++){
                IntString intstring=new IntString();
                intstring.id=((Integer)logNumbers.get(k1)).intValue();
                intstring.valor=((Empresa)companies.get(k1)).rut;
                vec.add(intstring);
                IntString intstring1=new IntString();
                intstring1.id=((Integer)imageNumbers.get(k1)).intValue();
                intstring1.valor=((Empresa)companies.get(k1)).rut;
                vec1.add(intstring1);
            }

            if(view!=null) view.statusLabel.setVisible(true);
            Vector vec2;
            try{
                // After a failure it looks the server up again only for RemoteException and
                // retries once. If the retry also fails, the pass is dropped and the loop waits
                // again.
                vec2=server.getLogs2(user,vec,vec1);
            }catch(Exception e){
                logInfo("Error de comunicaci\u00f3n:\n"+e.getMessage());
                logError("Error de comunicaci\u00f3n:\n"+e.getMessage());
                try{
                    if(e instanceof RemoteException) lookupServer(masterAddress);
                    vec2=server.getLogs2(user,vec,vec1);
                }catch(Exception e1){
                    logInfo("Error de comunicaci\u00f3n:\n"+e1.getMessage());
                    logError("Error de comunicaci\u00f3n:\n"+e1.getMessage());
                    if(view!=null)view.statusLabel.setVisible(false);
                    continue;
                }
            }

            if(view!=null) view.statusLabel.setVisible(false);
            if(stopRequested)break;
            for(int l=0;l<vec2.size();l++){
                RespuestaReplic respuestareplic=(RespuestaReplic)vec2.get(l);
                // Responses for a company not in the list are logged and ignored.
                if(respuestareplic.idEmpresa==null||indexOfCompany(respuestareplic.idEmpresa)<0){
                    logError(respuestareplic.idEmpresa+":  Empresa desconocida");
                    continue;
                }
                String path2=path+File.separator+"emp_"+respuestareplic.idEmpresa;
                System.out.println(path2);              
                for(int i1=0;i1<respuestareplic.archivos.size();i1++){
                    Archivo archivo=respuestareplic.archivos.get(i1);
                    if(archivo.estado!=Archivo.ESTADO_OK)continue;
                    String s2;
                    String s3;
                    // Names not ending in .txt are images stored under img; .txt files are logs
                    // and are decompressed first.
                    if(!archivo.nombre.toLowerCase().endsWith(".txt")){
                        s2=path2+File.separator+"img"+File.separator+"temp_"+archivo.nombre;
                        s3=path2+File.separator+"img"+File.separator+archivo.nombre;
                    }else{
                        try{
                            archivo.descomprimir();
                        }catch(Exception e){
                            logError(respuestareplic.idEmpresa+":  No se pudo descomprimir: "+archivo.nombre);
                            // Abandons this company's remaining files for this pass. Its counters
                            // are not advanced, so the next poll asks for the same files again.
                            break;
                        }
                        s2=path2+File.separator+"temp_"+archivo.nombre;
                        s3=path2+File.separator+archivo.nombre;
                    }
                    String dir=archivo.nombre.toLowerCase().endsWith(".txt")?path2:path2+File.separator+"img";
                    // Both paths must resolve strictly inside the target directory. A name such as
                    // "../x.txt" resolves outside emp_<rut> and is rejected.
                    if(!isInside(dir,s2)||!isInside(dir,s3)){
                        logError(respuestareplic.idEmpresa+":  Nombre de archivo no v\u00e1lido: "+archivo.nombre);
                        continue;
                    }
                    try{
                        // Writing under a temp_ name first means the final name is used only after
                        // guardarComo has finished.
                        archivo.guardarComo(new File(s2));
                        Util.moverArchivo(s2,s3);
                    }catch(Exception e){
                        logError(respuestareplic.idEmpresa+":  No se pudo copiar: "+archivo.nombre);
                        break;
                    }

                    // Drops the file contents once they are on disk.
                    archivo.datos=null;
                    int j1=indexOfCompany(respuestareplic.idEmpresa);
                    if(archivo.nombre.toLowerCase().endsWith(".txt")){
                        // The counter sent on the next poll is taken from the name of the file
                        // just stored.
                        logNumbers.set(j1,LogSQL.getNArchivo(archivo.nombre));
                        logDates.set(j1,archivo.fechaModif);
                        logTimes.set(j1,archivo.horaModif);
                        if(view!=null) view.refreshLater();
                        logInfo(respuestareplic.idEmpresa+":  Log copiado: "+archivo.nombre+" ("+archivo.fechaModif.getSCorta()+" "+archivo.horaModif.getHM()+")");
                    }else{
                        imageNumbers.set(j1,parseImageNumber(archivo.nombre));
                        if(view!=null) view.refreshLater();
                        logInfo(respuestareplic.idEmpresa+":  Img copiada: "+archivo.nombre+" ("+archivo.fechaModif.getSCorta()+" "+archivo.horaModif.getHM()+")");
                    }
                }
               
            }

        }
        // Cleared here so that attach can start a new thread later.
        running=false;
        stopRequested=false;
        if(view!=null) view.updateButtons();
    }

   /**
    * Compares canonical paths and requires a separator after the base, so the base itself fails.
    * For example, base /r/emp_1 with /r/emp_1x/f fails, while /r/emp_1/f passes. An IOException
    * counts as outside.
    */
   private static boolean isInside(String base,String p){
       try{
           String b=new File(base).getCanonicalPath();
           String c=new File(p).getCanonicalPath();
           return c.startsWith(b+File.separator);
       }catch(IOException e){
           return false;
       }
   }

   /**
    * Linear search by rut; returns -1 when no company matches.
    */
   private int indexOfCompany(String s) {
       for(int i=0;i<companies.size();i++)
            if(((Empresa)companies.get(i)).rut.equals(s)){return i;}
       return-1;
    }

   private void logInfo(String s){
       if(view!=null) view.appendHistory(s);
       else System.out.println(s);
    }

   private void logError(String s){
       if(view!=null) view.appendError(s);
       else System.out.println(s);
   }

   /**
    * The name it looks up matches the one CargadorRMI binds; the lookup throws when nothing is
    * bound there.
    */
   private static void lookupServer(String host) throws Exception {
        String serverPath="//"+host;
        System.out.println("direcci\ufffdn servidor maestro: "+serverPath);
        server=(ReplicacionI)Naming.lookup(serverPath+"/"+"ReplicacionLogs");
    }

    /**
     * Same rule as the server's file-time parser, but with an int: "img_7_b.jpg" gives 7, and
     * names with fewer than three parts give -1.
     */
    static int parseImageNumber(String s){
        String as[]=s.split("_");
        if(as==null||as.length<3) return-1;
        if(!Validador.esInt(as[1],1)) return-1;
        return Integer.parseInt(as[1]);
    }
}
