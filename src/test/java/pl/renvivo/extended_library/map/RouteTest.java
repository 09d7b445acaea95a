/*
 * Tests RouteDisplay and RouteStepTable. A route from a start point through one waypoint to an end
 * point is requested through the StandInServer proxy. Its steps are stored under two ids in a
 * database that registers only the route step table, then read back by id.
 */
package pl.renvivo.extended_library.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.renvivo.android.model.DatabaseManager;
import pl.renvivo.android.model.DatabaseTable;
import standins.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {

	private StandInServer server;

	@Before
	public void start() throws Exception {
		server = StandInServer.startAsProxy();
		// Clears earlier registered instances, so each test initialises a database holding only
		// RouteStepTable.
		DatabaseManager.getInstances().clear();
		DatabaseManager.init(RuntimeEnvironment.getApplication(), new DatabaseTable[] { RouteStepTable.getInstance() }, 1, null);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void routeThroughAWaypointIsKeptInOrder() throws Exception {
		RouteDisplay route = new RouteDisplay();
		route.setStartPoint(52.2297, 21.0122);
		route.addToWaypoints(51.7592, 19.4560);
		route.setEndPoint(50.0647, 19.9450);
		List<RouteStep> steps = route.getRouteSteps();
		// Four steps are expected: index 0 starts at the start point and index 2 starts at the
		// waypoint, compared with a tolerance of 1e-9.
		assertEquals(4, steps.size());
		assertEquals(52.2297, (Double) steps.get(0).getValue("latitude"), 1e-9);
		assertEquals(51.7592, (Double) steps.get(2).getValue("latitude"), 1e-9);
		// Distance and duration come back as text with their units.
		assertTrue(steps.get(0).getValueString("distance").endsWith(" km"));
		assertTrue(steps.get(0).getValueString("duration").endsWith(" mins"));

		RouteStepTable table = RouteStepTable.getInstance();
		// Saves all four steps under "trip" and the first two under "other". Reading "trip" must
		// return its four steps in order, unmixed with the other id's rows.
		table.saveStepsForId(new ArrayList<RouteStep>(steps), "trip");
		table.saveStepsForId(new ArrayList<RouteStep>(steps.subList(0, 2)), "other");
		ArrayList<RouteStep> kept = table.getStepsForId("trip");
		assertEquals(4, kept.size());
		for (int i = 0; i < 4; i++)
			assertEquals(steps.get(i).getValueString("polyline"), kept.get(i).getValueString("polyline"));
		assertEquals(steps.get(3).getValueString("instructions"), kept.get(3).getValueString("instructions"));
	}

	@Test(expected = RouteDisplay.RouteRetrieveException.class)
	public void anErrorStatusRaises() throws Exception {
		// With the server stopped before the request, getRouteSteps must raise
		// RouteRetrieveException.
		server.stop();
		new RouteDisplay().getRouteSteps();
	}
}
