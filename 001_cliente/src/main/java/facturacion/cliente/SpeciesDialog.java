/*
 * Modal Swing dialog for editing a working copy of a document line that records a liquidation of
 * species sold to a customer. The line holds a printed description, a quantity, a net total, a tax
 * treatment and the type of the liquidated document. The constructor copies the line, builds the
 * widgets, fills them from the line, applies the mode's edit rules through refreshEnabled and
 * shows the window. Button and field events go through actionPerformed to handlers. saveLine
 * validates the fields, writes them into the copy and sets confirmed, and getResult hands the copy
 * back only after such a save.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DescriptionTemplate;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.Tax;
import facturacion.ent.TaxLine;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for every widget, and each interface method sends the event to a
 * handler chosen by its source component.
 */
public class SpeciesDialog extends JDialog implements ActionListener,ItemListener,KeyListener,MouseListener,ListSelectionListener{
	/**
	 * Modes used here: 3 allows editing quantity, total and tax choice; 2 disables Save and
	 * Cancel; 4 enables the document-type button only when the line's document type is not
	 * supported online.
	 */
	private int mode;
	/**
	 * Working copy of the caller's line; every edit lands here, so the caller's object is left as
	 * it was.
	 */
	private DocumentLine detail;
	/**
	 * Set only at the end of a successful saveLine; getResult returns null while it is false.
	 */
	private boolean confirmed=false;
	
	

