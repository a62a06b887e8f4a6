/*
 * Deposits a set of cheques, given by id, into a bank account, or shows a stored deposit
 * read-only. In new mode the constructor builds a cheque deposit dated with a fresh Fecha, and the
 * date and account pickers write straight into it. guardar validates the account, the receipt
 * number and the cheque list, then stores everything in one depositarCheques call. In view mode
 * cargar fills the fields from the stored deposit and its account, and all editing controls stay
 * disabled.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.BankAccount;
import facturacion.ent.Deposit;
import reutil.Fecha;
import reutil.Util;
import reutil.UtilI;
import reutil.VObtFecha;
import reutil.Validador;

/**
 * Depósito en banco de cheques recibidos. Con idDeposito -1 deposita los cheques indicados en la
 * cuenta, fecha y boleta que elige el usuario; con un id muestra ese depósito, solo para consulta.
 * getResultado() da el depósito guardado, o null si no se guardó.
 */
public class DialogoDeposito extends JDialog implements ActionListener {
    /**
     * The deposit on screen: built in new mode, loaded otherwise. elegirFecha and elegirCuenta
     * change it directly.
     */
    private Deposit deposito;
    /**
     * Read only on new-mode paths; the save button, the other reader, is disabled when viewing.
     */
    private Vector<Integer> idCheques;
    private boolean cerrarAlGuardar;
    /**
     * Set only after depositarCheques succeeds.
     */
    private Deposit resultado = null;

    public DialogoDeposito(JDialog padre, boolean modal, int idDeposito, boolean cerrarAlGuardar, Vector<Integer> idCheques) {
        super(padre, modal);
        this.cerrarAlGuardar = cerrarAlGuardar;
        this.idCheques = idCheques;
        initComponents();
        if (idDeposito == -1) {
            deposito = new Deposit();
            deposito.date = new Fecha();
            deposito.kind = 2;	// a cheque deposit, as ListadoDepositos lists and opens it (DepositDialog2 gives 1)
            txtFecha.setText("" + deposito.date);
            // The amount is unknown before saving, so the field shows a count: three ids give "3
            // cheque(s)".
            txtMonto.setText(idCheques.size() + " cheque(s)");
        } else if (!cargar(idDeposito)) {
            // A failed load disposes the dialog, and the return skips showWindow.
            dispose();
            return;
        }
        boolean nuevo = idDeposito == -1;
        // Date, account, receipt number, observation and save can be changed only when creating a
        // deposit.
        btnFecha.setEnabled(nuevo);
        btnCuenta.setEnabled(nuevo);
        txtBoleta.setEditable(nuevo);
        txtObservacion.setEditable(nuevo);
        btnGuardar.setEnabled(nuevo);
        UtilI.showWindow(this);
    }

