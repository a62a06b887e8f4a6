/*
 * Dialog for printing a letter. It loads the list of letter templates into a table, builds a
 * PrintPreview for the selected row and prints through it. Row selection reaches selectCard and
 * updateNavigation through SelectionRefreshListener5. The previewer field holds the shared state:
 * the page buttons and the print button act only while it is non-null.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.UtilI;

public class CardPrintDialog extends JDialog implements ActionListener {

	/**
	 * Rows loaded by loadCards; selectCard reads each row's "id" extra from it by the same row
	 * index as the table.
	 */
	private reutil.Informe cardModel;
	/**
	 * Print configuration fetched for the selected row and handed to the previewer.
	 */
	private facturacion.ent.PrintConfig selectedDocument;

	/**
	 * Null when no row is selected or the last load failed; the navigation and print handlers
	 * check for this.
	 */
	private PrintPreview previewer;
	private JButton printButton;
    private JButton nextButton;
    private JButton prevButton;
    private JLabel step1Label;
    private JLabel step2Label;
    private JPanel contentPanel;
    private JPanel spacerPanel;
    private JPanel tablePanel;
    private JScrollPane tableScroll;
    private JLabel pageLabel;
    private JPanel navPanel;
    private JPanel previewPanel;
    private JTable cardTable;

	
    public CardPrintDialog(JFrame aparent, boolean amodal) {

        super(aparent, amodal);
        initComponents();
        // If the list can't be loaded, the error has already been shown, and the dialog is
        // disposed before the selection listener is attached or the window is shown.
        if (!loadCards()) {
            dispose();
            return;
        }

        cardTable.getSelectionModel().addListSelectionListener(new SelectionRefreshListener5(this));

        
        UtilI.showWindow(this);
        
    }

    /**
     * Hides the page controls when there is no preview. Otherwise each button is enabled only if a
     * page exists in its direction, which keeps the unchecked index changes in goPrevious and
     * goNext in range.
     */
    final void updateNavigation() {
        navPanel.setVisible(previewer != null);
        if (previewer != null) {
            // Example: index 0 of 3 pages gives next enabled (1 < 3) and previous disabled (1 > 1
            // is false).
            nextButton.setEnabled(previewer.getPageIndex() + 1 < previewer.getPageCount());
            prevButton.setEnabled(previewer.getPageIndex() + 1 > 1);
        }

    }


    /**
     * Returns false after showing the error, so the constructor can dispose the dialog.
     */
    private boolean loadCards() {
        
    	try {
            cardModel = AppContext.CatalogService.getBases(AppContext.Session, DocumentTypes.letterType);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }

        UtilI.fillTable(cardTable, new int[]{100}, cardModel);

        return true;
        
    }

    
    
    /**
     * Discards the old preview first, then builds a new one for the selected row. Returns false
     * only when fetching the configuration fails; the panel is then left empty and previewer stays
     * null.
     */
    final boolean selectCard() {
        int row = cardTable.getSelectedRow();

        previewPanel.removeAll();
        previewer = null;

        // No selection: leave an empty panel and previewer null, so updateNavigation hides the
        // page controls.
        if (row == -1) {
            previewPanel.setLayout(new BorderLayout());
            repaint();
            return true;
        }

        int cardId = cardModel.getExtraInt(row, "id");
        try {
            selectedDocument = AppContext.CatalogService.getPrintConfig(AppContext.Session, cardId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        
        // The PrintPreview constructor adds its own panel to previewPanel and lays the document
        // out, so the page count is known right after this call.
        previewer = new PrintPreview(this, previewPanel, selectedDocument);
        pageLabel.setText("Página " + (previewer.getPageIndex() + 1) + " de " + previewer.getPageCount());
        return true;
    
    }

	
	private void initComponents() {
        contentPanel = new JPanel();
        tablePanel = new JPanel();
        tableScroll = new JScrollPane();
        cardTable = new JTable();
        previewPanel = new JPanel();
        navPanel = new JPanel();
        pageLabel = new JLabel();
        spacerPanel = new JPanel();
        prevButton = new JButton();
        nextButton = new JButton();
        printButton = new JButton();
        step1Label = new JLabel();
        step2Label = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Impresión de Carta u Otro");
        // Every component is placed at fixed coordinates through AbsoluteLayout.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        tablePanel.setBorder(BorderFactory.createTitledBorder(null, "Cartas", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        tablePanel.setLayout(new BorderLayout());

        // Placeholder model; loadCards replaces it with the loaded data.
        cardTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        tableScroll.setViewportView(cardTable);

        tablePanel.add(tableScroll, java.awt.BorderLayout.CENTER);

        contentPanel.add(tablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 45, 225, 333));

        previewPanel.setBorder(BorderFactory.createTitledBorder(null, "Preview", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        previewPanel.setLayout(new BorderLayout());

        contentPanel.add(previewPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 45, 432, 333));

        pageLabel.setText("Página 1 de 1");
        navPanel.add(pageLabel);

        navPanel.add(spacerPanel);

        prevButton.setText("<");
        prevButton.addActionListener(this);
        navPanel.add(prevButton);

        nextButton.setText(">");
        nextButton.addActionListener(this);
        navPanel.add(nextButton);

        contentPanel.add(navPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 378, 288, -1));

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        contentPanel.add(printButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(603, 382, -1, -1));

        step1Label.setFont(new Font("Tahoma", 1, 12));
        step1Label.setForeground(new Color(0, 0, 255));
        step1Label.setText("1.- SELECCIONE CARTA:");
        contentPanel.add(step1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

        step2Label.setFont(new Font("Tahoma", 1, 12));
        step2Label.setForeground(new Color(0, 0, 255));
        step2Label.setText("2.- IMPRIMIR:");
        contentPanel.add(step2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 18, -1, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 693, 414));

        pack();
    }
	
	

	/**
	 * All three buttons share this listener; the event source chooses the action.
	 */
	public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == prevButton) {
            goPrevious(ev);
        } else if (ev.getSource() == nextButton) {
            goNext(ev);
        } else if (ev.getSource() == printButton) {
            printCard(ev);
        }
    }



	/**
	 * The label is refreshed before updateNavigation re-checks which buttons stay enabled.
	 */
	private void goPrevious(ActionEvent ev) {
        if (previewer == null) {
            return;
        }
        previewer.setPageIndex(previewer.getPageIndex() - 1);
        pageLabel.setText("Página " + (previewer.getPageIndex() + 1) + " de " + previewer.getPageCount());
        repaint();
        updateNavigation();
    }

    private void goNext(ActionEvent ev) {
        if (previewer == null) {
            return;
        }
        previewer.setPageIndex(previewer.getPageIndex() + 1);
        pageLabel.setText("Página " + (previewer.getPageIndex() + 1) + " de " + previewer.getPageCount());
        repaint();
        updateNavigation();
    }

    /**
     * Printing and its error messages happen inside printDocument; nothing else follows here.
     */
    private void printCard(ActionEvent ev) {

        if (previewer == null || !previewer.printDocument()) {
            return;
        }
        
        
    }
}
