/*
 * Modal dialog for entering or editing a discount Payment, optionally tied to a credit note chosen
 * in CreditNoteSelectDialog and filtered by the payment's clientId. It keeps the passed payment as
 * original and works on doc.copy() as documento. For type "DE" it preloads the stored amount and
 * note text. modo then decides which controls are editable, through actualizarBotones. Choosing or
 * removing a note changes documento.creditNoteId, and confirmar validates the amount and stores
 * it. getDocumento yields documento, or null after cancel, close, failed note loading, or an
 * unchanged mode-4 edit.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Payment;
import reutil.Validador;
import reutil.UtilI;

public class DiscountDialog extends javax.swing.JDialog
implements ActionListener, WindowListener {
    
    /**
     * 3 enables typing and search, and 4 only allows accept or cancel. Any other value leaves
     * every button disabled and the amount read-only.
     */
    private int modo=3; // 3 = ingreso, 4 = modificación
    /**
     * Untouched input payment, compared against documento in confirmar when modo is 4.
     */
    private Payment original;
    /**
     * Returned through getDocumento; null marks cancel, close, load failure or no change.
     */
    private Payment documento=new Payment(); // retorno
    
    /**
     * The modal argument is not passed on, because super always receives true. The order matters:
     * components exist before cargarNota fills them, and a failed load disposes the dialog before
     * UtilI.showWindow is reached.
     */
    public DiscountDialog(JDialog parent, boolean modal, Payment doc, int modo) {
        super(parent, true);
        
        initComponents();
        this.modo=modo;
        original=doc;
        documento=doc.copy();
        if (doc.type.equals("DE")) {
            if (!cargarNota()) {
                documento=null;
                dispose();
                return;
            }
        }
        actualizarBotones();
        if (modo==3) {
            montoField.requestFocus();
        }
        UtilI.showWindow(this);
    }
    
    /**
     * True when there is no linked note or the note loaded. False only when findCreditNote throws,
     * which makes the constructor abandon the dialog.
     */
    private boolean cargarNota() {
        // cargar datos de la nota, inicialmente
        
        if (documento.amount.compareTo(BigDecimal.ZERO)!=0) {
            // Zero amounts are shown as an empty field rather than 0.
            montoField.setText(""+documento.amount);
        }
        
        if (documento.creditNoteId==0) return true;
        
        CreditNote notaC;
        try {
            // Lookup by id through the AppContext session; an exception is reported and the load
            // counts as failed.
            notaC=facturacion.app.AppContext.DataAccess.findCreditNote(facturacion.app.AppContext.Session, documento.creditNoteId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        notaField.setText(DocumentTypes.getPrefix(notaC.type)+notaC.number);
        
        return true;
    }
    
    /**
     * Recomputed after each note change, so quitar tracks whether creditNoteId is non-zero, and
     * only in mode 3.
     */
    private void actualizarBotones() {
        aceptar.setEnabled(modo==4 || modo==3);
        cancelar.setEnabled(modo==4 || modo==3);
        
        buscar.setEnabled(modo==3);
        quitar.setEnabled(modo==3 && documento.creditNoteId!=0);
        montoField.setEditable(modo==3);
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents
        panelPrincipal = new JPanel();
        etiquetaNota = new JLabel();
        etiquetaMonto = new JLabel();
        montoField = new JTextField();
        etiquetaSimbolo = new JLabel();
        panelBotones = new JPanel();
        aceptar = new JButton();
        cancelar = new JButton();
        aviso = new JLabel();
        notaField = new JTextField();
        buscar = new JButton();
        quitar = new JButton();
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Datos del Descuento");
        addWindowListener(this);
        
        getContentPane().setLayout(new AbsoluteLayout());
        
        panelPrincipal.setLayout(new AbsoluteLayout());
        
        etiquetaNota.setText("N° Nota Crédito");
        panelPrincipal.add(etiquetaNota, new AbsoluteConstraints(27, 54, -1, -1));
        
        etiquetaMonto.setText("Monto");
        panelPrincipal.add(etiquetaMonto, new AbsoluteConstraints(27, 81, -1, -1));
        
        montoField.setHorizontalAlignment(JTextField.RIGHT);
        montoField.addActionListener(this);
        panelPrincipal.add(montoField, new AbsoluteConstraints(117, 81, 99, -1));
        
        etiquetaSimbolo.setText("$");
        panelPrincipal.add(etiquetaSimbolo, new AbsoluteConstraints(108, 81, -1, -1));
        
        aceptar.setText("Aceptar");
        aceptar.addActionListener(this);
        
        panelBotones.add(aceptar);
        
        cancelar.setText("Cancelar");
        cancelar.addActionListener(this);
        
        panelBotones.add(cancelar);
        
        panelPrincipal.add(panelBotones, new AbsoluteConstraints(18, 144, 297, 36));
        
        aviso.setForeground(new java.awt.Color(255, 0, 0));
        aviso.setText("Si es por Nota de Crédito, INDÍQUELA.");
        panelPrincipal.add(aviso, new AbsoluteConstraints(27, 18, -1, -1));
        
        notaField.setEditable(false);
        notaField.setHorizontalAlignment(JTextField.RIGHT);
        // The field is read-only, but Enter inside it still fires an action, which onNotaEnter
        // receives.
        notaField.addActionListener(this);
        panelPrincipal.add(notaField, new AbsoluteConstraints(117, 54, 99, -1));
        
        buscar.setText("...");
        buscar.addActionListener(this);
        
        panelPrincipal.add(buscar, new AbsoluteConstraints(216, 54, -1, -1));
        
        quitar.setText("x");
        quitar.addActionListener(this);
        
        panelPrincipal.add(quitar, new AbsoluteConstraints(270, 54, -1, -1));
        
        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 324, 189));
        
        pack();
    }//GEN-END:initComponents
    
    /**
     * Dispatch by source identity. Enter in the amount field confirms, and Enter in the note field
     * reaches an empty handler.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource()==montoField) onMontoAction(e);
        else
            if (e.getSource()==aceptar) onAceptar(e);
            else
                if (e.getSource()==cancelar) onCancelar(e);
                else
                    if (e.getSource()==notaField) onNotaEnter(e);
                    else 
                        if (e.getSource()==buscar) onBuscarNota(e);
                        else 
                            if (e.getSource()==quitar) onQuitarNota(e);
    }
    
    public void windowActivated(WindowEvent evt) {
    }
    
    public void windowClosed(WindowEvent evt) {
    }
    
    /**
     * The title-bar close counts as cancelling, because onCerrar clears documento before
     * disposing.
     */
    public void windowClosing(WindowEvent e) {
        if (e.getSource()==this) onCerrar(e);
    }
    
    public void windowDeactivated(WindowEvent evt) {
    }
    
    public void windowDeiconified(WindowEvent evt) {
    }
    
    public void windowIconified(WindowEvent evt) {
    }
    
    public void windowOpened(WindowEvent evt) {
    }
    
    private void onMontoAction(ActionEvent e) {
        confirmar();
    }
    
    private void onCancelar(ActionEvent e) {
        documento=null;
        setVisible(false);
        dispose();
    }
    
    private void onAceptar(ActionEvent e) {
        confirmar();
    }
    
    /**
     * An invalid amount shows a message and leaves the dialog open. In mode 4, documento becomes
     * null when original is "DE", both amounts are non-null and equal by compareTo, and
     * creditNoteId is unchanged. For example, 8000 against 8000.00 with the same note id counts as
     * no change.
     */
    private void confirmar() {
        // .. chequear formato monto
        UtilI.commitEdits(this);
        if (!Validador.esLong(montoField.getText(), 1L)) {
            UtilI.showMessage(this, "El monto debe ser entero mayor que cero");
            return;
        }
        documento.amount=UtilI.getDecimal(montoField);

        if (modo==4) {
            // ver si hubo algún cambio. Si no, null
            if (original.type.equals("DE") && documento.amount!=null && original.amount!=null
                    && documento.amount.compareTo(original.amount)==0 && documento.creditNoteId==original.creditNoteId) {
                documento=null;
            }
        }
        
        setVisible(false);
        dispose();
    }
    
    /**
     * Meaningful once the dialog has closed; null covers both cancellation and an unchanged edit.
     */
    public Payment getDocumento() {
        return documento;
    }
    
    private void onCerrar(WindowEvent e) {
        documento=null;
        setVisible(false);
        dispose();
    }
    
    /**
     * Has no body, so Enter in the note field leaves the dialog and documento as they are.
     */
    private void onNotaEnter(ActionEvent e) {
    }
    
    /**
     * Drops the link but keeps the typed amount; the refresh disables quitar again.
     */
    private void onQuitarNota(ActionEvent e) {
        documento.creditNoteId=0;
        notaField.setText("");
        actualizarBotones();
    }
    
    private void onBuscarNota(ActionEvent e) {
        // The search is filtered with documento.clientId. If nothing is selected, the note
        // and amount stay as they were.
        CreditNoteSelectDialog busqueda=new CreditNoteSelectDialog(this, true, documento.clientId);
        if (busqueda.getSelected()==null) return;
        
        CreditNote notaC=busqueda.getSelected();
        documento.creditNoteId=notaC.id;
        notaField.setText(DocumentTypes.getPrefix(notaC.type)+notaC.number);
        // Suggests the note's remaining value. total and used are each cut by longValue before
        // subtracting, so total 10000.90 and used 2500.40 give 10000 - 2500 = 7500.
        montoField.setText(""+(notaC.total.longValue()-notaC.used.longValue()));
        montoField.requestFocus();
        actualizarBotones();
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton aceptar;
    private JButton cancelar;
    private JButton buscar;
    private JButton quitar;
    private JLabel aviso;
    private JLabel etiquetaNota;
    private JLabel etiquetaMonto;
    private JLabel etiquetaSimbolo;
    private JPanel panelPrincipal;
    private JPanel panelBotones;
    private JTextField montoField;
    private JTextField notaField;
    // End of variables declaration//GEN-END:variables
    
}
