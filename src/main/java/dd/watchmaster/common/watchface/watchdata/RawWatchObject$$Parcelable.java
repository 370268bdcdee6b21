/*
 * Writes a RawWatchObject into an Android Parcel and rebuilds it from one, and wraps the instance
 * so it can be passed wherever a Parcelable is expected. writeToParcel and
 * CREATOR.createFromParcel each start a fresh IdentityCollection and hand off to the static write
 * and read methods. Each record begins with an identity int, so an object seen earlier in the same
 * parcel is written as just its key. After that key, write emits every field in a fixed order and
 * read consumes them in exactly that order, so the two methods must always change together.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RawWatchObject$$Parcelable
    implements Parcelable, ParcelWrapper<dd.watchmaster.common.watchface.watchdata.RawWatchObject>
{

  /**
   * The wrapped instance: set by the constructor, serialized by writeToParcel and returned
   * unchanged by getParcel.
   */
  private dd.watchmaster.common.watchface.watchdata.RawWatchObject rawWatchObject$$0;

  public RawWatchObject$$Parcelable(dd.watchmaster.common.watchface.watchdata.RawWatchObject rawWatchObject$$2) {
      rawWatchObject$$0 = rawWatchObject$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
      // A new IdentityCollection for each top-level write means identity keys are shared only
      // within this one parcel.
      write(rawWatchObject$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * Writes the identity int, then, for an object not yet in the collection, every field in the
   * order read expects; moving or dropping one line here shifts every later field read back.
   */
  public static void write(dd.watchmaster.common.watchface.watchdata.RawWatchObject rawWatchObject$$2, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
      int identity$$0 = identityMap$$0.getKey(rawWatchObject$$2);
      // The object was already written earlier in this parcel, so only its key goes out and read
      // returns the instance it already built.
      if (identity$$0 != -1) {
          parcel$$1.writeInt(identity$$0);
      } else {
          // put registers the object and returns its new key, which is written ahead of the
          // fields.
          parcel$$1.writeInt(identityMap$$0.put(rawWatchObject$$2));
          parcel$$1.writeString(rawWatchObject$$2.shadowDistance);
          parcel$$1.writeString(rawWatchObject$$2.color);
          parcel$$1.writeString(rawWatchObject$$2.thickness);
          parcel$$1.writeString(rawWatchObject$$2.customization);
          // Enums travel as their name() string, with null as a null string; read turns them back
          // with Enum.valueOf, so a name with no matching constant makes read throw
          // IllegalArgumentException.
          parcel$$1.writeString((rawWatchObject$$2.type == null) ? null : rawWatchObject$$2.type.name());
          // Primitive fields such as clockHandMulti, textSize and version carry no null marker and
          // are written directly.
          parcel$$1.writeFloat(rawWatchObject$$2.clockHandMulti);
          parcel$$1.writeString(rawWatchObject$$2.path);
          parcel$$1.writeString(rawWatchObject$$2.angle);
          parcel$$1.writeString(rawWatchObject$$2.text);
          parcel$$1.writeString(rawWatchObject$$2.functionKey);
          parcel$$1.writeString(rawWatchObject$$2.shadowSpread);
          parcel$$1.writeString((rawWatchObject$$2.hand == null) ? null : rawWatchObject$$2.hand.name());
          parcel$$1.writeInt(rawWatchObject$$2.textSize);
          parcel$$1.writeString(rawWatchObject$$2.rotation);
          // Arrays and collections get a length prefix with -1 for null, so null and empty stay
          // distinct: a null center writes -1, an empty array writes 0 and no strings.
          if (rawWatchObject$$2.center == null) {
              parcel$$1.writeInt(-1);
          } else {
              parcel$$1.writeInt(rawWatchObject$$2.center.length);
              for (String string$$41 : rawWatchObject$$2.center) {
                  parcel$$1.writeString(string$$41);
              }
          }
          if (rawWatchObject$$2.custom == null) {
              parcel$$1.writeInt(-1);
          } else {
              parcel$$1.writeInt(rawWatchObject$$2.custom.size());
              // Single elements may be null and are written as null strings, which read turns back
              // into null entries.
              for (BaseWatchObject.Custom custom$$25 : rawWatchObject$$2.custom) {
                  parcel$$1.writeString((custom$$25 == null) ? null : custom$$25.name());
              }
          }
          if (rawWatchObject$$2.resources == null) {
              parcel$$1.writeInt(-1);
          } else {
              parcel$$1.writeInt(rawWatchObject$$2.resources.size());
              // Each entry is written as a key string followed by its value string; read puts them
              // into a new HashMap, so iteration order here does not matter.
              for (Map.Entry<String, String> string$$40 : rawWatchObject$$2.resources.entrySet()) {
                  parcel$$1.writeString(string$$40.getKey());
                  parcel$$1.writeString(string$$40.getValue());
              }
          }
          parcel$$1.writeString(rawWatchObject$$2.timeZone);
          if (rawWatchObject$$2.textType == null) {
              parcel$$1.writeInt(-1);
          } else {
              parcel$$1.writeInt(rawWatchObject$$2.textType.size());
              for (BaseWatchObject.TextType textType$$7 : rawWatchObject$$2.textType) {
                  parcel$$1.writeString((textType$$7 == null) ? null : textType$$7.name());
              }
          }
          parcel$$1.writeInt(rawWatchObject$$2.version);
          parcel$$1.writeString(rawWatchObject$$2.shadowAngle);
          if (rawWatchObject$$2.gravity == null) {
              parcel$$1.writeInt(-1);
          } else {
              parcel$$1.writeInt(rawWatchObject$$2.gravity.size());
              for (BaseWatchObject.Gravity gravity$$9 : rawWatchObject$$2.gravity) {
                  parcel$$1.writeString((gravity$$9 == null) ? null : gravity$$9.name());
              }
          }
          parcel$$1.writeString(rawWatchObject$$2.name);
          if (rawWatchObject$$2.position == null) {
              parcel$$1.writeInt(-1);
          } else {
              parcel$$1.writeInt(rawWatchObject$$2.position.length);
              for (String string$$42 : rawWatchObject$$2.position) {
                  parcel$$1.writeString(string$$42);
              }
          }
          parcel$$1.writeString(rawWatchObject$$2.opacity);
          if (rawWatchObject$$2.ambientModes == null) {
              parcel$$1.writeInt(-1);
          } else {
              parcel$$1.writeInt(rawWatchObject$$2.ambientModes.size());
              for (BaseWatchObject.AmbientMode ambientMode$$15 : rawWatchObject$$2.ambientModes) {
                  parcel$$1.writeString((ambientMode$$15 == null) ? null : ambientMode$$15.name());
              }
          }
          parcel$$1.writeString(rawWatchObject$$2.font);
          if (rawWatchObject$$2.option == null) {
              parcel$$1.writeInt(-1);
          } else {
              parcel$$1.writeInt(rawWatchObject$$2.option.size());
              for (BaseWatchObject.Option option$$33 : rawWatchObject$$2.option) {
                  parcel$$1.writeString((option$$33 == null) ? null : option$$33.name());
              }
          }
      }
  }

  @Override
  public int describeContents() {
      // Returns 0 because no file descriptors are written into the parcel.
      return 0;
  }

  @Override
  public dd.watchmaster.common.watchface.watchdata.RawWatchObject getParcel() {
      // Returns the same reference passed to the constructor or produced by read.
      return rawWatchObject$$0;
  }

  /**
   * Reads the identity int first: a known key returns the instance already built, a reserved key
   * means that instance is still being filled and ends in ParcelerRuntimeException, and any other
   * key builds a new object from the following fields.
   */
  public static dd.watchmaster.common.watchface.watchdata.RawWatchObject read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
      int identity$$1 = parcel$$3.readInt();
      if (identityMap$$1.containsKey(identity$$1)) {
          if (identityMap$$1.isReserved(identity$$1)) {
              throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
          }
          return ((dd.watchmaster.common.watchface.watchdata.RawWatchObject) identityMap$$1.get(identity$$1));
      } else {
          // The new instance is placed in the collection before its fields are read, so the same
          // identity met again during this read resolves to it.
          int tempIdentity$$6 = identityMap$$1.reserve();
          // The no-arg constructor sets version to 1 and resources to an empty map, but both are
          // overwritten below from the parcel, and resources can become null.
          dd.watchmaster.common.watchface.watchdata.RawWatchObject rawWatchObject$$1 = new dd.watchmaster.common.watchface.watchdata.RawWatchObject();
          identityMap$$1.put(tempIdentity$$6, rawWatchObject$$1);
          rawWatchObject$$1.shadowDistance = parcel$$3.readString();
          rawWatchObject$$1.color = parcel$$3.readString();
          rawWatchObject$$1.thickness = parcel$$3.readString();
          rawWatchObject$$1.customization = parcel$$3.readString();
          String string$$15 = parcel$$3.readString();
          // Enum.valueOf throws IllegalArgumentException if the string names no ObjectType
          // constant.
          rawWatchObject$$1.type = (string$$15 == null) ? null : Enum.valueOf(BaseWatchObject.ObjectType.class, string$$15);
          rawWatchObject$$1.clockHandMulti = parcel$$3.readFloat();
          rawWatchObject$$1.path = parcel$$3.readString();
          rawWatchObject$$1.angle = parcel$$3.readString();
          rawWatchObject$$1.text = parcel$$3.readString();
          rawWatchObject$$1.functionKey = parcel$$3.readString();
          rawWatchObject$$1.shadowSpread = parcel$$3.readString();
          String string$$16 = parcel$$3.readString();
          rawWatchObject$$1.hand = (string$$16 == null) ? null : Enum.valueOf(BaseWatchObject.ClockHand.class, string$$16);
          rawWatchObject$$1.textSize = parcel$$3.readInt();
          rawWatchObject$$1.rotation = parcel$$3.readString();
          int int$$3 = parcel$$3.readInt();
          String[] string$$17;
          // A negative count means write saw null, so the field is restored as null rather than as
          // an empty array.
          if (int$$3 < 0) {
              string$$17 = null;
          } else {
              string$$17 = new String[int$$3];
              for (int int$$4 = 0; int$$4 < int$$3; int$$4++) {
                  string$$17[int$$4] = parcel$$3.readString();
              }
          }
          rawWatchObject$$1.center = string$$17;
          int int$$5 = parcel$$3.readInt();
          ArrayList<BaseWatchObject.Custom> arrayList$$36;
          if (int$$5 < 0) {
              arrayList$$36 = null;
          } else {
              // The list is presized to the count; each element may be null.
              arrayList$$36 = new ArrayList<BaseWatchObject.Custom>(int$$5);
              for (int int$$6 = 0; int$$6 < int$$5; int$$6++) {
                  String string$$18 = parcel$$3.readString();
                  arrayList$$36.add((string$$18 == null) ? null : Enum.valueOf(BaseWatchObject.Custom.class, string$$18));
              }
          }
          rawWatchObject$$1.custom = arrayList$$36;
          int int$$7 = parcel$$3.readInt();
          HashMap<String,String> string$$39;
          if (int$$7 < 0) {
              string$$39 = null;
          } else {
              // Keys come from a map, so they are unique and each put adds a new entry.
              string$$39 = new HashMap<String,String>(int$$7);
              for (int int$$8 = 0; int$$8 < int$$7; int$$8++) {
                  String k$$9 = parcel$$3.readString();
                  String v$$9 = parcel$$3.readString();
                  string$$39.put(k$$9, v$$9);
              }
          }
          rawWatchObject$$1.resources = string$$39;
          rawWatchObject$$1.timeZone = parcel$$3.readString();
          int int$$9 = parcel$$3.readInt();
          ArrayList<BaseWatchObject.TextType> arrayList$$45;
          if (int$$9 < 0) {
              arrayList$$45 = null;
          } else {
              arrayList$$45 = new ArrayList<BaseWatchObject.TextType>(int$$9);
              for (int int$$10 = 0; int$$10 < int$$9; int$$10++) {
                  String string$$19 = parcel$$3.readString();
                  arrayList$$45.add((string$$19 == null) ? null : Enum.valueOf(BaseWatchObject.TextType.class, string$$19));
              }
          }
          rawWatchObject$$1.textType = arrayList$$45;
          rawWatchObject$$1.version = parcel$$3.readInt();
          rawWatchObject$$1.shadowAngle = parcel$$3.readString();
          int int$$11 = parcel$$3.readInt();
          ArrayList<BaseWatchObject.Gravity> arrayList$$50;
          if (int$$11 < 0) {
              arrayList$$50 = null;
          } else {
              arrayList$$50 = new ArrayList<BaseWatchObject.Gravity>(int$$11);
              for (int int$$12 = 0; int$$12 < int$$11; int$$12++) {
                  String string$$20 = parcel$$3.readString();
                  arrayList$$50.add((string$$20 == null) ? null : Enum.valueOf(BaseWatchObject.Gravity.class, string$$20));
              }
          }
          rawWatchObject$$1.gravity = arrayList$$50;
          rawWatchObject$$1.name = parcel$$3.readString();
          int int$$13 = parcel$$3.readInt();
          String[] string$$21;
          if (int$$13 < 0) {
              string$$21 = null;
          } else {
              string$$21 = new String[int$$13];
              for (int int$$14 = 0; int$$14 < int$$13; int$$14++) {
                  string$$21[int$$14] = parcel$$3.readString();
              }
          }
          rawWatchObject$$1.position = string$$21;
          rawWatchObject$$1.opacity = parcel$$3.readString();
          int int$$15 = parcel$$3.readInt();
          ArrayList<BaseWatchObject.AmbientMode> arrayList$$54;
          if (int$$15 < 0) {
              arrayList$$54 = null;
          } else {
              arrayList$$54 = new ArrayList<BaseWatchObject.AmbientMode>(int$$15);
              for (int int$$16 = 0; int$$16 < int$$15; int$$16++) {
                  String string$$22 = parcel$$3.readString();
                  arrayList$$54.add((string$$22 == null) ? null : Enum.valueOf(BaseWatchObject.AmbientMode.class, string$$22));
              }
          }
          rawWatchObject$$1.ambientModes = arrayList$$54;
          rawWatchObject$$1.font = parcel$$3.readString();
          int int$$17 = parcel$$3.readInt();
          ArrayList<BaseWatchObject.Option> arrayList$$63;
          if (int$$17 < 0) {
              arrayList$$63 = null;
          } else {
              arrayList$$63 = new ArrayList<BaseWatchObject.Option>(int$$17);
              for (int int$$18 = 0; int$$18 < int$$17; int$$18++) {
                  String string$$23 = parcel$$3.readString();
                  arrayList$$63.add((string$$23 == null) ? null : Enum.valueOf(BaseWatchObject.Option.class, string$$23));
              }
          }
          rawWatchObject$$1.option = arrayList$$63;
          return rawWatchObject$$1;
      }
  }

  /**
   * Android finds the Creator for a Parcelable through this public static CREATOR field when
   * unparceling.
   */
  public static final Creator$$3 CREATOR = new Creator$$3();
  public static final class Creator$$3
      implements Parcelable.Creator<dd.watchmaster.common.watchface.watchdata.RawWatchObject$$Parcelable>
  {


    @Override
    public dd.watchmaster.common.watchface.watchdata.RawWatchObject$$Parcelable createFromParcel(Parcel parcel$$4) {
      // Each top-level read uses its own IdentityCollection, matching the fresh collection used in
      // writeToParcel.
      return new dd.watchmaster.common.watchface.watchdata.RawWatchObject$$Parcelable(read(parcel$$4, new IdentityCollection()));
    }

    @Override
    public dd.watchmaster.common.watchface.watchdata.RawWatchObject$$Parcelable[] newArray(int size) {
      // Returns an array of the given size with every slot null, as the Parcelable.Creator
      // contract asks.
      return new dd.watchmaster.common.watchface.watchdata.RawWatchObject$$Parcelable[size];
    }
  }
}
