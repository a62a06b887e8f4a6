/*
 * Edits the product form options: whether a code may be left out, whether the cursor starts in the
 * description, automatic codes and their starting number, and whether a category can or must be
 * given. The constructor builds the controls and reads the options; if reading fails the dialog is
 * disposed without being shown. modo moves between viewing and Editar, and activarGUI applies it
 * to the controls. Guardar checks that the options fit together before one saveProductOptions
 * call.
 */
package facturacion.cliente;

import static facturacion.app.AppContext.CatalogService;
import static facturacion.app.AppContext.Session;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JFrame;

import reutil.UtilI;

public class ProductOptionsDialog extends javax.swing.JDialog implements ActionListener, ItemListener
{
    private int modo=1;  // 1 hasta la primera lectura, luego Normal o Editar

    private static final int Normal=2;    // en este modo solo se puede ver ventana
    private static final int Editar=4;

    /** Creates new form ProductOptionsDialog */
    public ProductOptionsDialog(JFrame parent, boolean modal)
    {
        super(parent, modal);
        inicComponentes();
        // A failed read disposes the dialog, so it is never shown with options that were not
        // loaded.
        if ( !leer() ) { dispose(); return; }
        UtilI.showWindow(this);
    }

    /**
     * Returns false only when a service call throws; otherwise it always returns true.
     */
    private boolean leer()
    {
        int codigoAutoIni=1;
        boolean resultado=true;

        try {
            // leer config sobre negocio
            chkPoderOmitirCodigo.setSelected(CatalogService.getIntOption(Session,"opFProd_poderOmitirCodigo") == 1);
            chkPonerCursorEnDescripcion.setSelected(CatalogService.getIntOption(Session,"opFProd_cursorEnDescripcion") == 1);
            chkCodigoAutomatico.setSelected(CatalogService.getIntOption(Session,"opFProd_codigoAuto") == 1);
            // The starting number is shown even when automatic codes are off, so for example 1000
            // appears as "1000" but stays read-only.
            codigoAutoIni=CatalogService.getIntOption(Session,"opFProd_codigoAutoIni");
            // leer config sobre categoria
            chkPCategoria.setSelected(CatalogService.getIntOption(Session,"opFProd_poderIndicarCategoria") == 1);
            chkCategoriaObli.setSelected(CatalogService.getIntOption(Session,"opFProd_categoriaObligatoria") == 1);
        }
        catch (Exception e)
        {
            UtilI.showError(this, e);
            return false;
        }

        // Reached only after a successful read, so the value shown always comes from the service.
        twCodigoAutoIni.setText(codigoAutoIni+"");

        modo=Normal;
        activarGUI();

        return resultado;
    }

    /**
     * The starting number is editable only while editing with automatic codes checked; the
     * checkbox's item listener reruns this method to keep that in step.
     */
    private void activarGUI()
    {
        chkPoderOmitirCodigo.setEnabled(modo == Editar);
        chkPonerCursorEnDescripcion.setEnabled(modo == Editar);
        chkCodigoAutomatico.setEnabled(modo == Editar);
        chkPCategoria.setEnabled(modo == Editar);
        chkCategoriaObli.setEnabled(modo == Editar);
        twCodigoAutoIni.setEditable(modo == Editar && chkCodigoAutomatico.isSelected());
        btnModificar.setEnabled(modo == Normal);
        btnGrabar.setEnabled(modo == Editar);
        btnCancelar.setEnabled(modo == Editar);
    }

    private void inicComponentes()
    {
        pnGeneral = new javax.swing.JPanel();
        pnCenter = new javax.swing.JPanel();
        btnModificar = new javax.swing.JButton();
        btnGrabar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        chkPonerCursorEnDescripcion = new javax.swing.JCheckBox();
        chkPoderOmitirCodigo = new javax.swing.JCheckBox();
        chkCodigoAutomatico = new javax.swing.JCheckBox();
        chkPCategoria = new javax.swing.JCheckBox();
        chkCategoriaObli = new javax.swing.JCheckBox();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        twCodigoAutoIni = new javax.swing.JTextField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Opciones sobre Ficha Productos");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        pnGeneral.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        pnCenter.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 10, 5));

        btnModificar.setText("Modificar");
        btnModificar.addActionListener(this);
        pnCenter.add(btnModificar);

        btnGrabar.setText("Guardar");
        btnGrabar.addActionListener(this);
        pnCenter.add(btnGrabar);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);
        pnCenter.add(btnCancelar);

