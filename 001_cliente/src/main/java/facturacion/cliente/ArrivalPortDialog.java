/*
 * Adds or edits one arrival port through the catalog service. The constructor builds the widgets,
 * chooses add or edit mode from portId, loads the stored port when editing and shows the dialog.
 * Saving goes through onSave, which Guardar and Enter in the name field both reach. After a
 * successful insert the dialog switches to edit mode, so later saves from the same window update
 * that port instead of inserting it again.
 */
package facturacion.cliente;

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
import facturacion.ent.ArrivalPort;
import reutil.UtilI;
import reutil.Validador;

/**
 * Maintenance dialog for an arrival port (its SII code and name). With portId -1 it adds a new
 * port, otherwise it edits the given one. getResult returns the saved port, or null. With
 * autoClose the dialog closes after a save.
 */
public class ArrivalPortDialog extends JDialog implements ActionListener {
    private ArrivalPort port;
    /**
     * True while the port has not been stored yet; it selects insertPort over updatePort and
     * decides whether the code field can be typed in.
     */
    private boolean adding;
    private boolean autoClose;
    private Object result = null;  // último registro guardado
    private JTextField txtCode;
    private JTextField txtName;
    private JButton btnSave;
    private JButton btnCancel;

    public ArrivalPortDialog(JDialog parent, boolean modal, int portId, boolean autoClose) {
        super(parent, modal);
        this.autoClose = autoClose;
        // The widgets must exist before the loaded port's values are written into txtCode and
        // txtName below.
        buildLayout();
        adding = portId == -1;
        port = new ArrivalPort();
        if (!adding) {
            try {
                port = AppContext.CatalogService.getPort(AppContext.Session, portId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                dispose();
                return;
            }
            // The code field shows the id of the port that the service returned.
            txtCode.setText("" + port.id);
            txtName.setText(port.name);
        }
        // A stored port's code is its key, so it can only be typed while adding.
        txtCode.setEditable(adding);
        UtilI.showWindow(this);
    }

    private void buildLayout() {
        JPanel pnlMain = new JPanel();
        JPanel pnlButtons = new JPanel();
        JLabel lblCode = new JLabel();
        JLabel lblName = new JLabel();
        txtCode = new JTextField();
        txtName = new JTextField();
        btnSave = new JButton();
        btnCancel = new JButton();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Puertos");
        getContentPane().setLayout(new AbsoluteLayout());
        pnlMain.setLayout(new AbsoluteLayout());
        lblCode.setText("Código");
        pnlMain.add(lblCode, new AbsoluteConstraints(27, 27, -1, -1));
        pnlMain.add(txtCode, new AbsoluteConstraints(108, 27, 90, -1));
        lblName.setText("Nombre");
        pnlMain.add(lblName, new AbsoluteConstraints(27, 54, -1, -1));
        txtName.addActionListener(this);
        pnlMain.add(txtName, new AbsoluteConstraints(108, 54, 324, -1));
        btnSave.setText("Guardar");
        btnSave.addActionListener(this);
        pnlButtons.add(btnSave);
        btnCancel.setText("Cancelar");
        btnCancel.addActionListener(this);
        pnlButtons.add(btnCancel);
        pnlMain.add(pnlButtons, new AbsoluteConstraints(0, 90, 460, 36));
        getContentPane().add(pnlMain, new AbsoluteConstraints(0, 0, 460, 130));
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnSave || e.getSource() == txtName) {
            onSave();
        } else if (e.getSource() == btnCancel) {
            dispose();
        }
    }

    private void onSave() {
        UtilI.commitEdits(this);
        // The code is the port's SII code, so it must be a whole number.
        if (adding && !Validador.esInt(txtCode.getText().trim(), 1)) {
            UtilI.showWarning(this, "Debe indicar un CÓDIGO numérico");
            txtCode.requestFocus();
            return;
        }
        // When warnIfEmpty returns true the save stops and the dialog stays open.
        if (UtilI.warnIfEmpty(this, txtName, "Debe indicar un NOMBRE")) {
            return;
        }
        if (adding) {
            // The code is read only while adding; an edited port keeps the id it was loaded with.
            port.id = Integer.parseInt(txtCode.getText().trim());
        }
        port.name = txtName.getText().trim();
        try {
            if (adding) {
                AppContext.CatalogService.insertPort(AppContext.Session, port);
            } else {
                AppContext.CatalogService.updatePort(AppContext.Session, port);
            }
        } catch (Exception ex) {
            // A failed insert or update leaves adding and result unchanged, so pressing Guardar
            // again retries the same operation.
            UtilI.showError(this, ex);
            return;
        }
        // result is set only after the service call succeeds; from here on a later save updates
        // this port, and its code can no longer be typed.
        result = port;
        adding = false;
        txtCode.setEditable(false);
        if (autoClose) {
            dispose();
        }
    }

    public Object getResult() {
        return result;
    }
}
