package reutil;

import javax.swing.SwingWorker;

/**
 * Tarea en segundo plano: construct() corre fuera del hilo de eventos al llamar start().
 */
public abstract class SwingWorkerMio extends SwingWorker<Object, Object>
{
    public abstract Object construct();

    /** Corre en el hilo de eventos cuando construct() termina. */
    public void finished()
    {
    }

    protected void done()
    {
        finished();
    }

    protected Object doInBackground()
    {
        return construct();
    }

    public void start()
    {
        execute();
    }
}
