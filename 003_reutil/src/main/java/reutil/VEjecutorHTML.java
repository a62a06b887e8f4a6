/*
 * Shows an export-choice dialog and leaves the user's pick in two public fields for the code that
 * opened it. Each button handler sets those fields, then hides and disposes the dialog. Cancelar
 * and the window close button only dispose, so donde stays 0 and envioEmail stays false. A single
 * actionPerformed serves all four buttons by comparing the event source, and the dialog registers
 * itself as its own window listener.
 */
package reutil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class VEjecutorHTML extends javax.swing.JDialog implements ActionListener, WindowListener
{
    
    /**
     * Codes written into donde. The web-page button stores 1 and the spreadsheet and e-mail
     * buttons store 2; the initial 0 matches neither.
     */
    public  static  int         EN_NAVEGADOR = 1;
    public  static  int         EN_EXCEL     = 2;
    
    /**
     * Holds the dialog's result. It stays 0 after Cancelar or a window close, so 0 means no export
     * was chosen.
     */
    public          int         donde        = 0;
    /**
     * Only the e-mail button sets this field, and it sets donde to EN_EXCEL at the same time. A
     * true value therefore always comes paired with donde == 2.
     */
    public          boolean     envioEmail   = false;
    
    /**
     * The components are built before UtilI.showWindow receives the dialog, so it is laid out and
     * packed by then. The dialog-owner constructor below follows the same order.
     */
    public VEjecutorHTML(JFrame padre, boolean modal)
    {
        super(padre, modal);
        
        initComponents();
        
        
        UtilI.showWindow(this);
    }
    
    public VEjecutorHTML(JDialog padre, boolean modal)
    {
        super(padre, modal);
        
        initComponents();
        
        UtilI.showWindow(this);
    }
    
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel1 = new javax.swing.JPanel();
        btnNavegador = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        btnExcel = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        btnEnviarPorEmail = new javax.swing.JButton();

        // A title-bar close disposes the dialog, and windowClosing below also disposes it. Neither
        // path touches donde.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Exportar Informe");
        addWindowListener(this);

        // Every component sits at fixed pixel coordinates given by AbsoluteConstraints (x, y,
        // width, height). A -1 keeps the component's preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        btnNavegador.setText("P\u00e1gina Web");
        btnNavegador.addActionListener(this);

        jPanel1.add(btnNavegador, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, 135, -1));

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);

        jPanel1.add(btnCancelar, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 288, -1, -1));

        btnExcel.setText("Planilla de Datos");
        btnExcel.addActionListener(this);

        jPanel1.add(btnExcel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 117, 135, -1));

        jLabel1.setText("(para ver en programa lector de planillas de c\u00e1lculo, si hay)");
        jPanel1.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 144, -1, -1));

        jLabel2.setText("(para ver en su navegador web)");
        jPanel1.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 81, -1, -1));

        jLabel3.setForeground(new java.awt.Color(0, 0, 255));
        jLabel3.setText("Para Exportar/Imprimir, elija p\u00e1gina web o planilla:");
        jPanel1.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        jLabel4.setForeground(new java.awt.Color(0, 0, 255));
        jLabel4.setText("O bien si desea enviar por e-mail (se generar\u00e1 planilla):");
        jPanel1.add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 207, -1, -1));

        btnEnviarPorEmail.setText("Enviar por E-mail");
        btnEnviarPorEmail.addActionListener(this);

        jPanel1.add(btnEnviarPorEmail, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 243, -1, -1));

        // The panel fills a 360 by 324 area, and pack sizes the dialog around it.
        getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 360, 324));

        pack();
    }//GEN-END:initComponents
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnEnviarPorEmail;
    private javax.swing.JButton btnExcel;
    private javax.swing.JButton btnNavegador;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel1;
    // End of variables declaration//GEN-END:variables
    
    
    public void actionPerformed(ActionEvent evt)
    {
        // Buttons are told apart by the identity of the event source. A button added later needs
        // its own branch here, or its clicks do nothing.
        if (evt.getSource() == btnNavegador)
            btnNavegadorActionPerformed(evt);
        else if (evt.getSource() == btnCancelar)
            btnCancelarActionPerformed(evt);
        else if (evt.getSource() == btnExcel)
            btnExcelActionPerformed(evt);
        else if (evt.getSource() == btnEnviarPorEmail)
            btnEnviarPorEmailActionPerformed(evt);
    }
    
    public void windowActivated(WindowEvent evt)
    {
    }
    
    public void windowClosed(WindowEvent evt)
    {
    }
    
    public void windowClosing(WindowEvent evt)
    {
        if (evt.getSource() == VEjecutorHTML.this)
            closeDialog(evt);
    }
    
    public void windowDeactivated(WindowEvent evt)
    {
    }
    
    public void windowDeiconified(WindowEvent evt)
    {
    }
    
    public void windowIconified(WindowEvent evt)
    {
    }
    
    public void windowOpened(WindowEvent evt)
    {
    }
    
    
    private void btnExcelActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnExcelActionPerformed
    {
        // donde is written before dispose, so the value is already set when the dialog goes away.
        donde = EN_EXCEL;
        setVisible(false);
        dispose();
    }//GEN-LAST:event_btnExcelActionPerformed
    
    private void btnCancelarActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnCancelarActionPerformed
    {
        // Leaves both result fields untouched, which is how a cancel shows up to the caller.
        setVisible(false);
        dispose();
    }//GEN-LAST:event_btnCancelarActionPerformed
    
    private void btnNavegadorActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnNavegadorActionPerformed
    {
        donde = EN_NAVEGADOR;
        setVisible(false);
        dispose();
    }//GEN-LAST:event_btnNavegadorActionPerformed
    
    private void closeDialog(WindowEvent evt)//GEN-FIRST:event_closeDialog
    {
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog
    
    private void btnEnviarPorEmailActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnEnviarPorEmailActionPerformed
    {
        // An e-mail export builds a spreadsheet, so donde takes the spreadsheet code here too. The
        // caller reads donde 2 with envioEmail true for e-mail, and donde 2 with envioEmail false
        // for a plain spreadsheet.
        donde = EN_EXCEL;
        envioEmail = true;
        
        setVisible(false);
        dispose();
    }//GEN-LAST:event_btnEnviarPorEmailActionPerformed
    
}
