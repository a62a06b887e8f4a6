/*
 * Lets the user edit a list of styled text runs (TextoRico) in a JTextPane and hands back the
 * edited list. The constructor clones the caller's runs and loads them into the pane. It also
 * wires StyledEditorKit actions to the style and alignment buttons. Every caret move runs
 * mostrarTipoLetra, which reads the attributes at the caret, or across the selection, back into
 * the font combos and buttons, and stores the caret's style in trActual when nothing is selected.
 * Saving walks the plain text, moving the caret one char at a time so that trActual reports each
 * char's style, and splits the text into runs wherever the style changes or a <SP> or <INT…>
 * command starts. Cancelling or closing the window leaves textos null.
 */
package reutil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Serves as its own window, action and caret listener; each callback tells controls apart by event
 * source and forwards to a per-control handler.
 */
public class VObtTextoRico extends javax.swing.JDialog implements WindowListener, ActionListener, CaretListener {

    /**
     * Working runs: filled with clon() of each caller run, rebuilt by btnGuardarActionPerformed,
     * and set to null by cancel or window close, so get() then returns null.
     */
    private Vector<TextoRico> textos = new Vector<TextoRico>();
    private Vector<SimpleAttributeSet> ats = new Vector<SimpleAttributeSet>();
    /**
     * Style at the caret as last read by mostrarTipoLetra in its no-selection branch; the save
     * loop moves the caret and then reads this field to learn each char's style.
     */
    private TextoRico trActual = null;
    /**
     * Guard set while controls are refreshed in code, so that combo selection events fired by
     * setSelectedIndex/setSelectedItem return early instead of reapplying a font to the text.
     */
    private boolean lockearFuente = false;

    /**
     * Creates new form VObtTextoRico
     */
    public VObtTextoRico(javax.swing.JDialog padre, boolean modal, Vector<TextoRico> textos) {
        super(padre, modal);
        // Must run before the setAction calls below, since it creates the buttons they use.
        initComponents();

        //asignar las Actions de StyledEditorKit a los botones
        Action action = new StyledEditorKit.BoldAction();
        // setAction replaces the button text with the Action's NAME, so the names repeat the
        // labels from initComponents; the dialog stays registered as a listener too, so each click
        // both applies the style and runs the dialog's refresh handler.
        action.putValue(Action.NAME, "N");
        btnNegrita.setAction(action);

        action = new StyledEditorKit.ItalicAction();
        action.putValue(Action.NAME, "K");
        btnItalic.setAction(action);

        action = new StyledEditorKit.UnderlineAction();
        action.putValue(Action.NAME, "<html><u>S</u></html>");
        btnSubrayado.setAction(action);

        action = new StyledEditorKit.AlignmentAction("<<", StyleConstants.ALIGN_LEFT);
        btnAlignIzq.setAction(action);

        action = new StyledEditorKit.AlignmentAction("><", StyleConstants.ALIGN_CENTER);
        btnAlignCent.setAction(action);

        action = new StyledEditorKit.AlignmentAction(">>", StyleConstants.ALIGN_RIGHT);
        btnAlignDer.setAction(action);
        
        action = new StyledEditorKit.AlignmentAction("=", StyleConstants.ALIGN_JUSTIFIED);
        btnAlignJust.setAction(action);

        //copiar el vector de textos...
        for (TextoRico t : textos) {
            // Edits work on these copies; the caller's vector is left for get() to replace.
            TextoRico t2 = t.clon();
            this.textos.add(t2);
        }

        // If loading fails, the error is shown and the dialog is disposed before it is ever shown,
        // and textos keeps the copies.
        try {
            mostrar();
        } catch (Exception e) {
            UtilI.showError(this, e);
            setVisible(false);
            dispose();
            return;
        }

        actualizarHabilitaciones();

        UtilI.showWindow(this);

    }

    public void mostrar() throws BadLocationException {
        // Replaces the pane content with the runs currently in textos.
        UtilI.setRichText(txtTexto, textos);
    }

