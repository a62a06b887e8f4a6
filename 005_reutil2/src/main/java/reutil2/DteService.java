/*
 * Publishes, as an RMI object, calls to remote SOAP operations made through XFire clients:
 * fetching a seed, fetching a token from XML, and several state queries. Each public method
 * retries a static worker after a short pause. Each worker waits while its own static busy flag is
 * set, then sets it, does the call and clears it on both success and failure. The seed and token
 * workers hand the call to a helper thread and poll it until it finishes or 25 seconds pass. The
 * two static host fields decide every endpoint URL and are read at call time.
 */
package reutil2;

import java.io.File;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import org.codehaus.xfire.client.Client;

import reutil.Fecha;
import reutil.SIIComI;
import reutil.CException;
import reutil.Util;

public class DteService extends UnicastRemoteObject implements SIIComI {
   /**
    * Host prefix for the seed and token endpoints, including new pooled clients from getClient;
    * Servidor.readConfig overwrites it from config_com.txt.
    */
   static String servidorSemilla = "https://palena.sii.cl";
   /**
    * Host prefix for every state-query endpoint.
    */
   static String servidorCasi = "https://palena.sii.cl";
   /**
    * Per-operation busy flags. A worker waits only a bounded number of rounds for its flag to
    * clear, then sets it and proceeds whether or not it cleared. estadoBusy is shared by both
    * document-state queries.
    */
   static boolean seedBusy = false;
   static boolean tokenBusy = false;
   static boolean extraBusy = false;
   static boolean estadoBusy = false;
   static boolean cesionBusy = false;
   static boolean envioBusy = false;
   /**
    * Stack of idle token clients, handed out by getClient and taken back by returnClient, and
    * touched only inside those two synchronized methods.
    */
   static Vector xx = new Vector();
   static Semaphore lock = new Semaphore(1);

   public DteService(int port) throws RemoteException {
      // Exports this object on the given port; Servidor passes 0 on its fallback, which lets RMI
      // pick a free port.
      super(port);
      // The marker file overrides both hosts. Servidor.readConfig sets them before startRmi
      // constructs this service, so when the file exists the development hosts win over
      // config_com.txt.
      if (new File("ambiente_desarrollo.txt").exists()) {
         servidorCasi = "https://maullin.sii.cl";
         servidorSemilla = "https://maullin.sii.cl";
      }
   }

   /**
    * Makes up to three attempts, pausing 400 ms after each of the first two failures; only the
    * third failure reaches the caller, wrapped by CException.get, while the earlier messages are
    * just printed.
    */
   public String getSeed() throws RemoteException, CException {
      try {
         return getXMLSemilla();
      } catch (Exception ex1) {
         System.out.println(ex1.getMessage());
         Util.pausa(400);

         try {
            return getXMLSemilla();
         } catch (Exception ex2) {
            System.out.println(ex2.getMessage());
            Util.pausa(400);

            try {
               return getXMLSemilla();
            } catch (Exception ex3) {
               throw CException.get(ex3);
            }
         }
      }
   }

   /**
    * Waits up to 20 + Util.random(4) rounds of 300 ms (6 seconds at 20 rounds) for another seed
    * call to finish, then runs a SeedFetcher and polls it every 100 ms. The fetcher clears
    * seedBusy itself when it ends.
    */
   static String getXMLSemilla() throws Exception {
      System.out.println("getXMLSemilla");
      if (seedBusy) {
         int n = 20 + Util.random(4);

         for(int ids = 0; ids < n; ++ids) {
            Util.pausa(300);
            if (!seedBusy) {
               break;
            }
         }
      }

      seedBusy = true;
      SeedFetcher r = new SeedFetcher();
      r.start();

      long start = System.currentTimeMillis();
      while (true) {
         Util.pausa(100);
         if (r.isDone()) {
            break;
         }
         // About 250 polls of 100 ms fit in the 25000 ms limit. Once past it, the thread is
         // interrupted and its client closed, so a timed-out call returns after roughly 25.6
         // seconds.
         if (System.currentTimeMillis() <= start + 25000L) {
            continue;
         }
         r.interrupt();
         Util.pausa(300);

         try {
            r.closeClient();
         } catch (Exception ex) {
         }

         Util.pausa(300);
         System.out.println("semilla time-out");
         // Overwrites any error the fetcher may have set, so the caller sees the time-out.
         r.error = new CException("semilla time-out");
         break;
      }

      seedBusy = false;
      // Seed is set only on success; otherwise error holds the fetcher's exception or the
      // time-out.
      if (r.seed != null) {
         return r.seed;
      } else {
         throw r.error;
      }
   }

