/*
 * Sends mail over SMTP and reads an INBOX over POP3 with JavaMail, driven by the settings in a
 * CuentaEmail. Every postMail overload funnels into the six-argument version, which builds session
 * properties and a MimeMessage, then connects and sends either plain text or a multipart with file
 * attachments. getInfEmails and getEmails both open the inbox read-only and walk the messages in
 * order, jumping ahead in blocks past messages older than a start date. getInfEmails builds an
 * Informe table, while getEmails returns EmailRecibido objects whose XML attachments are gathered
 * by the recursive getXMLs. The public static sinEnvios flag is state shared by every caller and
 * redirects all outgoing mail.
 */
package reutil;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Mail {
    // si es true, todos los mails van solo a la casilla de prueba
    public static boolean sinEnvios=false;

    /**
     * One recipient and no attachments: passing an empty vector makes the six-argument version
     * take its plain-text branch.
     */
    public static void postMail(CuentaEmail cuenta, String para, String asunto, String mensaje)
        throws Exception {
        postMail(cuenta,Util.vector(para),asunto,mensaje,new Vector<File>());
    }

    /**
     * One recipient and exactly one attachment.
     */
    public static void postMail(CuentaEmail cuenta, String para, String asunto, String mensaje, 
        File f) throws Exception {
        postMail(cuenta,Util.vector(para),asunto,mensaje,f);
    }
    
    /**
     * Wraps the single file in a one-element vector, so the multipart branch is taken.
     */
    public static void postMail(CuentaEmail cuenta, Vector<String> para, String asunto, 
        String mensaje, File f) throws Exception {
        Vector<File> fs=new Vector<File>();
        fs.add(f);
        postMail(cuenta,para,asunto,mensaje,fs);
    }
    
    /**
     * Passes null as the reply address, so no Reply-To header is set.
     */
    public static void postMail(CuentaEmail cuenta, Vector<String> para, String asunto, 
        String mensaje, Vector<File> fs) throws Exception {
        postMail(cuenta,para,asunto,mensaje,null,fs);
    }

    /**
     * Main sender: fs must be non-null, because an empty fs sends a text-only body and a non-empty
     * fs sends a text part plus one attachment per file; any JavaMail failure propagates to the
     * caller after the transport is closed.
     */
    public static void postMail(CuentaEmail cuenta, Vector<String> para, String asunto, 
        String mensaje,String responderA,Vector<File> fs) throws Exception {

        if (sinEnvios) {
            // Mutates the vector the caller passed, so after the call the caller sees only the
            // test address in it.
            para.clear();
            para.add("pruebas@correo.example");
            asunto="[Prueba, borrar] "+asunto;
        }
        
        boolean debug =false;

    	// The lowercase value is written back into the account object, so the caller's CuentaEmail
    	// is changed; a null protTransporte throws NullPointerException here.
    	cuenta.protTransporte=cuenta.protTransporte.toLowerCase();
        // A port of zero or less falls back to 587; for example, puerto=0 gives 587 and puerto=465
        // stays 465.
        int puerto=(cuenta.puerto>0)?cuenta.puerto:587;
        
    	Properties props = new Properties();
        // smtps==1 forces the "smtps" transport whatever protTransporte says; otherwise
        // getTransport() below resolves the lowercased protTransporte, such as "smtp".
        if (cuenta.smtps==1)
            props.setProperty("mail.transport.protocol", "smtps");
        else
            props.setProperty("mail.transport.protocol", cuenta.protTransporte);
        // host
        props.put("mail.host",cuenta.host);
        // puerto
        props.put("mail.smtp.port",puerto);
        // starttls
        if (cuenta.startTLS==1)
            props.setProperty("mail.smtp.starttls.enable", "true");
        else {
            // When STARTTLS is off, the SSL flag is stored as a Boolean object while starttls is a
            // String; both explicitly disable encryption on the smtp keys.
            props.put("mail.smtp.ssl.enable", false);
            props.setProperty("mail.smtp.starttls.enable", "false");
        }
        // autenticarse ?
        props.put("mail.smtp.auth", "true");
        // usuario
        props.setProperty("mail.user", cuenta.email);
        // password
        props.setProperty("mail.password", cuenta.password);
        // confiar en el certificado del host ?
        if (cuenta.confiarSSL==1)
            props.setProperty("mail.smtp.ssl.trust",cuenta.host);
        
        // A fresh non-shared session is made per call with no Authenticator; the credentials are
        // supplied later to connect() instead.
        Session session = Session.getInstance(props, null);
        session.setDebug(debug);
        
        // mensaje
        MimeMessage msg = new MimeMessage(session);
        // remitente
        InternetAddress addressFrom = new InternetAddress(cuenta.email);
        // InternetAddress parses strictly enough to throw AddressException on a malformed account
        // email, before any connection is opened.
        msg.setFrom(addressFrom);

        // destinatarios
        InternetAddress[] addressTo = new InternetAddress[para.size()]; 
        // Each recipient string is parsed into its own address; one bad entry aborts the whole
        // send, and an empty vector yields a zero-length array.
        for (int i = 0; i<para.size(); i++)
        {
            String emailDest=para.elementAt(i);
            addressTo[i] = new InternetAddress(emailDest);
        }
        // The same array is handed to sendMessage, so the envelope recipients are exactly the TO
        // list; no CC or BCC is ever set.
        msg.setRecipients(Message.RecipientType.TO, addressTo);

        // a que mail responder
        if (responderA!=null && responderA.length()>0) 
            msg.setReplyTo(new Address[] { new InternetAddress(responderA)});
        
        // UTF-8 lets non-ASCII subjects be encoded in the header.
        msg.setSubject(asunto,"UTF-8");

        if (fs.size()==0) {

            // The whole body becomes a single text/plain UTF-8 part.
            msg.setText(mensaje,"UTF-8");

            // fecha
            msg.setSentDate(new Date());

            // enviar
            Transport t = session.getTransport();
            // The finally block closes the transport even when connect or send throws, and the
            // original exception still propagates.
            try {
                // Host, port and credentials are passed explicitly here and are the ones used for
                // the connection.
                t.connect(cuenta.host,puerto, cuenta.email, cuenta.password);
                t.sendMessage(msg, addressTo);
            } finally {
                t.close();
            }
        } else {

            // Create the text part 
            MimeBodyPart mbp1 = new MimeBodyPart(); 

            // Set the content of the mail message 
            mbp1.setText(mensaje,"UTF-8"); // This sets the Content-Type to text/plain

            // Add the first part (the plain text) to the top-level container 
            Multipart mp = new MimeMultipart(); 
            // The text part is added first, so it comes before every attachment in the multipart.
            mp.addBodyPart(mbp1); 

            // Package the Multimedia message 
            for (int i=0; i<fs.size(); i++) {
                // FileDataSource reads the file when the message is written during sendMessage, so
                // an unreadable file surfaces as an exception from the send.
                File f=fs.elementAt(i);
                // Create the multimedia object 
                MimeBodyPart mbp2 = new MimeBodyPart(); 

                // Get the multimedia object as the data source 
                FileDataSource fds = new FileDataSource(f); 

                // Set the data handler to the multimedia object data source 
                mbp2.setDataHandler(new DataHandler(fds)); 

                // Set the filename to the same as the original filename 
                mbp2.setFileName(fds.getName()); 

                // Add the message part (the multimedia object) to the top-level container 
                mp.addBodyPart(mbp2); 
            }

            // Associate the multipart message with the mail message 
            msg.setContent(mp); 

            // fecha
            msg.setSentDate(new Date());

            // enviar
            Transport t=session.getTransport();
            // Same connect, send and always-close sequence as the text-only branch.
            try {
                t.connect(cuenta.host,puerto, cuenta.email, cuenta.password);
                t.sendMessage(msg, addressTo);
            } finally {
                t.close();
            }

        }
    }

    /**
     * cuantos=-1 means no row limit and a null date means no date filter.
     */
    public static Informe getInfEmails(CuentaEmail c) throws Exception {
        return getInfEmails(c, -1,null); 
    }

    /**
     * Returns one row per kept message (number, subject, first sender, date) in inbox order, then
     * calls invertir on the finished report; cuantos counts kept rows, not messages scanned, and
     * -1 disables the limit.
     */
    public static Informe getInfEmails(CuentaEmail c, int cuantos, Fecha fechaDesde) throws Exception {
        boolean debug=false;
        Store store = null;
        Folder emailFolder = null;

        try {
            Informe inf=new Informe("INBOX");

            Properties properties = new Properties();

            // pop3 host
            properties.put("mail.pop3.host", c.hostPop3);
            
            // puerto
            int puertoPop3=(c.puertoPop3>0)?c.puertoPop3:995;
            // Logs the effective port, which is 995 unless the account sets a positive one.
            System.out.println("puertoPop3="+puertoPop3);
            properties.put("mail.pop3.port",puertoPop3);

            // starttls
            if (c.startTLS==1)
                properties.put("mail.pop3.starttls.enable","true");
            
            // A new session is created on each call, so this account's properties are the ones
            // used.
            Session emailSession = Session.getInstance(properties);
            // debug is fixed at false, so JavaMail protocol tracing stays off.
            emailSession.setDebug(debug);

            //create the POP3 store object and connect with the pop server
            if (c.pop3s==1)
                store= emailSession.getStore("pop3s");
            else
                store= emailSession.getStore("pop3");

            // Connects with explicit host, port and credentials; the pop3s store is chosen above
            // when pop3s==1.
            store.connect(c.hostPop3,puertoPop3, c.email, c.password);

            //create the folder object and open it
            emailFolder = store.getFolder("INBOX");
            // READ_ONLY plus close(false) leaves the mailbox untouched: no flags are changed and
            // nothing is expunged.
            emailFolder.open(Folder.READ_ONLY);

            // retrieve the messages from the folder in an array and print it
            Message[] messages = emailFolder.getMessages();
            // Date of the previously examined message, used to decide what to do with undated
            // messages.
            Fecha ultFecha=null;
            // i can be advanced inside the body by 30 or 100 extra, on top of the loop's own
            // increment.
            for (int i=0; i < messages.length; i++) {
                Message message = messages[i];
                if (message instanceof MimeMessage) {
                    MimeMessage mim=(MimeMessage)(messages[i]);
                    System.out.println("UID = "+mim.getMessageID());
                }

                Date fechaD=message.getSentDate();
                System.out.println("fecha="+fechaD);
                Fecha fch=null;
                

                // Only day, month and year are kept; Calendar.MONTH is zero-based, so March yields
                // 2 and is stored as 3.
                if (fechaD!=null) {
                    Calendar cal=Calendar.getInstance();
                    cal.setTime(fechaD);
                    fch=new Fecha(cal.get(Calendar.DAY_OF_MONTH),
                            cal.get(Calendar.MONTH)+1,
                            cal.get(Calendar.YEAR));
                    System.out.println("fecha conv = "+fch);
                }
                if (fechaDesde!=null) {
                    // The message is older than fechaDesde, so it will not become a row.
                    if (fch!=null && fch.compareTo(fechaDesde)<0) {
                        // saltear bloques de mensajes anteriores a fechaDesde
                        if (i+105 < messages.length) {
                            Message message2 = messages[i+100];
                            Date fechaD2=message2.getSentDate();
                            if (fechaD2!=null) {
                                Calendar cal=Calendar.getInstance();
                                cal.setTime(fechaD2);
                                Fecha fch2=new Fecha(cal.get(Calendar.DAY_OF_MONTH),
                                        cal.get(Calendar.MONTH)+1,
                                        cal.get(Calendar.YEAR));
                                if (fch2.compareTo(fechaDesde)<0) {
                                    message2 = messages[i+105];
                                    fechaD2=message2.getSentDate();
                                    if (fechaD2!=null) {
                                        cal=Calendar.getInstance();
                                        cal.setTime(fechaD2);
                                        fch2=new Fecha(cal.get(Calendar.DAY_OF_MONTH),
                                            cal.get(Calendar.MONTH)+1,
                                            cal.get(Calendar.YEAR));
                                        if (fch2.compareTo(fechaDesde)<0) {
                                            i+=100;
                                            continue;
                                        }
                                    }
                                }
                            }
                        }
                        // Smaller skip with probes at i+30 and i+35; on success the next message
                        // examined is i+31.
                        if (i+35 < messages.length) {
                            Message message2 = messages[i+30];
                            Date fechaD2=message2.getSentDate();
                            if (fechaD2!=null) {
                                Calendar cal=Calendar.getInstance();
                                cal.setTime(fechaD2);
                                Fecha fch2=new Fecha(cal.get(Calendar.DAY_OF_MONTH),
                                        cal.get(Calendar.MONTH)+1,
                                        cal.get(Calendar.YEAR));
                                if (fch2.compareTo(fechaDesde)<0) {
                                    message2 = messages[i+35];
                                    fechaD2=message2.getSentDate();
                                    if (fechaD2!=null) {
                                        cal=Calendar.getInstance();
                                        cal.setTime(fechaD2);
                                        fch2=new Fecha(cal.get(Calendar.DAY_OF_MONTH),
                                            cal.get(Calendar.MONTH)+1,
                                            cal.get(Calendar.YEAR));
                                        if (fch2.compareTo(fechaDesde)<0) {
                                            i+=30;
                                            continue;
                                        }
                                    }
                                }
                            }
                        }
                        // Neither probe allowed a jump, so only this one old message is dropped.
                        ultFecha=fch; continue; // esta fecha es menor...no la agrego, sigo
                    } else if (fch==null && ultFecha!=null && ultFecha.compareTo(fechaDesde)<0) {
                        ultFecha=fch; continue; // algunos emails raros s/fecha se cuelan 
                    }
                }
                // Records this message's date (null if it had none) for the next iteration's
                // undated-message check.
                ultFecha=fch;
                // Rows are numbered 1, 2, 3 in read order before invertir runs; a message with no
                // sender gets an empty sender column.
                Address[] remitentes=message.getFrom();
                // The row number is the count of rows so far plus one, so kept rows are numbered
                // 1, 2, 3 with no gaps from skipped messages.
                inf.agregarComoFila(inf.size()+1,message.getSubject(),
                        (remitentes!=null && remitentes.length>0)?remitentes[0].toString():"",fch);
                
                // Stops scanning as soon as the row count reaches cuantos.
                if (cuantos!=-1 && inf.size()>=cuantos) break;
            }

            //close the store and folder objects
            emailFolder.close(false);
            // Both are closed before invertir runs, so the report is finished after the connection
            // is already gone.
            store.close();
            inf.invertir();
            // Column titles are set after the rows, matching the four values added per row.
            inf.setTitulosColumnas("N°","Asunto","E-mail Remitente","Fecha");

            return inf;
        } catch (Exception e) {
        	try {
            	if (emailFolder!=null) emailFolder.close(false);
            	if (store!=null) store.close();
        	} catch(Exception ee) {
        		System.out.println(ee.getMessage());
        	}
        	throw e;
        }
    }
    
    /**
     * Returns the messages whose sent date falls in per (all messages when per is null), each with
     * its XML attachments; cuantos=-1 means no limit.
     */
    public static Vector<EmailRecibido> getEmails(CuentaEmail c, int cuantos, Periodo per) throws Exception {
        if (c==null) System.out.println("cta email es null");
        Store store=null;
        Folder emailFolder=null;

        System.out.println("getEmails()...");
        try {
            Properties properties = new Properties();

            // pop3 host
            properties.put("mail.pop3.host", c.hostPop3);
            
            // puerto
            int puertoPop3=(c.puertoPop3>0)?c.puertoPop3:995;
            // Same port default of 995 as getInfEmails.
            properties.put("mail.pop3.port",puertoPop3);

            // starttls
            if (c.startTLS==1)
                properties.put("mail.pop3.starttls.enable","true");

            // A new session is created on each call, as in getInfEmails.
            Session emailSession = Session.getInstance(properties);

            //create the POP3 store object and connect with the pop server
            System.out.println("emailSession.getStore().."); 
            if (c.pop3s==1)
                store= emailSession.getStore("pop3s");
            else
                store= emailSession.getStore("pop3");
            
            System.out.println("store.connect..");
            
            // Connects with explicit host, port and credentials.
            store.connect(c.hostPop3,puertoPop3, c.email, c.password);
            //create the folder object and open it
            emailFolder = store.getFolder("INBOX");
            // Read-only, so reading messages changes no flags on the server.
            emailFolder.open(Folder.READ_ONLY);

            // retrieve the messages from the folder in an array and print it
            System.out.println("obteniendo mensajes..");
            
            // The whole message array is fetched once; the loop then reads dates and content from
            // it lazily.
            Message[] messages = emailFolder.getMessages();
            Vector<EmailRecibido> resp=new Vector<EmailRecibido>();
            for (int i=0; i < messages.length; i++) {
                // The limit is checked before a message is processed, so at most cuantos emails
                // are returned.
                if ((cuantos!=-1) && resp.size()>=cuantos) break;
                if (per!=null) {
                    Date fechaD=messages[i].getSentDate();
                    System.out.println("filtrando per "+fechaD);
                    if (fechaD!=null) {
                        long t=fechaD.getTime();
                        // The date is built from epoch milliseconds here, while the skip probes
                        // below build it from day, month and year.
                        Fecha fechaEmail=new Fecha(t);
                        // Any message outside the period is dropped, but the block skips below
                        // only fire when the probed messages fall before per.fechaIni.
                        if (!fechaEmail.enPeriodo(per)) {
                            // saltear bloques de mensajes anteriores al periodo
                            if (i+105 < messages.length) {
                                Message message2 = messages[i+100];
                                Date fechaD2=message2.getSentDate();
                                if (fechaD2!=null) {
                                    Calendar cal=Calendar.getInstance();
                                    cal.setTime(fechaD2);
                                    Fecha fch2=new Fecha(cal.get(Calendar.DAY_OF_MONTH),
                                            cal.get(Calendar.MONTH)+1,
                                            cal.get(Calendar.YEAR));
                                    if (fch2.compareTo(per.fechaIni)<0) {
                                        message2 = messages[i+105];
                                        fechaD2=message2.getSentDate();
                                        if (fechaD2!=null) {
                                            cal=Calendar.getInstance();
                                            cal.setTime(fechaD2);
                                            fch2=new Fecha(cal.get(Calendar.DAY_OF_MONTH),
                                                cal.get(Calendar.MONTH)+1,
                                                cal.get(Calendar.YEAR));
                                            if (fch2.compareTo(per.fechaIni)<0) {
                                                i+=100;
                                                continue;
                                            }
                                        }
                                    }
                                }
                            }
                            // Here i+=30 has no continue of its own; the continue after this block
                            // applies in every case, so the effect matches getInfEmails.
                            if (i+35 < messages.length) {
                                Message message2 = messages[i+30];
                                Date fechaD2=message2.getSentDate();
                                if (fechaD2!=null) {
                                    Calendar cal=Calendar.getInstance();
                                    cal.setTime(fechaD2);
                                    Fecha fch2=new Fecha(cal.get(Calendar.DAY_OF_MONTH),
                                            cal.get(Calendar.MONTH)+1,
                                            cal.get(Calendar.YEAR));
                                    if (fch2.compareTo(per.fechaIni)<0) {
                                        message2 = messages[i+35];
                                        fechaD2=message2.getSentDate();
                                        if (fechaD2!=null) {
                                            cal=Calendar.getInstance();
                                            cal.setTime(fechaD2);
                                            fch2=new Fecha(cal.get(Calendar.DAY_OF_MONTH),
                                                cal.get(Calendar.MONTH)+1,
                                                cal.get(Calendar.YEAR));
                                            if (fch2.compareTo(per.fechaIni)<0) {
                                                i+=30;
                                            }
                                        }
                                    }
                                }
                            }
                            // Reached for every out-of-period message, whether or not a jump
                            // happened.
                            continue;
                        }
                    } else {
                        System.out.println("per sin fecha!!");
                        // Undated messages are skipped only while nothing has been collected; once
                        // at least one email is kept, undated ones are kept too.
                        if (resp.size()==0) continue; // sigo hasta encontrar alguno c/fecha
                    }
                }
                System.out.println("filtrando per OK!");
                // Builds the EmailRecibido, including XML attachments, from the message's headers
                // and MIME tree.
                EmailRecibido email=getEmailRecibido(messages[i], ".xml");
                // The receiving address is taken from the account, not from the message headers.
                email.emailDestino=c.email;
                // para evitar nulls
                if (email.tema==null) email.tema="";
                if (email.mensaje==null) email.mensaje="";
                if (email.emailRemitente==null) email.emailRemitente="";
                if (email.UID==null) email.UID="";
                
                resp.add(email);
            }

            //close the store and folder objects
            emailFolder.close(false);
            store.close();
            
            return resp;
        } catch (Exception e) {
            // Close errors here are swallowed silently, so the caller sees only the original
            // exception.
            try {
                if (emailFolder!=null) emailFolder.close(false);
                if (store!=null) store.close();
            } catch(Exception ee) {}
            throw e;
        }
    }
    
    /**
     * Fills UID from the Message-ID header (MIME messages only), the date from the sent time, the
     * subject and the first From address, then collects XML attachments with getXMLs.
     */
    private static EmailRecibido getEmailRecibido(Message msj, String extAdj) throws Exception {
        EmailRecibido resp=new EmailRecibido();
        if (msj instanceof MimeMessage) {
            MimeMessage mim=(MimeMessage)(msj);
            resp.UID=mim.getMessageID();
        }
        Date fechaD=msj.getSentDate();
        if (fechaD!=null) {
            long t=fechaD.getTime();
            resp.fechaEmail=new Fecha(t);
        }
        resp.tema=msj.getSubject();
        resp.emailRemitente=msj.getFrom()[0].toString();

        System.out.println("fecha="+resp.fechaEmail);
        System.out.println("tema="+resp.tema);
        Part p=msj;
        // Walks the message's whole MIME tree, so attachments nested in multiparts or forwarded
        // messages are found.
        resp.adjuntos=getXMLs(p);
        System.out.println(resp.adjuntos.size()+" adjuntos");
        resp.validar();
        return resp;
    }
    
    private static Vector<Archivo> getXMLs(Part p) throws Exception {
        Vector<Archivo> resp=new Vector<Archivo>();
        System.out.println("dice contentType="+p.getContentType());
        if (p.isMimeType("message/rfc822")) {
            System.out.println("message/rfc822");
            resp.addAll(getXMLs((Part)p.getContent()));
        } else if (p.isMimeType("multipart/*")) {
            System.out.println("multipart/*");
            Multipart mp=(Multipart)p.getContent();
            int cuantos=mp.getCount();
            for (int i=0; i<cuantos; i++) {
                resp.addAll(getXMLs(mp.getBodyPart(i)));
            }
        } else {
            // Lowercased so the prefix checks also match types sent in upper case.
            String tipoCont=p.getContentType().toLowerCase();
            System.out.println("tipoCont="+tipoCont);
            if((tipoCont.startsWith("text/") || tipoCont.startsWith("application/"))
                && (p.getFileName()!=null)) {
                if (p.getFileName().toLowerCase().endsWith(".xml")) {
                    InputStream in = p.getInputStream();
                    // A null stream ends this leaf with an empty result; the caller continues with
                    // the remaining parts.
                    if (in == null) {
                        System.out.println("in es null"); 
                        return resp;
                    }
                    Archivo a=new Archivo();
                    a.nombre=p.getFileName();
                    // The whole attachment is read into memory as the Archivo's data.
                    a.setDatos(Util.getBytes(in));
                    System.out.println("leido xml");
                    resp.add(a);
                }
            }
        } 
        return resp;
    }

    /**
     * Instance method in an otherwise static class, so it can only be called on a Mail object.
     */
    public void println(String s) {
        System.out.println(s);
    }
}
