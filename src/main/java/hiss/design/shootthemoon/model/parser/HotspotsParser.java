/*
 * Turns each entry of the "objects" array into a Hotspot and attaches it to the page of the given
 * magazine whose id matches the entry's nested page id. Entries are not filtered by magazine id,
 * so an entry whose page is not in this magazine is built and then dropped. Image and logo paths
 * become ImageAssets stored under the hotspots folder of the magazine slug.
 */
package hiss.design.shootthemoon.model.parser;

import hiss.design.shootthemoon.model.Hotspot;
import hiss.design.shootthemoon.model.ImageAsset;
import hiss.design.shootthemoon.model.Magazine;
import hiss.design.shootthemoon.model.Page;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotspotsParser {

	public void parseJson(JSONObject json, Magazine magazine) {
		try {
			JSONArray objects = json.getJSONArray("objects");

			for(int i = 0; i < objects.length(); i++) {
				JSONObject object = objects.getJSONObject(i);
				JSONObject pageObject = object.getJSONObject("page");
				
				Hotspot hotspot = new Hotspot();
				hotspot.hotspotID = object.getInt("id");
				hotspot.description = object.getString("description");
				hotspot.positionX = object.getInt("positionx");
				hotspot.positionY = object.getInt("positiony");
				hotspot.price = object.getString("price");
				hotspot.rrp = object.getString("rrp");
				hotspot.saving = object.getString("saving");
				hotspot.subtitle = object.getString("subtitle");
				hotspot.title = object.getString("title");
		
				String resourcePath = object.getString("image");
				
				if(resourcePath != null && !resourcePath.equals("") && !resourcePath.equals("null")) {
					// localPath keeps the leading slash, so an image path ending in "a/b.jpg" maps
					// to "/<slug>/hotspots/b.jpg".
					String localPath = resourcePath.substring(resourcePath.lastIndexOf('/'));
					hotspot.image = new ImageAsset(resourcePath, "/" + magazine.slug + "/hotspots" + localPath);
				}
				
				resourcePath = object.getString("logo");
				
				if(resourcePath != null && !resourcePath.equals("") && !resourcePath.equals("null")) {
					String localPath = resourcePath.substring(resourcePath.lastIndexOf('/'));
					hotspot.logo = new ImageAsset(resourcePath, "/" + magazine.slug + "/hotspots" + localPath);
				}
				
				int pageID = pageObject.getInt("id");
				
				Page page = magazine.getPage(pageID);
				
				if(page != null) {
					page.addHotspot(hotspot);
				}
			}

		} catch (JSONException e ) {
			// A bad entry stops parsing, and hotspots attached before it remain on their pages.
			e.printStackTrace();
		}
	}
}
