/*
 * Same category-tree picker as CategoryTreeDialog, but every data access uses the reutil.Usuario
 * passed to the constructor instead of AppContext.Session. That same context is handed to
 * ClassificationListDialog when browsing. It always starts on classification 1, with the browse
 * button enabled. loadTree builds a GroupTreeModel from the fetched tree, and acceptNode stores
 * the chosen node that is not a String, with its display text, for getSelected, getSelectedText
 * and isCategoryNode.
 */
package facturacion.cliente;

import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Classification;
import reutil.UtilI;

/**
 * Lista de categorías, árbol
 */
public class CategoryTreeDialogWithContext extends javax.swing.JDialog implements ActionListener, MouseListener, WindowListener, TreeSelectionListener {

    /**
     * The accepted tree node; null until acceptNode succeeds, and it stays null after cancel or
     * close.
     */
    private Object selected = null;
    /**
     * Display text built in acceptNode; null until a node is accepted.
     */
    private String selectedText = null;
    /**
     * Classification whose tree is shown; openBrowse replaces it.
     */
    private Classification category;
    private Vector items;
    private GroupTreeModel treeModel;
    /**
     * Context used for every DataAccess call and passed on to ClassificationListDialog. It is
     * assigned before initComponents and the first fetch, which need it.
     */
    private reutil.Usuario context;

    /** 
     * Creates new form CategoryTreeDialogWithContext
     */
    public CategoryTreeDialogWithContext(JDialog parent, boolean modal, reutil.Usuario context) {
        super(parent, modal);
        this.context = context;
        initComponents();
        try {
            // If the classification cannot be fetched, the dialog is disposed without being shown,
            // leaving getSelected null.
            category = AppContext.DataAccess.getClassification(this.context, 1);
        } catch (Exception e) {
            dispose();
            return;
        }
        classField.setText(category.name);
        loadTree();
        updateAcceptEnabled();
        UtilI.showWindow(this);
    }

    /**
     * Accept is allowed only when a node is selected and that node's object is not a String.
     */
    private void updateAcceptEnabled() {
        acceptButton.setEnabled(tree.getSelectionPath() != null && !(tree.getSelectionPath().getLastPathComponent() instanceof String));
    }

    /**
     * On a failed fetch the error is shown and the tree keeps whatever model it already had.
     * Unlike CategoryTreeDialog, it never clears the tree model when nothing has been loaded yet.
     */
    private void loadTree() {
        try {
            items = AppContext.DataAccess.getCategoryTree(context, category.id);
        } catch (Exception e) {
            reutil.UtilI.showError(this, e);
            return;
        }
        treeModel = new GroupTreeModel(items, category.name);
        tree.setModel(treeModel);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        mainPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        classLabel = new javax.swing.JLabel();
        classField = new javax.swing.JTextField();
        browseButton = new javax.swing.JButton();
        categoryLabel = new javax.swing.JLabel();
        scrollPane = new javax.swing.JScrollPane();
        tree = new javax.swing.JTree();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Categoría");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(260, 460, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 460, -1, -1));

        classLabel.setText("Clasificación");
        mainPanel.add(classLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        classField.setEditable(false);
        mainPanel.add(classField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 279, -1));

        browseButton.setText("...");
        browseButton.addActionListener(this);

        mainPanel.add(browseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 27, -1, -1));

        categoryLabel.setText("Categorías");
        mainPanel.add(categoryLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        scrollPane.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        tree.addTreeSelectionListener(this);
        tree.addMouseListener(this);

        scrollPane.setViewportView(tree);

        mainPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 315, 378));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 350, 490));

        pack();
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        if (evt.getSource() == cancelButton) {
            cancel(evt);
        } else if (evt.getSource() == acceptButton) {
            acceptSelection(evt);
        } else if (evt.getSource() == browseButton) {
            openBrowse(evt);
        }
    }

    public void mouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getSource() == tree) {
            onDoubleClick(evt);
        }
    }

    public void mouseEntered(java.awt.event.MouseEvent evt) {
    }

    public void mouseExited(java.awt.event.MouseEvent evt) {
    }

    public void mousePressed(java.awt.event.MouseEvent evt) {
    }

    public void mouseReleased(java.awt.event.MouseEvent evt) {
    }

    public void windowActivated(java.awt.event.WindowEvent evt) {
    }

    public void windowClosed(java.awt.event.WindowEvent evt) {
    }

    public void windowClosing(java.awt.event.WindowEvent evt) {
        if (evt.getSource() == this) {
            closeDialog(evt);
        }
    }

    public void windowDeactivated(java.awt.event.WindowEvent evt) {
    }

    public void windowDeiconified(java.awt.event.WindowEvent evt) {
    }

    public void windowIconified(java.awt.event.WindowEvent evt) {
    }

    public void windowOpened(java.awt.event.WindowEvent evt) {
    }

    public void valueChanged(TreeSelectionEvent evt) {
        if (evt.getSource() == tree) {
            onTreeSelection(evt);
        }
    }

    /**
     * The browse list is opened with the same context. A null value means nothing was chosen, so
     * the classification and tree are left unchanged.
     */
    private void openBrowse(java.awt.event.ActionEvent evt) {
        ClassificationListDialog dialog = new ClassificationListDialog(this, true, context);
        if (dialog.getSelectedValue() == null) {
            return;
        }
        category = dialog.getSelectedValue();
        classField.setText(category.name);
        loadTree();
        updateAcceptEnabled();
    }

    /**
     * Double-click relies on acceptNode to ignore an empty selection and String nodes.
     */
    private void onDoubleClick(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return;
        }
        acceptNode();
    }

    private void onTreeSelection(TreeSelectionEvent evt) {
        updateAcceptEnabled();
    }

    private void acceptSelection(java.awt.event.ActionEvent evt) {
        acceptNode();
    }

    private void cancel(java.awt.event.ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Category nodes use their name as the text; any other node is prefixed by its parent's text,
     * so a parent "A" and a node "B" give "A -> B".
     */
    private void acceptNode() {
        if (tree.getSelectionPath() != null && !(tree.getSelectionPath().getLastPathComponent() instanceof String)) {
            selected = tree.getSelectionPath().getLastPathComponent();
            if (selected instanceof Category) {
                selectedText = ((Category) selected).name;
            } else {
                String classification = "" + tree.getSelectionPath().getParentPath().getLastPathComponent();
                selectedText = classification + " -> " + selected;
            }
            setVisible(false);
            dispose();
        }
    }

    public Object getSelected() {
        return selected;
    }

    /**
     * True only after a Category node was accepted.
     */
    public boolean isCategoryNode() {
        return selected != null && selected instanceof Category;
    }

    public String getSelectedText() {
        return selectedText;
    }

    /**
     * Closing the window behaves like cancel and leaves selected and selectedText unchanged.
     */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    // Variables declaration
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton browseButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel categoryLabel;
    private javax.swing.JTextField classField;
    private javax.swing.JLabel classLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTree tree;
    // End of variables declaration
    
}