    private void actualizarHabilitaciones() {
    }

    /** Crea y dispone los componentes del formulario.
     */
    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        btnGuardar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        jScrollPane3 = new javax.swing.JScrollPane();
        txtTexto = new javax.swing.JTextPane();
        cbTipoLetra = new javax.swing.JComboBox<String>();
        cbPorteLetra = new javax.swing.JComboBox<String>();
        jLabel9 = new javax.swing.JLabel();
        btnAlignIzq = new javax.swing.JButton();
        btnAlignCent = new javax.swing.JButton();
        btnAlignDer = new javax.swing.JButton();
        btnNegrita = new javax.swing.JButton();
        btnSubrayado = new javax.swing.JButton();
        btnItalic = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        btnAlignJust = new javax.swing.JButton();

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Texto");
        addWindowListener(this);

        jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel1.setPreferredSize(new java.awt.Dimension(640, 360));
        btnGuardar.setText("Guardar");
        btnGuardar.addActionListener(this);

        jPanel2.add(btnGuardar);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);

        jPanel2.add(btnCancelar);

        jPanel1.add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 351, 576, 36));

        txtTexto.addCaretListener(this);
        jScrollPane3.setViewportView(txtTexto);

        jPanel1.add(jScrollPane3, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 45, 576, 297));

        // The trailing empty item is the blank entry shown when the selected text mixes fonts; the
        // matching loop in mostrarTipoLetra skips it.
        cbTipoLetra.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{"Arial", "Arial Narrow", "SansSerif", "Serif", "Tahoma", "Times New Roman", ""}));
        cbTipoLetra.addActionListener(this);

        jPanel1.add(cbTipoLetra, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 18, 144, -1));

        cbPorteLetra.setMaximumRowCount(12);
        // Same trailing blank entry for mixed sizes; every other item must parse as an int,
        // because the handlers call Integer.parseInt on it.
        cbPorteLetra.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{"8", "9", "10", "11", "12", "13", "14", "16", "18", "20", "24", "28", "36", ""}));
        cbPorteLetra.addActionListener(this);

        jPanel1.add(cbPorteLetra, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 18, 45, -1));

        jLabel9.setText("Introduzca <SP> para indicar un salto de página.");
        jPanel1.add(jLabel9, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 405, -1, -1));

        btnAlignIzq.setText("<<");
        btnAlignIzq.addActionListener(this);

        jPanel1.add(btnAlignIzq, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 18, -1, -1));

        btnAlignCent.setText("><");
        btnAlignCent.addActionListener(this);

        jPanel1.add(btnAlignCent, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 18, -1, -1));

        btnAlignDer.setText(">>");
        btnAlignDer.addActionListener(this);

        jPanel1.add(btnAlignDer, new org.netbeans.lib.awtextra.AbsoluteConstraints(486, 18, -1, -1));

        btnNegrita.setFont(new java.awt.Font("Tahoma", 1, 11));
        btnNegrita.setText("N");
        btnNegrita.addActionListener(this);

        jPanel1.add(btnNegrita, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 18, -1, -1));

        btnSubrayado.setText("<html><u>S</u></html>");
        btnSubrayado.addActionListener(this);

        jPanel1.add(btnSubrayado, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 18, -1, -1));

        btnItalic.setFont(new java.awt.Font("Tahoma", 2, 11));
        btnItalic.setText("K");
        btnItalic.addActionListener(this);

        jPanel1.add(btnItalic, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 18, -1, -1));

        jLabel1.setText("Introduzca <INT1> o <INT1,1> o <INT1,5> etc. para indicar interlineado a usar desde esa posición.");
        jPanel1.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 423, -1, -1));

        btnAlignJust.setText("=");
        btnAlignJust.addActionListener(this);
        jPanel1.add(btnAlignJust, new org.netbeans.lib.awtextra.AbsoluteConstraints(540, 18, -1, -1));

        getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 594, 450));

        pack();
    }

    /**
     * Implementación de ActionListener
     */
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        // Formatting buttons change the text through their StyledEditorKit Action; the handlers
        // reached here only refresh the controls and return focus to the pane.
        if (evt.getSource() == btnGuardar) {
            btnGuardarActionPerformed(evt);
        } else if (evt.getSource() == btnCancelar) {
            btnCancelarActionPerformed(evt);
        } else if (evt.getSource() == cbTipoLetra) {
            cbTipoLetraActionPerformed(evt);
        } else if (evt.getSource() == cbPorteLetra) {
            cbPorteLetraActionPerformed(evt);
        } else if (evt.getSource() == btnAlignIzq) {
            btnAlignIzqActionPerformed(evt);
        } else if (evt.getSource() == btnAlignCent) {
            btnAlignCentActionPerformed(evt);
        } else if (evt.getSource() == btnAlignDer || evt.getSource() == btnAlignJust) {
            btnAlignDerActionPerformed(evt);
        } else if (evt.getSource() == btnNegrita) {
            btnNegritaActionPerformed(evt);
        } else if (evt.getSource() == btnSubrayado) {
            btnSubrayadoActionPerformed(evt);
        } else if (evt.getSource() == btnItalic) {
            btnItalicActionPerformed(evt);
        }
    }

    /**
     * Implementación de WindowListener
     */
    public void windowActivated(java.awt.event.WindowEvent evt) {
    }

    public void windowClosed(java.awt.event.WindowEvent evt) {
    }

    /**
     * Clears textos like Cancelar; DISPOSE_ON_CLOSE also disposes the window.
     */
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

    /**
     * Implementación de CaretListener
     */
    public void caretUpdate(javax.swing.event.CaretEvent evt) {
        if (evt.getSource() == txtTexto) {
            txtTextoCaretUpdate(evt);
        }
    }
    private javax.swing.JButton btnAlignCent;
    private javax.swing.JButton btnAlignDer;
    private javax.swing.JButton btnAlignIzq;
    private javax.swing.JButton btnAlignJust;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnGuardar;
    private javax.swing.JButton btnItalic;
    private javax.swing.JButton btnNegrita;
    private javax.swing.JButton btnSubrayado;
    private javax.swing.JComboBox<String> cbPorteLetra;
    private javax.swing.JComboBox<String> cbTipoLetra;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JTextPane txtTexto;

    /**
     * The Action on the button has already changed the text; this re-reads the style into the
     * controls and gives focus back to the pane so typing continues there.
     */
    private void btnAlignDerActionPerformed(java.awt.event.ActionEvent evt) {
        mostrarTipoLetra();
        txtTexto.requestFocus();
    }

    private void btnSubrayadoActionPerformed(java.awt.event.ActionEvent evt) {
        mostrarTipoLetra();
        txtTexto.requestFocus();
    }

    private void btnItalicActionPerformed(java.awt.event.ActionEvent evt) {
        mostrarTipoLetra();
        txtTexto.requestFocus();
    }

    private void btnAlignIzqActionPerformed(java.awt.event.ActionEvent evt) {
        mostrarTipoLetra();
        txtTexto.requestFocus();
    }

    private void btnNegritaActionPerformed(java.awt.event.ActionEvent evt) {
        mostrarTipoLetra();
        txtTexto.requestFocus();
    }

    private void btnAlignCentActionPerformed(java.awt.event.ActionEvent evt) {
        mostrarTipoLetra();
        txtTexto.requestFocus();
    }

    /**
     * Each caret move, including those made by the save loop, refreshes the controls and, with no
     * selection, trActual.
     */
    private void txtTextoCaretUpdate(javax.swing.event.CaretEvent evt) {
        evt.getDot();
        evt.getMark();
        mostrarTipoLetra();
    }

    /**
     * Shows the style of the caret position or of the whole selection in the combos and toggle
     * buttons. With no selection, it also stores the caret's style in trActual.
     */
    private void mostrarTipoLetra() {
        // Re-entry from a combo event fired by this method itself stops here.
        if (lockearFuente) {
            return;
        }

        // No selection: the style comes from the char element at the caret and its paragraph,
        // which is what btnGuardarActionPerformed relies on after setCaretPosition.
        if (txtTexto.getSelectedText() == null || txtTexto.getSelectedText().length() == 0) {
            //mostrar el tipo de letra; ver si en el lugar del caret
            //el estilo de letra está definido...
            AttributeSet atC = txtTexto.getCharacterAttributes();
            AttributeSet atP = txtTexto.getParagraphAttributes();
            TextoRico tr = TextoRico.getTR(txtTexto, atC, atP);

            // Locked so that selecting combo items below does not fire cbTipoLetra/cbPorteLetra
            // handlers that would apply the font again.
            lockearFuente = true;
            // Bounds stop before the trailing blank item; for the size combo, Integer.parseInt("")
            // would throw NumberFormatException. If no item matches, the combo keeps its previous
            // selection.
            for (int j = 0; j < cbTipoLetra.getItemCount() - 1; j++) {
                if (tr.tipoLetra.equalsIgnoreCase("" + cbTipoLetra.getItemAt(j))) {
                    cbTipoLetra.setSelectedIndex(j);
                }
            }
            for (int j = 0; j < cbPorteLetra.getItemCount() - 1; j++) {
                if (tr.porteLetra == Integer.parseInt("" + cbPorteLetra.getItemAt(j))) {
                    cbPorteLetra.setSelectedIndex(j);
                }
            }
            btnNegrita.setSelected(tr.negrita == 1);
            btnItalic.setSelected(tr.italic == 1);
            btnSubrayado.setSelected(tr.subrayado == 1);
            btnAlignDer.setSelected(tr.align == Util.DERECHA);
            btnAlignIzq.setSelected(tr.align == Util.IZQUIERDA);
            btnAlignCent.setSelected(tr.align == Util.CENTRO);
            btnAlignJust.setSelected(tr.align == Util.JUSTIFICADO);
            lockearFuente = false;
            // Only this branch sets trActual; a selection leaves the last caret style in place.
            trActual = tr;
        } else {
            //obtener los estilos de todo el texto seleccionado...
            //se debe comparar uno con otro...
            TextoRico t1 = new TextoRico();
            // Selection: the first selected char's style is the reference, and each flag records
            // whether every later char matches it.
            int ini = txtTexto.getSelectionStart();
            int fin = txtTexto.getSelectionEnd();
            AttributeSet at1 = txtTexto.getStyledDocument().getCharacterElement(ini).getAttributes();
            AttributeSet at1p = txtTexto.getStyledDocument().getParagraphElement(ini).getAttributes();
            t1 = TextoRico.getTR(txtTexto, at1, at1p);

            boolean tipoLetraUnica = true;
            boolean porteLetraUnica = true;
            boolean negritaUnica = true;
            boolean italicUnica = true;
            boolean subrayadoUnico = true;
            boolean alignUnico = true;

            // Example: selection "ab" with a in Arial 12 and b in Arial 14; at i = ini+1 the sizes
            // differ, so porteLetraUnica becomes false and the size combo shows the blank entry
            // while the font combo shows Arial.
            for (int i = ini + 1; i < fin; i++) {
                AttributeSet at2 = txtTexto.getStyledDocument().getCharacterElement(i).getAttributes();
                AttributeSet at2p = txtTexto.getStyledDocument().getParagraphElement(i).getAttributes();
                TextoRico t2 = TextoRico.getTR(txtTexto, at2, at2p);

                if (!t2.tipoLetra.equalsIgnoreCase(t1.tipoLetra)) {
                    tipoLetraUnica = false;
                }

                if (t2.porteLetra != t1.porteLetra) {
                    porteLetraUnica = false;
                }

                if (t2.negrita != t1.negrita) {
                    negritaUnica = false;
                }

                if (t2.italic != t1.italic) {
                    italicUnica = false;
                }

                if (t2.subrayado != t1.subrayado) {
                    subrayadoUnico = false;
                }

                if (t2.align != t1.align) {
                    alignUnico = false;
                }
            }

            lockearFuente = true;
            if (tipoLetraUnica) {
                cbTipoLetra.setSelectedItem(t1.tipoLetra);
            } else {
                // The blank entry marks a mixed font; its selection event returns early on the
                // lock and on the empty-string check anyway.
                cbTipoLetra.setSelectedItem("");
            }
            if (porteLetraUnica) {
                cbPorteLetra.setSelectedItem("" + t1.porteLetra);
            } else {
                cbPorteLetra.setSelectedItem("");
            }
            // A toggle shows on only when every selected char shares the property and it is set on
            // the first char.
            btnNegrita.setSelected(negritaUnica && t1.negrita == 1);
            btnItalic.setSelected(italicUnica && t1.italic == 1);
            btnSubrayado.setSelected(subrayadoUnico && t1.subrayado == 1);
            btnAlignDer.setSelected(alignUnico && t1.align == Util.DERECHA);
            btnAlignIzq.setSelected(alignUnico && t1.align == Util.IZQUIERDA);
            btnAlignCent.setSelected(alignUnico && t1.align == Util.CENTRO);
            btnAlignJust.setSelected(alignUnico && t1.align == Util.JUSTIFICADO);
            lockearFuente = false;
        }
    }

    private void cbPorteLetraActionPerformed(java.awt.event.ActionEvent evt) {
        if (lockearFuente) {
            return;
        }

        //setear nuevo porte de letra
        String porteLetra = "" + cbPorteLetra.getSelectedItem();
        // Blank entry means mixed sizes; nothing is applied.
        if (porteLetra.length() == 0) {
            return;
        }
        // Example: item "14" gives a FontSizeAction of 14 points, applied to the selection or to
        // the input attributes at the caret.
        Action action = new StyledEditorKit.FontSizeAction(porteLetra, Integer.parseInt(porteLetra));
        // With a null event, StyledEditorKit actions act on the text component that last had
        // focus, which is the pane here.
        action.actionPerformed(null);
        txtTexto.requestFocus();
    }

    private void cbTipoLetraActionPerformed(java.awt.event.ActionEvent evt) {
        if (lockearFuente) {
            return;
        }

        //setear nuevo tipo de letra
        String tipoLetra = "" + cbTipoLetra.getSelectedItem();
        // Blank entry means mixed fonts; nothing is applied.
        if (tipoLetra.length() == 0) {
            return;
        }
        Action action = new StyledEditorKit.FontFamilyAction(tipoLetra, tipoLetra);
        action.actionPerformed(null);
        // Lock held while focus returns, so a refresh reached during it leaves the combos
        // untouched.
        lockearFuente = true;
        txtTexto.requestFocus();
        lockearFuente = false;
    }

    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        // Null signals cancellation to the caller of get().
        textos = null;
        setVisible(false);
        dispose();
    }

    /**
     * Rebuilds textos from the pane: plain text is split into runs of equal style, with recognised
     * commands stored as their own runs. Empty text yields an empty vector.
     */
    private void btnGuardarActionPerformed(java.awt.event.ActionEvent evt) {
        StyledDocument doc = txtTexto.getStyledDocument();
        String s;
        try {
            // Reading the whole document should not fail; if it does, the error is shown and the
            // dialog stays open with textos unchanged.
            s = doc.getText(0, doc.getLength());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        //recorrer el texto obteniendo los estilos
        //y ver tambien si hay comandos...
        txtTexto.getCaret().setDot(doc.getLength());
        // setDot also clears any selection, so every later caret move sends mostrarTipoLetra into
        // its no-selection branch and updates trActual.
        txtTexto.getCaret().setDot(0);

        textos = new Vector<TextoRico>();

        // Each pass starts a new run at i; the inner loop moves i to the last char consumed, and
        // the for's i++ steps past it.
        for (int i = 0; i < s.length(); i++) {
            // A command found at i is stored as its own run and skipped whole.
            TextoRico comando = getComando(s, i);
            if (comando == null) {
                //setear caret en ese char y fijarme qué font está seteado...
                txtTexto.setCaretPosition(i);
                // setCaretPosition above fired caretUpdate, so trActual now holds the style of
                // char i.
                TextoRico t1 = trActual;

                //ahora recorrer todo el texto a partir de ahi,
                //hasta que termine o hasta que haya otro comando o hasta que el font sea distinto al que estamos recorriendo...
                for (int j = i; j < s.length(); j++) {
                    // A command ends the current run before it starts.
                    comando = getComando(s, j);
                    if (comando != null) {
                        //comando...
                        t1.texto = Util.formatearSinEOLSinTrim(s.substring(i, j));
                        textos.add(t1);
                        textos.add(comando);
                        // Example: "ab<SP>c" with i=0 hits <SP> at j=2, stores "ab" and the
                        // command, and sets i = 2+4-1 = 5, so the next pass starts at 6 on "c".
                        i = j + comando.texto.length() - 1;
                        break;
                    }

                    txtTexto.setCaretPosition(j);
                    TextoRico t2 = trActual;
                    // A style change at j ends the run at j-1; setting i = j-1 makes the next pass
                    // start at j with the new style.
                    if (!t1.igual(t2)) {
                        t1.texto = Util.formatearSinEOLSinTrim(s.substring(i, j));
                        textos.add(t1);
                        i = j - 1;
                        break;
                    } //si llego al final, termino...
                    else if (j == (s.length() - 1)) {
                        // The last char closes the run, so j+1 is included; setting i = j ends the
                        // outer loop too.
                        t1.texto = Util.formatearSinEOLSinTrim(s.substring(i, j + 1));
                        textos.add(t1);
                        i = j;
                        break;
                    }
                }
            } else {
                textos.add(comando);
                // Skips the rest of the command; e.g. "<INT1,5>" at i=3 sets i to 10, and i++
                // moves on to 11.
                i += comando.texto.length() - 1;
            }

        }

        setVisible(false);
        dispose();
    }

    /**
     * Returns a command run if a recognised tag starts at i, otherwise null. Matching ignores
     * case, and each length check keeps substring inside s; an unknown tag such as "<INT3>" stays
     * plain text.
     */
    private TextoRico getComando(String s, int i) {
        // Fast path: every command starts with '<'.
        if (s.charAt(i) != '<') {
            return null;
        }

        if (i + 4 <= s.length() && s.substring(i, i + 4).equalsIgnoreCase("<SP>")) {
            TextoRico t2 = new TextoRico(new java.awt.Font("Tahoma", Font.BOLD, 11));
            t2.texto = "<SP>";
            t2.comando = "SP";
            t2.sp = 1;
            return t2;
        }

        if (i + 6 <= s.length()) {
            String com = s.substring(i, i + 6);
            if (com.equalsIgnoreCase("<INT1>")) {
                TextoRico t2 = new TextoRico(new java.awt.Font("Tahoma", Font.BOLD, 11));
                t2.texto = "<INT1>";
                t2.comando = "INT";
                // Values stored per tag: <INT1> gives 0, <INT2> gives 100, and <INT1,n> gives
                // n*10, e.g. <INT1,5> gives 50.
                t2.interlineado = 0;
                return t2;
            } else if (com.equalsIgnoreCase("<INT2>")) {
                TextoRico t2 = new TextoRico(new java.awt.Font("Tahoma", Font.BOLD, 11));
                t2.texto = "<INT2>";
                t2.comando = "INT";
                t2.interlineado = 100;
                return t2;
            }
        }

        // "<INT1,n>" also begins "<INT1", but its sixth char is ',' rather than '>', so the
        // six-char test above misses it and it is matched here.
        if (i + 8 <= s.length()) {
            String com = s.substring(i, i + 8);
            if (com.equalsIgnoreCase("<INT1,1>")) {
                TextoRico t2 = new TextoRico(new java.awt.Font("Tahoma", Font.BOLD, 11));
                t2.texto = "<INT1,1>";
                t2.comando = "INT";
                t2.interlineado = 10;
                return t2;
            } else if (com.equalsIgnoreCase("<INT1,2>")) {
                TextoRico t2 = new TextoRico(new java.awt.Font("Tahoma", Font.BOLD, 11));
                t2.texto = "<INT1,2>";
                t2.comando = "INT";
                t2.interlineado = 20;
                return t2;
            } else if (com.equalsIgnoreCase("<INT1,3>")) {
                TextoRico t2 = new TextoRico(new java.awt.Font("Tahoma", Font.BOLD, 11));
                t2.texto = "<INT1,3>";
                t2.comando = "INT";
                t2.interlineado = 30;
                return t2;
            } else if (com.equalsIgnoreCase("<INT1,4>")) {
                TextoRico t2 = new TextoRico(new java.awt.Font("Tahoma", Font.BOLD, 11));
                t2.texto = "<INT1,4>";
                t2.comando = "INT";
                t2.interlineado = 40;
                return t2;
            } else if (com.equalsIgnoreCase("<INT1,5>")) {
                TextoRico t2 = new TextoRico(new java.awt.Font("Tahoma", Font.BOLD, 11));
                t2.texto = "<INT1,5>";
                t2.comando = "INT";
                t2.interlineado = 50;
                return t2;
            } else if (com.equalsIgnoreCase("<INT1,6>")) {
                TextoRico t2 = new TextoRico(new java.awt.Font("Tahoma", Font.BOLD, 11));
                t2.texto = "<INT1,6>";
                t2.comando = "INT";
                t2.interlineado = 60;
                return t2;
            } else if (com.equalsIgnoreCase("<INT1,7>")) {
                TextoRico t2 = new TextoRico(new java.awt.Font("Tahoma", Font.BOLD, 11));
                t2.texto = "<INT1,7>";
                t2.comando = "INT";
                t2.interlineado = 70;
                return t2;
            } else if (com.equalsIgnoreCase("<INT1,8>")) {
                TextoRico t2 = new TextoRico(new java.awt.Font("Tahoma", Font.BOLD, 11));
                t2.texto = "<INT1,8>";
                t2.comando = "INT";
                t2.interlineado = 80;
                return t2;
            } else if (com.equalsIgnoreCase("<INT1,9>")) {
                TextoRico t2 = new TextoRico(new java.awt.Font("Tahoma", Font.BOLD, 11));
                t2.texto = "<INT1,9>";
                t2.comando = "INT";
                t2.interlineado = 90;
                return t2;
            }
        }

        return null;
    }

    /**
     * Demo entry point: opens a parentless, non-modal dialog over four runs in different fonts,
     * sizes and weights.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.out.println("No se logró usar Look and Feel del Sistema.");
        }

        Vector<TextoRico> ts = new Vector<TextoRico>();
        TextoRico t = new TextoRico();
        t.tipoLetra = "Serif";
        t.porteLetra = 14;
        t.texto = "hola";
        ts.add(t);

        t = new TextoRico();
        t.tipoLetra = "SansSerif";
        t.porteLetra = 11;
        t.texto = "hola juan";
        ts.add(t);

        t = new TextoRico();
        t.tipoLetra = "Times New Roman";
        t.porteLetra = 14;
        t.texto = "hola";
        t.negrita = 1;
        ts.add(t);

        t = new TextoRico();
        t.tipoLetra = "Tahoma";
        t.porteLetra = 14;
        t.texto = " hola";
        t.negrita = 1;
        ts.add(t);

        new VObtTextoRico((javax.swing.JDialog) null, false, ts);
    }

    /**
     * Edited runs after Guardar, null after cancel or window close, or the constructor's copies if
     * neither has happened yet.
     */
    public Vector<TextoRico> get() {
        return textos;
    }

    /**
     * Same result as Cancelar: textos becomes null so the caller sees no edit.
     */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        textos = null;
        setVisible(false);
        dispose();
    }
}