	public SpeciesDialog(JDialog parent,boolean modal,int priceMode,DocumentLine det,int mode){
		super(parent,modal);
		// If copying fails, the error is shown and the constructor returns before any widget is
		// built or the window shown.
		try{detail=det.copy();}catch(Exception e){UtilI.showError(this,e);return;}		
		this.mode=mode;
		initComponents();
		// The extra-tax option and its list and buttons stay hidden, so the user can still see the
		// IVA-and-others choice only when it was loaded from the line.
		ivaOtherRadio.setVisible(false);
		speciesScroll.setVisible(false);
		addButton.setVisible(false);
		removeButton.setVisible(false);
		if(priceMode==3){
			priceLabel.setText("Precio U. ** CON IVA **");
		}
		
		//DESCRIPTION
		String s=Util.toDisplayText(det.description);
		descriptionArea.setText(s);
		
		//TAXES
		if(det.taxInfo.type==1){
			exemptRadio.setSelected(true);
		}else{
			if(det.taxInfo.extraTaxes.size()==0){
				ivaRadio.setSelected(true);	
			}else{
				ivaOtherRadio.setSelected(true);
			}
		}
		
		//SALE DOCUMENTS
		if(det.liquidatedDocType>0){
			docTypeField.setText(DocumentTypes.getName(det.liquidatedDocType));			
		}
				
		//SALE SPECIES
		String z[]={"Factura","No.Det","No.SubDet","Cantidad","Especie","Precio U","Total"};
		// Columns 3 and 5 are typed as quantity and price, and columns 3, 5 and 6 (quantity,
		// price, total) get number formatting.
		Informe rd=new Informe(z);
		rd.setTipoCol(3,Informe.COL_CANT);
		rd.setTipoCol(5,Informe.COL_PREC);
		rd.formatearCifras(new int[]{3,5,6});
		
		for(int i=0;i<det.subLines.size();i++){
			DocumentLine detailSpecies=(DocumentLine)det.subLines.get(i);
			Vector v2=new Vector();
			v2.add(Long.valueOf(detailSpecies.documentNumber)); 
			v2.add(Integer.valueOf(detailSpecies.lineNumber)); 		
			v2.add(Integer.valueOf(detailSpecies.subLineNumber));
			v2.add(Util.getCifraConPuntos(detailSpecies.quantity,Informe.N_DEC_MIN_VISTOS_PREC));
			// In mode 3 the sub-line's own description is shown. Other modes fetch the product by
			// id; a failed lookup shows the error and returns, so the rest of the constructor,
			// showing the window included, is skipped.
			if(mode==3){
				v2.add(detailSpecies.description);
			}else{
				Product2 pr=null;
				try{pr=AppContext.DataAccess.getProduct(AppContext.Session,detailSpecies.productId);}catch(Exception e){UtilI.showError(this,e);return;}
				v2.add(pr.name);
			}			
			v2.add(Util.getCifraConPuntos(detailSpecies.unitPrice,Informe.N_DEC_MIN_VISTOS_PREC));
			v2.add(Util.getCifraConPuntos(detailSpecies.total,Informe.N_DEC_MIN_VISTOS_PREC));
			rd.agregarFila(v2);
		}
		// Relative column widths; together they add up to 100.
		int w[]={11,9,9,11,38,11,11};
		UtilI.fillTable(linesTable,w,rd);
		refreshEnabled();
		// A nonzero quantity means an existing line, so its values are pre-filled. The total is
		// shown as longValue, which drops any fraction: 1234.56 shows as 1234. A zero quantity
		// starts a new line with quantity 1 selected for typing.
		if(det.quantity.compareTo(new BigDecimal("0"))!=0){
			quantityField.setText(""+Util.getCifraConPuntos(det.quantity,Informe.N_DEC_MIN_VISTOS_CANT));
			priceField.setText(""+Util.getCifraConPuntos(det.unitPrice,Informe.N_DEC_MIN_VISTOS_PREC));
			totalField.setText(""+det.netTotal.longValue());
			descriptionArea.requestFocus();
		}else{
			quantityField.setText("1");
			quantityField.requestFocus();
			quantityField.selectAll();
		}		
		// The sub-line table is filled but then taken off the panel, so it is never displayed.
		mainPanel.remove(speciesLabel);
		mainPanel.remove(tableScroll);
		if(mode==3 && det.subLines.size()==0){
		}
		UtilI.showWindow(this);
	}
	private void refreshEnabled(){
		// The description is editable exactly when the document button is enabled, and the unit
		// price is never editable, since saveLine stores it as zero.
		docButton.setEnabled(mode==3 || (mode==4 && !DocumentTypes.isSupportedOnline(AppContext.Session,detail.documentType)));
		quantityField.setEditable(mode==3);
		descriptionArea.setEditable(docButton.isEnabled());
		priceField.setEditable(false);
		totalField.setEditable(mode==3);
		exemptRadio.setEnabled(mode==3);
		ivaRadio.setEnabled(mode==3);		
		ivaOtherRadio.setEnabled(mode==3);
		// Add and Remove require an editable mode, no sub-lines and the IVA-and-others option;
		// Remove also needs a selected list entry.
		addButton.setEnabled((mode!=2) && (detail.subLines.size()==0) && (ivaOtherRadio.isSelected()));
		removeButton.setEnabled((mode!=2) && (detail.subLines.size()==0) && (ivaOtherRadio.isSelected()) && (speciesList.getSelectedIndex()!=-1));
		saveButton.setEnabled(mode!=2);
		cancelButton.setEnabled(mode!=2);
		
		
	}
	
	
	
	
	
	
	
	
	/**
	 * Every widget is placed at fixed pixel coordinates with AbsoluteLayout, so moving one means
	 * editing its constraints by hand.
	 */
	private void initComponents(){
		taxGroup=new ButtonGroup();
		mainPanel=new JPanel();
		saveButton=new JButton();
		cancelButton=new JButton();
		printLabel=new JLabel();
		quantityField=new JTextField();
		quantityLabel=new JLabel();
		priceField=new JTextField();
		quantityUnitLabel=new JLabel();
		priceLabel=new JLabel();
		exemptRadio=new JRadioButton();
		ivaRadio=new JRadioButton();
		ivaOtherRadio=new JRadioButton();
		speciesLabel=new JLabel();
		tableScroll=new JScrollPane();
		linesTable=new JTable();
		speciesScroll=new JScrollPane();
		speciesList=new JList();
		addButton=new JButton();
		removeButton=new JButton();
		docPanel=new JPanel();
		docTypeField=new JTextField();
		docTypeLabel=new JLabel();
		docButton=new JButton();
		totalLabel=new JLabel();
		totalUnitLabel=new JLabel();
		totalField=new JTextField();
		descriptionPanel=new JPanel();
		descriptionScroll=new JScrollPane();
		descriptionArea=new JTextArea();
		noteLabel=new JLabel();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Detalle en el Documento");
		getContentPane().setLayout(new AbsoluteLayout());

		mainPanel.setLayout(new AbsoluteLayout());

		saveButton.setText("Guardar");
		saveButton.addActionListener(this);
		mainPanel.add(saveButton,new AbsoluteConstraints(612,315,-1,-1));

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		mainPanel.add(cancelButton,new AbsoluteConstraints(693,315,-1,-1));

		printLabel.setText("Descripción a Imprimir");
		mainPanel.add(printLabel,new AbsoluteConstraints(108,18,-1,-1));

		quantityField.setEditable(false);
		quantityField.setHorizontalAlignment(SwingConstants.RIGHT);
		quantityField.addActionListener(this);
		mainPanel.add(quantityField,new AbsoluteConstraints(18,36,70,-1));

		quantityLabel.setText("Cantidad");
		mainPanel.add(quantityLabel,new AbsoluteConstraints(18,18,-1,-1));

		priceField.setEditable(false);
		priceField.setHorizontalAlignment(SwingConstants.RIGHT);
		priceField.addActionListener(this);
		mainPanel.add(priceField,new AbsoluteConstraints(585,36,81,-1));

		quantityUnitLabel.setText("$");
		mainPanel.add(quantityUnitLabel,new AbsoluteConstraints(576,36,-1,-1));

		priceLabel.setText("Precio U.");
		mainPanel.add(priceLabel,new AbsoluteConstraints(585,18,-1,-1));

		taxGroup.add(exemptRadio);
		exemptRadio.setText("Exento");
		exemptRadio.setEnabled(false);
		mainPanel.add(exemptRadio,new AbsoluteConstraints(594,72,-1,-1));

		taxGroup.add(ivaRadio);
		ivaRadio.setText("Sujeto a IVA");
		ivaRadio.setEnabled(false);
		mainPanel.add(ivaRadio,new AbsoluteConstraints(594,99,-1,-1));

		taxGroup.add(ivaOtherRadio);
		ivaOtherRadio.setText("Sujeto a IVA y a :");
		ivaOtherRadio.setEnabled(false);
		ivaOtherRadio.addItemListener(this);
		mainPanel.add(ivaOtherRadio,new AbsoluteConstraints(594,126,-1,-1));

		speciesLabel.setText("Especies contenidas en el detalle :");
		mainPanel.add(speciesLabel,new AbsoluteConstraints(549,243,-1,-1));

		// Placeholder model with four empty rows and no columns; the constructor replaces it
		// through UtilI.fillTable.
		linesTable.setModel(new DefaultTableModel(new Object[][] {{},{},{},{}},new String[] {}));
		linesTable.addMouseListener(this);
		tableScroll.setViewportView(linesTable);

		mainPanel.add(tableScroll,new AbsoluteConstraints(20,182,81,18));

		speciesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		speciesList.addListSelectionListener(this);
		speciesScroll.setViewportView(speciesList);

		mainPanel.add(speciesScroll,new AbsoluteConstraints(594,162,140,50));

		addButton.setText("Agregar");
		addButton.addActionListener(this);
		mainPanel.add(addButton,new AbsoluteConstraints(594,216,-1,-1));

		removeButton.setText("Quitar");
		removeButton.addActionListener(this);
		mainPanel.add(removeButton,new AbsoluteConstraints(675,216,-1,-1));

		docPanel.setLayout(new AbsoluteLayout());

		docTypeField.setEditable(false);
		docPanel.add(docTypeField,new AbsoluteConstraints(9,27,216,-1));

		docTypeLabel.setText("Tipo Doc Liquidado:");
		docPanel.add(docTypeLabel,new AbsoluteConstraints(9,9,-1,-1));

		docButton.setText("...");
		docButton.addActionListener(this);
		docPanel.add(docButton,new AbsoluteConstraints(225,27,-1,-1));

		mainPanel.add(docPanel,new AbsoluteConstraints(108,225,342,54));

		totalLabel.setText("Valor TOTAL (neto)");
		mainPanel.add(totalLabel,new AbsoluteConstraints(684,18,-1,-1));

		totalUnitLabel.setText("$");
		mainPanel.add(totalUnitLabel,new AbsoluteConstraints(675,36,-1,-1));

		totalField.setEditable(false);
		totalField.addActionListener(this);
		mainPanel.add(totalField,new AbsoluteConstraints(684,36,81,-1));

		descriptionPanel.setLayout(new BorderLayout());

		// Monospaced font with line wrap lets the user see roughly how the description text will
		// line up.
		descriptionArea.setFont(new Font("Monospaced",0,12));
		descriptionArea.setLineWrap(true);
		descriptionArea.addKeyListener(this);
		descriptionScroll.setViewportView(descriptionArea);

		descriptionPanel.add(descriptionScroll,"Center");

		mainPanel.add(descriptionPanel,new AbsoluteConstraints(117,36,450,180));

        noteLabel.setText("(con el cual se vendió especies a cliente/adjudicatario)");
        mainPanel.add(noteLabel,new AbsoluteConstraints(117,279,-1,-1));


		getContentPane().add(mainPanel,new AbsoluteConstraints(0,0,783,351));

		pack();
	}

