/*
 * Builds a read-only view of one received invoice. The constructor lays out the fields, fills them
 * from the passed Invoice and the shipment id, loads the invoice's lines into a table and then
 * shows the dialog. When the invoice is null, the constructor only reports the missing id and
 * disposes, so no field is filled. Closing with the button or the window frame disposes the
 * dialog.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Consulta de un DTE recibido de un proveedor: tipo y folio, emisor, fecha, total y sus líneas de
 * detalle, con el envío en que llegó. Solo lectura.
 */
public class ReceivedDteDialog extends JDialog implements ActionListener {

    /**
     * idCasiDTE is used only in the not-found message. All displayed data comes from documento,
     * and idEnvio is shown as given.
     */
    public ReceivedDteDialog(JDialog padre, boolean modal, int idEnvio, int idCasiDTE, Invoice documento) {
        super(padre, modal);
        // Components must exist before the null check, because the message uses this dialog as its
        // parent and every later setText needs the fields.
        initComponents();
        if (documento == null) {
            UtilI.showMessage(this, "No se encontró el documento recibido " + idCasiDTE + ".");
            dispose();
            return;
        }
        envioField.setText("" + idEnvio);
        documentoField.setText(DocumentTypes.getName(documento.type) + " N°" + Util.getCifraConPuntos(documento.number));
        // The issuer is optional. Without it, the RUT and name fields stay empty rather than
        // failing.
        if (documento.emisor != null) {
            rutField.setText(documento.emisor.rut);
            nombreField.setText(documento.emisor.name);
        }
        fechaField.setText("" + documento.date);
        montoField.setText(Util.getCifraConPuntos(documento.totals.total));
        // Each line becomes one row of five values, in column order: quantity, code, description,
        // unit price, total. An invoice with no lines yields no rows.
        Informe detalles = new Informe();
        for (int i = 0; i < documento.lines.size(); i++) {
            // The cast requires every element of lines to be a DocumentLine; any other element
            // throws ClassCastException.
            DocumentLine linea = (DocumentLine) documento.lines.get(i);
            detalles.agregarComoFila(new Object[] {linea.quantity, linea.code, linea.description, linea.unitPrice, linea.total});
        }
        detalles.setTitulosColumnas(new String[] {"Cantidad", "Código", "Descripción", "Precio U", "Total"});
        // Widths follow the same order as the titles, one per column, and the five values sum to
        // 100.
        int[] anchos = {11, 12, 55, 11, 11};
        UtilI.fillTable(tabla, anchos, detalles);
        UtilI.showWindow(this);
    }

    /**
     * Serves only the Close button, the single component registered with this listener, so the
     * event source is not checked.
     */
    public void actionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    private void initComponents() {
        JPanel panelDatos = new JPanel();
        JPanel panelBotones = new JPanel();
        JScrollPane scroll = new JScrollPane();
        JButton cerrarButton = new JButton("Cerrar");
        envioField = new JTextField();
        documentoField = new JTextField();
        rutField = new JTextField();
        nombreField = new JTextField();
        fechaField = new JTextField();
        montoField = new JTextField();
        tabla = new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("DTE Recibido");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        panelDatos.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        // Each call places a label at (x, y) and its field 90 pixels to the right. The second
        // column starts at x 459, so its fields begin at 549.
        agregarFila(panelDatos, "Envío", envioField, 18, 18, 90);
        agregarFila(panelDatos, "Documento", documentoField, 18, 45, 270);
        agregarFila(panelDatos, "RUT Emisor", rutField, 18, 72, 108);
        agregarFila(panelDatos, "Razón Social", nombreField, 18, 99, 324);
        agregarFila(panelDatos, "Fecha", fechaField, 459, 18, 90);
        agregarFila(panelDatos, "Monto $", montoField, 459, 45, 90);
        montoField.setHorizontalAlignment(JTextField.RIGHT);
        scroll.setViewportView(tabla);
        panelDatos.add(scroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 135, 630, 216));
        getContentPane().add(panelDatos, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 666, 360));

        panelBotones.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
        cerrarButton.addActionListener(this);
        panelBotones.add(cerrarButton);
        getContentPane().add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 360, 666, 36));
        pack();
    }

    private void agregarFila(JPanel panel, String etiqueta, JTextField campo, int x, int y, int ancho) {
        panel.add(new JLabel(etiqueta), new org.netbeans.lib.awtextra.AbsoluteConstraints(x, y, -1, -1));
        // Every field added through here is made non-editable, which keeps the whole data panel
        // read-only.
        campo.setEditable(false);
        panel.add(campo, new org.netbeans.lib.awtextra.AbsoluteConstraints(x + 90, y, ancho, -1));
    }

    private JTextField envioField;
    private JTextField documentoField;
    private JTextField rutField;
    private JTextField nombreField;
    private JTextField fechaField;
    private JTextField montoField;
    private JTable tabla;
}
