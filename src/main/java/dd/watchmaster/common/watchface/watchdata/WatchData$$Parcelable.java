/*
 * Converts a WatchData to and from an Android Parcel, one field at a time. writeToParcel and
 * CREATOR each start a fresh IdentityCollection and pass it to the static write or read. Those
 * methods hand the same collection down to the Function, RawWatchObject and Custom parcelables, so
 * an instance reached twice in one parcel is written once and read back as one shared object. read
 * must consume values in exactly the order write emits them. A field added, removed or moved on
 * one side only shifts every later value and corrupts the rest of the object.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class WatchData$$Parcelable implements Parcelable, ParcelWrapper<WatchData>
{
  /**
   * Holds the object given to the constructor or rebuilt by CREATOR; getParcel returns it
   * unchanged.
   */
  private WatchData watchData$$0;

  /**
   * Android finds this static field by name when it unparcels the wrapper; each createFromParcel
   * builds a new WatchData through read.
   */
  public static final Creator$$4 CREATOR = new Creator$$4();

  public WatchData$$Parcelable(WatchData watchData$$1) {
    watchData$$0 = watchData$$1;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel parcel$$0, int flags)
  {
    dd.watchmaster.common.watchface.watchdata.WatchData$$Parcelable.write(watchData$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * Each instance starts with an int. If the collection already holds the object, that existing
   * key is written and nothing else, so an instance seen again in the same parcel costs four
   * bytes. Otherwise put assigns a new key, and the key is followed by every field.
   */
  public static void write(WatchData watchData$$2, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0)
  {
    int identity$$0 = identityMap$$0.getKey(watchData$$2);
    if (identity$$0 != -1)
    {
      parcel$$1.writeInt(identity$$0);
    }
    else {
      parcel$$1.writeInt(identityMap$$0.put(watchData$$2));
      if (watchData$$2.functions == null)
      {
        // -1 marks a null list, so read restores null rather than an empty list. An empty list
        // writes 0 and no elements. For example, two functions write 2 followed by each function's
        // data.
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(watchData$$2.functions.size());
        for (Function function : watchData$$2.functions)
        {
          dd.watchmaster.common.watchface.watchdata.Function$$Parcelable.write(function, parcel$$1, flags, identityMap$$0);
        }
      }
      // This run of scalars and strings fixes the wire order; read takes the same values in the
      // same sequence, from customOpacity through customFont.
      parcel$$1.writeFloat(watchData$$2.customOpacity);
      parcel$$1.writeInt(watchData$$2.viewWidth);
      parcel$$1.writeString(watchData$$2.type);
      parcel$$1.writeString(watchData$$2.title);
      parcel$$1.writeInt(watchData$$2.version);
      parcel$$1.writeString(watchData$$2.statusBarGravity);
      parcel$$1.writeString(watchData$$2.customColor);
      parcel$$1.writeString(watchData$$2.customFont);
      if (watchData$$2.rawObjects == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(watchData$$2.rawObjects.size());
        for (RawWatchObject rawWatchObject : watchData$$2.rawObjects)
        {
          RawWatchObject$$Parcelable.write(rawWatchObject, parcel$$1, flags, identityMap$$0);
        }
      }
      parcel$$1.writeInt(watchData$$2.width);
      if (watchData$$2.customs == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(watchData$$2.customs.size());
        for (Custom custom : watchData$$2.customs)
        {
          Custom$$Parcelable.write(custom, parcel$$1, flags, identityMap$$0);
        }
      }
      parcel$$1.writeString(watchData$$2.hotwordGravity);
      parcel$$1.writeString(watchData$$2.viewProtection);
      parcel$$1.writeInt(watchData$$2.height);
      if (watchData$$2.option == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(watchData$$2.option.size());
        for (WatchData.Option option : watchData$$2.option)
        {
          // Options are stored by enum name rather than ordinal, so reordering the constants keeps
          // old parcels readable; a null element is written as a null string.
          parcel$$1.writeString((option == null) ? null : option.name());
        }
      }
    }
  }

  public WatchData getParcel() {
    return watchData$$0;
  }

  /**
   * A key that is already present returns the stored instance. A key that is only reserved means
   * the object is still being built higher up the same call chain, so read cannot return it and
   * throws instead.
   */
  public static WatchData read(Parcel parcel$$2, IdentityCollection identityMap$$1)
  {
    int identity$$1 = parcel$$2.readInt();
    if (identityMap$$1.containsKey(identity$$1))
    {
      if (identityMap$$1.isReserved(identity$$1))
      {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }return (WatchData)identityMap$$1.get(identity$$1);
    }
    int key$$1 = identityMap$$1.reserve();
    WatchData watchData$$3 = new WatchData();
    // The empty WatchData is stored under its key before any nested read, so nested data that
    // refers back to this key gets this same instance.
    identityMap$$1.put(key$$1, watchData$$3);
    int functions$$1_size$$1 = parcel$$2.readInt();
    ArrayList<Function> functions$$1 = null;
    // A negative size is what write emits for a null list, and it leaves the field null.
    if (functions$$1_size$$1 >= 0)
    {
      functions$$1 = new ArrayList<>(functions$$1_size$$1);
      for (int functions$$1__index$$1 = 0; functions$$1__index$$1 < functions$$1_size$$1; ++functions$$1__index$$1)
      {
        Function function$$1 = dd.watchmaster.common.watchface.watchdata.Function$$Parcelable.read(parcel$$2, identityMap$$1);
        functions$$1.add(function$$1);
      }
    }
    watchData$$3.functions = functions$$1;
    watchData$$3.customOpacity = parcel$$2.readFloat();
    watchData$$3.viewWidth = parcel$$2.readInt();
    watchData$$3.type = parcel$$2.readString();
    watchData$$3.title = parcel$$2.readString();
    watchData$$3.version = parcel$$2.readInt();
    watchData$$3.statusBarGravity = parcel$$2.readString();
    watchData$$3.customColor = parcel$$2.readString();
    watchData$$3.customFont = parcel$$2.readString();
    int rawObjects$$1_size$$1 = parcel$$2.readInt();
    ArrayList<RawWatchObject> rawObjects$$1 = null;
    if (rawObjects$$1_size$$1 >= 0)
    {
      rawObjects$$1 = new ArrayList<>(rawObjects$$1_size$$1);
      for (int rawObjects$$1__index$$1 = 0; rawObjects$$1__index$$1 < rawObjects$$1_size$$1; ++rawObjects$$1__index$$1)
      {
        RawWatchObject rawWatchObject$$1 = RawWatchObject$$Parcelable.read(parcel$$2, identityMap$$1);
        rawObjects$$1.add(rawWatchObject$$1);
      }
    }
    watchData$$3.rawObjects = rawObjects$$1;
    watchData$$3.width = parcel$$2.readInt();
    int customs$$1_size$$1 = parcel$$2.readInt();
    ArrayList<Custom> customs$$1 = null;
    if (customs$$1_size$$1 >= 0)
    {
      customs$$1 = new ArrayList<>(customs$$1_size$$1);
      for (int customs$$1__index$$1 = 0; customs$$1__index$$1 < customs$$1_size$$1; ++customs$$1__index$$1)
      {
        Custom custom$$1 = Custom$$Parcelable.read(parcel$$2, identityMap$$1);
        customs$$1.add(custom$$1);
      }
    }
    watchData$$3.customs = customs$$1;
    watchData$$3.hotwordGravity = parcel$$2.readString();
    watchData$$3.viewProtection = parcel$$2.readString();
    watchData$$3.height = parcel$$2.readInt();
    int option$$1_size$$1 = parcel$$2.readInt();
    ArrayList<WatchData.Option> option$$1 = null;
    if (option$$1_size$$1 >= 0)
    {
      option$$1 = new ArrayList<>(option$$1_size$$1);
      for (int option$$1__index$$1 = 0; option$$1__index$$1 < option$$1_size$$1; ++option$$1__index$$1)
      {
        WatchData.Option option$$1_item$$1 = null;
        String option$$1_item$$1_name = parcel$$2.readString();
        // Enum.valueOf throws IllegalArgumentException for a name with no matching constant, so
        // renaming an Option breaks parcels written before the rename.
        option$$1_item$$1 = (option$$1_item$$1_name == null) ? null : Enum.valueOf(WatchData.Option.class, option$$1_item$$1_name);option$$1.add(option$$1_item$$1);
      }
    }
    watchData$$3.option = option$$1;
    return watchData$$3;
  }

  /**
   * Every createFromParcel uses its own IdentityCollection, so shared instances are kept shared
   * only within one parcel.
   */
  public static final class Creator$$4 implements Parcelable.Creator<WatchData$$Parcelable>
  {
    public WatchData$$Parcelable createFromParcel(Parcel parcel$$3)
    {
      return new WatchData$$Parcelable(dd.watchmaster.common.watchface.watchdata.WatchData$$Parcelable.read(parcel$$3, new IdentityCollection()));
    }

    public WatchData$$Parcelable[] newArray(int size)
    {
      return new WatchData$$Parcelable[size];
    }
  }
}
