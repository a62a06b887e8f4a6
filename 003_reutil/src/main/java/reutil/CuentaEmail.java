/*
 * Serializable settings for one mail account: SMTP host, port and int flags, plus optional POP3
 * and IMAP hosts and ports. reset, run by the constructor, leaves every string empty and every
 * number 0, so tieneDatosPop3 stays false until hostPop3 is set. validar passes each string field
 * through Util.formatear.
 */
package reutil;

import java.io.Serializable;

public class CuentaEmail implements Serializable 
{
   public int id;
   public String email,password, host,protTransporte;
   public int smtps, puerto, confiarSSL, startTLS;
   public String hostPop3;
   public int pop3s,puertoPop3, inactiva;
   public String hostImap;
   public int puertoImap;

   public CuentaEmail()
   {
      reset();
   }
   
   public void reset()
   {
      id = 0;
      email="";
      password="";
      host="";
      protTransporte="";
      smtps=0;
      puerto=0;
      confiarSSL=0;
      startTLS=0;
      hostPop3="";
      pop3s=0;
      puertoPop3=0;
      hostImap="";
      puertoImap=0;
      inactiva = 0;
   }
   
   public void completarIds()
   {
   }
   
   public boolean tieneDatosPop3()
   {
      return hostPop3.length()>0;
   }
   
   public void validar()
   {
      email=Util.formatear(email);
      password=Util.formatear(password);
      host=Util.formatear(host);
      hostPop3=Util.formatear(hostPop3);
      hostImap=Util.formatear(hostImap);
      protTransporte=Util.formatear(protTransporte);
   }
   
   
}