        pnGeneral.add(pnCenter, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 297, 306, 36));

        chkPonerCursorEnDescripcion.setText("Poner cursor en descripción");
        pnGeneral.add(chkPonerCursorEnDescripcion, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 90, -1, -1));

        chkPoderOmitirCodigo.setText("Permitir NO indicar CÓDIGO");
        pnGeneral.add(chkPoderOmitirCodigo, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 27, -1, -1));

        chkCodigoAutomatico.setText("Si no se indica código, se pondrá automático");
        chkCodigoAutomatico.addItemListener(this);
        pnGeneral.add(chkCodigoAutomatico, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 117, -1, -1));

        chkPCategoria.setText("Poder indicar Categoría");
        pnGeneral.add(chkPCategoria, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 207, -1, -1));

        chkCategoriaObli.setText("Obligar a indicar Categoría");
        pnGeneral.add(chkCategoriaObli, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 234, -1, -1));

        jLabel1.setText("Al agregar un producto NUEVO:");
        pnGeneral.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        jLabel2.setText("(el código numérico más grande registrado, +1)");
        pnGeneral.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 144, -1, -1));

        jLabel3.setText("Empezando con el número:");
        pnGeneral.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 162, -1, -1));

        twCodigoAutoIni.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        pnGeneral.add(twCodigoAutoIni, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 180, 72, -1));

        getContentPane().add(pnGeneral, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 333, 342));

        pack();
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == btnModificar)
            btnModificar_actPerfo(e);
        else if (e.getSource() == btnGrabar)
            btnGrabar_actPerfo(e);
        else if (e.getSource() == btnCancelar)
            btnCancelar_actPerfo(e);
    }

    public void itemStateChanged(ItemEvent e)
    {
        if (e.getSource() == chkCodigoAutomatico)
            chkCodigoAutomatico_isChang(e);
    }

    private void chkCodigoAutomatico_isChang(ItemEvent e)
    {
        activarGUI();
    }

    /**
     * Each checkbox becomes 1 or 0. With automatic codes on, the starting number must pass esInt
     * with lower bound 1, otherwise nothing is saved. With automatic codes off, 1 is sent whatever
     * the field holds.
     */
    private void btnGrabar_actPerfo(ActionEvent e)
    {
        int poderOmitirCodigo=chkPoderOmitirCodigo.isSelected() ? 1 : 0;
        int ponerCursorEnDescripcion=chkPonerCursorEnDescripcion.isSelected() ? 1 : 0;
        int codigoAutomatico=chkCodigoAutomatico.isSelected() ? 1 : 0;
        int categoria=chkPCategoria.isSelected() ? 1 : 0;
        int categoriaObli=chkCategoriaObli.isSelected() ? 1 : 0;
        int codigoAutoIni=1;

        if (codigoAutomatico == 1)
        {
            if (!reutil.Validador.esInt(twCodigoAutoIni.getText(), 1))
            {
                UtilI.showMessage(this, "Indique código automático inicial");
                twCodigoAutoIni.requestFocus();
                return;
            }
            codigoAutoIni=Integer.parseInt(twCodigoAutoIni.getText());
        }

        // Automatic codes need the code to be optional: with "omit code" unchecked and "automatic"
        // checked, a message is shown and nothing is saved.
        if (poderOmitirCodigo == 0 && codigoAutomatico == 1)
        {
            UtilI.showMessage(this, "Si no se puede omitir código, no se generará automáticamente.");
            return;
        }

        // A mandatory category implies the category can be given, so the flag is forced to 1 and
        // the checkbox is ticked to match what is stored.
        if (categoriaObli == 1) {
            categoria=1;
            chkPCategoria.setSelected(true);
        }

        try {
            CatalogService.saveProductOptions(Session, poderOmitirCodigo, ponerCursorEnDescripcion, codigoAutomatico, codigoAutoIni, categoria, categoriaObli);
        } catch (Exception ee)
        {
            UtilI.showError(this, ee);
            return;
        }
        // Returns to viewing only after a successful save; on error the dialog stays in Editar for
        // a retry.
        modo=Normal;

        activarGUI();
    }

    private void btnModificar_actPerfo(ActionEvent e)
    {
        modo=Editar;

        activarGUI();
    }

    /**
     * Discards edits by reloading; its boolean result is ignored here, so a failed reload shows
     * the error and leaves the dialog open in Editar.
     */
    private void btnCancelar_actPerfo(ActionEvent e)
    {
        leer();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnGrabar;
    private javax.swing.JButton btnModificar;
    private javax.swing.JCheckBox chkCategoriaObli;
    private javax.swing.JCheckBox chkCodigoAutomatico;
    private javax.swing.JCheckBox chkPCategoria;
    private javax.swing.JCheckBox chkPoderOmitirCodigo;
    private javax.swing.JCheckBox chkPonerCursorEnDescripcion;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel pnCenter;
    private javax.swing.JPanel pnGeneral;
    private javax.swing.JTextField twCodigoAutoIni;
    // End of variables declaration//GEN-END:variables

}
