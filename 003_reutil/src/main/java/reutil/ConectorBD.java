/*
 * Keeps a pool of N_CONEXIONES_SIMUL JDBC connections opened by iniciar, guarded by two fair
 * semaphores. A read-only Usuario takes one permit and one free slot. Any other Usuario takes
 * every permit and marks every slot, so it runs alone. Each tomarConexion must be matched by
 * liberarConexion on the same Usuario, which logs when the slot was taken and how long it was
 * held. getPorcUso sums those logs over a ten-minute window into a usage percentage, and getId
 * derives the next key as a column maximum plus one.
 */
package reutil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;
import java.util.concurrent.Semaphore;

public class ConectorBD
{
   public String id;
   public boolean conexionOK = false ;
   /**
    * Slot i here matches tomadas index i and is seen by callers as Usuario.nConexion i+1.
    */
   public Vector<Connection> conexiones= new Vector<Connection>();
   public Vector<Boolean> tomadas= new Vector<Boolean>(); // indica si están tomadas, para no dar repetidas
   public static final int N_CONEXIONES_SIMUL = 2;
   
   /**
    * Divides the milliseconds held by requests that began in the last 600000 ms by that window, or
    * by the time since construction while the object is younger. For example, 30000 ms held in a
    * full window gives 30000*100/600000 = 5.00. Overlapping read-only slots each add their own
    * time, so the result can pass 100.
    */
   public synchronized BigDecimal getPorcUso()
   {
      long tiempoAhora = System.currentTimeMillis();
      long tiempoTranscurrido = minutosPorcUso*60*1000;
      // The body runs at most once because of the break. Zero elapsed time avoids a division by
      // zero, and a negative one, with the clock moved back, restarts the window.
      while( tiempoCero > tiempoAhora-(minutosPorcUso*60*1000) )
      {
         // aún no pasan los 10 minutos desde el inicio, reducir tiempo;
         tiempoTranscurrido = tiempoAhora-tiempoCero;
         if ( tiempoTranscurrido==0 ) {  return BigDecimal.ZERO; }
         if ( tiempoTranscurrido<0 ) 
         {
            tiempoCero = tiempoAhora;
            return BigDecimal.ZERO;
         }
         break;
      }
      long tiempoUsado = 0;
      for(int i=0; i<tiemposUsadosReq.size(); i++)
      {
         long tiempoIniReq = tiemposIniReq.get(i);
         if ( tiempoIniReq>tiempoAhora-(minutosPorcUso*60*1000) )
         {
            long tiempoUsadoReq = tiemposUsadosReq.get(i);
            tiempoUsado += tiempoUsadoReq;
         }
      }
      BigDecimal resp = new BigDecimal(tiempoUsado*100).divide(new BigDecimal(tiempoTranscurrido),2, BigDecimal.ROUND_HALF_UP);
      // Entries older than the window are pruned only once 5000 have piled up, so the lists stay
      // bounded without a scan on every call; i-- revisits the index the removal shifted into.
      if ( tiemposIniReq.size()>=5000 )
      {
         for(int i=0; i<tiemposUsadosReq.size(); i++)
         {
            long tiempo = tiemposIniReq.get(i);
            if ( tiempo<tiempoAhora-(minutosPorcUso*60*1000) )
            {
               tiemposIniReq.removeElementAt(i);
               tiemposUsadosReq.removeElementAt(i);
               i--;
            }
         }
      }
      return resp;
   }
   
   /**
    * acceso1 counts free slots and acceso2 is a mutex around the slot scan; being fair, both grant
    * waiting callers in arrival order.
    */
   private Semaphore acceso1 = new Semaphore(N_CONEXIONES_SIMUL, true);
   private Semaphore acceso2 = new Semaphore(1, true);

   private Vector<Long> tiemposIniReq = new Vector<Long>();
   private Vector<Long> tiemposUsadosReq = new Vector<Long>();
   private long tiempoCero;
   
   private static final int minutosPorcUso = 10;
   
   public ConectorBD(String id)
   {
      tiempoCero = System.currentTimeMillis();
      this.id = id;
   }

   /**
    * Holds only the most recent take time. liberarConexion measures from the per-slot time in
    * tiemposTomada.
    */
   private long tiempoAux=0;
   private long[] tiemposTomada = new long[N_CONEXIONES_SIMUL];
   
