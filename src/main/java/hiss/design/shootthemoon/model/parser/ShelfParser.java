/*
 * Builds the Shelf from the "objects" array, with one Magazine per entry holding its title,
 * published flag, version and an optional cover mapped to the cover folder of the slug. The shelf
 * is returned even if parsing fails part way, and it then holds the magazines read before the
 * error.
 */
package hiss.design.shootthemoon.model.parser;

import hiss.design.shootthemoon.model.ImageAsset;
import hiss.design.shootthemoon.model.Magazine;
import hiss.design.shootthemoon.model.Shelf;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShelfParser {

	public Shelf parseJson(JSONObject json) {
		Shelf shelf = new Shelf(); 

		try {
			JSONArray objects = json.getJSONArray("objects");

			for(int i = 0; i < objects.length(); i++) {
				JSONObject object = objects.getJSONObject(i);

				Magazine magazine = new Magazine();
				magazine.magazineID = object.getInt("id");
				magazine.published = object.getBoolean("published");
				magazine.slug = object.getString("slug");
				
				// The slug becomes a directory name in local asset paths. A slug of "." or "..",
				// or one containing '/', '\\' or NUL, skips the whole magazine.
				if(!isPathSegment(magazine.slug)) {
					continue;
				}
				
				magazine.title = object.getString("title");
				magazine.subtitle = object.optString("date", null);
				magazine.latestAvailableVersion = object.getInt("version");
				
				String resourcePath = object.optString("cover", null);
				
				if(resourcePath != null && !resourcePath.equals("") && !resourcePath.equals("null")) {
					
					String localPath = resourcePath.substring(resourcePath.lastIndexOf('/'));
					magazine.cover = new ImageAsset(resourcePath, "/" + magazine.slug + "/cover" + localPath);
				}
				
				shelf.addMagazine(magazine);
			}

		} catch (JSONException e ) {
			e.printStackTrace();
		}

		return shelf;
	}
	
	private static boolean isPathSegment(String name) {
		return !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}
}
