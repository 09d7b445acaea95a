package pl.renvivo.extended_library.cache;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renvivo.android.model.DatabaseTable;
import pl.renvivo.extended_library.json.BasicJsonReader;
import pl.renvivo.extended_library.utils.Connection;

/**
 * Klasa definiujaca tabele do cache'owania danych
 *
 */
public abstract class  CacheTable extends DatabaseTable {

	protected Context context;
	/**
	 * Metoda tworzaca poprawny format JSON do interpretacji
	 * @param array
	 * @return
	 * @throws JSONException
	 */
	protected JSONObject createValidJSON(JSONArray array) throws JSONException{
		// Wraps the array as {"data":[...]}, the shape that appendJson and getArray read.
		String json_string ="{ \"data\":" + array.toString() + "}";
		return new JSONObject(json_string);
	}
	
	/**
	 * Metoda deodbywajaca obiekty JSON na podstawie strony
	 * @param pageJSONData
	 * @return
	 * @throws JSONException
	 */
	protected JSONArray getJsonContentObjects(JSONObject pageJSONData) throws JSONException{
		return pageJSONData.getJSONArray("data");
	}
	
	
	/**
	 * Metoda zwraca pelna sciezke do JSON'a na podstawie URL i revision.
	 * Domyslnie zwraca null, klasy pochodne powinny ja nadpisac.
	 * @param url adres url strony
	 * @param rev revision
	 * @return
	 */
	protected String getFullUrl(String url,String rev){
		// With this default the request is made to a null address, so subclasses must provide the
		// URL.
		return null;
	}
	
	/**
	 * Metod zwracajaca rev strony.
	 * @param pageJSONData przeparsowane obiekty strony
	 * @return
	 * @throws JSONException jesli struktura danych nie jest poprawna
	 */
	protected String getRevision(JSONObject pageJSONData) throws JSONException{
		return pageJSONData.getString("revision");
	}
	/**
	 * Metoda zwraca liste ID obsekow do usuniecia.
	 * @param pageJSONData przeparsowane obiekty strony
	 * @return
	 * @throws JSONException jesli struktura danych nie jest poprawna
	 */
	protected ArrayList<String> getDeleted(JSONObject pageJSONData) throws JSONException{
		// The "deleted" key must be present; without it a JSONException is thrown.
		JSONArray deleted_array = pageJSONData.getJSONArray("deleted");
		int l =deleted_array.length();
		ArrayList<String> array_deleted;
		// An empty list is returned as null so appendJson skips the deletion step.
		if(l>0){
			array_deleted = new ArrayList<String>();
			for(int i =0 ; i<l;i++){
				array_deleted.add(deleted_array.getString(i));
			}
		}else{
			array_deleted = null;
		}
		return array_deleted;
	}
	
	/**
	 * Metoda sluzy do pobrania informacji o date zawarta w bazie danych dla danego adresu.
	 * Na podstawie tej daty nastepnie zostanie zbuadowany dodatkowy parametr dla adresu odczytujacy tylko nowe informacje.
	 * 
	 * Bazowy format JSON : 
	 * <code>
	 * {
	 * "data":[
	 * 			{"id":"3","title":"Title1","date":"2012-01-01"},
	 * 			{"id":"1","title":"Title2","date":"2013-01-01"},
	 * 			{"id":"2","title":"Title3","date":"2014-01-01"}
	 * 			],
	 * "deleted":[
	 * 			"31",
	 * 			"32",
	 * 			"33"
	 * 			],
	 * "revision":"2010-07-07-07-07"
	 * }
	 * 
	 * </code>
	 * 		
	 * @param url adres strony wraz z ewentualnymi danymi przekazywanymi bezposrednio w get
	 * @param context kontekst aplikacji odpowiadajacy za zapis do bazy danych
	 * @throws Exception 
	 * @throws JSONException jesli zwracane dane z serwera nie sa prawidlowe.
	 */
	public void refreshDataFromAPIForUrl(String url,Context context) throws Exception{
		this.context=context;
		if(Connection.isOnline(context)){
			// A newly created row has no rev, so getFullUrl receives null for a first download.
			CacheRow row =this.getRow(url);
			String fullUrl=getFullUrl(url, (String)row.getValue(CacheRow.rev));
			Log.i("url", ":"+fullUrl);
			JSONObject pageJSON= BasicJsonReader.getJsonFrom(fullUrl);
			//pobranie nowego revision i deleted
			String new_rev= getRevision(pageJSON);

			ArrayList<String> deleted= getDeleted(pageJSON);
			//przetworzenie pobranych danych
			
			pageJSON= createValidJSON(getJsonContentObjects(pageJSON));
			
			row.appendJson(pageJSON,deleted,new_rev);
		}else{
			// Being offline is reported to callers as a JSONException.
			throw new JSONException("No Internet Connection");
		}
	}
	
	
	/**
	 * Metoda ktora pobiera wiersz do opracowania.
	 * Jesli wiersz o podanym adresie nie istnieje to zostanie utworzony.
	 * Uwaga dla wiersza nie zostanie ustawione revision oznaczajace ze jeszcze nie byl wczesniej sciagniety.
	 * @param url sciezka do danych.
	 * @return
	 */
	protected CacheRow getRow(String url){
		// Looks up the row by url; a new row is not saved here, and appendJson saves it.
		CacheRow row=(CacheRow)this.findOne("url = ?",new String[]{url},null);
		if(row==null){
			row=(CacheRow)this.doMakeRow();
			row.setValue(CacheRow.url,url);
		}
		return row;
	}
}
