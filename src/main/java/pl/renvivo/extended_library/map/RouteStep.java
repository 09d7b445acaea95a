/*
 * Holds one step of a route as a database row in the table returned by RouteStepTable.getInstance.
 * The JSON constructor fills the display columns from a step object of the routes, legs and steps
 * read in RouteDisplay, while sort and parent_id are filled by RouteStepTable when it saves the
 * steps.
 */
package pl.renvivo.extended_library.map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.renvivo.android.model.DatabaseColumn;
import pl.renvivo.android.model.DatabaseRow;
import pl.renvivo.android.model.RowData;

public class RouteStep extends DatabaseRow{

	public static RowData sort=new RowData("sort",DatabaseColumn.COLUMN_TYPE_INTEGER);
	public static RowData parent_id=new RowData("parent_id");
	public static RowData distance=new RowData("distance");
	public static RowData duration=new RowData("duration");
	public static RowData instructions=new RowData("instructions");
	public static RowData polyline=new RowData("polyline");
	public static RowData latitude=new RowData("latitude",DatabaseColumn.COLUMN_TYPE_REAL);
	public static RowData longitude=new RowData("longitude",DatabaseColumn.COLUMN_TYPE_REAL);

	public RouteStep(JSONObject json){
		// Values are set in order, and the first missing key ends the try, so columns after it
		// stay unset while the object is still created.
		try{
			this.setValue("distance",json.getJSONObject("distance").getString("text"));
			this.setValue("duration",json.getJSONObject("duration").getString("text"));
			this.setValue("instructions",json.getString("html_instructions"));
			this.setValue("polyline",json.getJSONObject("polyline").getString("points"));
			this.setValue("latitude",Double.valueOf(json.getJSONObject("start_location").getDouble("lat")));
			this.setValue("longitude",Double.valueOf(json.getJSONObject("start_location").getDouble("lng")));
		} catch (JSONException e) {	
			e.printStackTrace();
		}
	}
	
	/**
	 * Empty row, created by RouteStepTable.doMakeRow.
	 */
	public RouteStep(){
		
	}
	
	
	@Override
	public RowData[] getColumnList() {
		return new RowData[]{sort,parent_id,distance,duration,instructions,polyline,latitude,longitude};
	}

	@Override
	public RouteStepTable getTable() {
		return RouteStepTable.getInstance();
	}



}
