/*
 * Holds one cached row: a table id, a row id, an update type and a list of field id and value
 * pairs. The row can be turned into a text form where every value ends with an apostrophe, and
 * read back from that form. Rows sort by table and then by row id.
 */
package reutil;

import java.io.Serializable;
import java.util.ArrayList;

public final class DetalleCache implements Serializable, Comparable{
    public int idTabla,id;//id de este detalle
    public ArrayList<SubDetalleCache> campos=new ArrayList<SubDetalleCache>();
    public int tipoAct;
    public DetalleCache(){
        this.reset();
    }
    public void reset(){
        idTabla=0;id=0;campos=new ArrayList<SubDetalleCache>();
        tipoAct=0;
    }
    public void printDetalles(){
        System.out.println("idTabla="+idTabla+", id="+id);
        for(int i=0;i<campos.size();i++){
            SubDetalleCache campo=campos.get(i);
            System.out.println(" campo id="+campo.idCampo+", valor="+campo.getValor());
        }
    }
    public String getRepString(){
        // Layout: idTabla'id'tipoAct'fieldCount' and then idCampo'valor' for each field. A value
        // that contains an apostrophe would break the split when the text is read back.
        String s=idTabla+"'"+id+"'"+tipoAct+"'"+campos.size()+"'";
        for(int i=0;i<campos.size();i++){
            SubDetalleCache d=campos.get(i);
            s=s+d.idCampo+"'"+d.getValor()+"'";
        }
        return s;
    }
    /**
     * Parses from pos onward and adds the fields it reads to the current campos list without
     * clearing it. It returns the index of the last apostrophe it used. For "3'7'1'2'10'a'11'b'"
     * read from 0, it sets idTabla 3, id 7, tipoAct 1, adds fields 10="a" and 11="b", and returns
     * 17, so the caller can carry on at 18.
     */
    public int cargarPorRepString(String s,int pos){
        int hasta=s.indexOf("'",pos); idTabla=Integer.parseInt(s.substring(pos,hasta)); pos=hasta+1;
        hasta=s.indexOf("'",pos); id=Integer.parseInt(s.substring(pos,hasta)); pos=hasta+1;
        hasta=s.indexOf("'",pos); tipoAct=Integer.parseInt(s.substring(pos,hasta)); pos=hasta+1;
        hasta=s.indexOf("'",pos); int nDets=Integer.parseInt(s.substring(pos,hasta));
        for(int i=0;i<nDets;i++){   
            SubDetalleCache det=new SubDetalleCache();
            pos=hasta+1; hasta=s.indexOf("'",pos);
            det.idCampo=Integer.parseInt(s.substring(pos,hasta)); pos=hasta+1;
            hasta=s.indexOf("'",pos); det.setValor(s.substring(pos,hasta));
            campos.add(det);
        }
        return hasta;
    }
    public int compareTo(Object o){
        // Any object that is not a DetalleCache counts as smaller, so this returns 1.
        if(o instanceof DetalleCache==false){ return 1; }
        DetalleCache d=(DetalleCache)o;
        if(this.idTabla>d.idTabla)return 1;
        if(this.idTabla==d.idTabla){
            if(this.id>d.id)return 1;
            if(this.id==d.id)return 0;
            return -1;
        }
        else return -1;
    }
}
