/*
 * Pair of strings, plus a helper that pulls the first string of each pair out of a Vector.
 */
package reutil;

import java.io.Serializable;
import java.util.Vector;

public final class ParString implements Serializable{
	public String s1,s2;

	public ParString(){
		reset();
	}
	public ParString(String s1,String s2){
		reset();
		this.s1=s1;
		this.s2=s2;
	}
	public void reset(){
		s1=s2="";
	}

	/**
	 * Positions stay aligned with the input: a null pair yields a null entry, so index i of the
	 * result matches index i of elems.
	 */
	public static Vector<String> get1s(Vector<ParString> elems){
		Vector<String> resp=new Vector<String>();
		for(int i=0;i<elems.size();i++){
			ParString cual=elems.get(i);
			if(cual!=null){
				resp.add(cual.s1);
			}
			else{
				resp.add(null);
			}
		}
		return resp;
	}
	
	public String toString(){
		return "("+s1+","+s2+")";
	}
	public void validar(){
	}
}
