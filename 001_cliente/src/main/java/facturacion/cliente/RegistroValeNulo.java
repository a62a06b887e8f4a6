/*
 * Dialog that registers a consumption voucher number as null on a chosen issue date. The
 * constructor builds the form, defaults the date to a new Fecha and shows the window. Pressing
 * Enter in the number field or clicking "..." opens a modal date picker. Registrar validates the
 * number and date and passes both, with the session, to the catalog service. On success, the
 * number field is cleared for the next entry.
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

public class RegistroValeNulo extends JDialog implements ActionListener {
    /**
     * Issue date sent with the registration; chooseDate replaces it only when the picker returns a
     * non-null date.
     */
    private Fecha fecha;
    private JButton botonFecha;
    private JButton botonRegistrar;
    private JLabel etiquetaVale;
    private JLabel etiquetaFecha;
    private JPanel panel;
    private JTextField campoFecha;
    private JTextField campoVale;
    
    public RegistroValeNulo(final Frame frame, final boolean modal) {
        super(frame, modal);
        this.initComponents();
        this.fecha = new Fecha();
        // The date field is read-only, so the date changes only through the picker.
        this.campoFecha.setText("" + this.fecha);
        this.campoVale.requestFocus();
        UtilI.showWindow(this);
    }
    
    private void initComponents() {
        this.panel = new JPanel();
        this.etiquetaVale = new JLabel();
        this.campoVale = new JTextField();
        this.botonRegistrar = new JButton();
        this.etiquetaFecha = new JLabel();
        this.campoFecha = new JTextField();
        this.botonFecha = new JButton();
        this.getContentPane().setLayout(new AbsoluteLayout());
        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing disposes the dialog.
        this.setDefaultCloseOperation(2);
        this.setTitle("Registro de Vale de Consumo Nulo");
        this.panel.setLayout(new AbsoluteLayout());
        this.etiquetaVale.setText("Número Vale :");
        this.panel.add(this.etiquetaVale, new AbsoluteConstraints(18, 27, -1, -1));
        // 4 is SwingConstants.RIGHT, which right-aligns the number.
        this.campoVale.setHorizontalAlignment(4);
        // Enter here opens the date picker rather than registering.
        this.campoVale.addActionListener(this);
        this.panel.add(this.campoVale, new AbsoluteConstraints(126, 27, 90, -1));
        this.botonRegistrar.setText("Registrar");
        this.botonRegistrar.addActionListener(this);
        this.panel.add(this.botonRegistrar, new AbsoluteConstraints(110, 100, -1, -1));
        this.etiquetaFecha.setText("Fecha Emisión :");
        this.panel.add(this.etiquetaFecha, new AbsoluteConstraints(18, 54, -1, -1));
        this.campoFecha.setEditable(false);
        this.campoFecha.setHorizontalAlignment(4);
        this.panel.add(this.campoFecha, new AbsoluteConstraints(126, 54, 90, -1));
        this.botonFecha.setText("...");
        this.botonFecha.addActionListener(this);
        this.panel.add(this.botonFecha, new AbsoluteConstraints(216, 54, -1, -1));
        this.getContentPane().add(this.panel, new AbsoluteConstraints(0, 0, 279, 135));
        this.pack();
    }
    
    @Override
    public void actionPerformed(final ActionEvent event) {
        // Dispatches on the identity of the source component; events from any other source fall
        // through and do nothing.
        if (event.getSource() == this.campoVale) {
            this.onNumberEntered(event);
        }
        else if (event.getSource() == this.botonRegistrar) {
            this.registrar(event);
        }
        else if (event.getSource() == this.botonFecha) {
            this.chooseDate(event);
        }
    }
    
    private void onNumberEntered(final ActionEvent event) {
        // Passes null because chooseDate never reads its event.
        this.chooseDate((ActionEvent)null);
    }
    
    /**
     * On confirmation, stores and displays the date and moves focus to Registrar, giving a
     * keyboard flow of number, Enter, pick date, Registrar.
     */
    private void chooseDate(final ActionEvent event) {
        // The picker is modal; a null date means the selection was cancelled.
        final VObtFecha picker = new VObtFecha(this, true, this.fecha);
        if (picker.get() == null) {
            return;
        }
        this.fecha = picker.get();
        this.campoFecha.setText("" + this.fecha);
        this.botonRegistrar.requestFocus();
    }
    
    private void registrar(final ActionEvent event) {
        // Checked before parsing, so non-numeric input produces a warning here instead of reaching
        // parseInt.
        if (!Validador.esInt(this.campoVale.getText(), 1)) {
            UtilI.showWarning(this, "Ingrese un número de vale.");
            return;
        }
        if (this.fecha == null) {
            UtilI.showWarning(this, "Ingrese una fecha.");
            return;
        }
        final int numero = Integer.parseInt(this.campoVale.getText());
        try {
            // On any exception the error is shown and the field keeps its text so the user can
            // retry.
            AppContext.CatalogService.markNull(AppContext.Session, numero, this.fecha);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        UtilI.showMessage(this, "Se ha registrado el vale de consumo " + numero + " como NULO.");
        // Only the number is cleared; the date is kept for the next voucher.
        this.campoVale.setText("");
        this.campoVale.requestFocus();
    }
}
