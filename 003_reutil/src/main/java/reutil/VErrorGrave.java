/*
 * Shows a serious-error dialog. Fixed explanatory labels sit above a read-only, wrapping text area
 * that holds the message passed in, with buttons to copy that message and to close. Both
 * constructors build the components, store the message in a field and in the text area, then show
 * the window. The copy handler reads the field, not the text area.
 */
package reutil;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class VErrorGrave extends javax.swing.JDialog implements ActionListener
{
    private String mensaje;
    
    /**
     * initComponents runs first because it creates txtMensaje. Calling setText before it would use
     * a null field.
     */
    public VErrorGrave(JDialog padre, boolean modal, String mensaje)
    {
        super(padre, modal);
        initComponents();
        this.mensaje = mensaje;
        txtMensaje.setText(mensaje);
        
        UtilI.showWindow(this);
    }
    
    /**
     * Frame-owner variant with the same order of steps: build, store the message, fill the text
     * area, show.
     */
    public VErrorGrave(JFrame padre, boolean modal, String mensaje)
    {
        super(padre, modal);
        initComponents();
        this.mensaje = mensaje;
        txtMensaje.setText(mensaje);
        
        UtilI.showWindow(this);
    }
    
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        btnCerrar = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        btnCopiar = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtMensaje = new javax.swing.JTextArea();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Problema");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel2.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jLabel1.setFont(new java.awt.Font("Tahoma", Font.BOLD, 11));
        jLabel1.setText("El mensaje de error entregado por la JVM o el motor de base de datos es el siguiente:");
        // The bold heading sits just above the scroll pane at y 171, so it introduces the raw
        // message shown below it.
        jPanel2.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 153, -1, -1));

        btnCerrar.setText("Aceptar");
        btnCerrar.addActionListener(this);

        jPanel2.add(btnCerrar, new org.netbeans.lib.awtextra.AbsoluteConstraints(675, 387, -1, -1));

        // A right-aligned flow panel holds only the copy button, keeping it against the right edge
        // of its 333-pixel slot.
        jPanel1.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT, 5, 1));

        btnCopiar.setText("Copiar Mensaje al Portapapeles");
        btnCopiar.addActionListener(this);

        jPanel1.add(btnCopiar);

        jPanel2.add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 324, 333, 27));

        txtMensaje.setColumns(20);
        // The area is read-only but still selectable. The clipboard-failure message depends on
        // that, since it tells the user to select the text and press Control C.
        txtMensaje.setEditable(false);
        txtMensaje.setFont(new java.awt.Font("Monospaced", Font.PLAIN, 12));
        // Line wrapping keeps long messages inside the 720-pixel-wide scroll pane, so only
        // vertical scrolling is needed.
        txtMensaje.setLineWrap(true);
        txtMensaje.setRows(5);
        jScrollPane1.setViewportView(txtMensaje);

        jPanel2.add(jScrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 171, 720, 144));

        jLabel3.setFont(new java.awt.Font("Tahoma", Font.BOLD, 11));
        jLabel3.setText("No se pudo efectuar la operaci\u00f3n, es posible que:");
        jPanel2.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        jLabel4.setText("Haya intentado ingresar demasiada informaci\u00f3n para un campo. Verifique si es el caso e int\u00e9ntelo nuevamente.");
        jPanel2.add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));

        jLabel5.setText("O quiz\u00e1s est\u00e9 trabajando con informaci\u00f3n no actualizada, entonces ser\u00e1 necesario repetir la operaci\u00f3n desde el principio.");
        jPanel2.add(jLabel5, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, -1, -1));

        jLabel7.setText("Si el problema persiste y no es por esas razones, el programa puede tener un error, por favor rep\u00f3rtelo.");
        jPanel2.add(jLabel7, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 99, -1, -1));

        // The dialog's content is a fixed 756 by 423 panel, and pack sizes the window to it.
        getContentPane().add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 756, 423));

        pack();
    }//GEN-END:initComponents
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCerrar;
    private javax.swing.JButton btnCopiar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea txtMensaje;
    // End of variables declaration//GEN-END:variables
    
    public void actionPerformed(ActionEvent evt)
    {
        // Clicks from any source other than the two buttons are ignored.
        if (evt.getSource() == btnCerrar)
            btnCerrarActionPerformed(evt);
        else if (evt.getSource() == btnCopiar)
            btnCopiarActionPerformed(evt);
    }
    
    
    private void btnCopiarActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnCopiarActionPerformed
    {//GEN-HEADEREND:event_btnCopiarActionPerformed
        // Any exception from the copy is turned into an error dialog owned by this one. The error
        // dialog stays open and nothing propagates to the caller.
        try
        {
            UtilI.copyToClipboard(mensaje);
        }
        catch(Exception e)
        {
            UtilI.showError(this,
                    "No se pudo copiar al portapapeles, considere seleccionar todo el texto y usar Control C.");
        }
    }//GEN-LAST:event_btnCopiarActionPerformed
    
    private void btnCerrarActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnCerrarActionPerformed
    {
        // Aceptar only hides and disposes the dialog; it returns nothing to the caller.
        setVisible(false);
        dispose();
    }//GEN-LAST:event_btnCerrarActionPerformed
    
}