   /**
    * Puts a client back on the pool stack so a later getClient reuses it instead of building one.
    */
   static synchronized void returnClient(Client cl) throws Exception {
      xx.add(cl);
   }

   /**
    * Pops the most recently returned client (last in, first out). When the pool is empty, it
    * builds a new client for the token endpoint from the current servidorSemilla. Both pool
    * methods lock the class, so pushes and pops never interleave.
    */
   static synchronized Client getClient() throws Exception {
      if (xx.size() == 0) {
         URL url = new URL(servidorSemilla + "/DTEWS/GetTokenFromSeed.jws?WSDL");
         Client t = new Client(url);
         t.setProperty("disable.expect-continue", "true");
         return t;
      } else {
         Client c = (Client)xx.lastElement();
         xx.removeElementAt(xx.size() - 1);
         return c;
      }
   }

   /**
    * Two attempts 400 ms apart; the first failure is dropped silently and the second is wrapped by
    * CException.get.
    */
   public String getToken(String xml) throws RemoteException, CException {
      try {
         return getXMLToken(xml);
      } catch (Exception ex) {
         Util.pausa(400);
         try {
            return getXMLToken(xml);
         } catch (Exception ex2) {
            throw CException.get(ex2);
         }
      }
   }

   /**
    * Same wait-then-poll scheme as getXMLSemilla, with 110 ms polls and a client taken from the
    * pool before the fetcher starts.
    */
   static String getXMLToken(String xml) throws Exception {
      System.out.println("getXMLToken");
      if (tokenBusy) {
         int n = 20 + Util.random(4);

         for(int ids = 0; ids < n; ++ids) {
            Util.pausa(300);
            if (!tokenBusy) {
               break;
            }
         }
      }

      tokenBusy = true;
      TokenFetcher r = new TokenFetcher(getClient(), xml);
      r.start();

      long start = System.currentTimeMillis();
      while (true) {
         Util.pausa(110);
         if (r.isDone()) {
            break;
         }
         if (System.currentTimeMillis() <= start + 25000L) {
            continue;
         }
         // On time-out the fetcher thread is interrupted and its close called; any exception from
         // close is ignored, so the time-out error is what the caller gets.
         r.interrupt();
         Util.pausa(300);

         try {
            r.close();
         } catch (Exception ex) {
         }

         Util.pausa(300);
         System.out.println("token time-out");
         r.error = new CException("token time-out");
         break;
      }

      tokenBusy = false;
      if (r.token != null) {
         return r.token;
      } else {
         throw r.error;
      }
   }

   /**
    * Two attempts 300 ms apart. The second attempt is outside any try, so its CException goes
    * straight to the caller.
    */
   public String getEstadoDte(String emisor, String nacionalidadde, String onid, int type, long nro, Fecha ambiente, long totdte, String token) throws RemoteException, CException {
      String rst;
      try {
         rst = getXMLEstadoDte(emisor, nacionalidadde, onid, type, nro, ambiente, totdte, token);
      } catch (Exception ex) {
         Util.pausa(300);
         rst = getXMLEstadoDte(emisor, nacionalidadde, onid, type, nro, ambiente, totdte, token);
      }

      return rst;
   }

