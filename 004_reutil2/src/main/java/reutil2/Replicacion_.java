/*
 * Answers replica requests for each company in the request. It rejects callers whose password does
 * not match, then finds the company's directory through Servidor.findLocalPath. It returns the log
 * files after the caller's last log number, plus the image files with the up to three smallest
 * numbers above the caller's last image number. Each company found yields one RespuestaReplic, and
 * any failure is rethrown through SCon.cancelarOp.
 */
package reutil2;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Vector;

import reutil.Archivo;
import reutil.CException;
import reutil.IntString;
import reutil.LogSQL;
import reutil.RespuestaReplic;
import reutil.SCon;
import reutil.Usuario;
import reutil.Util;
import reutil.Validador;

public class Replicacion_ extends UnicastRemoteObject implements ReplicacionI{

    /**
     * Static, so every instance checks callers against the same value; the comparison ignores
     * case.
     */
    public static String password="";    

    public Replicacion_(int nPort) throws RemoteException{
        super(nPort);
    }

    @Override
    public Vector getLogs2(Usuario usuario,Vector ver,Vector veri) throws RemoteException,CException{
        try{
            System.out.println("getLogs()");
            if(usuario.password.compareToIgnoreCase(password)!=0)throw new CException("Clave incorrecta.");
            Vector vec=new Vector();
            // ver and veri are parallel lists: index i in veri must describe the same company as
            // index i in ver.
            for(int i=0;i<ver.size();i++){
                String s1=((IntString)ver.get(i)).valor ;
                String s2=Servidor.findLocalPath(s1);
                // Companies without a local path or a backup directory are skipped, so the result
                // can hold fewer entries than ver.
                if(s2==null){System.out.println("No hay dirLocal para RUT "+s1);continue;}
                String s3=s2+File.separator+"respaldos"+File.separator+"emp_"+s1;
                String s4=s2+File.separator+"datos"+File.separator+"emp_"+s1+File.separator+"img";
                File file1=new File(s3);
                if(!file1.isDirectory()){System.out.println("NO EXISTE "+s3);continue;}
                System.out.println("ruta logs "+s3);
                RespuestaReplic respuestareplic=new RespuestaReplic();
                respuestareplic.idEmpresa=s1;
                // The id of the ver entry is the caller's last log number; image files are
                // appended to this same list below.
                respuestareplic.archivos=LogSQL.getArchivosPosteriores(s3,((IntString)ver.get(i)).id);
                File file2=new File(s4);
                File afile[]=file2.listFiles();
                if(afile==null)System.out.println("no existe "+s4);
                if(afile!=null){                    
                    // keeps the three smallest image numbers newer than the client's last one
                    long al[]=new long[3];
                    // Long.MAX_VALUE marks an empty slot, so after sorting, unfilled slots sit at
                    // the end.
                    for(int j=0;j<al.length;j++)al[j]=0x7fffffffffffffffL;
                    int i2=((IntString)veri.get(i)).id;
                    for(int k=0;k<afile.length;k++){
                        long l1=parseFileTime(afile[k].getName());
                        // Names that fail to parse give -1, which is skipped whenever the caller's
                        // number is -1 or higher.
                        if(l1>i2)Util.agregarSiMenor(al,l1);
                    }
                    Arrays.sort(al);
                    System.out.println("aki9");
                    // Second pass: only files whose parsed number is among the kept ones are
                    // loaded.
                    for(int l=0;l<afile.length;l++){
                        if(Util.estaAqui(parseFileTime(afile[l].getName()),al)){
                            Archivo archivo=new Archivo();
                            archivo.cargar(afile[l]);
                            respuestareplic.archivos.add(archivo);
                        }
                    }

                }
                vec.add(respuestareplic);
            }

            return vec;
        }catch(Exception exception){
            throw SCon.cancelarOp(usuario,exception);
        }
    }

    /**
     * Takes the second "_"-separated part as a long when there are at least three parts. For
     * example, "img_42_a.jpg" gives 42, while "img_42.jpg" gives -1.
     */
    static long parseFileTime(String s){
        String as[]=s.split("_");
        if(as==null||as.length<3)return -1L;
        if(!Validador.esLong(as[1],1L)){
            return -1L;
        }else{
            return Util.getLong(as[1]);
        }
    }
}
