/*
 * Records a voucher number as null on a chosen date by calling
 * AppContext.CatalogService.markVoucherNull with the shared session. The date starts as a new
 * Fecha and can be replaced through the VObtFecha picker, which opens from the browse button or
 * when Enter is pressed in the number field. After a pick, focus moves to the register button.
 * After a successful registration the number is cleared and refocused while the date is kept, so
 * several vouchers can be entered for one date.
 */
package facturacion.cliente;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.UtilI;

/**
* Diálogo para registrar un vale como NULO.
*/
public class VoucherNullDialog extends JDialog implements ActionListener {

    /**
     * Date sent with each voucher. It is replaced only by a non-cancelled picker result and
     * persists across registrations.
     */
    private Fecha fecha;

    public VoucherNullDialog(Frame owner, boolean modal) {
        super(owner, modal);
        initComponents();

        fecha = new Fecha();
        dateField.setText(""+fecha);

        // Focus starts on the number field, so typing a number and pressing Enter leads straight
        // to the date picker.
        numberField.requestFocus();

        UtilI.showWindow(this);
    }

    private void initComponents() {
        panel = new JPanel();
        numberLabel = new JLabel();
        numberField = new JTextField();
        registerButton = new JButton();
        dateLabel = new JLabel();
        dateField = new JTextField();
        browseButton = new JButton();

        getContentPane().setLayout(new AbsoluteLayout());

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Registro de Vale de Devolución Nulo");
        panel.setLayout(new AbsoluteLayout());

        numberLabel.setText("Número Vale :");
        panel.add(numberLabel, new AbsoluteConstraints(18, 27, -1, -1));

        numberField.setHorizontalAlignment(JTextField.RIGHT);
        numberField.addActionListener(this);
        panel.add(numberField, new AbsoluteConstraints(126, 27, 90, -1));

        registerButton.setText("Registrar");
        registerButton.addActionListener(this);
        panel.add(registerButton, new AbsoluteConstraints(110, 100, -1, -1));

        dateLabel.setText("Fecha Emisión :");
        panel.add(dateLabel, new AbsoluteConstraints(18, 54, -1, -1));

        dateField.setEditable(false);
        dateField.setHorizontalAlignment(JTextField.RIGHT);
        panel.add(dateField, new AbsoluteConstraints(126, 54, 90, -1));

        browseButton.setText("...");
        browseButton.addActionListener(this);
        panel.add(browseButton, new AbsoluteConstraints(216, 54, -1, -1));

        getContentPane().add(panel, new AbsoluteConstraints(0, 0, 279, 135));

        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == numberField) {
            onNumberEntered(e);
        } else if (e.getSource() == registerButton) {
            register(e);
        } else if (e.getSource() == browseButton) {
            chooseDate(e);
        }
    }

    private void onNumberEntered(ActionEvent e) {
        // chooseDate does not use its event argument, so null is passed.
        chooseDate(null);
    }

    private void chooseDate(ActionEvent e) {
        VObtFecha dlg = new VObtFecha(this, true, fecha);
        // Cancelling keeps the previous date and leaves focus where it was.
        if (dlg.get() == null) {
            return;
        }

        fecha = dlg.get();
        dateField.setText(""+fecha);

        registerButton.requestFocus();
    }

    private void register(ActionEvent e) {
        // Both checks run before parsing, so Integer.parseInt only sees text that passed
        // Validador.esInt.
        if (!Validador.esInt(numberField.getText(), 1)) {
            UtilI.showWarning(this, "Ingrese un número de vale.");
            return;
        } else if (fecha == null) {
            UtilI.showWarning(this, "Ingrese una fecha.");
            return;
        }

        int nro = Integer.parseInt(numberField.getText());

        try {
            // On failure the error is shown and the number stays in the field for correction.
            AppContext.CatalogService.markVoucherNull(AppContext.Session, nro, fecha);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        UtilI.showMessage(this, "Se ha registrado el vale de devolución "+nro+" como NULO.");

        // The date is not reset, so consecutive vouchers share it.
        numberField.setText("");
        numberField.requestFocus();
    }

    private JButton browseButton;
    private JButton registerButton;
    private JLabel numberLabel;
    private JLabel dateLabel;
    private JPanel panel;
    private JTextField dateField;
    private JTextField numberField;
}
