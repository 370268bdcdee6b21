/*
 * Draws a text string as a row of bitmaps, looking up each piece of the formatted text in a map
 * from text keys to image names and drawing the matching image. Settings come either from a string
 * map through parse or from a RawWatchObject. drawData stores the formatted text in the DrawData
 * and sets tint and opacity on the shared paint. drawCanvas then splits that text, scales and
 * places the images inside data.position, and draws them. createPaint has to run before drawData,
 * because drawData writes into paint without creating it.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Pair;

import dd.watchmaster.common.Cons;

import java.util.ArrayList;
import java.util.HashMap;

public class TextImageWatchObject extends BaseWatchObject {
	
	/**
	 * Maps a text key to the image name passed to watchData.getImage. A key with no "=" maps to
	 * itself.
	 */
	private HashMap<String, String> resources;
	private String text;

	protected transient Paint paint;

	/**
	 * Case changes applied in array order by getFormattedText. It stays null when no texttype is
	 * given.
	 */
	private TextType[] textType;

	public TextImageWatchObject(HashMap<String, String> map) {
		super(map);
	}

	public TextImageWatchObject(RawWatchObject rawData) {
		super(rawData);
		this.text = rawData.text;
		this.resources = rawData.resources;
		this.textType=rawData.textType == null ? null : rawData.textType.toArray(new TextType[rawData.textType.size()]);
	}

	@Override
	public void parse(HashMap<String, String> data) {
		super.parse(data);
		this.text = data.get("text");
		if (data.containsKey("resource")) {
			resources = new HashMap<>();
			Cons.log("ressss " + data.get("resource"));
			// Entries look like "key=file,key2". "key=file" stores key→file, and a bare "key2"
			// stores key2→key2.
			String[] ress = data.get("resource").split(",");
			Cons.log("ressss " + ress.length);
			for (String res : ress) {
				String[] fileData = res.split("=");
				Cons.log("fileData " + fileData.length + " " + fileData[0]);
				if (fileData.length > 1) {
					resources.put(fileData[0], fileData[1]);
				} else {
					resources.put(fileData[0], fileData[0]);
				}
			}
		}
		if (!TextUtils.isEmpty(data.get("texttype"))) {
			// Names are separated by "|" and must match TextType constants exactly, or valueOf
			// throws IllegalArgumentException.
			String[] textTypeNames = data.get("texttype").split("\\|");
			textType = new TextType[textTypeNames.length];
			for (int i = 0; i < textTypeNames.length; i++) {
				textType[i] = TextType.valueOf(textTypeNames[i]);
			}
		}
	}

	@Override
	public void createPaint() {
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}
	
	@Override
	public Paint getPaint() {
		return paint;
	}

	@Override
	public void drawData(DrawData data, int alpha) {
		String formattedText = getFormattedText(this.text);
		data.text = formattedText;

		// LightingColorFilter multiplies each bitmap pixel by the custom colour and adds 1, which
		// tints the images. An empty custom colour removes the tint.
		if (custom != null) {
			for (Custom cus : super.custom) {
				if (cus.equals(Custom.color)) {
					if (!TextUtils.isEmpty(this.watchData.customColor)) {
						ColorFilter filter = new LightingColorFilter(
								Color.parseColor(this.watchData.customColor), 1);
						paint.setColorFilter(filter);
					} else {
						paint.setColorFilter(null);
					}
				} else if (cus.equals(Custom.opacity)) {
					// An opacity of 0.5 gives (int) 127.5 = 127.
					paint.setAlpha((int) (this.watchData.customOpacity * 255));
				}
			}
		}
		// A positive alpha argument replaces any custom opacity set above.
		if (alpha > 0) {
			paint.setAlpha(alpha);
		}
		rotateCanvas(data);
	};
	
	@Override
	protected String getFormattedText(String text) {
		text=super.getFormattedText(text);
		if (this.textType != null) {
			for (TextType type : this.textType) {
				switch (type) {
				// Each case step runs in turn, so with both lowercase and uppercase listed the
				// later one decides the result.
				case lowercase:
					text = text.toLowerCase();
					break;

				case uppercase:
					text = text.toUpperCase();
					break;
				}
			}
		}
		return text;
	}

	protected void drawCanvas(Canvas canvas,DrawData data) {
		super.drawCanvas(canvas, data);
		
		drawImageText(canvas, data);

	}
	
	private void drawImageText(Canvas canvas,DrawData data){
		ArrayList<Pair<RectF, Bitmap>> toDrawObjects = new ArrayList<>();
		boolean xSet=false;
		boolean ySet=false;
		
		String remainText = data.text;
		RectF position=data.position;
		// Each pass first tries a key equal to the whole remainder, then the first key that is a
		// prefix of it. Prefixes are tried in HashMap iteration order, not by length. A character
		// that matches no key is dropped. A matched key whose image is null uses up its text but
		// adds nothing.
		while (remainText.length() > 0) {
			String matchedText = null;
			for (String word : this.resources.keySet()) {
				if (remainText.equals(word)) {
					remainText = remainText.substring(word.length(), remainText.length());
					matchedText = word;
					break;
				}
			}
			if (matchedText == null) {
				for (String word : this.resources.keySet()) {
					if (remainText.startsWith(word)) {
						remainText = remainText.substring(word.length(), remainText.length());
						matchedText = word;
						break;
					}
				}
			}
			if (matchedText != null) {
				Bitmap icon=this.watchData.getImage(this,this.resources.get(matchedText));
				if (icon != null) {
					RectF outPut = new RectF(0, 0, icon.getWidth(), icon.getHeight());
					toDrawObjects.add(new Pair<RectF, Bitmap>(outPut, icon));
				}
			} else {
				remainText = remainText.substring(1, remainText.length());
			}
		}
		
		// resize ends as the largest ratio of bitmap height to box height, so dividing by it makes
		// the tallest image exactly fill the box height. Example: heights 60 and 40 in a 30-high
		// box give resize 2, so the heights become 30 and 20. Smaller images are scaled up the
		// same way.
		float resize = 0f;
		for (Pair<RectF, Bitmap> p : toDrawObjects) {
			float newRatio = p.second.getHeight() / position.height();
			if (resize < newRatio) {
				resize = newRatio;
			}
		}
		for (Pair<RectF, Bitmap> o : toDrawObjects) {
			o.first.right = (int) (o.first.right / resize);
			o.first.bottom = (int) (o.first.bottom / resize);
		}
		int totalWidth=0;
		for (Pair<RectF, Bitmap> o : toDrawObjects) {
			RectF rect = o.first;
			totalWidth += rect.width();
		}
		// If the row is wider than the box, every image is shrunk again by totalWidth / width.
		// Example: a row 120 wide in a 100-wide box shrinks by 1.2. The total is then measured
		// again so the later centring uses the new widths.
		if (totalWidth > position.width()) {
			resize = totalWidth / position.width();
			for (Pair<RectF, Bitmap> o : toDrawObjects) {
				o.first.right = (int) (o.first.right / resize);
				o.first.bottom = (int) (o.first.bottom / resize);
			}
			totalWidth=0;
			for (Pair<RectF, Bitmap> o : toDrawObjects) {
				RectF rect = o.first;
				totalWidth += rect.width();
			}
		}

		float x = position.left;
		float y = position.top;
		
		int xAdvance = 0;
		// xSet and ySet are declared outside this loop, so once any image sets them they stay set
		// for the rest of the row. Later gravity entries override earlier ones. Vertical placement
		// uses each image's own height, but horizontal placement uses the whole row width.
		for (Pair<RectF, Bitmap> o : toDrawObjects) {
			RectF rect = o.first;
			if (this.gravity != null) {
				for(int i=0;i<this.gravity.length;i++){
					switch (this.gravity[i]) {
					case center:
						ySet=true;
						xSet=true;
						
						y = position.top + (position.height() - rect.height()) / 2;
						x = position.left + (position.width() - totalWidth) / 2;
						break;
					case center_horizontal:
						xSet=true;

						x = position.left + (position.width() - totalWidth) / 2;
						break;
					case center_vertical:
						ySet=true;
						
						y = position.top + (position.height() - rect.height()) / 2;
						break;
					case right:
						xSet=true;
						
						x = position.right - totalWidth;
						break;
					case left:
						xSet=true;
						
						x = position.left;
						break;
					case top:
						ySet=true;
						
						y = position.top;
						break;
					case bottom:
						ySet=true;
						
						y = position.bottom - rect.height();
						break;
					}
				}
			}
			
			if(!ySet){
				y = position.top + (position.height() - rect.height()) / 2;
			}
			if(!xSet){
				x = position.left + (position.width() - totalWidth) / 2;
			}
			
			// x is the row start, and xAdvance adds the widths of the images already placed, so
			// the images sit side by side.
			rect.offset(xAdvance + x, y);
			xAdvance += rect.width();

		}
		
        for (Pair<RectF, Bitmap> o : toDrawObjects) {
        	RectF rect = o.first;
        	Bitmap bitmap =o.second;
            // Each whole bitmap is scaled into its placed rectangle.
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
        }
		
	}

	public HashMap<String, String> getResources() {
		return resources;
	}
	
	public void setResources(HashMap<String, String> resources) {
		this.resources = resources;
	}

	public String getText() {
		return text;
	}

	public TextType[] getTextType() {
		return textType;
	}
}