   /**
    * Each id argument is split into a number and a check character. For example "11.111.111-1"
    * gives "11111111" and "1". An argument shorter than 2 characters throws, and the exception is
    * wrapped as a CException.
    */
   static String getXMLEstadoDte(String emisor, String nacionalidadde, String onid, int type, long nro, Fecha ambiente, long totdte, String token) throws CException {
      System.out.println("getConsultaEstadoDTE (" + type + ") " + nro);
      // Waits at most 15 rounds of 300 ms (4.5 seconds) for the other document-state query; unlike
      // the seed and token workers, the count has no random part.
      if (estadoBusy) {
         for(int ids = 0; ids < 15; ++ids) {
            Util.pausa(300);
            if (!estadoBusy) {
               break;
            }
         }
      }

      estadoBusy = true;
      Client t = null;

      try {
         String resourcesmi = emisor.substring(0, emisor.length() - 2).replace(".", "");
         String resourcesid = emisor.substring(emisor.length() - 1);
         String uid = nacionalidadde.substring(0, nacionalidadde.length() - 2).replace(".", "");
         String rut = nacionalidadde.substring(nacionalidadde.length() - 1);
         String empresarmi = onid.substring(0, onid.length() - 2).replace(".", "");
         String empresaid = onid.substring(onid.length() - 1);
         URL url = new URL(servidorCasi + "/DTEWS/QueryEstDte.jws?WSDL");
         t = new Client(url);
         t.setProperty("disable.expect-continue", "true");
         // Sends eleven arguments: the three split ids as number and check pairs, then type,
         // number, the date from Fecha.getDMA(), total and token, with each number turned into a
         // string by concatenation.
         Object[] resourcesbrv = t.invoke("getEstDte", new Object[]{resourcesmi, resourcesid, uid, rut, empresarmi, empresaid, "" + type, "" + nro, ambiente.getDMA(), "" + totdte, token});
         t.close();
         // Only the first element of the reply is used, cast to String; the flag is cleared before
         // returning.
         String uuid = (String)resourcesbrv[0];
         estadoBusy = false;
         return uuid;
      } catch (Exception ex) {
         // t is still null if the split or the URL failed, so close is tried only on a client that
         // was built. A failure in close is ignored, and the flag is cleared before the original
         // error is rethrown wrapped.
         if (t != null) {
            try {
               t.close();
            } catch (Exception closeEx) {
            }
         }

         estadoBusy = false;
         throw CException.get(ex);
      }
   }

   /**
    * Same two-attempt pattern as getEstadoDte, against the advanced query, which also takes a
    * service name.
    */
   public String getEstadoDteAdv(String emisor, String nacionalidadde, String onid, int type, long nro, Fecha ambiente, long totdte, String token, String servicio) throws RemoteException, CException {
      String rst;
      try {
         rst = getXMLEstadoDteAdv(emisor, nacionalidadde, onid, type, nro, ambiente, totdte, token, servicio);
      } catch (Exception ex) {
         Util.pausa(300);
         rst = getXMLEstadoDteAdv(emisor, nacionalidadde, onid, type, nro, ambiente, totdte, token, servicio);
      }

      return rst;
   }

   /**
    * Shares estadoBusy with getXMLEstadoDte, so the two document-state queries wait on each other.
    * Here only nacionalidadde and onid are split into number and check pairs, then sent with type,
    * number, date, total, token and servicio.
    */
   static String getXMLEstadoDteAdv(String emisor, String nacionalidadde, String onid, int type, long nro, Fecha ambiente, long totdte, String token, String servicio) throws CException {
      System.out.println("getConsultaEstadoDTEAdv (" + type + ") " + nro);
      if (estadoBusy) {
         for(int ids = 0; ids < 15; ++ids) {
            Util.pausa(300);
            if (!estadoBusy) {
               break;
            }
         }
      }

      estadoBusy = true;
      Client t = null;

      try {
         String resourcesmi = nacionalidadde.substring(0, nacionalidadde.length() - 2).replace(".", "");
         String resourcesid = nacionalidadde.substring(nacionalidadde.length() - 1);
         String uid = onid.substring(0, onid.length() - 2).replace(".", "");
         String rut = onid.substring(onid.length() - 1);
         URL url = new URL(servidorCasi + "/DTEWS/services/QueryEstDteAv?wsdl");
         t = new Client(url);
         t.setProperty("disable.expect-continue", "true");
         Object[] resourcesbrv = t.invoke("getEstDteAv", new Object[]{resourcesmi, resourcesid, uid, rut, "" + type, "" + nro, ambiente.getDMA(), "" + totdte, token, servicio});
         t.close();
         String uuid = (String)resourcesbrv[0];
         estadoBusy = false;
         return uuid;
      } catch (Exception ex) {
         if (t != null) {
            try {
               t.close();
            } catch (Exception closeEx) {
            }
         }

         estadoBusy = false;
         throw CException.get(ex);
      }
   }

