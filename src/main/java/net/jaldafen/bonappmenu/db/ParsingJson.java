/*
 * Turns one server JSON document into a Ristorante with its Categoria and Piatto objects. It
 * stores the Ristorante in the DAORistoranti map under the qrcode read from the JSON. When the
 * code is already present, a new object replaces the old one but keeps its preferito flag and dish
 * list. An offers category, when "offerte" has a non-empty cat_id, is added before the regular
 * "categorie". The whole map is then serialized as "list". Parse errors are logged and not
 * rethrown, and since the entry is put into the map before most fields are read, a later failure
 * leaves it in memory but unsaved.
 */
package net.jaldafen.bonappmenu.db;

import android.app.ListActivity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import net.jaldafen.bonappmenu.entity.Categoria;
import net.jaldafen.bonappmenu.entity.DAORistoranti;
import net.jaldafen.bonappmenu.entity.Piatto;
import net.jaldafen.bonappmenu.entity.Ristorante;
import net.jaldafen.bonappmenu.entity.SerializeObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParsingJson{
	/**
	 * Assigned on each Parsing call from the given Context.
	 */
	private static DAORistoranti daoRistoranti;
	/**
	 * The constructor ignores its argument; all the work is done by the static Parsing method.
	 */
	public ParsingJson(ListActivity list) {
		}
	
	/**
	 * Every key read with getString, getJSONObject or getJSONArray must be present, or a
	 * JSONException ends the parse at that point.
	 */
	public static void Parsing(JSONObject data, Context c) {
		String nome, indirizzo, lang, id, descrizione, foto, foto_tm, valuta, foto_size, qrcode;

		daoRistoranti = DAORistoranti.getInstance(c);
		
		try {
            //recupero la struttura dall'oggetto principale 
            JSONObject jstruttura = data.getJSONObject("struttura");
            
            //dati in "struttura"
            nome = jstruttura.getString("str_nome");
            foto_size = jstruttura.getString("str_foto_size");
            lang = jstruttura.getString("str_lang");
            indirizzo = jstruttura.getString("str_indirizzo");
            id = jstruttura.getString("str_id");
            descrizione = jstruttura.getString("str_descrizione");
            foto = jstruttura.getString("str_foto");
            foto_tm = jstruttura.getString("str_foto_tm");
            valuta = jstruttura.getString("str_valuta");
            qrcode = jstruttura.getString("str_qrcode");
            
            // New entries start as not favourite; for existing ones this is overwritten by the
            // stored flag.
            int preferito = 0;
            Ristorante myStruct = null;
            
            // The key is str_qrcode from the JSON, not the text that was scanned.
            if(!daoRistoranti.getListRistoranti().containsKey(qrcode)){
            	myStruct = new Ristorante(nome, descrizione, foto, foto_size, foto_tm, id, indirizzo, lang, qrcode, valuta, preferito);
            	daoRistoranti.getListRistoranti().put(qrcode, myStruct);
            }else{
            	// mantiene preferito e lista piatti della struttura gia' salvata
            	myStruct = daoRistoranti.getListRistoranti().get(qrcode);
            	preferito = myStruct.preferito;
            	ArrayList<Piatto> myList = myStruct.getListaPiatti();
            	// Removed and then put again under the same key. Only preferito and the dish list
            	// carry over; every other value comes from this JSON.
            	daoRistoranti.getListRistoranti().remove(qrcode);
            	
            	myStruct = new Ristorante(nome, descrizione, foto, foto_size, foto_tm, id, indirizzo, lang, qrcode, valuta, preferito);
            	myStruct.setListaPiatti(myList);
            	daoRistoranti.getListRistoranti().put(qrcode, myStruct);
            }
            
            
            
            // These are set after the put, on the same object the map holds, so the stored entry
            // receives them.
            myStruct.cap = jstruttura.getString("str_cap");
            myStruct.citta = jstruttura.getString("str_citta");
            myStruct.tel1 = jstruttura.getString("str_tel1");
            myStruct.tel2 = jstruttura.getString("str_tel2");
            myStruct.lat = jstruttura.getString("str_lat");
            myStruct.lng = jstruttura.getString("str_lng");
            myStruct.flgOrdini = jstruttura.getString("str_flg_ordini");
            myStruct.emailOrdini = jstruttura.getString("str_email_ordini");
            myStruct.email = jstruttura.getString("str_email");
            
			
          //recupero offerte in "offerte"
            String catNome = "-";
            String catId = "";
            String catStdNome = "";
            
            JSONObject jofferte = data.getJSONObject("offerte");
            Log.i("JsonParse","Offerte="+jofferte);
            // Reset to empty so that a document without offers leaves no earlier id behind.
            myStruct.offerteCatId = "";
            // An empty cat_id means there are no offers: the block is skipped and "piatti" is
            // never read.
            if(!jofferte.getString("cat_id").equalsIgnoreCase(""))
            {
	            catNome = jofferte.getString("cat_nome"); 	            
				catId = jofferte.getString("cat_id");
				myStruct.offerteCatId = catId;
	            catStdNome = jofferte.getString("cat_std_nome");
	            
	            // Falls back to the standard name: cat_nome "" with cat_std_nome "Offerte" gives
	            // "Offerte".
	            if(catNome == null || (catNome.length() == 0)){
	            	catNome = catStdNome;
	            }
	            

	            // The category keeps the restaurant id and a reference back to its Ristorante.
	            Categoria categoria = new Categoria(catId, catNome, id, myStruct);
	            // Marks the offers category, setting it apart from the regular ones added below.
	            categoria.offerta = true;
	            myStruct.getCategorie().add(categoria);
	            
	            JSONArray piatti = jofferte.getJSONArray("piatti");//array di piatti
	            // Each dish takes pia_std_nome when pia_nome is empty, the same rule used for
	            // category names.
	            for(int j =0; j < piatti.length();++j){
	            	JSONObject jpiatti = piatti.getJSONObject(j);
	            	//SINGOLO ELEMENTO
	            	String pia_foto_size = "";
	            	String pia_foto = "";
	            	pia_foto_size = jpiatti.getString("pia_foto_size");
	            	String pia_foto_tm = jpiatti.getString("pia_foto_tm");
	                
	                String pia_std_nome = "";
	                pia_foto = jpiatti.getString("pia_foto");
	                
	                pia_std_nome = jpiatti.getString("pia_std_nome");
	                String pia_nome = jpiatti.getString("pia_nome");
	                String pia_id = jpiatti.getString("pia_id");
	                String pia_des = jpiatti.getString("pia_des");
	                String pia_cat_id = jpiatti.getString("pia_cat_id");
	                String pia_prezzo = jpiatti.getString("pia_prezzo");
	                
	                if(pia_nome == null || (pia_nome.length() == 0)){
	                	pia_nome = pia_std_nome;
	                }
	                
	                //tutti i piatti della categoria principale
	                categoria.piatti.add(new Piatto(pia_id, pia_cat_id, pia_des, pia_foto, pia_foto_size, pia_foto_tm, pia_nome, pia_prezzo, categoria));
	                
	                		                
	            }
            }
       
            //recuper le categorie
            JSONArray categorie = data.getJSONArray("categorie");
            // Regular categories are appended after the offers category, so when offers exist they
            // come first in getCategorie.
            for(int i =0; i < categorie.length();++i){
            	JSONObject jcategoria = categorie.getJSONObject(i);
            	catNome = jcategoria.getString("cat_nome");
				catId = jcategoria.getString("cat_id");
	            catStdNome = jcategoria.getString("cat_std_nome");
	            
	            if(catNome == null || (catNome.length() == 0)){
	            	catNome = catStdNome;
	            }
	            
	            Categoria categoria = new Categoria(catId, catNome, id,myStruct);
	            myStruct.getCategorie().add(categoria);
	            
	            // Dishes are parsed exactly as in the offers loop and attached to this category.
	            JSONArray piatti = jcategoria.getJSONArray("piatti");//array di piatti
	            for(int j =0; j < piatti.length();++j){
	            	JSONObject jpiatti = piatti.getJSONObject(j);
	            	//SINGOLO ELEMENTO
	            	String pia_foto_size = "";
	            	String pia_foto = "";
	                pia_foto_size = jpiatti.getString("pia_foto_size");
	                String pia_foto_tm = jpiatti.getString("pia_foto_tm");
	                
	                String pia_std_nome = "";
	                pia_foto = jpiatti.getString("pia_foto");
	                
	                pia_std_nome = jpiatti.getString("pia_std_nome");
	                String pia_nome = jpiatti.getString("pia_nome");
	                String pia_id = jpiatti.getString("pia_id");
	                String pia_des = jpiatti.getString("pia_des");
	                String pia_cat_id = jpiatti.getString("pia_cat_id");
	                String pia_prezzo = jpiatti.getString("pia_prezzo");
	                
	                if(pia_nome == null || (pia_nome.length() == 0)){
	                	pia_nome = pia_std_nome;
	                }
	                
	                //tutti i piatti della categoria principale
	                categoria.piatti.add(new Piatto(pia_id, pia_cat_id, pia_des, pia_foto, pia_foto_size, pia_foto_tm, pia_nome, pia_prezzo, categoria));
	                
	                		                
	            }
            }
            
            // Reached only when every read succeeded; it writes the same "list" store that
            // ActivityRistorante writes to.
            SerializeObject.serialize(daoRistoranti.getListRistoranti(),"list",c);           
            
        }catch (JSONException e) {
            // The caller receives no signal of the failure; only the log records it.
            Log.e("JsonParse", "Errore nel parsing json "  + e.getMessage());
        }catch (Exception e) {
        	Log.e("ParsingJson", e.getMessage());
		}
		
}
}
