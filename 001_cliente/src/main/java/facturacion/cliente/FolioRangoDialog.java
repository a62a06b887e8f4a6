/*
 * Dialog that lists the folio situation per document type and loads new folio ranges from a chosen
 * XML file. The table model comes from AppContext.DataAccess; each load or repair result is
 * reported in a message box. A successful load reloads the table and may delete the source file.
 * Double-clicking a row opens the range detail for that type, and the history button opens the
 * general range view. A row-selection listener calls updateButtons on each settled selection.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.FolioRange2;
import reutil.Archivo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;
import reutil.ZIP;

public class FolioRangoDialog extends JDialog implements ActionListener, MouseListener {

    public FolioRangoDialog(JFrame frame, boolean modal) {
        super(frame, modal);
        init();
    }

    private void init() {
        initComponents();
        // The repair button starts hidden, so onRepairClick runs only if it is made visible.
        repairButton.setVisible(false);
        rangeTable.getSelectionModel().addListSelectionListener(new FolioRangoSelectionListener(this));
        loadRanges();
        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Disables the load button when Permiso.ok(671) is false. Nothing in this class enables it
     * again.
     */
    final void updateButtons() {
        rangeTable.getSelectedRow();
        if(!Permiso.ok(671))
            loadButton.setEnabled(false);
    }

    private void initComponents() {
        rootPanel = new JPanel();
        tablePanel = new JPanel();
        tableScroll = new JScrollPane();
        rangeTable = new JTable();
        buttonPanel = new JPanel();
        deleteAfterCheck = new JCheckBox();
        loadButton = new JButton();
        historyButton = new JButton();
        repairButton = new JButton();
        titleLabel = new JLabel();
        noteLabel = new JLabel();
        // Value 2 is WindowConstants.DISPOSE_ON_CLOSE.
        setDefaultCloseOperation(2);
        setTitle("Carga de Rangos de Folios");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        rootPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        tablePanel.setLayout(new BorderLayout());
        rangeTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        rangeTable.addMouseListener(this);
        tableScroll.setViewportView(rangeTable);
        tablePanel.add(tableScroll, "Center");
        // FlowLayout alignment 2 is RIGHT, so the checkbox and buttons sit at the right.
        buttonPanel.setLayout(new FlowLayout(2));
        // Deleting the file after loading is on by default.
        deleteAfterCheck.setSelected(true);
        deleteAfterCheck.setText("borrar archivo despu\u00E9s de cargar");
        buttonPanel.add(deleteAfterCheck);
        loadButton.setText("Cargar Rango de Folios...");
        loadButton.addActionListener(this);
        buttonPanel.add(loadButton);
        historyButton.setText("Ver Hist\u00F3rico...");
        historyButton.addActionListener(this);
        buttonPanel.add(historyButton);
        repairButton.setText("Reparar");
        repairButton.addActionListener(this);
        buttonPanel.add(repairButton);
        tablePanel.add(buttonPanel, "South");
        rootPanel.add(tablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, 657, 252));
        titleLabel.setFont(new Font("Tahoma", 1, 12));
        titleLabel.setText("SITUACI\u00D3N POR TIPO DE DOCUMENTO :");
        rootPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));
        noteLabel.setText("(Folios Disponibles, y datos de \u00FAltimo Rango de Folios)");
        rootPanel.add(noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));
        getContentPane().add(rootPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 693, 324));
        pack();
    }

    /**
     * One listener serves all three buttons, and the event source picks the handler.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        if(event.getSource() == loadButton)
            onLoadClick(event);
        else
        if(event.getSource() == historyButton)
            onHistoryClick(event);
        else
        if(event.getSource() == repairButton)
            onRepairClick(event);
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if(event.getSource() == rangeTable)
            onTableClick(event);
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }

    /**
     * A double click opens FolioRangeDialog for the row's document type, read from the hidden
     * tipoDoc extra of the model.
     */
    private void onTableClick(MouseEvent event) {
        if(event.getClickCount() != 2)
            return;
        int i = rangeTable.getSelectedRow();
        if(i == -1) {
            return;
        } else {
            int j = model.getExtraInt(i, "tipoDoc").intValue();
            new FolioRangeDialog(this, false, j);
            return;
        }
    }

    /**
     * Fetches the summary model and fills the table with six column widths. On error it shows the
     * message and returns false, leaving the old table in place; callers here ignore the result.
     */
    private boolean loadRanges() {
        try {
            model = AppContext.DataAccess.getFolioSummary(AppContext.Session);
        } catch(Exception e1) {
            UtilI.showError(this, e1);
            return false;
        }
        int width[] = {
            30, 22, 13, 10, 10, 15
        };
        UtilI.fillTable(rangeTable, width, model);
        return true;
    }

    /**
     * Flow: choose a file, read it into an Archivo, replace its bytes with ZIP.getComprimido's
     * result, and send them to loadFolioRange. Then report the range, reload the table, and
     * optionally delete the file. Any failure shows an error and stops, so the file is deleted
     * only after a successful load.
     */
    private void onLoadClick(ActionEvent event) {
        File file = UtilI.chooseFile(this, "Seleccione el Rango de Folios (archivo XML)");
        if(file == null)
            return;
        Archivo r = new Archivo();
        try {
            r.cargar(file);
            r.setDatos(ZIP.getComprimido(r.datos));
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        FolioRange2 range;
        try {
            range = AppContext.DataAccess.loadFolioRange(AppContext.Session, r.datos);
        } catch(Exception ex1) {
            UtilI.showError(this, ex1);
            return;
        }
        // Example message: the document type name in upper case, then range bounds such as 1.001
        // to 2.000 formatted by Util.getCifraConPuntos.
        String details = "Listo, cargados los sgtes folios:\n\n";
        details = details + DocumentTypes.getName(range.docType).toUpperCase();
        details = details + "\n\nDesde N\u00B0 " + Util.getCifraConPuntos(range.fromNumber);
        details = details + " hasta el " + Util.getCifraConPuntos(range.toNumber) + '.';
        UtilI.showMessage(this, details);
        loadRanges();
        // If Util.deleteFile reports failure, File.deleteOnExit makes the JVM try again when it
        // exits.
        if(deleteAfterCheck.isSelected())
            if(!Util.deleteFile(file.getPath()))
                file.deleteOnExit();
    }

    private void onHistoryClick(ActionEvent event) {
        new FolioRangeDialog(this, false);
    }

    /**
     * Unlike onLoadClick, the raw file bytes are decoded as ISO-8859-1 text and passed to
     * repairFolioRange without the ZIP step.
     */
    private void onRepairClick(ActionEvent event) {
        File file = UtilI.chooseFile(this, "Seleccione el Rango de Folios (archivo XML)");
        if(file == null)
            return;
        Archivo r = new Archivo();
        String xmlStr;
        try {
            r.cargar(file);
            xmlStr = new String(r.datos, "ISO-8859-1");
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        try {
            AppContext.DataAccess.repairFolioRange(AppContext.Session, xmlStr);
        } catch(Exception e) {
            UtilI.showError(this, e);
            return;
        }
        UtilI.showMessage(this, "Listo");
    }

    /**
     * The current summary model; onTableClick reads each row's tipoDoc extra from it, so it must
     * match the table.
     */
    private Informe model;
    private JLabel titleLabel;
    private JPanel buttonPanel;
    private JButton historyButton;
    private JPanel rootPanel;
    private JScrollPane tableScroll;
    private JLabel noteLabel;
    private JCheckBox deleteAfterCheck;
    private JTable rangeTable;
    private JButton loadButton;
    private JButton repairButton;
    private JPanel tablePanel;
}
