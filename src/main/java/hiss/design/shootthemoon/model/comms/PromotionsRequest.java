package hiss.design.shootthemoon.model.comms;

import hiss.design.shootthemoon.R;
import hiss.design.shootthemoon.ShootTheMoonApplication;
import hiss.design.shootthemoon.model.Asset;
import hiss.design.shootthemoon.model.Magazine;
import hiss.design.shootthemoon.model.parser.PromotionsParser;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONObject;

/**
 * Asks for promotion data and has the parser add it to the given Magazine, so the result is that
 * same Magazine rather than a new object.
 */
public class PromotionsRequest extends JsonRequest {

	// The Magazine to attach this component to.
	private Magazine magazine;

	/**
	 * The Magazine and URL are packaged together in this class. The URL makes a
	 * 'request' for a Promotions object which then needs to be attached to the
	 * appropriate Magazine object.
	 * 
	 * @param observer
	 *            The observer to notify
	 * @param magazine
	 *            The Magazine object to attach this component to
	 */
	public PromotionsRequest(JsonRequestObserver observer, Magazine magazine) {
		super(observer);
		this.magazine = magazine;
		try {
			// The format string must take the base address, screen width and screen height in that
			// order; the size is read once, here.
			url = new URI(
					String.format(ShootTheMoonApplication.getAppContext()
							.getResources()
							.getString(R.string.promotion_url),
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
		PromotionsParser parser = new PromotionsParser();
		// The parser's return value is ignored; its output goes into the magazine.
		parser.parseJson(json, magazine);
		return magazine;
	}

}
