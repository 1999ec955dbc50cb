package hiss.design.shootthemoon.model.comms;

import hiss.design.shootthemoon.R;
import hiss.design.shootthemoon.ShootTheMoonApplication;
import hiss.design.shootthemoon.model.Asset;
import hiss.design.shootthemoon.model.Shelf;
import hiss.design.shootthemoon.model.parser.ShelfParser;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONObject;

/**
 * Sub-type of JsonRequest. Contains the logic specific to handling a 'shelf'
 * HTTP request
 *
 */
public class ShelfRequest extends JsonRequest {
	
	/**
	 * The Shelf URL comes packaged in this class. Once the JSON is 
	 * parsed it returns a Shelf object
	 * @param observer The observer to notify
	 */
	public ShelfRequest(JsonRequestObserver observer) {
		super(observer);
		try {
			// The format string must take the base address, screen width and screen height in that
			// order; the size is read once, here.
			url = new URI(String.format(ShootTheMoonApplication.getAppContext()
					.getResources()
					.getString(R.string.shelf_url),
					"http://magazine.example",
					ShootTheMoonApplication.getWidth(),
					ShootTheMoonApplication.getHeight()));
		} catch (URISyntaxException e) {
			// On a bad URI, url is not assigned here and the request is still built.
			e.printStackTrace();
		}
	}
	
	@Override
	protected Asset processJsonObject(JSONObject json) {
		ShelfParser parser = new ShelfParser(); 
		// Unlike the magazine requests, the parser's return value is the result, and no existing
		// object is filled in.
		Shelf shelf = parser.parseJson(json);
		return shelf;
	}

}
