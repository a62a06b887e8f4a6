/*
 * Dialog that registers a work order number as null on a chosen date through
 * CatalogService.registerNullWorkOrder. The user types the number; pressing Enter opens the date
 * picker, and Registrar validates both values before calling the service. After a success only the
 * number field is cleared, and the picked date is kept. Several orders can therefore be registered
 * with the same date in a row.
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

import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.UtilI;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class NullWorkOrderDialog2 extends JDialog implements ActionListener {

    /**
     * Null until a date is picked. It is kept between registrations and seeds the next picker.
     */
    private Fecha date;

    private JButton dateButton;
    private JButton registerButton;
    private JLabel orderNumberLabel;
    private JLabel dateLabel;
    private JPanel mainPanel;
    private JTextField dateField;
    private JTextField orderNumberField;

    /**
     * Focus is requested before the window is shown, so the number field is active when the dialog
     * appears.
     */
    public NullWorkOrderDialog2(Frame parent, boolean modal) {
        super(parent, modal);
        buildComponents();
        orderNumberField.requestFocus();
        UtilI.showWindow(this);
    }

    private void buildComponents() {
        mainPanel = new JPanel();
        orderNumberLabel = new JLabel();
        orderNumberField = new JTextField();
        registerButton = new JButton();
        dateLabel = new JLabel();
        dateField = new JTextField();
        dateButton = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Registro de Orden Trabajo Nula");
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        orderNumberLabel.setText("Número Orden :");
        mainPanel.add(orderNumberLabel, new AbsoluteConstraints(18, 27, -1, -1));

        // Numbers are right-aligned, and so is the date field.
        orderNumberField.setHorizontalAlignment(JTextField.RIGHT);
        orderNumberField.addActionListener(this);
        mainPanel.add(orderNumberField, new AbsoluteConstraints(126, 27, 90, -1));

        registerButton.setText("Registrar");
        registerButton.addActionListener(this);
        mainPanel.add(registerButton, new AbsoluteConstraints(110, 100, -1, -1));

        dateLabel.setText("Fecha Emisión :");
        mainPanel.add(dateLabel, new AbsoluteConstraints(18, 54, -1, -1));

        dateField.setEditable(false);
        dateField.setHorizontalAlignment(JTextField.RIGHT);
        mainPanel.add(dateField, new AbsoluteConstraints(126, 54, 90, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);
        mainPanel.add(dateButton, new AbsoluteConstraints(216, 54, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 279, 135));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == orderNumberField) {
            onOrderNumberEntered(ev);
        } else if (ev.getSource() == registerButton) {
            registerNullOrder(ev);
        } else if (ev.getSource() == dateButton) {
            chooseDate(ev);
        }
    }

    /**
     * Enter in the number field opens the date picker instead of registering.
     */
    private void onOrderNumberEntered(ActionEvent ev) {
        chooseDate(null);
    }

    /**
     * The picker starts at the last chosen date, or none the first time. Cancel keeps the previous
     * date. Success moves focus to Registrar so the next key press can confirm.
     */
    private void chooseDate(ActionEvent ev) {
        VObtFecha dlg = new VObtFecha(this, true, date);
        if (dlg.get() == null) {
            return;
        }
        date = dlg.get();
        dateField.setText("" + date);
        registerButton.requestFocus();
    }

    /**
     * Checks the number text with Validador.esInt before parseInt, so parseInt sees only text the
     * validator accepted. A missing date is also rejected.
     */
    private void registerNullOrder(ActionEvent ev) {
        if (!Validador.esInt(orderNumberField.getText(), 1)) {
            UtilI.showWarning(this, "Ingrese un número de orden de trabajo.");
            return;
        }
        if (date == null) {
            UtilI.showWarning(this, "Ingrese una fecha.");
            return;
        }
        int num = Integer.parseInt(orderNumberField.getText());
        try {
            // If the service fails, the number stays in the field for correction. It is cleared
            // only after a success.
            facturacion.app.AppContext.CatalogService.registerNullWorkOrder(facturacion.app.AppContext.Session, num, date);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        UtilI.showMessage(this, "Se ha registrado la orden de trabajo " + num + " como NULA.");
        orderNumberField.setText("");
        orderNumberField.requestFocus();
    }
}