	/**
	 * The quantity, price and total text fields fire here when Enter is pressed, which lets the
	 * user save from the keyboard.
	 */
	@ Override public void actionPerformed(ActionEvent evt) {
		if(evt.getSource()==saveButton) onSave(evt);
		else if(evt.getSource()==cancelButton) onCancel(evt);
		else if(evt.getSource()==quantityField) onQuantityAction(evt);
		else if(evt.getSource()==priceField) onPriceAction(evt);
		else if(evt.getSource()==addButton) addSpecies(evt);
		else if(evt.getSource()==removeButton) removeSpecies(evt);
		else if(evt.getSource()==docButton)chooseDocType(evt);
		else if(evt.getSource()==totalField)onTotalAction(evt);
	}	
	/**
	 * Fires on both selection and deselection of the IVA-and-others option, so the button state is
	 * recomputed each time the tax choice moves to or from it.
	 */
	@ Override public void itemStateChanged(ItemEvent evt) {
		if(evt.getSource()==ivaOtherRadio) onTaxChanged(evt);
	}
	@ Override public void keyPressed(KeyEvent evt) {
		if(evt.getSource()==descriptionArea)openDescriptionHelp(evt);
	}
	@ Override public void keyReleased(KeyEvent evt) {
	}
	@ Override public void keyTyped(KeyEvent evt) {
	}
	@ Override public void mouseClicked(MouseEvent evt) {
		if(evt.getSource()==linesTable) onTableClick(evt);
	}
	@ Override public void mouseEntered(MouseEvent evt) {	
	}
	@ Override public void mouseExited(MouseEvent evt) {
	}
	@ Override public void mousePressed(MouseEvent evt) {	
	}
	@ Override public void mouseReleased(MouseEvent evt) {	
	}
	@ Override public void valueChanged(ListSelectionEvent evt) {
		if(evt.getSource()==speciesList) onSpeciesChanged(evt);
	}
	
	
	
