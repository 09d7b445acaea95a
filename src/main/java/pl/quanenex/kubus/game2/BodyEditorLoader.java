package pl.quanenex.kubus.game2;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Reads body shapes from a JSON file: for each body name an "origin" [x, y] and "polygons", each a
 * flat list of convex polygon vertices [x0, y0, x1, y1, ...], all normalised to a body width of 1.
 */
public class BodyEditorLoader {

	/**
	 * Parsed JSON root; each body entry is looked up by its name here.
	 */
	private final JsonValue bodies;

	public BodyEditorLoader(FileHandle file) {
		bodies = new JsonReader().parse(file);
	}

	/**
	 * Adds one fixture per polygon of the named body, scaled by scale and placed so that the body
	 * position is the body's origin.
	 */
	public void attachFixture(Body body, String name, FixtureDef fd, float scale) {
		Vector2 origin = getOrigin(name, scale);
		for (JsonValue polygon : getBody(name).get("polygons")) {
			// Each x,y pair is scaled and then shifted by the scaled origin. For example, scale 20
			// and origin (0.5, 0) map the point (1, 0.2) to (10, 4).
			float[] vertices = polygon.asFloatArray();
			for (int i = 0; i < vertices.length; i += 2) {
				vertices[i] = vertices[i] * scale - origin.x;
				vertices[i + 1] = vertices[i + 1] * scale - origin.y;
			}
			PolygonShape shape = new PolygonShape();
			shape.set(vertices);
			fd.shape = shape;
			body.createFixture(fd);
			// The shape can be disposed straight after createFixture because Box2D copies the
			// shape into the fixture.
			shape.dispose();
		}
	}

	public Vector2 getOrigin(String name, float scale) {
		float[] origin = getBody(name).get("origin").asFloatArray();
		// The origin is scaled by the same factor as the vertices, so it stays in the same units
		// as the fixtures.
		return new Vector2(origin[0], origin[1]).scl(scale);
	}

	/**
	 * Fails with the missing name instead of returning null.
	 */
	private JsonValue getBody(String name) {
		JsonValue body = bodies.get(name);
		if (body == null) {
			throw new RuntimeException("Name '" + name + "' was not found in the body file");
		}
		return body;
	}
}
