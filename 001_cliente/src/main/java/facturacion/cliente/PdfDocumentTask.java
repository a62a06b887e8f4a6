/*
 * Polls the back end for the processing status of one credit note until it reports done or error,
 * or until requestStop is called, and shows the progress as text in an optional progress bar. It
 * is meant to run on its own thread, so every progress bar change is posted to the Swing event
 * thread with invokeLater. The final status is kept for getStatus. generatePdf and
 * generateCediblePdf are separate calls that fetch a stored PDF of the same document, save it
 * under the work directory and open it.
 */
package facturacion.cliente;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import reutil.Util;

public class PdfDocumentTask implements Runnable
{
    private facturacion.ent.CreditNote document;
    private JProgressBar progressBar;
    private reutil.Archivo pdf, cediblePdf;
    /**
     * Volatile so that a call from another thread is seen by the polling loop; the flag is checked
     * only after each 500 ms pause, so a stop can take effect up to one pause later.
     */
    private volatile boolean stopRequested = false;
    public void requestStop()
    {
        stopRequested = true;
    }

    /**
     * Stays PENDING when the loop ends through requestStop; only a DONE or ERROR reply from the
     * back end replaces it.
     */
    private int status = facturacion.ent.DocumentStatus.PENDING;

    public PdfDocumentTask(facturacion.ent.CreditNote document, JProgressBar progressBar)
    {
        this.document = document;
        this.progressBar = progressBar;
    }
    @Override
    public void run()
    {
        while (true)
        {
            if (progressBar != null)
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressBar.setString("Esperando...");
                    }
                });
            Util.pausa(500);
            if (stopRequested)
                break;

            int ret;
            // A failed status query is printed, followed by an extra 1000 ms wait, and then the
            // loop retries, so back-end errors alone never end the task.
            try
            {
                ret = facturacion.app.AppContext.DataAccess.getDocumentStatus(facturacion.app.AppContext.Session, document);
            }
            catch (Exception ex)
            {
                System.out.println(ex.getMessage());
                Util.pausa(1000);
                continue;
            }
            // On DONE the bar is filled (value 1 of maximum 1); on ERROR it is left empty (0 of
            // 1), so the final bar shows the outcome even without its text.
            if (ret == facturacion.ent.DocumentStatus.DONE)
            {
                if (progressBar != null)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressBar.setString("Listo.");
                            progressBar.setIndeterminate(false);
                            progressBar.setMaximum(1);
                            progressBar.setValue(1);
                        }
                    });
                }
                status = ret;
                break;
            }
            if (ret == facturacion.ent.DocumentStatus.ERROR)
            {
                if (progressBar != null)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!Util.usingDtePlanoWs)
                                progressBar.setString("ERROR");
                            else
                                progressBar.setString("ERROR (revise log DTEPlanoWS)");
                            progressBar.setIndeterminate(false);
                            progressBar.setMaximum(1);
                            progressBar.setValue(0);
                        }
                    });
                }
                status = ret;
                break;
            }
        }
    }

    /**
     * Fetches the stored PDF with selector 1 for this document id; null means none is stored and
     * raises CException. The file name is the type name with spaces turned into underscores plus
     * the folio, e.g. a type name "Nota Credito" with folio 15 gives Nota_Credito_15.pdf.
     */
    public void generatePdf() throws Exception
    {
        pdf = facturacion.app.AppContext.DataAccess.getStoredPdf(facturacion.app.AppContext.Session, 1, document.id);
        if (pdf == null)
            throw new reutil.CException("No hay");
        String path = (reutil.Util.getWorkDir() + java.io.File.separator) + facturacion.ent.DocumentTypes.typeName(document.documentType).replace(" ", "_") + "_" + document.folio + ".pdf";
        pdf.guardarComo(new java.io.File(path));
        reutil.UtilI.openFile(path);
    }

    /**
     * Same steps as generatePdf but with selector 2 and a "_cedible" suffix, so both files can sit
     * side by side in the work directory.
     */
    public void generateCediblePdf() throws Exception
    {
        cediblePdf = facturacion.app.AppContext.DataAccess.getStoredPdf(facturacion.app.AppContext.Session, 2, document.id);
        if (cediblePdf == null)
            throw new reutil.CException("No hay");
        String path = (reutil.Util.getWorkDir() + java.io.File.separator) + facturacion.ent.DocumentTypes.typeName(document.documentType).replace(" ", "_") + "_" + document.folio + "_cedible.pdf";
        cediblePdf.guardarComo(new java.io.File(path));
        reutil.UtilI.openFile(path);
    }

    public int getStatus() { return status; }
}
