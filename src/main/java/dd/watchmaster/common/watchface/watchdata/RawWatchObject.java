/*
 * Plain holder of a watch object's settings, marked with the Parceler @Parcel annotation and
 * serialized field by field through RawWatchObject$$Parcelable. The static convert copies the
 * getters of a BaseWatchObject into a new instance, adding the extra fields of whichever
 * subclasses it is an instance of. The instance convert goes the other way by handing this object
 * to BaseWatchObject.create.
 */
package dd.watchmaster.common.watchface.watchdata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class RawWatchObject {
    public String name;
    public String text;
    public String path;
    public String font;
    public String timeZone;
    public String functionKey;

    public List<BaseWatchObject.Custom> custom;
    public BaseWatchObject.ObjectType type;

    public String position[];
    public String center[];
    public String rotation;
    public List<BaseWatchObject.Gravity> gravity;

    public String opacity;
    public List<BaseWatchObject.AmbientMode> ambientModes;

    public String color;
    public String customization;

    public BaseWatchObject.ClockHand hand;
    public float clockHandMulti;

    public String angle;
    public String shadowAngle;
    public String shadowDistance;
    public String shadowSpread;
    public String thickness;

    public List<BaseWatchObject.TextType> textType;
    public int textSize;

    /**
     * New instances start at version 1; a parcel read replaces this with the stored value.
     */
    public int version = 1;

    /**
     * Starts as an empty map, but convert replaces it with a subclass's getResources value and a
     * parcel read can set it to null.
     */
    public HashMap<String, String> resources = new HashMap<>();

    /**
     * Copies the common getters first, then runs every instanceof block in order, so when several
     * match, the later blocks overwrite type, color and resources set by earlier ones.
     */
    public static RawWatchObject convert(BaseWatchObject watchObject) {
        RawWatchObject rawWatchObject = new RawWatchObject();

        rawWatchObject.name = watchObject.getName();
        rawWatchObject.position = watchObject.getPosition();
        rawWatchObject.rotation = watchObject.getRotation();
        rawWatchObject.clockHandMulti = watchObject.getClockHandMulti();
        rawWatchObject.center = watchObject.getCenter();
        rawWatchObject.opacity = watchObject.getOpacity();

        if(watchObject.getCustom() != null) {
            // Arrays.asList gives a fixed-size list backed by the source array: add or remove
            // throws UnsupportedOperationException and set writes through to that array.
            rawWatchObject.custom = Arrays.asList(watchObject.getCustom());
        }
        if(watchObject.getGravity() != null) {
            rawWatchObject.gravity = Arrays.asList(watchObject.getGravity());
        }
        if(watchObject.getOption() != null) {
            rawWatchObject.option = Arrays.asList(watchObject.getOption());
        }
        if(watchObject.getAmbientModes() != null) {
            // ambientModes is copied into an ArrayList, so unlike custom, gravity and option it
            // can grow and is not tied to the source array.
            rawWatchObject.ambientModes = new ArrayList<>(Arrays.asList(watchObject.getAmbientModes()));
        }

        rawWatchObject.hand = watchObject.getHand();
        rawWatchObject.path = watchObject.getPath();
        rawWatchObject.timeZone = watchObject.getTimeZone();
        rawWatchObject.functionKey = watchObject.getFunctionKey();

        // For text objects color, font, textSize and textType come only from this block; an
        // ArcWatchObject block later on can still replace color.
        if(watchObject instanceof TextWatchObject) {
            rawWatchObject.type = BaseWatchObject.ObjectType.text;
            rawWatchObject.text = ((TextWatchObject) watchObject).getText();
            rawWatchObject.textSize = ((TextWatchObject) watchObject).getTextSize();
            rawWatchObject.font = ((TextWatchObject) watchObject).getFont();
            rawWatchObject.color = ((TextWatchObject) watchObject).getColor();
            if(((TextWatchObject) watchObject).getTextType() != null) {
                rawWatchObject.textType = Arrays.asList(((TextWatchObject) watchObject).getTextType());
            }
            rawWatchObject.resources = ((TextWatchObject) watchObject).getResources();
        }
        if(watchObject instanceof ImageWatchObject) {
            rawWatchObject.type = BaseWatchObject.ObjectType.image;
            rawWatchObject.resources = ((ImageWatchObject) watchObject).getResources();
        }
        // A ShadowImageWatchObject is an ImageWatchObject, so the image block above has already
        // copied resources and set type to image; this block then changes type to image_shadow.
        if(watchObject instanceof ShadowImageWatchObject) {
            rawWatchObject.type = BaseWatchObject.ObjectType.image_shadow;
            rawWatchObject.color = ((ShadowImageWatchObject) watchObject).getColor();
            rawWatchObject.shadowAngle = ((ShadowImageWatchObject) watchObject).getShadowAngle();
            rawWatchObject.shadowDistance = ((ShadowImageWatchObject) watchObject).getShadowDistance();
            rawWatchObject.shadowSpread = ((ShadowImageWatchObject) watchObject).getShadowSpread();
        }
        if(watchObject instanceof TextImageWatchObject) {
            rawWatchObject.type = BaseWatchObject.ObjectType.image_text;
            rawWatchObject.text = ((TextImageWatchObject) watchObject).getText();
            if(((TextImageWatchObject) watchObject).getTextType() != null) {
                rawWatchObject.textType = Arrays.asList(((TextImageWatchObject) watchObject).getTextType());
            }
            rawWatchObject.resources = ((TextImageWatchObject) watchObject).getResources();
        }
        // This block copies angle, thickness and color but sets no type, so type keeps whatever an
        // earlier block set, or null.
        if(watchObject instanceof ArcWatchObject) {
            rawWatchObject.angle = ((ArcWatchObject) watchObject).getAngle();
            rawWatchObject.thickness = ((ArcWatchObject) watchObject).getThickness();
            rawWatchObject.color = ((ArcWatchObject) watchObject).getColor();
        }
        return rawWatchObject;
    }

    /**
     * option is filled by the static convert and serialized with the other fields.
     */
    public List<BaseWatchObject.Option> option;

    /**
     * Builds the drawing object from these fields through BaseWatchObject.create.
     */
    public BaseWatchObject convert() {
        return BaseWatchObject.create(this);
    }
}
