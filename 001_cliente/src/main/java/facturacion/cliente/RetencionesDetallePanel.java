/*
 * Looks up one document by number, type and client, then lists its retentions as name, amount and
 * a manual-amount flag before showing the dialog. A lookup error or a missing document is
 * reported, and the dialog is disposed without reaching the final show call. The table model is
 * built once in the constructor from the withholdings as they were read.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import facturacion.ent.Invoice;
import facturacion.ent.Retencion;
import reutil.UtilI;

/**
 * Shows the amount of each retention of a document; idCliente is the document's client, as the lists pass it (a
 * Factura-de-Compra received from a client is found by its client; -1, any). Consultation only.
 */
public class RetencionesDetallePanel extends JDialog implements ActionListener {
    private JButton botonCerrar;
    private JPanel panelBotones;
    private JScrollPane panelDesplazable;
    private JTable tablaRetenciones;

    /**
     * numero and tipo identify the document, and tipo also names it in the title and the warning.
     * idCliente is passed to the lookup unchanged.
     */
    public RetencionesDetallePanel(JDialog padre, boolean modal, long numero, int tipo, int idCliente) {
        super(padre, modal);
        initComponents();
        setTitle("Retención(es) en " + facturacion.ent.DocumentTypes.typeName(tipo));
        Invoice resultado;
        try {
            resultado = facturacion.app.AppContext.DataAccess.findInvoice(facturacion.app.AppContext.Session, numero, tipo, idCliente);
        } catch (Exception e) {
            UtilI.showError(this, e);
            dispose();
            return;
        }
        if (resultado == null) {
            UtilI.showWarning(this, "NO EXISTE " + facturacion.ent.DocumentTypes.typeName(tipo) + " N° " + numero + ".");
            dispose();
            return;
        }
        // Each withholding becomes one row. A document with no withholdings gives an array of
        // length zero and a table with no rows.
        Vector retenciones = resultado.totals.withholdings;
        Object[][] filas = new Object[retenciones.size()][];
        for (int i = 0; i < retenciones.size(); i++) {
            // The cast requires every element of withholdings to be a Retencion.
            Retencion r = (Retencion) retenciones.get(i);
            // The flag column is true only when manualAmount is exactly 1; 0 or any other value
            // shows false.
            filas[i] = new Object[] { r.name, r.amount, r.manualAmount == 1 };
        }
        tablaRetenciones.setModel(new RetencionesDetalleTableModel(this, filas, new Object[] { "Nombre", "Monto", "Monto manual" }));
        UtilI.showWindow(this);
    }

    private void initComponents() {
        panelDesplazable = new JScrollPane();
        tablaRetenciones = new JTable();
        panelBotones = new JPanel();
        botonCerrar = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelDesplazable.setViewportView(tablaRetenciones);
        getContentPane().add(panelDesplazable, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 500, 160));

        panelBotones.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));
        botonCerrar.setText("Cerrar");
        botonCerrar.addActionListener(this);
        panelBotones.add(botonCerrar);
        getContentPane().add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 175, 518, 36));

        pack();
    }

    /**
     * Only botonCerrar is registered with this listener. Closing the frame is handled separately
     * by DISPOSE_ON_CLOSE.
     */
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == botonCerrar) {
            setVisible(false);
            dispose();
        }
    }
}
