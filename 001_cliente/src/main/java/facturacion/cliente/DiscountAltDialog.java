/*
 * Modal dialog for entering or editing a discount Payment, optionally linked to a credit note
 * picked through CreditNoteSelectDialogAlt. The constructor keeps the payment as original and
 * edits doc.copy() as documento. For type "DE" it preloads the amount and note text, then sets
 * control state from modo. buscar and quitar change documento.creditNoteId and refresh the
 * controls through actualizarBotones. confirmar validates the amount and writes it into documento.
 * getDocumento returns documento, or null after cancel, window close, a failed note lookup, or an
 * unchanged edit in mode 4.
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

public class DiscountAltDialog extends javax.swing.JDialog
implements ActionListener, WindowListener {
    
    /**
     * Mode 3 allows typing and note search. Mode 4 keeps the amount read-only and search off but
     * still allows accept or cancel. Any other value disables all four buttons.
     */
    private int modo=3; // 3 = ingreso, 4 = modificación
    /**
     * The payment as passed in, used only by the unchanged-edit check in confirmar.
     */
    private Payment original;
    /**
     * The result read by getDocumento. The constructor replaces it with a copy, and every exit
     * that does not accept sets it to null.
     */
    private Payment documento=new Payment(); // retorno
    
    /**
     * Always modal, because super receives true. initComponents must run before cargarNota and
     * actualizarBotones touch the fields. When the note lookup fails, the dialog is disposed
     * without being shown and getDocumento returns null.
     */
    public DiscountAltDialog(JDialog parent, boolean modal, Payment doc, int modo) {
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
     * Returns false only if findCreditNote throws. Returns true when no note is linked or the
     * note was loaded.
     */
    private boolean cargarNota() {
        // cargar datos de la nota, inicialmente
        
        if (documento.amount.compareTo(BigDecimal.ZERO)!=0) {
            // A zero amount leaves the field blank instead of showing 0.
            montoField.setText(""+documento.amount);
        }
        
        if (documento.creditNoteId==0) return true;
        
        CreditNote notaC;
        try {
            // The note is fetched through the shared AppContext session; any exception is shown to
            // the user and becomes a false return.
            notaC=facturacion.app.AppContext.DataAccess.findCreditNote(facturacion.app.AppContext.Session, documento.creditNoteId);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        notaField.setText(DocumentTypes.getPrefix(notaC.type)+notaC.number);
        
        return true;
    }
    
    /**
     * Runs after construction and after every note change, so quitar is enabled only in mode 3
     * while a note is linked. For example, with creditNoteId 0 it is disabled, and it turns on
     * after buscar links a note.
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
     * Enter in the amount field confirms just like Aceptar.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource()==montoField) onMontoAction(e);
        else
            if (e.getSource()==aceptar) onAceptar(e);
            else
                if (e.getSource()==cancelar) onCancelar(e);
                else if (e.getSource()==buscar) onBuscarNota(e);
                else if (e.getSource()==quitar) onQuitarNota(e);
    }
    
    public void windowActivated(WindowEvent evt) {
    }
    
    public void windowClosed(WindowEvent evt) {
    }
    
    /**
     * Closing the window counts as cancelling, because onCerrar nulls documento before disposing.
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
    
    /**
     * Nulling documento tells the caller nothing was accepted.
     */
    private void onCancelar(ActionEvent e) {
        documento=null;
        setVisible(false);
        dispose();
    }
    
    private void onAceptar(ActionEvent e) {
        confirmar();
    }
    
    /**
     * Failed validation keeps the dialog open and documento unchanged. In mode 4 the result
     * becomes null when the original is "DE", both amounts are non-null and equal by compareTo,
     * and the note id is the same. For example, original 5000 with note 12, confirmed as 5000.00
     * with note 12, gives null, because compareTo ignores scale. Callers therefore see null both
     * for "cancelled" and for "no change".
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
     * Read once the dialog has closed.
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
     * Unlinks the note but keeps whatever amount is typed; the refresh then disables quitar again.
     */
    private void onQuitarNota(ActionEvent e) {
        documento.creditNoteId=0;
        notaField.setText("");
        actualizarBotones();
    }
    
    private void onBuscarNota(ActionEvent e) {
        // Filtered by documento.supplierId. Without a selection, nothing changes.
        CreditNoteSelectDialogAlt busqueda=new CreditNoteSelectDialogAlt(this, true, documento.supplierId);
        if (busqueda.getSelected()==null) return;
        
        CreditNote notaC=busqueda.getSelected();
        documento.creditNoteId=notaC.docId;
        notaField.setText(DocumentTypes.getPrefix(notaC.docType)+notaC.number);
        // The suggested amount is the note's balance cut to a whole number by longValue, so a
        // balance of 1234.56 fills 1234. The user can still overwrite it before confirming.
        montoField.setText(""+notaC.balance.longValue());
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