   public void tomarConexion(Usuario ID) throws CException
   {
      // An interrupted wait surfaces as CException, and when acceso2 fails the permits already
      // taken are released first.
      try{ if ( ID.soloLectura ) acceso1.acquire(1); else acceso1.acquire(N_CONEXIONES_SIMUL); }
      catch(Exception ex){ throw new CException("Fin de servicio"); }
      try{ acceso2.acquire(); }
      catch(Exception ex){ acceso1.release(ID.soloLectura ? 1 : N_CONEXIONES_SIMUL); throw new CException("Fin de servicio"); }
      
      if ( ID.soloLectura )
      {
         for(int i=0; i<tomadas.size(); i++)
         {
            if ( tomadas.get(i)==false )
            {
               ID.nConexion = i+1;
               tomadas.set(i,true);
               break;
            }
         }
         // When the scan marked no slot, the method only prints this message and stores no take
         // time below.
         if (ID.nConexion==0)
         {
            System.out.println("ID.nConexion = 0  !!!!");
         }
      }
      else
      {
         for(int i=0; i<tomadas.size(); i++)
         {
            tomadas.set(i,true);
         }
         // An exclusive holder always reports slot 1, and its take time is stored there.
         ID.nConexion = 1;
      }
      
      tiempoAux = System.currentTimeMillis();
      if ( ID.nConexion>0 ) tiemposTomada[ID.nConexion-1] = tiempoAux;
      
      acceso2.release();
   }
   
   /**
    * Requires nConexion of at least 1 from a prior tomarConexion. It shares the object lock with
    * getPorcUso, so the two log lists are appended and read together. It clears soloLectura, so
    * the same Usuario asks for exclusive access next time unless the caller sets it again.
    */
   public synchronized void liberarConexion(Usuario ID)
   {
      long tiempoIni = tiemposTomada[ID.nConexion-1];
      tiemposIniReq.add(tiempoIni);
      tiemposUsadosReq.add(System.currentTimeMillis()-tiempoIni);
      if ( ID.soloLectura )
      {
         ID.soloLectura = false;
         tomadas.set(ID.nConexion-1, false);
         acceso1.release(1);
      }
      else
      {
         for(int i=0; i<tomadas.size(); i++)
         {
            tomadas.set(i,false);
         }
         acceso1.release(N_CONEXIONES_SIMUL);
      }
   }
   
   /**
    * conexionOK turns true only after all N connections open; a failure midway leaves the earlier
    * ones in conexiones.
    */
   public void iniciar(ParamJDBC pj) throws Exception
   {
      Class.forName(pj.driverJDBC);
      for (int i = 0; i < N_CONEXIONES_SIMUL; i++)
      {
         Connection c1 = DriverManager.getConnection(pj.urlJDBC, pj.user, pj.pass);
         conexiones.add(c1);
         tomadas.add(false);
      }
      conexionOK = true;
   }
   
   /**
    * Opens one extra connection that the semaphores and slots do not track.
    */
   public static Connection conectar(ParamJDBC pj) throws Exception
   {
      Class.forName(pj.driverJDBC);
      return DriverManager.getConnection(pj.urlJDBC, pj.user, pj.pass);
   }
   
   /**
    * The single try means the first close failure ends the loop and only its message is printed.
    */
   public void terminar()
   {
      try
      {
         for (int i = 0; i < conexiones.size(); i++)
         {
            Connection c = conexiones.get(i);
            c.close();
         }
      }
      catch (Exception ex)
      {
         System.out.println(ex.getMessage());
      }
   }
   
   /**
    * Needs the connection that SCon.getCon returns for ID. An empty table gives MAX NULL, which
    * getInt reads as 0, so the result is 1; a maximum of 41 gives 42.
    */
   public int getId(Usuario ID, String tabla) throws SQLException
   {
      // requiere que la conexión esté activa
      int id = 1;
      Statement stm = SCon.getCon(ID).createStatement();
      try
      {
         ResultSet rs = stm.executeQuery( "SELECT MAX(" + "Id" + ") FROM " + tabla );
         if ( rs.next() ) id = rs.getInt(1)+1;
      }
      finally
      {
         stm.close();
      }
      return id;
   }
   
   public int getId(Usuario ID, String tabla, String campo) throws SQLException
   {
      int id = 1;
      Statement stm = SCon.getCon(ID).createStatement();
      try
      {
         ResultSet rs = stm.executeQuery( "SELECT MAX(" + campo + ") FROM " + tabla );
         if ( rs.next() ) id = rs.getInt(1)+1;
      }
      finally
      {
         stm.close();
      }
      return id;
   }
   
   /**
    * True when the user's idEmpresa equals this connector's id.
    */
   public boolean corresponde(Usuario ID)
   {
      return ID.idEmpresa.equals(id);
   }

}
