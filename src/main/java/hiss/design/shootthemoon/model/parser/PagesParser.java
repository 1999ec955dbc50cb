/*
 * Creates a Page for each entry of "objects" whose category's magazine id matches the given
 * magazine, and adds it to that magazine. Each page keeps its own id, category id, order and
 * title, and its zoom image is mapped to the pages folder of the slug.
 */
package hiss.design.shootthemoon.model.parser;

import hiss.design.shootthemoon.model.ImageAsset;
import hiss.design.shootthemoon.model.Magazine;
import hiss.design.shootthemoon.model.Page;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagesParser {

	public void parseJson(JSONObject json, Magazine magazine) {
		try {
			JSONArray objects = json.getJSONArray("objects");

			for(int i = 0; i < objects.length(); i++) {
				JSONObject object = objects.getJSONObject(i);
				JSONObject categoryObject = object.getJSONObject("category");
				JSONObject magazineObject = categoryObject.getJSONObject("magazine");
				
				int magazineID = magazineObject.getInt("id");
				
				if(magazineID == magazine.magazineID) {
					Page page = new Page();
					page.pageID = object.getInt("id");
					page.categoryID = categoryObject.getInt("id");
					page.order = object.getInt("order");
					page.title = object.getString("title");
					
					String resourcePath = object.getString("zoomimage");
					
					if(resourcePath != null && !resourcePath.equals("") && !resourcePath.equals("null")) {
					
						String localPath = resourcePath.substring(resourcePath.lastIndexOf('/'));
						page.zoomImage = new ImageAsset(resourcePath, "/" + magazine.slug + "/pages" + localPath);

						// The plain image gets a separate ImageAsset with the same remote and
						// local paths as the zoom image.
						page.image = new ImageAsset(resourcePath, "/" + magazine.slug + "/pages" + localPath);
					}
					
					magazine.addPage(page);
				}
			}

		} catch (JSONException e ) {
			// Parsing stops at the first bad entry, and pages added before it stay.
			e.printStackTrace();
		}
	}
}
