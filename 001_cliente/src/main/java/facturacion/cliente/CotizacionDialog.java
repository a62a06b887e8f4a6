/*
 * Modal prompt for a quotation number. It looks the quotation up through findCreditNote with the
 * type fixed to cotizacion, and on success keeps the record's number, type and code. Only the code
 * is exposed, through getCodigo. It stays -1 when the user cancels, closes the window, or the
 * lookup fails or is rejected.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import reutil.Validador;
import reutil.UtilI;

public class CotizacionDialog extends JDialog implements ActionListener, WindowListener
{
    /**
     * Filled from the found record, not from the typed text.
     */
    private long numero;
    /**
     * Receives the found record's type field on success.
     */
    private int serie;
    private int codigo;
    /**
     * Starts true, so records with state 0 are accepted unless it is set to false.
     */
    private boolean permitirAnulada;

    public CotizacionDialog(JDialog parent, boolean modal)
    {
        super(parent,modal);
        this.numero = -1;
        this.serie = -1;
        this.codigo = -1;
        this.permitirAnulada = true;

        construirComponentes();
        this.campoNumero.requestFocus();
        UtilI.showWindow(this);
    }

    /** Este método es llamado desde el constructor. */
    private void construirComponentes()
    {//GEN-BEGIN:initComponents
        grupoTipo = new javax.swing.ButtonGroup();
        panel = new javax.swing.JPanel();
        botonAceptar = new javax.swing.JButton();
        etiquetaNumero = new javax.swing.JLabel();
        botonCancelar = new javax.swing.JButton();
        campoNumero = new javax.swing.JTextField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ingrese N\u00b0 de Cotizaci\u00f3n");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panel.setPreferredSize(new java.awt.Dimension(180, 200));
        panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        botonAceptar.setText("Aceptar");
        botonAceptar.addActionListener(this);

        panel.add(botonAceptar, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 99, -1, -1));

        etiquetaNumero.setText("N\u00famero :");
        panel.add(etiquetaNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        botonCancelar.setText("Cancelar");
        botonCancelar.addActionListener(this);

        panel.add(botonCancelar, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 99, -1, -1));

        campoNumero.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        campoNumero.addActionListener(this);

        panel.add(campoNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 54, 81, -1));

        getContentPane().add(panel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 234, 144));

        pack();
    }//GEN-END:initComponents

    /**
     * Invocado cuando se produce un evento de accion
     */
    public void actionPerformed(ActionEvent evt)
    {
        // Enter in campoNumero goes through enviar to the same aceptar path as the Aceptar button.
        if (evt.getSource() == botonAceptar)
            aceptar(evt);
        else if (evt.getSource() == botonCancelar)
            cancelar(evt);
        else if (evt.getSource() == campoNumero)
            enviar(evt);
    }

    /**
     * WindowListener
     */
    public void windowActivated(WindowEvent evt){}

    public void windowClosed(WindowEvent evt){}

    public void windowClosing(WindowEvent evt)
    {
        if (evt.getSource() == this)
            alCerrar(evt);
    }

    public void windowDeactivated(WindowEvent evt){}

    public void windowDeiconified(WindowEvent evt){}

    public void windowIconified(WindowEvent evt){}

    public void windowOpened(WindowEvent evt){}

    private void enviar(ActionEvent evt)
    {
        aceptar((ActionEvent)null);
    }

    /**
     * Validates the number, looks it up, and rejects a missing record, or an annulled one when
     * permitirAnulada is false, with a warning. The dialog stays open for another try. Only a full
     * pass writes the fields and disposes the dialog.
     */
    private void aceptar(ActionEvent evt)
    {
        if (!Validador.esInt(this.campoNumero.getText(),1))
        {
            UtilI.showWarning(this,"Ingrese un n\u00famero");
            return;
        }

        // The number is parsed as an int and widened to long for the lookup. For example, "77"
        // gives findCreditNote(session, 77L, cotizacion).
        int numero = Integer.parseInt(this.campoNumero.getText());
        int tipo = DocumentTypes.cotizacion;

        CreditNote t;

        try
        {
            t = AppContext.DataAccess.findCreditNote(AppContext.Session, (long) numero, tipo);
        }
        catch(Exception ex)
        {
            // Data-layer exceptions are shown, and codigo stays -1.
            UtilI.showError(this, ex);
            return;
        }

        // A null result means no quotation has that number.
        if (t==null)
        {
            UtilI.showWarning(this,"NO EXISTE "+DocumentTypes.getNombre(tipo)+" N\u00b0"+numero);
            return;
        }

        if (this.permitirAnulada==false && t.state==0)
        {
            UtilI.showWarning(this,"La "+DocumentTypes.getNombre(tipo)+" N\u00b0"+numero+" est\u00e1 ANULADA");
            return;
        }

        // All three values come from the record t, so getCodigo returns the stored code of the
        // quotation found.
        this.numero = t.numero;
        this.serie = t.type;
        this.codigo = t.codigo;
        setVisible(false);
        dispose();
    }

    private void cancelar(ActionEvent evt)
    {
        setVisible(false);
        dispose();
    }

    public int getCodigo()
    {
        return this.codigo;
    }

    /**
     * A title-bar close disposes the dialog without touching codigo, so the caller sees -1 as
     * after Cancel.
     */
    private void alCerrar(WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }


//GEN-BEGIN:variables
	// Variables declaration - do not modify
	private javax.swing.JButton botonAceptar;
	private javax.swing.JButton botonCancelar;
	private javax.swing.ButtonGroup grupoTipo;
	private javax.swing.JLabel etiquetaNumero;
	private javax.swing.JPanel panel;
	private javax.swing.JTextField campoNumero;
	// End of variables declaration//GEN-END:variables
}
