/*
 * Builds a Promotion from each entry of "objects", records its page id and adds it to the given
 * magazine's category that matches the entry's category id. A promotion is kept only when
 * magazine.getCategory finds that category, so the categories need to be on the magazine first.
 * Promotions for unknown categories are dropped, and no magazine id check is made.
 */
package hiss.design.shootthemoon.model.parser;

import hiss.design.shootthemoon.model.Category;
import hiss.design.shootthemoon.model.ImageAsset;
import hiss.design.shootthemoon.model.Magazine;
import hiss.design.shootthemoon.model.Promotion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionsParser {

	public void parseJson(JSONObject json, Magazine magazine) {
		try {
			JSONArray objects = json.getJSONArray("objects");

			for(int i = 0; i < objects.length(); i++) {
				JSONObject object = objects.getJSONObject(i);
				JSONObject categoryObject = object.getJSONObject("category");
				JSONObject pageObject = object.getJSONObject("page");
				
				Promotion promotion = new Promotion();
				promotion.promotionID = object.getInt("id");
				promotion.description = object.getString("description");
				promotion.offer = object.getString("offer");
				promotion.order = object.getInt("order");
				promotion.title = object.getString("title");
				// The page is stored only as an id here and is not linked to a Page object.
				promotion.pageID = pageObject.getInt("id");
				
				String resourcePath = object.getString("image");
				
				if(resourcePath != null && !resourcePath.equals("") && !resourcePath.equals("null")) {
					String localPath = resourcePath.substring(resourcePath.lastIndexOf('/'));
					promotion.image = new ImageAsset(resourcePath, "/" + magazine.slug + "/promotions" + localPath);
				}
				
				int categoryID = categoryObject.getInt("id");
				
				Category category = magazine.getCategory(categoryID);
				
				if(category != null) {
					category.addPromotion(promotion);
				}
			}

		} catch (JSONException e ) {
			// Promotions added before a malformed entry stay on their categories.
			e.printStackTrace();
		}
	}
}
