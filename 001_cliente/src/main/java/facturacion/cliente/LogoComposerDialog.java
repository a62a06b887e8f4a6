/*
 * Lets the user compose several images onto one canvas of canvasWidth x canvasHeight pixels, then
 * export it as PNG or print it. Each image is wrapped in a Logo and kept in the logos list, which
 * PreviewPanel13 reads by reference, so edits show on the next repaint. Every button goes through
 * actionPerformed. Handlers change the list, rebuild the table (whose row i is logos.get(i)),
 * repaint, restore the selection and update which buttons are enabled. Changing the canvas size
 * rebuilds the preview so its scale matches.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.Units;
import reutil.Informe;
import reutil.ImprimidorImagen;
import reutil.Util;
import reutil.UtilI;

public class LogoComposerDialog extends JDialog implements ActionListener, WindowListener {

    /**
     * Pixel size of the final image. Logo sizes new images from it, PreviewPanel13 draws and
     * exports at it, and the two size edit buttons replace it.
     */
    int canvasWidth = 755; //en pixeles
    int canvasHeight = 130;
    private PreviewPanel13 preview;
    /**
     * On-screen size of the preview, set by updatePreviewLayout to keep the canvas aspect ratio.
     * PreviewPanel13 scales its drawing by previewWidth / canvasWidth and previewHeight /
     * canvasHeight.
     */
    int previewWidth;
    int previewHeight;
    /**
     * Shared with the preview panel. List order is both the table row order and the drawing order,
     * so later logos cover earlier ones.
     */
    private ArrayList<Logo> logos = new ArrayList<Logo>();
    private JButton shrinkButton;
    private JButton growButton;
    private JButton addButton;
    private JButton exportButton;
    private JButton printButton;
    private JButton moveRightButton;
    private JButton moveDownButton;
    private JButton moveLeftButton;
    private JButton moveUpButton;
    private JButton editMmSizeButton;
    private JButton editPixelSizeButton;
    private JButton removeButton;
    private JButton replaceButton;
    private JLabel posXLabel;
    private JLabel percentNoteLabel;
    private JLabel pixelsLabel;
    private JLabel resolutionLabel;
    private JLabel pngNoteLabel;
    private JLabel previewLabel;
    private JLabel optimalLabel;
    private JLabel mmLabel;
    private JLabel posYLabel;
    private JLabel sizeLabel;
    private JPanel mainPanel;
    private JPanel tablePanel;
    private JPanel logosPanel;
    private JPanel toolbarPanel;
    private JPanel exportPanel;
    private JScrollPane tableScroll;
    private JPanel previewContainer;
    private JTable logosTable;
    /**
     * Read-only. They show the canvas size in pixels and in mm and change only through the two
     * "..." buttons.
     */
    private JTextField mmSizeField;
    private JTextField pixelSizeField;

    /**
     * Buttons that act on a logo are enabled only while the table has a selection; add, export,
     * print and the size edits stay enabled. Called after each change and by SelectionHandler2.
     */
    final void updateButtonStates() {
        int row = logosTable.getSelectedRow();

        removeButton.setEnabled(row != -1);
        replaceButton.setEnabled(row != -1);

        growButton  .setEnabled(row != -1);
        shrinkButton.setEnabled(row != -1);

        moveRightButton.setEnabled(row != -1);
        moveLeftButton .setEnabled(row != -1);

        moveDownButton.setEnabled(row != -1);
        moveUpButton  .setEnabled(row != -1);

    }
    
    /** Creates new form LogoComposerDialog */
    public LogoComposerDialog(JFrame parent) {
        // Non-modal, so the parent frame stays usable. initComponents must run first because every
        // later step uses the widgets it creates, including the previewContainer measured by
        // updatePreviewLayout.
        super(parent, false);
        initComponents();
        this.logosTable.getSelectionModel().addListSelectionListener(new SelectionHandler2(this));
        updateSizeFields();
        refreshTable();
        updatePreviewLayout();
        refreshView();
        updateButtonStates();
        UtilI.showWindow(this);
    }

    private void updatePreviewLayout() {
        // BorderLayout first, so that the preview fills the container and pack gives the container
        // a real size to measure.
        previewContainer.setLayout(new BorderLayout());
        preview = new PreviewPanel13(this, this, this.previewContainer);
        preview.setLogos(logos);
        previewContainer.add(preview, 0);
        pack();
        int conW = previewContainer.getWidth();
        int conH = previewContainer.getHeight();
        int imgW = canvasWidth;
        int imgH = canvasHeight;
        // Compares aspect ratios by cross-multiplying instead of dividing. With a 765 x 135
        // container and the 755 x 130 canvas, 135*755=101925 exceeds 130*765=99450, so width
        // limits: previewWidth 764 and previewHeight 130*764/755 = 131.
        if (conH * imgW > imgH * conW) {//proporcion de old mas ancha que la nueva
            previewWidth = conW - 1;
            previewHeight = imgH * previewWidth / imgW;
        } else { //en este caso la proporcion es igual o el nuevo es mas ancho
            // Height limits here, and the width follows the canvas ratio, truncated by integer
            // division.
            previewHeight = conH - 1;
            previewWidth = imgW * previewHeight / imgH;
        }
        preview.setPreferredSize(new Dimension(previewWidth, previewHeight));
        System.out.println(preview.getWidth() + ", " + preview.getHeight());
        // FlowLayout honours the preferred size set above instead of stretching the preview, so it
        // keeps the canvas proportions.
        previewContainer.setLayout(new FlowLayout());
        pack();
        previewContainer.repaint();
    }

    private void updateSizeFields() {
        pixelSizeField.setText("" + canvasWidth + " x " +  canvasHeight );
        // Treats 144 pixels as one inch (254/1440 = 25.4/144) and truncates, so the 755 x 130
        // default shows as 133 x 22 mm.
        int mmW = canvasWidth * 254 / 1440;
        int mmH = canvasHeight * 254 / 1440;
        mmSizeField.setText("" + mmW + " x " + mmH);
    }

    private void refreshTable() {
        // Rows are added in list order, so a selected row index is also the index into logos used
        // by every handler.
        String[] columnTitles = { "Archivo", "Porte Orig X", "Porte Orig Y", "Pos X", "Pos Y", "% resize"};
        Informe report = new Informe();
        for (int i = 0; i < logos.size(); i++) {
            Logo logo = logos.get(i);
            String archivo = logo.file.getName();
            report.agregarComoFila(new Object[]
            {
                archivo, logo.image.getWidth(),  logo.image.getHeight(), logo.x, logo.y, logo.percent+"%"
            });  
        }
        report.setTitulosColumnas(columnTitles);
        // Columns 1 to 5 hold numbers, and the widths array has one entry per title.
        report.formatearCifras(new int[]{1, 2, 3, 4, 5});

        int[] colWidths = new int[]{40, 15, 15, 10, 10, 10};
        UtilI.fillTable(logosTable, colWidths, report);
    }

    private void refreshView() {
        this.repaint();
    }

    /**
     * Builds every widget at fixed positions under AbsoluteLayout and registers this dialog as the
     * action listener of every button. The four-column placeholder model is replaced by
     * refreshTable.
     */
    private void initComponents()
    {//GEN-BEGIN:initComponents

        mainPanel = new JPanel();
        resolutionLabel = new JLabel();
        previewLabel = new JLabel();
        previewContainer = new JPanel();
        pixelSizeField = new JTextField();
        pixelsLabel = new JLabel();
        optimalLabel = new JLabel();
        mmSizeField = new JTextField();
        mmLabel = new JLabel();
        logosPanel = new JPanel();
        tablePanel = new JPanel();
        tableScroll = new JScrollPane();
        logosTable = new JTable();
        toolbarPanel = new JPanel();
        addButton = new JButton();
        removeButton = new JButton();
        replaceButton = new JButton();
        posXLabel = new JLabel();
        moveLeftButton = new JButton();
        moveRightButton = new JButton();
        posYLabel = new JLabel();
        moveUpButton = new JButton();
        moveDownButton = new JButton();
        sizeLabel = new JLabel();
        shrinkButton = new JButton();
        growButton = new JButton();
        editPixelSizeButton = new JButton();
        editMmSizeButton = new JButton();
        exportPanel = new JPanel();
        exportButton = new JButton();
        printButton = new JButton();
        pngNoteLabel = new JLabel();
        percentNoteLabel = new JLabel();

        // Closing also reaches windowClosing, which hides and disposes the dialog explicitly.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Utilidad para unir varios logos en una sola imagen");
        addWindowListener(this);

        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        resolutionLabel.setText("Resolución de imagen final: (ancho x alto)");
        mainPanel.add(resolutionLabel, new AbsoluteConstraints(27, 396, -1, -1));

        previewLabel.setText("Preview de Imagen compuesta:");
        mainPanel.add(previewLabel, new AbsoluteConstraints(18, 18, -1, -1));

        previewContainer.setPreferredSize(new Dimension(396, 99));
        previewContainer.setLayout(new BorderLayout());
        mainPanel.add(previewContainer, new AbsoluteConstraints(18, 36, 765, 135));

        pixelSizeField.setEditable(false);
        mainPanel.add(pixelSizeField, new AbsoluteConstraints(27, 414, 90, -1));

        pixelsLabel.setText("(pixeles)");
        mainPanel.add(pixelsLabel, new AbsoluteConstraints(162, 414, -1, -1));

        optimalLabel.setText("Óptimo para imprimir en: (aunque es relativo)");
        mainPanel.add(optimalLabel, new AbsoluteConstraints(27, 441, -1, -1));

        mmSizeField.setEditable(false);
        mainPanel.add(mmSizeField, new AbsoluteConstraints(27, 459, 90, -1));

        mmLabel.setText("(mm)");
        mainPanel.add(mmLabel, new AbsoluteConstraints(162, 459, -1, -1));

        logosPanel.setBorder(BorderFactory.createTitledBorder(null, "Logos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
        logosPanel.setLayout(new BorderLayout());

        tablePanel.setLayout(new BorderLayout());

        logosTable.setModel(new DefaultTableModel(new Object [][] {
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null},
            {null, null, null, null}
        }, new String [] {
            "Title 1", "Title 2", "Title 3", "Title 4"
        }));
        tableScroll.setViewportView(logosTable);

        tablePanel.add(tableScroll, "Center");

        logosPanel.add(tablePanel, "Center");

        toolbarPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        addButton.setText("Agregar");
        addButton.addActionListener(this);

        toolbarPanel.add(addButton);

        removeButton.setText("Quitar");
        removeButton.addActionListener(this);

        toolbarPanel.add(removeButton);

        replaceButton.setText("Reemplazar");
        replaceButton.addActionListener(this);

        toolbarPanel.add(replaceButton);

        posXLabel.setText("pos.X:");
        toolbarPanel.add(posXLabel);

        moveLeftButton.setText("<");
        moveLeftButton.addActionListener(this);

        toolbarPanel.add(moveLeftButton);

        moveRightButton.setText(">");
        moveRightButton.addActionListener(this);

        toolbarPanel.add(moveRightButton);

        posYLabel.setText("pos.Y:");
        toolbarPanel.add(posYLabel);

        moveUpButton.setText("^");
        moveUpButton.addActionListener(this);

        toolbarPanel.add(moveUpButton);

        moveDownButton.setText("v");
        moveDownButton.addActionListener(this);

        toolbarPanel.add(moveDownButton);

        sizeLabel.setText("porte:");
        toolbarPanel.add(sizeLabel);

        shrinkButton.setText("-");
        shrinkButton.addActionListener(this);

        toolbarPanel.add(shrinkButton);

        growButton.setText("+");
        growButton.addActionListener(this);

        toolbarPanel.add(growButton);

        logosPanel.add(toolbarPanel, "South");

        mainPanel.add(logosPanel, new AbsoluteConstraints(18, 180, 765, 189));

        editPixelSizeButton.setText("...");
        editPixelSizeButton.addActionListener(this);

        mainPanel.add(editPixelSizeButton, new AbsoluteConstraints(117, 414, -1, -1));

        editMmSizeButton.setText("...");
        editMmSizeButton.addActionListener(this);

        mainPanel.add(editMmSizeButton, new AbsoluteConstraints(117, 459, -1, -1));

        exportPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        exportButton.setText("Exportar PNG");
        exportButton.addActionListener(this);

        exportPanel.add(exportButton);

        printButton.setText("Imprimir");
        printButton.addActionListener(this);

        exportPanel.add(printButton);

        mainPanel.add(exportPanel, new AbsoluteConstraints(486, 441, 306, 36));

        pngNoteLabel.setText("- Se recomiendan imágenes formato PNG");
        mainPanel.add(pngNoteLabel, new AbsoluteConstraints(360, 387, -1, -1));

        percentNoteLabel.setText("- Ojalá el % resize no sobrepase el 100 para ningún logo");
        mainPanel.add(percentNoteLabel, new AbsoluteConstraints(360, 405, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 801, 486));

        pack();
    }//GEN-END:initComponents

    /**
     * Dispatches by comparing the event source with each button field by identity. A source that
     * matches none is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addButton)
            onAdd(e);
        else if (e.getSource() == removeButton)
            onRemove(e);
        else if (e.getSource() == replaceButton)
            onReplace(e);
        else if (e.getSource() == moveLeftButton)
            onMoveLeft(e);
        else if (e.getSource() == moveRightButton)
            onMoveRight(e);
        else if (e.getSource() == moveUpButton)
            onMoveUp(e);
        else if (e.getSource() == moveDownButton)
            onMoveDown(e);
        else if (e.getSource() == shrinkButton)
            onShrink(e);
        else if (e.getSource() == growButton)
            onGrow(e);
        else if (e.getSource() == editPixelSizeButton)
            onEditPixelSize(e);
        else if (e.getSource() == editMmSizeButton)
            onEditMmSize(e);
        else if (e.getSource() == exportButton)
            onExportPng(e);
        else if (e.getSource() == printButton)
            onPrint(e);
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    /**
     * Reacts only to events from this dialog itself.
     */
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this)
            closeDialog(e);
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    private void onAdd(ActionEvent e) {
        File file = UtilI.chooseFile(this, "Imagen?", ".png;.jpg");
        if (file == null) return;
        Logo logo;
        // Staggers new logos 110 pixels apart, clamped to 60 pixels before the right edge and
        // rounded down to an even column to match the 2-pixel move steps. With the 755 default and
        // seven logos, 770 exceeds 695, which is odd, so x becomes 694.
        int x= logos.size()*110;
        if (x > (canvasWidth-60)) 
        {
            x= (canvasWidth-60) ;
            if (x % 2 != 0) x--;//col par
        }
        try {
            // A file that fails to load is reported, and the list is left unchanged.
            logo = new Logo(this, file, x, -1);
        } catch (Exception e2) {
            UtilI.showError(this, e2);
            return;
        }
        logos.add(logo);
        refreshTable();
        refreshView();

        // Selects the new last row so the move and size buttons act on it at once.
        logosTable.setRowSelectionInterval(logos.size() - 1, logos.size() - 1);
        updateButtonStates();

    }

    private void closeDialog(WindowEvent evt) {
        this.setVisible(false);
        dispose();
    }

    private void onRemove(ActionEvent e) {
        // The button is enabled only with a selection. getSelectedRow gives the lowest selected
        // row, so only that one logo is removed.
        int row = logosTable.getSelectedRow();
        logos.remove(row);
        refreshTable();
        refreshView();
        updateButtonStates();
    }

    private void onMoveLeft(ActionEvent e) {
        // Moves every selected logo 2 pixels left. Positions have no bounds here, and any part
        // outside the canvas is clipped when drawn.
        int[] rows = UtilI.getSelectedRows(logosTable);
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            logos.get(row).x -= 2;
        }
        refreshTable();
        refreshView();
        // Restores the selection after the table is refilled so repeated clicks keep acting on the
        // same logos.
        UtilI.selectRows(logosTable, rows);
        updateButtonStates();
    }

    private void onMoveRight(ActionEvent e) {
        int[] rows = UtilI.getSelectedRows(logosTable);
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            // Same as onMoveLeft, in the other direction.
            logos.get(row).x += 2;
        }
        refreshTable();
        refreshView();
        UtilI.selectRows(logosTable, rows);
        updateButtonStates();
    }

    private void onMoveUp(ActionEvent e) {
        // Y grows downward, so moving up subtracts.
        int[] rows = UtilI.getSelectedRows(logosTable);
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            logos.get(row).y -= 2;
        }
        refreshTable();
        refreshView();
        UtilI.selectRows(logosTable, rows);
        updateButtonStates();
    }

    private void onMoveDown(ActionEvent e) {
        int[] rows = UtilI.getSelectedRows(logosTable);
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            logos.get(row).y += 2;
        }
        refreshTable();
        refreshView();
        UtilI.selectRows(logosTable, rows);
        updateButtonStates();
    }

    private void onGrow(ActionEvent e) {
        // Acts on every selected logo, like the move handlers.
        int[] rows = UtilI.getSelectedRows(logosTable);
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            Logo logo = logos.get(row);
            // Height grows by 2, and Logo.setHeight recomputes width and percent from the image's
            // aspect ratio.
            logo.setHeight(logo.height + 2);
        }
        refreshTable();
        refreshView();
        UtilI.selectRows(logosTable, rows);
        updateButtonStates();
    }

    private void onShrink(ActionEvent e) {
        int[] rows = UtilI.getSelectedRows(logosTable);
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            Logo logo = logos.get(row);
            // Height shrinks by 2, and width follows through Logo.setHeight.
            logo.setHeight(logo.height - 2);
        }
        refreshTable();
        refreshView();
        UtilI.selectRows(logosTable, rows);
        updateButtonStates();
    }

    private void onExportPng(ActionEvent e) {
        // Renders at full canvas resolution rather than the scaled on-screen copy. Any exception
        // from writing is shown in a dialog.
        File file = UtilI.chooseSaveFile( this, "Imagen PNG","img1.png");
        try {
            preview.exportPng(file);
        } catch (Exception e2) {
            UtilI.showError(this,e2);
        }
    }

    private void onEditPixelSize(ActionEvent e) {
        String size = UtilI.askText(this,"ancho x alto? (por ej. 300x100)",pixelSizeField.getText(), false );
        if (size == null) return ;
        // Lower-casing lets an upper-case X separate the numbers too. Anything other than exactly
        // two numbers is rejected before the canvas changes.
        Vector<Integer> sizes = Util.splitNumbers(size.toLowerCase(),"x",1) ;
        if (sizes ==null || sizes.size() !=2) {
            UtilI.showMessage(this, "Indique correctas dimensiones, separadas por una x");
            return;
        }
        // Logos keep their positions and sizes; only the canvas and the preview change.
        canvasWidth= sizes.get(0);
        canvasHeight = sizes.get(1);
        updateSizeFields();
        updateButtonStates();
        // The old preview is removed first because updatePreviewLayout adds a new one sized for
        // the new aspect ratio.
        previewContainer.removeAll();
        updatePreviewLayout();
        refreshView();

    }

    private void onReplace(ActionEvent e) {
        File file = UtilI.chooseFile(this,"Imagen?",".png;.jpg");
        if (file == null) return;
        // The new logo keeps the old x, but y restarts at 0 and the size is recomputed for the new
        // image.
        int row = logosTable.getSelectedRow();
        Logo oldLogo = logos.get(row);
        Logo logo;
        try {
            logo = new Logo(this, file, oldLogo.x, -1);
        } catch (Exception e2) {
            UtilI.showError(this, e2);
            return;
        }
        logos.set(row, logo);
        refreshTable();
        refreshView();

        // Reselects the replaced row so the buttons keep acting on it.
        logosTable.setRowSelectionInterval(row, row);
        updateButtonStates();
    }

    private void onEditMmSize(ActionEvent e) {
        String size = UtilI.askText(this,"ancho x alto? (en mm, por ej. 100x20)",mmSizeField.getText(), false );
        if (size == null) return ;
        Vector<Integer> sizes = Util.splitNumbers(size.toLowerCase(),"x",3) ;
        if (sizes ==null || sizes.size() !=2) {
            UtilI.showMessage(this, "Indique correctas dimensiones, separadas por una x");
            return;
        }
        // Inverse of updateSizeFields, truncating both ways. 100 x 20 mm becomes 566 x 113 pixels,
        // which then displays as 99 x 19 mm.
        canvasWidth= sizes.get(0) * 1440 / 254;
        canvasHeight = sizes.get(1) * 1440 / 254;
        updateSizeFields();
        updateButtonStates();
        previewContainer.removeAll();
        updatePreviewLayout();
        refreshView();
    }

    private void onPrint(ActionEvent e) {
        // Prints the full-resolution rendering at half of what Units.convertPixels gives for each
        // canvas dimension.
        ImprimidorImagen dlg = new ImprimidorImagen(this, null);
        dlg.setDatos(preview.renderImage());
        dlg.setImageSize(Units.convertPixels(canvasWidth)/2, Units.convertPixels(canvasHeight)/2);
        dlg.imprime();
    }
   

}
