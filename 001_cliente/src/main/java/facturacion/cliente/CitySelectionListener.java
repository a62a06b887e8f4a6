/*
 * Relays selection changes in the cities table of RegionCityCommuneDialog. Once the selection
 * settles, it reloads the communes for the chosen city first, so updateButtons then sees the
 * refreshed communes table.
 */
package facturacion.cliente;

//---------------------------------------------------------------------
class CitySelectionListener
implements javax.swing.event.ListSelectionListener
//---------------------------------------------------------------------
{
  final RegionCityCommuneDialog owner;
  CitySelectionListener(RegionCityCommuneDialog owner)
  { this.owner = owner; }

  public void valueChanged(
  javax.swing.event.ListSelectionEvent listSelectionEvent)
  {
    // --- Si la seleccion aun se esta ajustando, salir
    if (listSelectionEvent.getValueIsAdjusting()) return;

    // --- Recargar datos
    owner.refreshCommunes();
    owner.updateButtons();
  }
}
