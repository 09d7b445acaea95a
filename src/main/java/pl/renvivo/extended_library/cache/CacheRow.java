/*
 * Stores one cached JSON document per url as a database row, together with the revision it came
 * with and a time value, and reads records back out of its data array. appendJson either saves the
 * incoming object whole or merges it into the stored one by id, removing deleted ids first, and
 * then saves the row. Every reader goes through getArray, which parses the stored string again on
 * each call. Readers return null, zero or an empty list instead of throwing when the string or
 * array is missing or malformed.
 */
package pl.renvivo.extended_library.cache;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.renvivo.android.model.DatabaseColumn;
import pl.renvivo.android.model.DatabaseRow;
import pl.renvivo.android.model.DatabaseTable;
import pl.renvivo.android.model.RowData;
import pl.renvivo.extended_library.json.JSONFunctions;

/**
 * Klasa definiujaca wiersz z cache.
 */
public class CacheRow extends DatabaseRow{
	
	public static RowData url=new RowData("url",true);
	public static RowData rev=new RowData("rev");
	public static RowData json=new RowData("json");
	public static RowData time=new RowData("time",DatabaseColumn.COLUMN_TYPE_INTEGER);	
	protected Context context=null;
	
	
	@Override
	public RowData[] getColumnList() {
		return new RowData[]{url,rev,json,time};
	}
	@Override
	public DatabaseTable getTable() {
		return null;
	}
	
	/**
	 * Metoda tworzaca nowy json na podstawie istniejacych danych.
	 * @param dataTableToAdd Obiekt JSON zawierajacy nowe rekordy w tablicy <code>data</code>
	 * @param deleted lista id rekordow do usuniecia lub null
	 * @param rev revision zapisywane razem z danymi, domyslnie "0"
	 * @throws JSONException jesli json nie jest poprwanie skonstruowany.
	 */
	public void appendJson(JSONObject dataTableToAdd, ArrayList<String> deleted,String rev) throws JSONException{
		String json_data = (String) this.getValue(json);
		if(rev==null){
			rev="0";
		}
		// With nothing stored yet, the incoming object is saved as it is, including any keys
		// besides data; the merge branch below keeps only data.
		if(json_data == null){
			//zapisz  cale
			this.setValue(CacheRow.rev,rev);
			this.setValue(json,dataTableToAdd.toString());
			this.save();
		}else{
			//dopasuj
			JSONObject to_check = new JSONObject(json_data);
			JSONArray data =  to_check.getJSONArray("data");
			if(deleted !=null){
				// Drops stored records whose id is listed; the reductive variant also removes each
				// matched id from the caller's deleted list, so afterwards that list holds only
				// ids that were not found.
				data = JSONFunctions.deleteFromJSONObjectArrayWithReduction(data, "id", deleted);
			}
			JSONArray to_add = dataTableToAdd.getJSONArray("data");
			// Records whose id is already present replace it in place, and the others go to the
			// end: stored [1,2], deleted [2] and incoming [1',3] give [1',3].
			data = JSONFunctions.appendJSONArraysObjects(data, to_add, "id");
			JSONObject putData = new JSONObject();
			putData.put("data", data);
			this.setValue(CacheRow.rev,rev);
			this.setValue(json,putData.toString());
			this.save();
		}
	}
	

	public int getJSONArrayCount(){
		JSONArray array = getArray();
		return (array!=null ? array.length():0);
	}
	
	public HashMap<String, String> getJSONValues(int position) {
		JSONArray array = getArray();
		HashMap<String, String> map = null;
		// An out-of-range position, a missing array or a non-object element gives null rather than
		// an exception.
		if(position>=0 && array!=null && array.length()>position){
			try {
				JSONObject jsonObj;
				jsonObj = array.getJSONObject(position);
				map = createHashMapForObject(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();	
			}
		}
		return map;
	}

	public ArrayList<HashMap<String, String>> getJSONValuesArray(){
		ArrayList<HashMap<String, String>> list;
		JSONArray array = getArray();
		if(array!=null){
			list = new ArrayList<HashMap<String,String>>();
			try {
				for(int i =0,l=array.length();i<l;i++){
					JSONObject jsonObj = array.getJSONObject(i);
					list.add(createHashMapForObject(jsonObj));
				}
			}catch(JSONException e){
				e.printStackTrace();
				// One element that is not an object discards the whole list, so the caller gets
				// null, not a partial list.
				list = null;
			}
		}else{
			list=null;
		}
		return list;
	}
	
	protected HashMap<String,String> createHashMapForObject(JSONObject obj) throws JSONException{
		HashMap<String, String> map = new HashMap<String,String>();
		Iterator<?> iter =obj.keys();
		while(iter.hasNext()){
			String key=(String)iter.next();
			String value=obj.getString(key);
			map.put(key, value);
		}
		return map;
	}
	
	public ArrayList<Integer> findJSONValuesIndexesWhere(String column_name, String column_value){
		JSONArray array = getArray();
		ArrayList<Integer>indexes= new ArrayList<Integer>();
		if(array!=null){
			try{
				for(int i =0,l=array.length();i<l;i++){
					JSONObject jsonObj = array.getJSONObject(i);
					// Records lacking the column are skipped; an exception stops the scan, and the
					// indexes found so far are returned.
					if(jsonObj.has(column_name)){
						String content_value = jsonObj.getString(column_name);
						if(content_value!=null && jsonObj.getString(column_name).equals(column_value)){
							indexes.add(i);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return indexes;
	}
	
	public String getJSONValue(int position,String column_name) {
		String value =null;
		JSONArray array= getArray();
		if(position>=0 && array!=null && array.length()>position){
			try {
				JSONObject jsonObj = array.getJSONObject(position);
				value=jsonObj.getString(column_name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return value;
	}
	/**
	 * Metoda zwraca sparsowana tablice <code>data</code> z zapisanego json'a.
	 * @return tablica danych lub null, jesli json nie daje sie odczytac
	 */
	public JSONArray getArray() {
		JSONArray jsonArray=null;
		try {
			JSONObject jsonObject = new JSONObject((String)this.getValue(json));
			jsonArray = jsonObject.getJSONArray("data");
		} catch (Exception e) {
			e.printStackTrace();
		} 

		return jsonArray;
	}
	
	
	/**
	 * Metoda ustawiajca aktulny czas dla obiektu 
	 */
	public void setCurrentTime(){
		
		// Seconds since the epoch, cut to int; the value is only set here, not saved.
		int timestamp = (int) (System.currentTimeMillis() / 1000L);
		this.setValue(time, timestamp);
	}
	
	
}