    private boolean cargar(int idDeposito) {
        BankAccount cuenta;
        try {
            deposito = AppContext.DataAccess.findDeposit(AppContext.Session, idDeposito);
            if (deposito == null) {
                UtilI.showMessage(this, "No existe el depósito " + idDeposito + ".");
                return false;
            }
            // The account is looked up by the deposit's destinationId. If none is found, the
            // account field is left empty.
            cuenta = AppContext.DataAccess.getBankAccount(AppContext.Session, deposito.destinationId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        txtFecha.setText("" + deposito.date);
        txtCuenta.setText(cuenta == null ? "" : cuenta.name);
        txtMonto.setText(Util.getCifraConPuntos(deposito.amount));
        txtBoleta.setText("" + deposito.receiptNumber);
        txtObservacion.setText(deposito.observation);
        return true;
    }

    public Object getResultado() {
        return resultado;
    }

    private void elegirFecha() {
        VObtFecha dlg = new VObtFecha(this, true, deposito.date);
        // A null date means the picker was closed without choosing, and the current date stays.
        if (dlg.get() == null) return;
        deposito.date = dlg.get();
        txtFecha.setText("" + deposito.date);
    }

    private void elegirCuenta() {
        AccountSelectDialog dlg = new AccountSelectDialog(this, true, BankAccount.DEFAULT_FILTER);
        // Without a chosen account, destinationId keeps its previous value.
        if (dlg.getResult() == null) return;
        BankAccount cuenta = (BankAccount) dlg.getResult();
        deposito.destinationId = cuenta.id;
        txtCuenta.setText(cuenta.name);
    }

    private void guardar() {
        // Runs before any field is read.
        UtilI.commitEdits(this);
        // destinationId 0 means no account has been picked yet.
        if (deposito.destinationId == 0) {
            UtilI.showWarning(this, "Debe indicar la cuenta");
            return;
        }
        // Checked before Long.parseLong below reads the same text.
        if (!Validador.esLong(txtBoleta.getText(), 1L)) {
            UtilI.showWarning(this, "Debe indicar el N° de boleta de depósito");
            return;
        }
        // An empty cheque list is refused before anything is stored.
        if (idCheques.size() == 0) {
            UtilI.showWarning(this, "No hay cheques que depositar");
            return;
        }
        deposito.receiptNumber = Long.parseLong(txtBoleta.getText());
        deposito.observation = txtObservacion.getText();
        try {
            // One call stores the deposit with its cheques and returns the new deposit id.
            deposito.id = AppContext.DataAccess.depositarCheques(AppContext.Session, deposito, idCheques);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        resultado = deposito;
        // Save is disabled after success, so the same cheques cannot be deposited twice from this
        // dialog.
        btnGuardar.setEnabled(false);
        if (cerrarAlGuardar) cerrar();
    }

    private void cerrar() {
        setVisible(false);
        dispose();
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == btnFecha) elegirFecha();
        else if (evt.getSource() == btnCuenta) elegirCuenta();
        else if (evt.getSource() == btnGuardar) guardar();
        else if (evt.getSource() == btnCerrar) cerrar();
    }

    private void initComponents() {
        JPanel panelDatos = new JPanel();
        JPanel panelBotones = new JPanel();
        txtFecha = new JTextField();
        txtCuenta = new JTextField();
        txtMonto = new JTextField();
        txtBoleta = new JTextField();
        txtObservacion = new JTextField();
        btnFecha = new JButton("...");
        btnCuenta = new JButton("...");
        btnGuardar = new JButton("Guardar");
        btnCerrar = new JButton("Cerrar");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Depósito de Cheques");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        panelDatos.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        agregarFila(panelDatos, "Fecha", txtFecha, 18, 90, btnFecha);
        agregarFila(panelDatos, "Cuenta", txtCuenta, 45, 180, btnCuenta);
        agregarFila(panelDatos, "Monto $", txtMonto, 72, 90, null);
        agregarFila(panelDatos, "N° Boleta", txtBoleta, 99, 90, null);
        agregarFila(panelDatos, "Observación", txtObservacion, 126, 324, null);
        // These three are filled only by the pickers or by code, never by typing.
        txtFecha.setEditable(false);
        txtCuenta.setEditable(false);
        txtMonto.setEditable(false);
        txtMonto.setHorizontalAlignment(JTextField.RIGHT);
        txtBoleta.setHorizontalAlignment(JTextField.RIGHT);
        getContentPane().add(panelDatos, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 480, 160));

        panelBotones.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
        btnGuardar.addActionListener(this);
        btnCerrar.addActionListener(this);
        panelBotones.add(btnGuardar);
        panelBotones.add(btnCerrar);
        getContentPane().add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 160, 480, 36));
        pack();
    }

    /**
     * Lays out one row: the label at x 18, the field at x 117 with the given width, and the
     * optional button right after it. Cuenta, 180 wide, puts its button at x 297.
     */
    private void agregarFila(JPanel panel, String etiqueta, JTextField campo, int y, int ancho, JButton boton) {
        panel.add(new JLabel(etiqueta), new org.netbeans.lib.awtextra.AbsoluteConstraints(18, y, -1, -1));
        panel.add(campo, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, y, ancho, -1));
        if (boton != null) {
            // Only buttons passed here are wired in this method; Guardar and Cerrar are wired in
            // initComponents.
            boton.addActionListener(this);
            panel.add(boton, new org.netbeans.lib.awtextra.AbsoluteConstraints(117 + ancho, y, -1, -1));
        }
    }

    private JTextField txtFecha;
    private JTextField txtCuenta;
    private JTextField txtMonto;
    private JTextField txtBoleta;
    private JTextField txtObservacion;
    private JButton btnFecha;
    private JButton btnCuenta;
    private JButton btnGuardar;
    private JButton btnCerrar;
}
