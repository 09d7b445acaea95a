/*
 * Keeps route steps in the route_steps table through a lazily created shared instance, storing the
 * steps of one route under a parent id and returning them in their saved order.
 */
package pl.renvivo.extended_library.map;

import java.util.ArrayList;

import pl.renvivo.android.model.DatabaseRow;
import pl.renvivo.android.model.DatabaseTable;

public class RouteStepTable extends DatabaseTable {

	private static RouteStepTable instance;
	public static RouteStepTable getInstance(){
		if(instance==null){
			instance = new RouteStepTable();
		}
		return instance;
	}
	
	
	@Override
	public RouteStep doMakeRow() {
		return new RouteStep();
	}

	@Override
	protected String setDatabaseName() {
		return "route_steps";
	}


	public ArrayList<RouteStep> getStepsForId(String id) {
		ArrayList<RouteStep> list = new ArrayList<RouteStep>();
		// Ordered by sort, which saveStepsForId numbers from 0, so steps come back in the order
		// they were saved.
		DatabaseRow[] rows = this.find("parent_id = ?", new String[]{id}, "sort");
		for(DatabaseRow r: rows){
			list.add((RouteStep)r);
		}
		return list;
	}


	/**
	 * Zastepuje zapisane kroki dla danego id podana lista, zachowujac jej kolejnosc.
	 * @param directions
	 * @param id
	 */
	public void saveStepsForId(ArrayList<RouteStep> directions,
			String id) {
		// Old steps go first, so a shorter new list leaves none behind; for three steps, sort
		// becomes 0, 1 and 2. An empty list just clears the id.
		deleteForId(id);
		int counter=0;
		for(RouteStep r : directions){
			r.setValue("parent_id",id);
			r.setValue("sort",counter++);
			r.save();
		}
	}

	private void deleteForId(String id) {
		this.delete("parent_id = ?",new String[]{id});
	}

}
