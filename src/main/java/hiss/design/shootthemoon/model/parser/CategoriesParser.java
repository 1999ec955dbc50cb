/*
 * Builds Category objects from the "objects" array of a JSON response. Only entries whose nested
 * magazine id matches the given magazine's magazineID are added to that magazine.
 */
package hiss.design.shootthemoon.model.parser;

import hiss.design.shootthemoon.model.Category;
import hiss.design.shootthemoon.model.Magazine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesParser {

	public void parseJson(JSONObject json, Magazine magazine) {

		try {
			JSONArray objects = json.getJSONArray("objects");

			for(int i = 0; i < objects.length(); i++) {
				JSONObject object = objects.getJSONObject(i);

				JSONObject magazineObject = object.getJSONObject("magazine");
				int magazineID = magazineObject.getInt("id");

				if(magazineID == magazine.magazineID) {
					Category category = new Category();
					category.categoryID = object.getInt("id");
					category.order = object.getInt("order");
					category.title = object.getString("title");
					
					magazine.addCategory(category);
				}
			}

		} catch (JSONException e ) {
			// A malformed entry ends the whole loop here, and categories added before it stay on
			// the magazine.
			e.printStackTrace();
		}
	}
}