	private ButtonGroup taxGroup;
	
	
	
	
	
	
	private JButton addButton;
	private JButton cancelButton;
	private JButton saveButton;
	private JButton removeButton;
	private JButton docButton;
	private JLabel printLabel;
	private JLabel docTypeLabel;
	private JLabel totalLabel;
	private JLabel quantityUnitLabel;
	private JLabel totalUnitLabel;
    private JLabel noteLabel;
	private JPanel docPanel;
	private JPanel descriptionPanel;
	private JPanel mainPanel;
	
	private JScrollPane descriptionScroll;
	private JLabel quantityLabel;
	private JLabel priceLabel;
	private JLabel speciesLabel;
	private JList speciesList;
	
	private JRadioButton exemptRadio;
	private JRadioButton ivaRadio;
	private JRadioButton ivaOtherRadio;
	private JScrollPane tableScroll;
	private JScrollPane speciesScroll;
	private JTable linesTable;
	private JTextField quantityField;
	private JTextArea descriptionArea;
	private JTextField priceField;
	private JTextField totalField;
	private JTextField docTypeField;
	
		
	
	/**
	 * Only F1 in an editable description opens the template chooser. The chosen template is
	 * appended to the end of the text, not inserted at the caret, and closing without a choice
	 * changes nothing.
	 */
	private void openDescriptionHelp(KeyEvent e){
		if(!descriptionArea.isEditable())return;
		if(e.getKeyCode()!=KeyEvent.VK_F1)return;
		CommentChooser dlg=new CommentChooser(this,true);
		if(dlg.getSelection()==null)return;
		DescriptionTemplate template=(DescriptionTemplate)dlg.getSelection();
		descriptionArea.setText(descriptionArea.getText()+Util.toDisplayText(template.text));
		descriptionArea.requestFocus();
	}
	
	
	private void onSpeciesChanged(ListSelectionEvent e){
		refreshEnabled();
	}
	/**
	 * The list is built from extraTaxes in the same order, so the selected list index removes the
	 * matching tax line.
	 */
	private void removeSpecies(ActionEvent a){
		int selectedRow=speciesList.getSelectedIndex();
		if(selectedRow==-1){
			refreshEnabled();
			return;
		}
		detail.taxInfo.extraTaxes.removeElementAt(selectedRow);
		refreshSpeciesList();
		refreshEnabled();
		
	}
	
	
	/**
	 * A tax whose id is already among the line's extra taxes is silently ignored, so each tax
	 * appears at most once.
	 */
	private void addSpecies(ActionEvent a){
		TaxSelectDialog2 dlg=new TaxSelectDialog2(this,true);
		if(dlg.getSelectedTax()==null)return;
		Tax tax=dlg.getSelectedTax();
		for(int i=0;i<detail.taxInfo.extraTaxes.size();i++){
			int taxId=((TaxLine)detail.taxInfo.extraTaxes.get(i)).taxId;
			if(tax.id==taxId)return;
		}
		detail.taxInfo.extraTaxes.add(new TaxLine(tax));
		refreshSpeciesList();
	}
	/**
	 * Rebuilds the visible list from the tax names so it always matches extraTaxes after an add or
	 * remove.
	 */
	private void refreshSpeciesList(){
		Vector v=new Vector();
		for(int i=0;i<detail.taxInfo.extraTaxes.size();i++){
			v.add(((TaxLine)detail.taxInfo.extraTaxes.get(i)).name);
		}
		speciesList.setListData(v);
	}
	
	
	
	
	
	
	/**
	 * Table rows were added in subLines order, so the selected row index addresses the same
	 * sub-line.
	 */
	private void onTableClick(MouseEvent a){
		if(a.getClickCount()!=2)return;
		int selectedRow=linesTable.getSelectedRow();
		DocumentLine dlinea=(DocumentLine)detail.subLines.get(selectedRow);
	}
	private void onTaxChanged(ItemEvent a){
		refreshEnabled();
	}
	/**
	 * Enter saves only when Save is enabled, so in mode 2 pressing Enter does nothing.
	 */
	private void onQuantityAction(ActionEvent a){
		if(!saveButton.isEnabled())return;
		saveLine();
	}
	private void onPriceAction(ActionEvent a){
		if(!saveButton.isEnabled())return;
		saveLine();
	}
	private void onCancel(ActionEvent a){
		setVisible(false);dispose();
	}
	private void onSave(ActionEvent a){
		saveLine();
	}
	
	
	
	
	private void chooseDocType(ActionEvent a){
		// The chooser offers only these liquidated document types plus code 99; a result of -1
		// means the user closed it without picking one.
		DocumentTypeChooser ttDlg=new DocumentTypeChooser(this,true,new int[]{DocumentTypes.TYPE_E_INVOICE,DocumentTypes.TYPE_E_EXEMPT_INVOICE,DocumentTypes.TYPE_E_EXEMPT_RECEIPT,DocumentTypes.TYPE_E_RECEIPT,DocumentTypes.TYPE_PURCHASE_INVOICE,DocumentTypes.TYPE_INVOICE,DocumentTypes.TYPE_EXEMPT_INVOICE,DocumentTypes.TYPE_EXEMPT_RECEIPT,DocumentTypes.TYPE_RECEIPT,99});
		if(ttDlg.getSelectedId()==-1)return;
		detail.liquidatedDocType=ttDlg.getSelectedId();
		docTypeField.setText(DocumentTypes.getName(detail.liquidatedDocType));
		
	}
	
	
	
