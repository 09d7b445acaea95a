package pl.renvivo.extended_library.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Klasa ktora generuje funkcje do JSONArray.
 *
 */
public class JSONFunctions {
	
	/**
	 * Metoda usuwa z obiektu standardowego obiekty odpowiadajace wartosciom
	 * @param array tablica JSON obiektow
	 * @param name_colum nazwa kolumny po ktorej szukac
	 * @param name_values lista wartosci kolumn do usuniecia
	 * @return
	 * @throws JSONException 
	 */
	public static JSONArray deleteFromJSONObjectArrayWithReduction(JSONArray array, String name_colum,ArrayList<String> name_values) throws JSONException{
		// Matched values are also removed from the caller's list, so the list is shorter
		// afterwards.
		return deleteFromJSONObjectArray(array, name_colum, name_values, true);	
	}
	
	/**
	 * Metoda usuwa z obiektu standardowego obiekty odpowiadajace wartosciom.
	 * @param array tablcia JSON
	 * @param name_colum nazwa kolumny po ktorej szukac
	 * @param name_values lista wartosci kolumn do usuniecia
	 * @return
	 * @throws JSONException 
	 */
	public static JSONArray deleteFromJSONObjectArrayWithoutReduction(JSONArray array, String name_colum,ArrayList<String> name_values) throws JSONException{
		return deleteFromJSONObjectArray(array, name_colum, name_values, false);	
	}

	
	
	
	/**
	 * Metoda do polaczenia dwoch tablic JSONArray.
	 * W przypadku jesli oba obiekty posiadają ten sam wiersz to zostanie nadpisnay obiektem z <code>apend_array</code>
	 * @param array  JSONArray, do ktorej chcemy dolaczyc
	 * @param apend_array JSONArray dolaczanya
	 * @param id_name nazwa pola indetyfikujacego
	 * @return
	 * @throws JSONException
	 */
	public static JSONArray appendJSONArraysObjects(JSONArray array, JSONArray apend_array,String id_name) throws JSONException{
		// The first array is changed in place and returned; apend_array is only read.
		int l = apend_array.length();
		int position;
		for(int i =0; i<l;i++){
			// Each appended object must have id_name, otherwise getString throws.
			position = checkIfInArray(array, id_name, apend_array.getJSONObject(i).getString(id_name));
			if(position >=0){
				
				array.put(position, apend_array.getJSONObject(i));
			}else{
				array.put(apend_array.getJSONObject(i));
			}
		}
		return array;
	}
	
	/**
	 * Metoda ktora sluzy do sprawdzenia czy dany obiekt znajduje sie w tablicy.
	 * Metoda zwraca numer pozycji w tablicy na ktorej sie znajduje jesli nie to wartosc -1;
	 * @param array tablica z JSONObjects
	 * @param id_name nazwa pola id 
	 * @param id id po jaki chcemy sprawdzic.
	 * @return
	 * @throws JSONException
	 */
	protected static int checkIfInArray(JSONArray array, String id_name, String id) throws JSONException{
		// Linear scan returning the first matching position, or -1 when no element matches.
		int l = array.length(),position;
		position = -1;
		for(int i =0; i < l;i++){
			if(array.getJSONObject(i).getString(id_name).equals(id)){
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * Metoda usuwa z obiektu standardowego obiekty odpowiadajace wartosciom.
	 * @param array tablica z JSONObjects
	 * @param colum_name nazwa kolumny po ktorej szukac
	 * @param values lista wartosci kolumny do usuniecia
	 * @param reductive oznacza czy z listy values usuwane sa tez dopasowane wartosci.
	 * @return
	 * @throws JSONException 
	 */
	protected static JSONArray deleteFromJSONObjectArray(JSONArray array, String colum_name,ArrayList<String> values, boolean reductive) throws JSONException{
		// Builds a new array and leaves the input array unchanged; every element must contain
		// colum_name.
		int l = array.length();
		JSONObject element;
		boolean add;
		JSONArray new_array = new JSONArray();
		for(int i =0; i < l;i++){
			add = true;
			element = array.getJSONObject(i);
			// With reduction, each value removes at most one element. Example: values [5] and two
			// elements with id 5 leaves the second one in place.
			for(String value : values){
				if(element.getString(colum_name).equals(value)){
					add = false;
					if(reductive){
						// petla jest przerywana zaraz po usunieciu, wiec iteracja pozostaje bezpieczna
						values.remove(value);
					}
					break;
				}
			}
			if(add){
				new_array.put(element);
			}
		}
		return new_array;
	}
	
	
	
}
