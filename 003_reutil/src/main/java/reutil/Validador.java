package reutil;

import java.math.BigDecimal;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validador{

    /**
     * Pesos must be a whole number of at least 1, and min is not used there. EUR and USD allow up
     * to 2 decimals and any other currency up to 3, both bounded by min.
     */
    public static boolean esMontoTotalValido(int tipoMoneda,String s,int min){
        if(tipoMoneda==Util.MONEDA_PESOS)
            return Validador.esInt(s,1);
        else if(tipoMoneda==Util.MONEDA_EUR || tipoMoneda==Util.MONEDA_USD)
            return Validador.esBD(s,min,true,2);
        else
            return Validador.esBD(s,min,true,3);
   }

    /**
     * Format check only, with no check digit. For pais 1 the length must be 9 to 13, with a dot
     * six characters from the end and a hyphen second to last, as in "12.345.678-5". For pais 2 it
     * must be 11 digits, and any other country accepts any text of 10 or more characters.
     */
    public static boolean pareceRut(String rut){
        if(Util.pais==1){
            int largo=rut.length();

            if(largo<9 || largo>13 || rut.charAt(largo-6)!='.' || rut.charAt(largo-2)!='-')
                return false;
            return true;
        }else if(Util.pais==2){
            return Validador.esLong(rut, 1) && rut.length()==11;
        }else{
            int largo=rut.length();
            return largo>=10;
        }
    }

    /**
     * @param rut La mantisa y el digito verificador, con o sin puntos y guion.
     */
    public static boolean pareceRutConOSinFormato(String rut){
        if(Util.pais==1){
            rut=rut.replace(".","").replace("-","");//quito los caracteres que separan mantisa y digito
            int largo=rut.length();

            if(largo<7 || largo>9)//el rut permitido puede tener entre 6 y 8 digitos numericos, mas el digito verificador
                return false;
            String mantisa=rut.substring(0,rut.length()-1);
            String dv=rut.substring(rut.length()-1);
            if(!Validador.esInt(mantisa, 1))
                return false;
            if(!Validador.esInt(dv, 0) && dv.toUpperCase().compareTo("K")!=0)
                return false;
            return true;
        }else if(Util.pais==2){
            return Validador.esLong(rut, 1) && rut.length()==11;
        }else{
            int largo=rut.length();
            return largo>=10;
        }
    }
    
    /**
     * For pais 1 the dots are removed at fixed offsets from the end before esRut checks the digit.
     * For example "12.345.678-5" loses index 6, then index 2, leaving "12345678-5"; inputs of 9
     * characters have only the second dot.
     */
    public static boolean esRutConPuntos(String rut){
        int largo=rut.length();
        if(Util.pais==1){
            //el rut debe tener mas de 8 caracteres para que tenga los puntos
            if(largo<=8 || rut.charAt(largo-6)!='.')
                return false;
            //saco el primer punto, separador de miles
            rut=rut.substring(0,largo-6)+rut.substring(largo-5);
            if(largo>=10){
                //con mas digitos, adicionalmente debe llevar otro punto
                if(rut.charAt(largo-10)!='.')
                    return false;
                //saco el segundo punto, separador de miles
                rut=rut.substring(0,largo-10)+rut.substring(largo-9);
            }
            //ahora rut ya no tiene puntos
            return esRut(rut);
        }else if(Util.pais==2){
            return Validador.esLong(rut, 1) && rut.length()==11;
        }else{
            return largo>=10;
        }
    }
    
    /**
    * @param rut La mantisa y el digito verificador separados por guion.
    */
   public static boolean esRut(String rut){
       // Splits at the first hyphen, so text with no hyphen is rejected for pais 1.
       if(Util.pais==1){
           int pos=rut.indexOf('-');//separa mantisa y digito
           if(pos==-1) return false;
           return esRut(rut.substring(0, pos),rut.substring(pos+1));
       }else if(Util.pais==2){
           return Validador.esLong(rut, 1) && rut.length()==11;
       }else{
           int largo=rut.length();
           return largo>=10;
       }
   }
   
   /**
    * The given digit is upper-cased before being compared with Util.calcDV, so "k" and "K" are
    * treated alike.
    */
   private static boolean esRut(String mantisa,String digito){
       if(esMantisa(mantisa) && Util.calcDV(mantisa).equals(digito.toUpperCase()))
           return true;
       return false;
   }

   /**
    * Digits only, no sign or separators, 6 to 9 long.
    */
   public static boolean esMantisa(String mantisa){
       Pattern p=Pattern.compile("[0-9]+");
       Matcher m=p.matcher(mantisa);
       boolean ok=m.matches() && mantisa.length()>=6 && mantisa.length()<=9;//el rut minimo tiene seis cifras y el maximo 9
       return ok;
   }

    /**
     * Any parse failure, such as null, blanks or values outside int, returns false.
     */
    public static boolean esInt(String entero,int min,int max){
        int valor;
        try{
            valor=Integer.parseInt(entero);
        }catch(Exception e){return false;}
        if(valor<min || valor>max)
            return false;
        else
            return true;
    }

    public static boolean esInt(String entero,int min){
        int valor;
        try{
            valor=Integer.parseInt(entero);
        }catch(Exception e){return false;}
        if(valor<min)
            return false;
        else
            return true;
    }

    /**
     * Verifica si se trata de un int al estilo ingles, limitado solamente por lo que abarca el int en Java
     * @param entero
     */
    public static boolean esInt(String entero){
        try{
            Integer.parseInt(entero);
            return true;
        }catch(Exception e){
            return false;
        }
    }

    /**
     * Verifica si se trata de un long, sin mínimo.
     */
    public static boolean esLong(String num){
        return esLong(num,Long.MIN_VALUE);
    }

    public static boolean esLong(String num,long min,long max){
        // A dot is read like a comma, so "5.0" becomes "5,0" and then 5 after the zero decimals
        // are removed.
        num=num.replace(".", ",");//si viene como entero ingles, lo tomo

        //admite ceros como decimales
        if(num.endsWith(",000") || num.endsWith(",00") || num.endsWith(",0"))
            num=num.substring(0,num.lastIndexOf(","));

        long valor;
        try{
            valor=Long.parseLong(num);
        }catch(Exception e){return false;}
        if(valor<min || valor>max)
            return false;
        else{
            // The decimal text, sign included, may have at most 18 characters, so 19-digit values
            // such as Long.MAX_VALUE are rejected.
            if((""+valor).length()>18)
                return false;
            return true;
        }
    }

    /**
     * No dot-to-comma step here: "5,0" passes as 5 but "5.0" fails.
     */
    public static boolean esLong(String num,long min){
        //admite ceros como decimales
        if(num.endsWith(",000") || num.endsWith(",00") || num.endsWith(",0"))
            num=num.substring(0,num.lastIndexOf(","));

        long valor;
        try{
            valor=Long.parseLong(num);
        }catch(Exception e){return false;}
        if(valor<min)
            return false;
        else{
            if((""+valor).length()>18)
                return false;
            return true;
        }

    }

    public static boolean esLong10(String num,long min){
        long valor;
        try{
            valor=Long.parseLong(num);
        }catch(Exception e){return false;}
        if(valor<min)
            return false;
        else{
            // At most 10 characters, minus sign included.
            if((""+valor).length()>10)
                return false;
            return true;
        }

    }

    /**
     * Indica si se trata de un numero estilo ingles.
     * @param numero
     * @param min
     * @param igual si es false, excluye min
     */
    public static boolean esDouble(String numero,double min,boolean igual){
        double valor;
        try{
            valor=Double.parseDouble(numero);
        }catch(Exception e){return false;}
        // When igual is false, min itself is excluded, so esDouble("0",0,false) is false.
        if(valor<min || (!igual && valor==min))
            return false;
        else
            return true;
    }

    /**
     * Accepts a comma or a dot. cero decides whether 0 is allowed and cien whether 100 is, and at
     * most cuantosDec decimals are allowed.
     */
    public static boolean esPorcentaje(String txt,int cuantosDec,boolean cero,boolean cien){
        txt=txt.replace(',','.');
        if(!Validador.esDouble(txt, 0, cero))
            return false;
        BigDecimal bd=new BigDecimal(txt);
        if(cien && bd.compareTo(new BigDecimal(100))>0
                || !cien && bd.compareTo(new BigDecimal(100))>=0)
            return false;
        // Moving the point right clamps the scale at 0, so equals works: with 2 decimals "12.5"
        // gives 1250, which matches its long value, while "12.345" gives 1234.5 and fails.
        return bd.movePointRight(cuantosDec).equals(new BigDecimal(""+bd.movePointRight(cuantosDec).longValue()));
     }

    /**
     * After upper-casing, only digits, A to Z, Ñ, "_" and "-" are allowed; the empty string
     * passes.
     */
    /**
     * Verifica que el texto tenga algo (no null ni vacío).
     */
    public static boolean isNotEmpty(String s){
        return s != null && s.length() > 0;
    }

    public static boolean palabraNormal(String palabra){
        palabra=palabra.toUpperCase();
        String cars="1234567890ABCDEFGHIJKLMNÑOPQRSTUVWXYZ_-";
        for(int i=0;i<palabra.length();i++){
            char a=palabra.charAt(i);
            if(cars.indexOf(a)==-1)
                return false;
        }
        return true;
    }

    public static boolean esEmail(String email){
        if(email.length()<5) return false;
        if(email.indexOf('@')<=0) return false;
        if(email.lastIndexOf('.')<=2) return false;
        return true;
    }

    /**
     * Every comma-separated part from Util.getPartesString must pass esEmail.
     */
    public static boolean sonEmails(String emails){
        Vector<String> partes=Util.getPartesString(emails,",");
        for(int i=0;i<partes.size();i++){
            String p=partes.get(i);
            if(!Validador.esEmail(p))
                return false;
        }
        return true;
    }

    public static boolean esBD(String txt,long min,boolean igualAMinOK,int maxNDec){
        return esBD(txt,new Long(min).doubleValue(),igualAMinOK,maxNDec);
    }

    public static boolean esBD(String txt,BigDecimal min,boolean igualAMinOK,int maxNDec){
        return esBD(txt,min.doubleValue(),igualAMinOK,maxNDec);
    }

    /**
     * Acepta coma o punto como separador decimal, con a lo sumo maxNDec decimales.
     * @param txt
     * @param min
     * @param igualAMinOK
     * @param maxNDec
     */
    public static boolean esBD(String txt,double min,boolean igualAMinOK,int maxNDec){
        // Both checks use the dotted text. Because esDecimal parses the integer part as an int,
        // amounts beyond int range fail even when esDouble accepts them.
        String txt_=txt.replace(',','.');
        return esDouble(txt_,min,igualAMinOK) && esDecimal(txt_,maxNDec);
    }


    /**
     * Verifica que num sea un entero, o un entero seguido de coma o punto decimal
     * y a lo sumo cuantosDecMax digitos decimales, admitiendo signo menos al principio.
     * @param num
     * @param cuantosDecMax
     */
    public static boolean esDecimal(String num, int cuantosDecMax) {
        // A comma is looked for before a dot. The part after it must parse as an int of at least 0
        // and have at most cuantosDecMax characters, so "3." fails and "-3.25" with 2 passes.
        int donde=num.indexOf(',');
        if(donde==-1)
            donde=num.indexOf('.');
        if(donde==-1)
            return esInt(num,Integer.MIN_VALUE+2);
        return esInt(num.substring(0,donde),Integer.MIN_VALUE+2) &&
                esInt(num.substring(donde+1),0) &&
                    num.substring(donde+1).length()<=cuantosDecMax;
    }
    
    public static boolean esIP(String ip) {
        // Any text containing "." or ":" counts; the address is not parsed.
        return ip.indexOf(".")!=-1 || ip.indexOf(":")!=-1;
    }
    
    /**
     * Determina si la ip es privada: las que se usan en diferentes redes locales.
     * @param ip
     */
    public static boolean esIPV4Privada(String ip){
        // Prefix tests on the text only, with no parsing of the octets.
        return esIPLoopback(ip) || ip.startsWith("10.") || ip.startsWith("192.168") || // redes de clase C
         ip.matches("172\\.(1[6-9]|2[0-9]|3[01])\\..*") || //redes de clase B
         ip.startsWith("169.254."); //enlace local
    }
    
    public static boolean esIPV6Privada(String ip){
        return esIPLoopback(ip) || ip.toLowerCase().matches("f[cd][0-9a-f]{2}:.*");
    }

    public static boolean esIPLoopback(String ip){
        // Exact text matches only, so other loopback spellings are not recognised.
        return ip.equals("127.0.0.1") || ip.equals("::1");
    }
}
