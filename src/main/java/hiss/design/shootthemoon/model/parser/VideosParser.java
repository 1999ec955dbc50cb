/*
 * Creates a Video for each entry of "objects" whose page's category belongs to the given magazine
 * and adds it to that page. The video file maps to a local path under the videos folder of the
 * slug and keeps the file name from the remote path.
 */
package hiss.design.shootthemoon.model.parser;

import hiss.design.shootthemoon.model.Magazine;
import hiss.design.shootthemoon.model.Page;
import hiss.design.shootthemoon.model.Video;
import hiss.design.shootthemoon.model.VideoAsset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosParser {

	public void parseJson(JSONObject json, Magazine magazine) {
		try {
			JSONArray objects = json.getJSONArray("objects");

			for(int i = 0; i < objects.length(); i++) {
				JSONObject object = objects.getJSONObject(i);
				JSONObject pageObject = object.getJSONObject("page");
				
				JSONObject categoryObject = pageObject.getJSONObject("category");
				
				JSONObject magazineObject = categoryObject.getJSONObject("magazine");
				int magazineID = magazineObject.getInt("id");
				
				// The magazine id is reached through page, then category, then magazine. All three
				// nested objects must be present, or parsing stops.
				if(magazineID == magazine.magazineID) {
					Video video = new Video();
					video.videoID = object.getInt("id");
					video.order = object.getInt("order");
					video.title = object.getString("title");

					String resourcePath = object.getString("video");

					// org.json turns a JSON null into the text "null", so that string counts as no
					// video too.
					if(resourcePath != null && !resourcePath.equals("") && !resourcePath.equals("null")) {
						String localPath = resourcePath.substring(resourcePath.lastIndexOf('/'));
						video.video = new VideoAsset(resourcePath, "/" + magazine.slug + "/videos" + localPath);
					}

					int pageID = pageObject.getInt("id");

					Page page = magazine.getPage(pageID);

					page.addVideo(video);
				}
			}

		} catch (JSONException e ) {
			// Videos attached before the failing entry remain on their pages.
			e.printStackTrace();
		}
	}
}
