/*
 * Shows the documents held in one book (Libro) and drives that book's lifecycle. The user picks a
 * book, its documents and totals load into two tables, and from there they can be exported, the
 * book closed, reopened or declared, and documents moved through AppContext.DataAccess. The dialog
 * is its own ActionListener and MouseListener and dispatches each event by its source. Most
 * actions end by calling reloadBook, which refetches both the document report (docs) and the book
 * itself. updateButtons then derives each control's state from docs, libro.state, the
 * rectification code and two permissions, and a ParentRefreshListener on the table selection
 * reruns it.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Libro;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class LibroBoletasDialog extends JDialog implements ActionListener, MouseListener {

    /**
     * Book currently shown; null until one is loaded at start or picked. Its state and
     * rectificationCode drive updateButtons.
     */
    private Libro libro;
    /**
     * Report from the last successful reloadBook; null before that. It is only assigned after
     * libro is set, so a non-null docs also means libro is non-null, which updateButtons relies
     * on.
     */
    private Informe docs;
    private JButton closeButton;
    private JButton consultButton;
    private JButton declareButton;
    private JButton exportButton;
    private JButton searchButton;
    private JButton dotsButton;
    private JButton moveButton;
    private JButton reopenButton;
    private JLabel libroLabel;
    private JPanel mainPanel;
    private JPanel docsPanel;
    private JPanel buttonsPanel;
    private JPanel optionsPanel;
    private JPanel formPanel;
    private JPanel moveButtonPanel;
    private JPanel closeButtonsPanel;
    private JPanel southPanel;
    private JPanel totalsPanel;
    private JScrollPane totalsScroll;
    private JTabbedPane tabbedPane;
    private JLabel codAutLabel;
    private JLabel estadoLabel;
    private JMenuItem cancelRectMenuItem;
    private JMenuItem deleteRejectedMenuItem;
    private JMenuItem modifyAuthMenuItem;
    private JPopupMenu popupMenu;
    private JScrollPane docsScroll;
    private JTable docsTable;
    private JTable totalsTable;
    private JTextField libroField;

    /**
     * jd is the owner and z the modal flag handed to JDialog. When initialize fails the dialog is
     * disposed and never shown.
     */
    public LibroBoletasDialog(JDialog jd, boolean z, int idlibro) {
        super(jd, z);

        if (this.initialize(idlibro) == false) {
            this.dispose();
            return;
        }

        UtilI.showWindow(this);
    }

    /**
     * Builds the UI before anything touches the fields, then sets button state with no book
     * loaded. With idlibro -1 the dialog opens empty and waits for a pick; otherwise the book is
     * fetched and loaded, and a fetch error returns false so the constructor disposes the dialog.
     */
    private boolean initialize(int idlibro) {
        buildComponents();
        // The test-only delete entry is hidden from the popup; its handler stays wired in
        // actionPerformed.
        deleteRejectedMenuItem.setVisible(false);
        updateButtons();
        // Reruns updateButtons whenever the document selection settles.
        docsTable.getSelectionModel().addListSelectionListener(new ParentRefreshListener(this));

        if (idlibro != -1) {
            try {
                libro = AppContext.DataAccess.getLibro(AppContext.Session, idlibro);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }
            libroField.setText("" + libro);
            reloadBook();
            updateButtons();
        }

        return true;
    }

    /**
     * Recomputes every control's enabled or visible state and works with no book loaded, because
     * the docs and libro null checks short-circuit before any field of libro is read. Close needs
     * state 1, declare needs state 3, reopen accepts states 2, 3 or 5, and the book with id 1 gets
     * none of them. The permission checks below only turn controls off, so they must come after
     * the state rules.
     */
    final void updateButtons() {
        exportButton.setEnabled(docs != null);
        docsTable.getSelectedRow();
        closeButton.setEnabled(docs != null && libro.id != 1 && libro.state == 1);
        reopenButton.setEnabled(docs != null && libro.id != 1
                && (libro.state == 3 || libro.state == 2 || libro.state == 5));
        declareButton.setEnabled(docs != null && libro.id != 1 && libro.state == 3);
        estadoLabel.setVisible(libro != null && libro.id != 1);
        codAutLabel.setVisible(libro != null && libro.rectificationCode.length() > 0);
        modifyAuthMenuItem.setEnabled(libro != null && libro.rectificationCode.length() > 0
                && (libro.state == 1 || libro.state == 3));
        cancelRectMenuItem.setEnabled(libro != null && libro.rectificationCode.length() > 0
                && (libro.state == 1 || libro.state == 3));

        // 692: permission to close/reopen the book, 695: permission to declare it
        if (!Permiso.ok(692)) {
            closeButton.setEnabled(false);
            reopenButton.setEnabled(false);
        }
        if (!Permiso.ok(695)) {
            declareButton.setEnabled(false);
            // Without permission 695, reopening from states 2 and 5 is blocked too, leaving only
            // reopening from state 3 to permission 692. For example, a user with 692 but not 695
            // on a state 2 book gets reopen enabled by the state rule and disabled again here.
            if (libro != null && (libro.state == 2 || libro.state == 5)) {
                reopenButton.setEnabled(false);
            }
            modifyAuthMenuItem.setEnabled(false);
        }
        // Cancelling a rectification stays available if the user holds either permission.
        if (!Permiso.ok(692)
                && !Permiso.ok(695)) {
            cancelRectMenuItem.setEnabled(false);
        }

    }

    /**
     * Creates and lays out every component once; it must run before updateButtons or any handler,
     * since all these fields are null until here. The document table starts with no columns and
     * reloadBook fills both tables.
     */
    private void buildComponents() {
        popupMenu = new JPopupMenu();
        modifyAuthMenuItem = new JMenuItem();
        cancelRectMenuItem = new JMenuItem();
        deleteRejectedMenuItem = new JMenuItem();
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        formPanel = new JPanel();
        buttonsPanel = new JPanel();
        consultButton = new JButton();
        exportButton = new JButton();
        libroLabel = new JLabel();
        libroField = new JTextField();
        searchButton = new JButton();
        estadoLabel = new JLabel();
        codAutLabel = new JLabel();
        totalsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        docsPanel = new JPanel();
        southPanel = new JPanel();
        moveButtonPanel = new JPanel();
        moveButton = new JButton();
        closeButtonsPanel = new JPanel();
        closeButton = new JButton();
        reopenButton = new JButton();
        declareButton = new JButton();
        dotsButton = new JButton();
        tabbedPane = new JTabbedPane();
        docsScroll = new JScrollPane();
        docsTable = new JTable();
        modifyAuthMenuItem.setText("modificar c\u00f3digo aut.rectificaci\u00f3n");
        modifyAuthMenuItem.addActionListener(this);
        popupMenu.add(modifyAuthMenuItem);
        cancelRectMenuItem.setText("cancelar rectificaci\u00f3n");
        cancelRectMenuItem.addActionListener(this);
        popupMenu.add(cancelRectMenuItem);
        deleteRejectedMenuItem.setText("borrar rechazados (pruebas)");
        deleteRejectedMenuItem.addActionListener(this);
        popupMenu.add(deleteRejectedMenuItem);
        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window releases the dialog.
        setDefaultCloseOperation(2);
        this.setTitle("Documentos en Libro de Boletas");
        mainPanel.setPreferredSize(new Dimension(792, 500));
        mainPanel.setLayout(new BorderLayout());
        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", 0, 0,
                null, new Color(0, 0, 255)));
        optionsPanel.setAlignmentX(0.0F);
        optionsPanel.setAlignmentY(0.0F);
        optionsPanel.setMaximumSize(new Dimension(2147483647, 150));
        optionsPanel.setMinimumSize(new Dimension(738, 155));
        optionsPanel.setPreferredSize(new Dimension(738, 140));
        optionsPanel.setLayout(new BorderLayout());
        formPanel.setLayout(new AbsoluteLayout());
        // Alignment 0 is FlowLayout.LEFT.
        buttonsPanel.setLayout(new FlowLayout(0, 5, 2));
        consultButton.setText("Consultar");
        consultButton.addActionListener(this);
        buttonsPanel.add(consultButton);
        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonsPanel.add(exportButton);
        formPanel.add(buttonsPanel, new AbsoluteConstraints(0, 81, 234, 27));
        libroLabel.setText("Libro Boletas");
        // In AbsoluteConstraints a width or height of -1 means the component's preferred size.
        formPanel.add(libroLabel, new AbsoluteConstraints(18, 27, -1, -1));
        libroField.setEditable(false);
        formPanel.add(libroField, new AbsoluteConstraints(117, 27, 153, -1));
        searchButton.setText("...");
        searchButton.addActionListener(this);
        formPanel.add(searchButton, new AbsoluteConstraints(270, 27, -1, -1));
        estadoLabel.setText("estado");
        formPanel.add(estadoLabel, new AbsoluteConstraints(270, 0, -1, -1));
        codAutLabel.setText("C\u00f3d.Aut.:");
        formPanel.add(codAutLabel, new AbsoluteConstraints(243, 90, -1, -1));
        optionsPanel.add(formPanel, "Center");
        totalsPanel.setPreferredSize(new Dimension(350, 100));
        totalsPanel.setLayout(new BorderLayout());
        totalsTable.setModel(new DefaultTableModel(new Object[0][], new String[] {"Concepto", "Valor"}));
        totalsScroll.setViewportView(totalsTable);
        totalsPanel.add(totalsScroll, "Center");
        optionsPanel.add(totalsPanel, "East");
        mainPanel.add(optionsPanel, "North");
        docsPanel.setBorder(BorderFactory.createTitledBorder(null, "Documentos", 0, 0, null, new Color(
                0, 0, 255)));
        docsPanel.setAlignmentX(0.0F);
        docsPanel.setAlignmentY(0.0F);
        docsPanel.setLayout(new BorderLayout());
        southPanel.setLayout(new BorderLayout());
        moveButton.setText("Mover Docs seleccionados a..");
        moveButton.addActionListener(this);
        moveButtonPanel.add(moveButton);
        southPanel.add(moveButtonPanel, "West");
        closeButton.setText("Cerrar Libro");
        closeButton.addActionListener(this);
        closeButtonsPanel.add(closeButton);
        reopenButton.setText("Reabrir Libro");
        reopenButton.addActionListener(this);
        closeButtonsPanel.add(reopenButton);
        declareButton.setText("Declarar Libro");
        declareButton.addActionListener(this);
        closeButtonsPanel.add(declareButton);
        dotsButton.setText("...");
        // The dots button gets a mouse listener rather than an action listener so the popup can
        // open at the press position.
        dotsButton.addMouseListener(this);
        closeButtonsPanel.add(dotsButton);
        southPanel.add(closeButtonsPanel, "East");
        docsPanel.add(southPanel, "South");
        docsTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        docsTable.addMouseListener(this);
        docsScroll.setViewportView(docsTable);
        tabbedPane.addTab("Boletas Electr\u00f3nicas", docsScroll);
        docsPanel.add(tabbedPane, "Center");
        mainPanel.add(docsPanel, "Center");
        getContentPane().add(mainPanel, "Center");
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == consultButton) {
            consult(evt);
        } else if (evt.getSource() == exportButton) {
            exportBook(evt);
        } else if (evt.getSource() == searchButton) {
            selectBook(evt);
        } else if (evt.getSource() == closeButton) {
            closeBook(evt);
        } else if (evt.getSource() == reopenButton) {
            reopenBook(evt);
        } else if (evt.getSource() == declareButton) {
            declareBook(evt);
        } else if (evt.getSource() == modifyAuthMenuItem) {
            modifyAuthCode(evt);
        } else if (evt.getSource() == cancelRectMenuItem) {
            cancelRectification(evt);
        } else if (evt.getSource() == deleteRejectedMenuItem) {
            deleteRejected(evt);
        } else if (evt.getSource() == moveButton) {
            moveDocuments(evt);
        }
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == docsTable) {
            openDocumentOnDoubleClick(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        if (evt.getSource() == dotsButton) {
            showPopupMenu(evt);
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    /**
     * Opens the selected document on a double click. The table row index is used directly as the
     * docs row index, so the table must stay in docs order. Column 2 holds the document id and the
     * extra field tipo its type. Types with a client, and the client-linked type, also pass the
     * row's idCliente; other types open without it.
     */
    private void openDocumentOnDoubleClick(MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return;
        }
        int selectedRow = docsTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        long idDoc = docs.getLong(selectedRow, 2);
        int dtype = docs.getExtraInt(selectedRow, "tipo").intValue();
        if (DocumentTypes.hasClient(dtype)) {
            InvoiceHelper.openRecordDialogWithIndex(this, false, idDoc, dtype,
                    docs.getExtraInt(selectedRow, "idCliente").intValue());
        } else if (dtype == DocumentTypes.CLIENT_LINKED_TYPE) {
            InvoiceHelper.openRecordDialogWithIndex(this, false, idDoc, dtype,
                    docs.getExtraInt(selectedRow, "idCliente").intValue());
        } else {
            InvoiceHelper.openRecordDialog(this, false, idDoc, dtype);
        }
    }

    /**
     * Only reachable when docs is non-null, since updateButtons disables export otherwise; a
     * default file name is passed to exportar.
     */
    private void exportBook(ActionEvent evt) {
        try {
            docs.exportar(this, "Informe_DocsEnLibroBol.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void consult(ActionEvent evt) {
        reloadBook();
        updateButtons();
    }

    /**
     * Refreshes both tables for the current book. It queries the documents filtered by libro.id,
     * then refetches the book so the labels and buttons see any state the server changed. On an
     * error the tables keep their old content and updateButtons is not run here. With no book it
     * only warns.
     */
    private void reloadBook() {
        if (libro == null) {
            UtilI.showWarning(this, "Indique libro");
            return;
        }

        try {
            docs = AppContext.ReportService.queryDocuments(AppContext.Session, 0, -1, null, libro.id, -1);
            libro = AppContext.DataAccess.getLibro(AppContext.Session,
                    libro.id);
            estadoLabel.setText("Estado: " + Libro.stateName(libro.state));
            codAutLabel.setText("C\u00f3d.Aut.Rec: " + libro.rectificationCode);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Column width values for the document table; the totals table below gets its own set of
        // twelve.
        int[] widths = new int[]{7, 11, 10, 17, 11, 9, 9, 9, 8, 9, 9, 9, 9,
            9};
        UtilI.fillTable(docsTable, widths, docs, 740);

        widths = new int[]{11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11};
        UtilI.fillTable(totalsTable, widths, docs.getInfTotales(), 740);

        updateButtons();
    }

    /**
     * Closes the book on the server and marks it state 3 locally before reloading. If the reload
     * fails, updateButtons still sees a closed book and enables reopen and declare rather than
     * close.
     */
    private void closeBook(ActionEvent evt) {
        try {
            AppContext.DataAccess.closeLibro(AppContext.Session, libro.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        libro.state = 3;
        reloadBook();
        updateButtons();
    }

    /**
     * Lets the user pick another book; a null result leaves the current book and tables as they
     * were.
     */
    private void selectBook(ActionEvent evt) {
        LibroPicker picker = new LibroPicker(this, true, true, true);
        if (picker.getResultado() == null) {
            return;
        }
        libro = (Libro) picker.getResultado();
        libroField.setText("" + libro);
        reloadBook();
        updateButtons();
    }

    /**
     * What reopening sends depends on the state. State 2 needs a confirmation and an authorization
     * code and sends reabAft true. State 5 needs a confirmation and sends rectify true. Any other
     * state, such as 3, sends both flags false with an empty code. Declining a prompt, or a null
     * code, stops before the server call.
     */
    private void reopenBook(ActionEvent evt) {
        boolean reabAft = false;
        boolean rectify = false;
        String authCode = "";
        if (libro.state == 2) {
            if (!UtilI.confirm(this, "Se reabrirá este libro para hacer las modificaciones que desee y volver a enviar libro.\n\nRecuerde que deberá pedir un código de autorización en página del SII para poder reenviar el libro.\n\nDesea continuar?")) {
                return;
            }
            authCode = UtilI.askText(this,
                    "Código de Autorización?\n\nIntroduzca con cuidado.", false);
            if (authCode == null) {
                return;
            }
            reabAft = true;
        } else if (libro.state == 5) {
            if (!UtilI.confirm(this, "Se reabrirá este libro para hacer correcciones y volver a enviar libro.\nDesea continuar?")) {
                return;
            }
            rectify = true;
        }

        try {
            AppContext.DataAccess.reopenLibro(AppContext.Session, libro.id,
                    reabAft, authCode, rectify);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reloadBook();
        updateButtons();
    }

    /**
     * Asks for confirmation, has the server declare the book, reports that sending is under way,
     * then reloads to show the new state.
     */
    private void declareBook(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro de enviar la declaración?")) {
            return;
        }

        try {
            AppContext.DataAccess.declareLibro(AppContext.Session, libro.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        UtilI.showTextDialog(this, true, "Ok, el Libro se encuentra en proceso de envío");
        reloadBook();
        updateButtons();
    }

    /**
     * Shows the popup at the mouse position relative to the pressed component.
     */
    private void showPopupMenu(MouseEvent evt) {
        popupMenu.show((Component) evt.getSource(), evt.getX(), evt.getY());
    }

    /**
     * Edits the rectification code, prefilled with the current one; null from the prompt stops
     * here. Once the server accepts it, the code and label are updated locally without reloading.
     * updateButtons then re-evaluates the code-dependent controls, so an empty answer hides the
     * code label and disables both rectification items.
     */
    private void modifyAuthCode(ActionEvent evt) {
        String authCode = UtilI.askText(this,
                "Código Autorización para Rectificación?", libro.rectificationCode, false);
        if (authCode == null) {
            return;
        }
        try {
            AppContext.DataAccess.setRectificationCode(AppContext.Session, libro.id, authCode);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        libro.rectificationCode = authCode;
        codAutLabel.setText("Cód.Aut.: " + libro.rectificationCode);
        updateButtons();
    }

    /**
     * Has the server remove the book's rejected documents, then reloads; the menu item for it is
     * hidden in initialize.
     */
    private void deleteRejected(ActionEvent evt) {
        try {
            AppContext.DataAccess.deleteRejected(AppContext.Session, libro.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reloadBook();
        updateButtons();
    }

    /**
     * After confirmation, cancels the rectification on the server and reloads to show whatever
     * state the server restored.
     */
    private void cancelRectification(ActionEvent evt) {
        if (!UtilI.confirm(this, "Se cancelará la rectificación.\n\nSi se hicieron cambios al libro después de iniciar la rectificación, éstos se deshacerán.\n\nDesea continuar?")) {
            return;
        }
        try {
            AppContext.DataAccess.cancelRectification(AppContext.Session, libro.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reloadBook();
        updateButtons();
    }

    /**
     * Reads the selected document ids before opening the picker, then moves them to the chosen
     * book and reloads. A null picker result stops here; with no rows selected an empty vector is
     * still sent.
     */
    private void moveDocuments(ActionEvent evt) {
        Vector docIds = collectSelectedDocIds();
        LibroPicker picker = new LibroPicker(this, true, true, false);
        if (picker.getResultado() == null) {
            return;
        }
        Libro dest = (Libro) picker.getResultado();
        try {
            AppContext.DataAccess.moveDocuments(AppContext.Session, docIds, dest.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reloadBook();
        updateButtons();
    }

    /**
     * Collects the idDoc extra field of each selected row, by table row index, as boxed Integers
     * in a raw Vector.
     */
    private Vector collectSelectedDocIds() {
        Vector docIds = new Vector();
        int[] selectedRows = UtilI.getSelectedRows(docsTable);
        for (int i = 0; i < selectedRows.length; i++) {
            int row = selectedRows[i];
            int id = docs.getExtraInt(row, "idDoc").intValue();
            docIds.add(id);
        }
        return docIds;
    }

}
