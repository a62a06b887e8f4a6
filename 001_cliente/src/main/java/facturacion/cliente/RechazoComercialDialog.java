/*
 * Shows one received invoice read-only, with its header data and line details, and sends a
 * commercial rejection of it to an e-mail address. The constructor loads the proposed address and
 * fills the fields through cargarDocumento, then actualizarEditabilidad sets what is editable from
 * estado. A send starts from its button or from Enter in the contact name field; enviarRechazo
 * confirms, validates the address and reason, builds one Envio holding one RespuestaDte and passes
 * it to AppContext.DataAccess.enviarRechazo. After a successful send estado goes from 3 to 2, and
 * every input and both buttons are locked, leaving only the window close.
 */
package facturacion.cliente;

import java.awt.event.ActionListener;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Envio;
import facturacion.ent.Invoice;
import facturacion.ent.RespuestaDte;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class RechazoComercialDialog extends JDialog implements ActionListener,WindowListener {
    /**
     * Drives actualizarEditabilidad: 3 leaves the form open for input, and 2 is set only after
     * enviarRechazo succeeds and locks it. No other value is assigned in this class.
     */
    private int estado=3; //2=enviado, 3=inicio
    /**
     * Company id passed to both DataAccess calls: the rejection e-mail lookup and the send itself.
     */
    private int idEmpresa;
    /**
     * Used only to fill the emitter id of the RespuestaDte built in enviarRechazo.
     */
    private int idEmisor;
    /**
     * The invoice being rejected; it supplies the read-only fields, the detail rows, and the
     * folio, type and date of the response.
     */
    private Invoice documento;
    /**
     * Row data for tabla, built once in cargarDocumento.
     */
    private Informe tablaDetalles;
    /**
     * Loading runs before the editability and focus calls, because cargarDocumento is what creates
     * the components.
     */
    public RechazoComercialDialog(JDialog owner,boolean modal,int idEmpresa,int idEmisor,Invoice documento) {
        super(owner, modal);
        this.idEmpresa=idEmpresa;
        this.idEmisor=idEmisor;
        this.documento=documento;
        // cargarDocumento has already shown the error when it returns false, so the constructor
        // only disposes and never shows the window.
        if(cargarDocumento(documento)==false) {
            dispose();
            return;
        }
        actualizarEditabilidad();
        // Focus starts in the contact name, where Enter also triggers the send through
        // onContactoEnter.
        nombreContactoField.requestFocus();
        UtilI.showWindow(this);

    }
    /**
     * Builds the components first, so they exist even when the lookup below fails. Returns false
     * only when obtenerEmailRechazo throws; everything after it runs outside any try.
     */
    private boolean cargarDocumento(Invoice documento) {
        initComponents();
        String email;
        try{
            // The proposed destination comes from the data layer for this company and invoice; the
            // user may overwrite it while estado is 3.
            email=AppContext.DataAccess.obtenerEmailRechazo(AppContext.Session,idEmpresa,documento);
        } catch(Exception e) {
            UtilI.showError(this,e);
            return false;
        }
        emailDestinatarioField.setText(email);
        // folio is held as text but must parse as a long here; a non-numeric folio throws
        // NumberFormatException, which is not caught here and propagates out of the constructor.
        documentoField.setText(DocumentTypes.describe(documento.tipoDocumento)+" N°"+Util.getCifraConPuntos(Long.parseLong(documento.folio)));
        rutProveedorField.setText(documento.proveedor.rut);
        nombreProveedorField.setText(documento.proveedor.name);
        // The date is shown through string concatenation, that is, its toString form.
        fechaField.setText(""+documento.date);
        montoField.setText(""+Util.getCifraConPuntos(documento.totals.total));
        tablaDetalles=new Informe();
        // One table row per document line, in the order getDetalles returns them, with five values
        // matching the five titles set below.
        for(int i=0;i<documento.getDetalles().size();i++) {
            DocumentLine linea=(DocumentLine)documento.getDetalles().get(i);
            tablaDetalles.agregarComoFila(new Object[] {
                linea.quantity,
                linea.code,
                linea.description,
                linea.unitPrice,
                linea.total
            });
        }
        tablaDetalles.setTitulosColumnas(new String[] {
            "Cantidad",
            "Código",
            "Descripción",
            "Precio U",
            "Precio Total"
        });
    
        // One width per column in title order; the five values add up to 100.
        int[] columnWidth={11,12,55,11,11};
        UtilI.fillTable(tabla,columnWidth,tablaDetalles);
        return true;
    }
    /**
     * Every input field, the contact search button and both buttons follow the same test. After a
     * send (estado 2) even Cancelar is disabled, and closing the window is the way out.
     */
    private void actualizarEditabilidad() {
        emailDestinatarioField.setEditable(estado==3); //inicio
        nombreContactoField.setEditable(estado==3);
        fonoContactoField.setEditable(estado==3);
        emailContactoField.setEditable(estado==3);
        buscarContactoButton.setEnabled(estado==3);
        motivoArea.setEditable(estado==3);
        enviarRechazoButton.setEnabled(estado==3);
        cancelarButton.setEnabled(estado==3);
    }
  
  
    
    /**
     * Lays out the dialog with absolute positions: the identification and details panels on the
     * left, the rejection panel and two notices on the right. Both buttons, the search button and
     * the contact name field report to this dialog's actionPerformed, and window events go to its
     * WindowListener methods.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        grupoBotones = new javax.swing.ButtonGroup();
        panelPrincipal = new javax.swing.JPanel();
        panelIdentificacion = new javax.swing.JPanel();
        documentoLabel = new javax.swing.JLabel();
        nombreProveedorLabel = new javax.swing.JLabel();
        fechaLabel = new javax.swing.JLabel();
        rutProveedorLabel = new javax.swing.JLabel();
        fechaField = new javax.swing.JTextField();
        rutProveedorField = new javax.swing.JTextField();
        nombreProveedorField = new javax.swing.JTextField();
        documentoField = new javax.swing.JTextField();
        montoLabel = new javax.swing.JLabel();
        signoPesoLabel = new javax.swing.JLabel();
        montoField = new javax.swing.JTextField();
        panelDetalles = new javax.swing.JPanel();
        scrollDetalles = new javax.swing.JScrollPane();
        tabla = new javax.swing.JTable();
        panelRechazo = new javax.swing.JPanel();
        panelBotones = new javax.swing.JPanel();
        enviarRechazoButton = new javax.swing.JButton();
        cancelarButton = new javax.swing.JButton();
        nombreContactoLabel = new javax.swing.JLabel();
        nombreContactoField = new javax.swing.JTextField();
        emailDestinatarioLabel = new javax.swing.JLabel();
        emailDestinatarioField = new javax.swing.JTextField();
        fonoContactoLabel = new javax.swing.JLabel();
        emailContactoLabel = new javax.swing.JLabel();
        buscarContactoButton = new javax.swing.JButton();
        fonoContactoField = new javax.swing.JTextField();
        emailContactoField = new javax.swing.JTextField();
        contactoAvisoLabel = new javax.swing.JLabel();
        emisorAvisoLabel = new javax.swing.JLabel();
        motivoLabel = new javax.swing.JLabel();
        panelMotivo = new javax.swing.JPanel();
        scrollMotivo = new javax.swing.JScrollPane();
        motivoArea = new javax.swing.JTextArea();
        leyLabel1 = new javax.swing.JLabel();
        leyLabel2 = new javax.swing.JLabel();
        leyLabel3 = new javax.swing.JLabel();
        verificarAvisoLabel = new javax.swing.JLabel();
        resumenAvisoLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Rechazo Comercial");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        panelPrincipal.setLayout(new AbsoluteLayout());

        panelIdentificacion.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Identificación del Documento",0,0,null,new java.awt.Color(0,0,255)));
        panelIdentificacion.setLayout(new AbsoluteLayout());

        documentoLabel.setText("Documento");
        panelIdentificacion.add(documentoLabel, new AbsoluteConstraints(27, 27, -1, -1));

        nombreProveedorLabel.setText("Nombre Proveedor");
        panelIdentificacion.add(nombreProveedorLabel, new AbsoluteConstraints(27, 54, -1, -1));

        fechaLabel.setText("Fecha");
        panelIdentificacion.add(fechaLabel, new AbsoluteConstraints(27, 108, -1, -1));

        rutProveedorLabel.setText("RUT Proveedor");
        panelIdentificacion.add(rutProveedorLabel, new AbsoluteConstraints(27, 81, -1, -1));

        fechaField.setEditable(false);
        panelIdentificacion.add(fechaField, new AbsoluteConstraints(135, 108, 90, -1));

        rutProveedorField.setEditable(false);
        panelIdentificacion.add(rutProveedorField, new AbsoluteConstraints(135, 81, 90, -1));

        nombreProveedorField.setEditable(false);
        panelIdentificacion.add(nombreProveedorField, new AbsoluteConstraints(135, 54, 297, -1));

        documentoField.setEditable(false);
        panelIdentificacion.add(documentoField, new AbsoluteConstraints(135, 27, 297, -1));

        montoLabel.setText("Monto");
        panelIdentificacion.add(montoLabel, new AbsoluteConstraints(27, 135, -1, -1));

        signoPesoLabel.setText("$");
        panelIdentificacion.add(signoPesoLabel, new AbsoluteConstraints(126, 135, -1, -1));

        montoField.setEditable(false);
        panelIdentificacion.add(montoField, new AbsoluteConstraints(135, 135, 90, -1));

        panelPrincipal.add(panelIdentificacion, new AbsoluteConstraints(18, 18, 459, 171));

        panelDetalles.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles (productos y servicios)",0,0,null,new java.awt.Color(0,0,255)));
        panelDetalles.setLayout(new java.awt.BorderLayout());

        // Placeholder model; cargarDocumento later passes tabla to UtilI.fillTable with the
        // document's rows and titles.
        tabla.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        scrollDetalles.setViewportView(tabla);

        panelDetalles.add(scrollDetalles, java.awt.BorderLayout.CENTER);

        panelPrincipal.add(panelDetalles, new AbsoluteConstraints(18, 207, 459, 225));

        panelRechazo.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "RECHAZO COMERCIAL",0,0,new java.awt.Font("Tahoma", 1, 14),new java.awt.Color(255,0,0)));
        panelRechazo.setLayout(new AbsoluteLayout());

        panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 10, 5));

        enviarRechazoButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        enviarRechazoButton.setText("ENVIAR RECHAZO COMERCIAL");
        enviarRechazoButton.addActionListener(this);

        panelBotones.add(enviarRechazoButton);

        cancelarButton.setText("Cancelar");
        cancelarButton.addActionListener(this);

        panelBotones.add(cancelarButton);

        panelRechazo.add(panelBotones, new AbsoluteConstraints(9, 324, 477, 36));

        nombreContactoLabel.setText("Nombre Contacto");
        panelRechazo.add(nombreContactoLabel, new AbsoluteConstraints(27, 63, -1, -1));

        // Enter in this field fires an ActionEvent, which actionPerformed routes to
        // onContactoEnter.
        nombreContactoField.addActionListener(this);

        panelRechazo.add(nombreContactoField, new AbsoluteConstraints(144, 63, 297, -1));

        emailDestinatarioLabel.setText("E-mail Destinatario");
        panelRechazo.add(emailDestinatarioLabel, new AbsoluteConstraints(27, 36, -1, -1));

        panelRechazo.add(emailDestinatarioField, new AbsoluteConstraints(144, 36, 225, -1));

        fonoContactoLabel.setText("Fono Contacto");
        panelRechazo.add(fonoContactoLabel, new AbsoluteConstraints(27, 90, -1, -1));

        emailContactoLabel.setText("E-mail Contacto");
        panelRechazo.add(emailContactoLabel, new AbsoluteConstraints(27, 117, -1, -1));

        buscarContactoButton.setText("...");
        buscarContactoButton.addActionListener(this);

        panelRechazo.add(buscarContactoButton, new AbsoluteConstraints(441, 63, -1, -1));

        panelRechazo.add(fonoContactoField, new AbsoluteConstraints(144, 90, 225, -1));

        panelRechazo.add(emailContactoField, new AbsoluteConstraints(144, 117, 225, -1));

        contactoAvisoLabel.setText("El Contacto es la persona de su empresa a la cual debe contactar");
        panelRechazo.add(contactoAvisoLabel, new AbsoluteConstraints(27, 216, -1, -1));

        emisorAvisoLabel.setText("el emisor del documento en caso de dudas.");
        panelRechazo.add(emisorAvisoLabel, new AbsoluteConstraints(27, 234, -1, -1));

        motivoLabel.setText("Motivo del Rechazo");
        panelRechazo.add(motivoLabel, new AbsoluteConstraints(27, 144, -1, -1));

        panelMotivo.setLayout(new java.awt.BorderLayout());

        motivoArea.setColumns(20);
        motivoArea.setRows(5);
        // enviarRechazo compares the reason against this same literal to treat an untouched reason
        // as empty, so the two must change together.
        motivoArea.setText("según Ley 19.983, ");
        scrollMotivo.setViewportView(motivoArea);

        panelMotivo.add(scrollMotivo, java.awt.BorderLayout.CENTER);

        panelRechazo.add(panelMotivo, new AbsoluteConstraints(144, 144, 333, 63));

        leyLabel1.setFont(new java.awt.Font("Tahoma", 1, 11));
        leyLabel1.setText("En caso de realizarse un rechazo de acuerdo a lo indicado en la Ley N° 19.983,");
        panelRechazo.add(leyLabel1, new AbsoluteConstraints(27, 261, -1, -1));

        leyLabel2.setFont(new java.awt.Font("Tahoma", 1, 11));
        leyLabel2.setText("sobre mérito ejecutivo de la factura, se deberá señalar expresa y claramente");
        panelRechazo.add(leyLabel2, new AbsoluteConstraints(27, 279, -1, -1));

        leyLabel3.setFont(new java.awt.Font("Tahoma", 1, 11));
        leyLabel3.setText("el motivo de rechazo, haciendo referencia al N° de Ley mencionada.");
        panelRechazo.add(leyLabel3, new AbsoluteConstraints(27, 297, -1, -1));

        panelPrincipal.add(panelRechazo, new AbsoluteConstraints(495, 63, 504, 369));

        verificarAvisoLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        verificarAvisoLabel.setForeground(new java.awt.Color(0, 0, 255));
        verificarAvisoLabel.setText("Debe verificar contenido del documento en la pantalla anterior.");
        panelPrincipal.add(verificarAvisoLabel, new AbsoluteConstraints(513, 18, -1, -1));

        resumenAvisoLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        resumenAvisoLabel.setForeground(new java.awt.Color(0, 0, 255));
        resumenAvisoLabel.setText("Esto es sólo un resumen.");
        panelPrincipal.add(resumenAvisoLabel, new AbsoluteConstraints(513, 36, -1, -1));

        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 1008, 450));

        pack();
    }//GEN-END:initComponents

    /**
     * Dispatches by event source, with one branch per registered component; events from any other
     * source are ignored.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
        if (e.getSource() == enviarRechazoButton) {
            onEnviar(e);
        } else if (e.getSource() == cancelarButton) {
            onCancelar(e);
        } else if (e.getSource() == nombreContactoField) {
            onContactoEnter(e);
        } else if (e.getSource() == buscarContactoButton) {
            buscarContacto(e);
        }
    } 
    
    public void windowActivated(java.awt.event.WindowEvent e) {
    } 
    
    public void windowClosed(java.awt.event.WindowEvent e) {
    } 
    
    /**
     * Closing the window hides and disposes it whatever estado is, so the dialog can still be left
     * after a send has disabled Cancelar.
     */
    public void windowClosing(java.awt.event.WindowEvent e) {
        if (e.getSource() == this) {
            onCerrar(e);
        }
    } 
    
    public void windowDeactivated(java.awt.event.WindowEvent e) {
    } 
    
    public void windowDeiconified(java.awt.event.WindowEvent e) {
    } 
    
    public void windowIconified(java.awt.event.WindowEvent e) {
    } 
    
    public void windowOpened(java.awt.event.WindowEvent e) {
    }
    
    /**
     * Enter sends only while the send button is enabled, that is while estado is 3, so Enter after
     * a successful send does nothing.
     */
    private void onContactoEnter(java.awt.event.ActionEvent e) {
        if(enviarRechazoButton.isEnabled()) {
            enviarRechazo();
        }
    }
    
    private void onCancelar(java.awt.event.ActionEvent e) {//GEN-FIRST:event_cancelarButton
        setVisible(false);
        dispose();
    }//GEN-LAST:event_cancelarButton

    
    
    private void onEnviar(java.awt.event.ActionEvent e) {//GEN-FIRST:event_enviarRechazoButton
        enviarRechazo();
    }//GEN-LAST:event_enviarRechazoButton
 
    /**
     * Pending edits are committed before any field is read. Each check stops at the first failure
     * with a warning and focus on the offending field, and nothing is sent until all checks pass.
     */
    private void enviarRechazo() {
        UtilI.commitEdits(this);
        // Confirmation comes before validation, so the user is asked to confirm even when a later
        // check then refuses the send.
        if(UtilI.confirm(this,"Está SEGURO de enviar este RECHAZO COMERCIAL del documento ?")==false) return;
        if(emailDestinatarioField.getText().length()==0) {
            UtilI.showWarning(this,"Favor indique E-MAIL DESTINATARIO adonde se enviará este rechazo.");
            emailDestinatarioField.requestFocus();
            return;
        }
        if(Validador.esEmail(emailDestinatarioField.getText())==false) {
            UtilI.showWarning(this,"Favor indique un E-MAIL DESTINATARIO correcto.");
            emailDestinatarioField.requestFocus();
            return;
        }
        // A reason left exactly as the initial prefix counts as empty, ignoring case. For example,
        // 'según Ley 19.983, ' alone is refused, while 'según Ley 19.983, precio distinto' passes
        // this check.
        if(motivoArea.getText().length()==0 || motivoArea.getText().equalsIgnoreCase("según Ley 19.983, ")) {
            UtilI.showWarning(this,"Favor indique motivo del rechazo.");
            motivoArea.requestFocus();
            return;
        }
        // The law number is accepted with or without the dot. For example, 'mercadería dañada'
        // fails, while 'Ley 19983, mercadería dañada' passes.
        if(motivoArea.getText().indexOf("19.983")==-1 && motivoArea.getText().indexOf("19983")==-1) {
            //no indica correctamente la ley 19983
            UtilI.showWarning(this,"Debe citar la Ley 19.983 en el motivo del rechazo (por ej. 'según Ley 19.983,....')");
            motivoArea.requestFocus();
            return;
        }
        // The Envio carries the destination plus the contact data exactly as typed; the contact
        // fields may be empty.
        Envio e=new Envio();
        e.emailDestinatario=emailDestinatarioField.getText();
        e.nombreContacto=nombreContactoField.getText();
        e.fonoContacto=fonoContactoField.getText();
        e.emailContacto=emailContactoField.getText();
        // Exactly one response is added, identifying the document by emitter id, folio, type and
        // date, with the reason prefixed by 'DTE Rechazado. ' after Util.formatear.
        RespuestaDte r=new RespuestaDte();
        r.idEmisor=idEmisor;
        r.folio=documento.folio;
        r.tipoDocumento=documento.tipoDocumento;
        r.fecha=documento.date;
        r.tipoRespuesta=2;
        r.glosa="DTE Rechazado. "+Util.formatear(motivoArea.getText());
        e.respuestas.add(r);
        // On failure the error is shown and estado stays 3, so the user can correct the data and
        // retry.
        try {
            AppContext.DataAccess.enviarRechazo(AppContext.Session,idEmpresa,documento,e);
        } catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        UtilI.showMessage(this,"Listo. Mensaje de Rechazo enviado");
        // Locking the form only after a successful send keeps a second rejection from going out
        // from the same dialog.
        estado=2;
        actualizarEditabilidad();
   
    }
    private void onCerrar(java.awt.event.WindowEvent e) {//GEN-FIRST:event_closeDialog
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog
    
    /**
     * A null from getSelectedEmployee leaves the three contact fields unchanged; otherwise all
     * three are overwritten from the chosen employee.
     */
    private void buscarContacto(java.awt.event.ActionEvent e) {
        EmployeeSelectDialog dialog=new EmployeeSelectDialog(this,true);
        if(dialog.getSelectedEmployee()==null) return;
        Employee empleado=dialog.getSelectedEmployee();
        nombreContactoField.setText(empleado.name);
        fonoContactoField.setText(empleado.fono);
        emailContactoField.setText(empleado.email);
    
    }
    private javax.swing.JButton cancelarButton;
    private javax.swing.JLabel contactoAvisoLabel;
    private javax.swing.JButton buscarContactoButton;
    private javax.swing.ButtonGroup grupoBotones;
    private javax.swing.JTextField nombreContactoField;
    private javax.swing.JTextField montoField;
    private javax.swing.JTextArea motivoArea;
    private javax.swing.JLabel nombreContactoLabel;
    private javax.swing.JPanel panelDetalles;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JScrollPane scrollDetalles;
    private javax.swing.JTextField rutProveedorField;
    private javax.swing.JTextField emailDestinatarioField;
    private javax.swing.JLabel signoPesoLabel;
    private javax.swing.JLabel fechaLabel;
    private javax.swing.JLabel verificarAvisoLabel;
    private javax.swing.JTable tabla;
    private javax.swing.JPanel panelMotivo;
    private javax.swing.JPanel panelRechazo;
    private javax.swing.JLabel fonoContactoLabel;
    private javax.swing.JButton enviarRechazoButton;
    private javax.swing.JLabel montoLabel;
    private javax.swing.JPanel panelIdentificacion;
    private javax.swing.JTextField documentoField;
    private javax.swing.JTextField fonoContactoField;
    private javax.swing.JLabel leyLabel3;
    private javax.swing.JScrollPane scrollMotivo;
    private javax.swing.JLabel rutProveedorLabel;
    private javax.swing.JLabel leyLabel2;
    private javax.swing.JLabel leyLabel1;
    private javax.swing.JTextField emailContactoField;
    private javax.swing.JLabel emisorAvisoLabel;
    private javax.swing.JLabel motivoLabel;
    private javax.swing.JLabel documentoLabel;
    private javax.swing.JLabel nombreProveedorLabel;
    private javax.swing.JTextField fechaField;
    private javax.swing.JTextField nombreProveedorField;
    private javax.swing.JLabel emailContactoLabel;
    private javax.swing.JLabel resumenAvisoLabel;
    private javax.swing.JLabel emailDestinatarioLabel;
    private javax.swing.JPanel panelPrincipal;
    
    // End of variables declaration//GEN-END:variables

}