   /**
    * Two attempts 300 ms apart; the second failure propagates as thrown.
    */
   public String getEstadoEnvio(String emisor, String uid, String nacionalidadde) throws RemoteException, CException {
      try {
         return getXMLEstadoEnvio(emisor, uid, nacionalidadde);
      } catch (Exception ex) {
         Util.pausa(300);
         return getXMLEstadoEnvio(emisor, uid, nacionalidadde);
      }
   }

   /**
    * Waits up to 15 + Util.random(4) rounds of 300 ms on envioBusy, then sends nacionalidadde
    * followed by id to getEstEnvio.
    */
   static String getXMLEstadoEnvio(String emisor, String id, String nacionalidadde) throws CException {
      System.out.println("getConsultaEstadoEnvioAEC " + id);
      if (envioBusy) {
         int n = 15 + Util.random(4);

         for(int ids = 0; ids < n; ++ids) {
            Util.pausa(300);
            if (!envioBusy) {
               break;
            }
         }
      }

      envioBusy = true;
      Client t = null;

      try {
         URL url = new URL(servidorCasi + "/DTEWS/services/wsRPETCConsulta?wsdl");
         t = new Client(url);
         t.setProperty("disable.expect-continue", "true");
         Object[] resourcesbrv = t.invoke("getEstEnvio", new Object[]{nacionalidadde, id});
         t.close();
         String uuid = (String)resourcesbrv[0];
         envioBusy = false;
         return uuid;
      } catch (Exception ex) {
         if (t != null) {
            try {
               t.close();
            } catch (Exception closeEx) {
            }
         }

         envioBusy = false;
         throw CException.get(ex);
      }
   }

   public String getEstadoCesion(String onid, long folio, int autkey, String token) throws RemoteException, CException {
      try {
         return getXMLEstadoCesion(onid, folio, autkey, token);
      } catch (Exception ex) {
         Util.pausa(300);
         return getXMLEstadoCesion(onid, folio, autkey, token);
      }
   }

   /**
    * Splits only onid. Unlike the other queries, autkey and folio are sent as boxed numbers rather
    * than strings, and the token parameter, named autid here, fills both the first and the last
    * argument.
    */
   static String getXMLEstadoCesion(String onid, long folio, int autkey, String autid) throws CException {
      System.out.println("getConsultaCesionDTE (" + autkey + ") " + folio);
      if (cesionBusy) {
         int n = 15 + Util.random(4);

         for(int ids = 0; ids < n; ++ids) {
            Util.pausa(300);
            if (!cesionBusy) {
               break;
            }
         }
      }

      cesionBusy = true;
      Client t = null;

      try {
         String empresarmi = onid.substring(0, onid.length() - 2).replace(".", "");
         String empresaid = onid.substring(onid.length() - 1);
         URL url = new URL(servidorCasi + "/DTEWS/services/wsRPETCConsulta?wsdl");
         t = new Client(url);
         t.setProperty("disable.expect-continue", "true");
         Object[] resourcesbrv = t.invoke("getEstCesion", new Object[]{autid, empresarmi, empresaid, autkey, folio, autid});
         t.close();
         String uuid = (String)resourcesbrv[0];
         cesionBusy = false;
         return uuid;
      } catch (Exception ex) {
         if (t != null) {
            try {
               t.close();
            } catch (Exception closeEx) {
            }
         }

         cesionBusy = false;
         throw CException.get(ex);
      }
   }
}