	/**
	 * Enter in the total field saves only while that field is editable, which happens only in mode
	 * 3.
	 */
	private void onTotalAction(ActionEvent a){
		if(!totalField.isEditable())return;
		saveLine();
	}
	private void saveLine(){
		// Pending edits are committed before any field is read, so the last typed value counts.
		UtilI.commitEdits(this);
		// A decimal comma is accepted by turning it into a dot, so "2,5" is checked and stored as
		// 2.5.
		quantityField.setText(quantityField.getText().replace(",","."));
		// The quantity must pass Validador as a number against a minimum of 0.0 and have no more
		// than the allowed decimal places; otherwise the final message asks for it again.
		if(Validador.esDouble(quantityField.getText(),0.0,false) && Validador.esDecimal(quantityField.getText(),DocumentTypes.MAX_QUANTITY_DECIMALS)){
			
			if(ivaOtherRadio.isSelected() && detail.taxInfo.extraTaxes.size()==0){
				UtilI.showMessage(this,"Ingrese el impuesto adicional correspondiente");
				return;
			}
			
			// The description is normalized with Util.formatear before the empty check, so text
			// that formats to nothing is rejected.
			descriptionArea.setText(Util.formatear(descriptionArea.getText()));
			if(descriptionArea.getText().length()==0){
				UtilI.showMessage(this,"Debe ingresar una descripción");
				return;
			}
			priceField.setText(priceField.getText().replace(",","."));
			if(!Validador.esLong(totalField.getText())){
				UtilI.showMessage(this,"Ingrese el valor total de la línea");
				totalField.requestFocus();
				return;
			}
			// netTotal is written to the copy before the zero check, so a rejected save can still
			// leave values in the copy. Since confirmed stays false, getResult still returns null.
			detail.netTotal=new BigDecimal(Long.parseLong(totalField.getText()));
			if(detail.netTotal.compareTo(BigDecimal.ZERO)==0){
				UtilI.showMessage(this,"Ingrese el valor total de la línea");
				totalField.requestFocus();
				return;
			}
			
			detail.quantity=new BigDecimal(quantityField.getText());
			detail.description=Util.formatear(descriptionArea.getText());
			// The unit price is always stored as zero for this kind of line, whatever the price
			// field shows.
			detail.unitPrice=BigDecimal.ZERO;
			
			// This check comes after quantity, description and total have been written to the
			// copy, so those values stay there even when it fails.
			if(detail.liquidatedDocType==0){
				UtilI.showMessage(this,"Indique el tipo de documento(s) relacionado(s)");
				return;
			}			
			
			//Taxes
			detail.taxInfo.type=0;
			if(exemptRadio.isSelected()){
				detail.taxInfo.type=1;
				detail.taxInfo.extraTaxes.clear();
			}else if(ivaRadio.isSelected()){
				detail.taxInfo.extraTaxes.clear();
			}
			// The result is marked valid before the dialog is disposed, so a caller reading
			// getResult after the window closes sees the saved copy.
			confirmed=true;
			setVisible(false);dispose();
			
		}else{
			UtilI.showMessage(this,"Ingrese la cantidad. Máximo "+DocumentTypes.MAX_QUANTITY_DECIMALS+" decimales.");
			return;
		}
	}
	
	
	
	
	
	
	
	
	/**
	 * Returns the edited copy after a successful save, or null after Cancel, closing the window or
	 * a failed save.
	 */
	public DocumentLine getResult(){return !confirmed?null:detail;}
		

}
