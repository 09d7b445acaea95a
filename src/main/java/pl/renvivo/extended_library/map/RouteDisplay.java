package pl.renvivo.extended_library.map;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.renvivo.extended_library.json.BasicJsonReader;

public class RouteDisplay {

	public class RouteRetrieveException extends Exception {

		public RouteRetrieveException(String message) {
			super(message);
		}
	}

	private String sensor="false";
	
	private String language="pl";
	
	private String mode="driving";
	
	private String way_points ="";
	
	double start_latitude;
	double start_longitude;
	double end_latitude;
	double end_longitude;
	
	private String distance;

	/**
	 * Metoda definiujaca punkt startowy dla trasy
	 * @param latitude
	 * @param longitude
	 */
	public void setStartPoint(double latitude, double longitude){
		 this.start_latitude=latitude;
		 this.start_longitude=longitude;
	}
	
	/**
	 * Metoda definiujaca punkt Koncowy dla trasy
	 * @param latitude
	 * @param longitude
	 */
	public void setEndPoint(double latitude, double longitude){
		 this.end_latitude=latitude;
		 this.end_longitude=longitude;
	}
	
	/**
	 * Metoda dodajace kolejny punkt orientacyjny
	 * @param latitude
	 * @param longitude
	 */
	public void addToWaypoints(double latitude,double longitude){
		if(way_points.length()>0){
			// "%7C" is the URL-encoded "|" that separates waypoints.
			way_points+="%7C";
		}
		way_points+=latitude+","+longitude;
	}
	
	/**
	 * Metoda czyszczaca liste punktow orientacyjnych
	 */
	public void clearWaypoints(){
		this.way_points="";
	}

	/**
	 * Set the mode of transport, "driving" by default.
	 *  
	 * @param mode
	 */
	public void setMode(String mode){
		this.mode = mode;
	}
	
	private String makeRequestUrl(){
		// Coordinates are added in Java's default double text form; the waypoints parameter is
		// sent only when it is not empty.
		String request = "http://maps.googleapis.com/maps/api/directions/json?";
		request += "origin="+start_latitude+","+start_longitude;
		request += "&destination="+end_latitude+","+end_longitude;
		request += "&sensor="+sensor;
		request += "&language="+language;
		request += "&mode="+mode;
		if(way_points.length()>0){
			request += "&waypoints="+way_points;
		}
		return request;
	}

	/**
	 * Pobranie informacji na temat trasy ze strony Google.
	 * @return lista krokow trasy
	 * @throws RouteRetrieveException w przypadku niepowodzenia
	 */
	public List<RouteStep> getRouteSteps() throws RouteRetrieveException {
		// Tworzenie obiektu przechowujacego wynik metody.
		List<RouteStep> list = new ArrayList<RouteStep>();

		try {
			// pobranie JSON'a z trasa
			String request = makeRequestUrl();
			JSONObject json = BasicJsonReader.getJsonFrom(request);
			
			String status = json.optString("status");  
			// A status other than "OK" is thrown inside the try block and reaches the caller as
			// the same exception with the same message.
			if(status.equals("OK")){
				// Jesli wszystko jest ok to parsowanie danych z JSON'a
				JSONArray routes = json.optJSONArray("routes");  
				// Only the first route is used; the steps of all its legs are collected into one
				// list in order.
				JSONArray legs = ((JSONObject) routes.get(0)).getJSONArray("legs");  
				for (int i = 0; i < legs.length(); i++) {  
					JSONArray steps= ((JSONObject) legs.get(i)).getJSONArray("steps");  
					for (int j = 0; j < steps.length(); j++) {  
						RouteStep rs = new RouteStep(steps.getJSONObject(j));
						list.add(rs);
					}
				}  
				
			}else{
				throw new RouteRetrieveException("Could not get route directions");
			}
		} catch (Exception e) {
			// Jesli podczas parsowania pojawia sie wyjatek to zwracana jest informacja o porazce.
			e.printStackTrace();
			throw new RouteRetrieveException("Could not get route directions");
		}

		return list;
	}


	/**
	 * @return the distance
	 */
	public String getDistance() {
		return distance;
	}

}
