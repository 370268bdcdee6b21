/*
 * Converts a Custom tree to and from an Android Parcel while keeping shared references shared.
 * writeToParcel starts a fresh IdentityCollection and hands off to the static write. write emits
 * an identity key and then, the first time an instance is seen, its fields in a fixed order,
 * recursing into childList. read consumes the same sequence, either returning an instance already
 * built in this pass or building a new one, and CREATOR wraps the result. The field order in write
 * and read must match exactly, because the parcel carries no field names.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Custom$$Parcelable implements Parcelable, ParcelWrapper<dd.watchmaster.common.watchface.watchdata.Custom>
{

  /**
   * Instance returned by getParcel and serialized by writeToParcel.
   */
  private dd.watchmaster.common.watchface.watchdata.Custom custom$Parcelable;

  public Custom$$Parcelable(dd.watchmaster.common.watchface.watchdata.Custom custom$Parcelable$$1)
  {
    custom$Parcelable = custom$Parcelable$$1;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags)
  {
    write(custom$Parcelable, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(dd.watchmaster.common.watchface.watchdata.Custom custom$Parcelable$$2, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0)
  {
    // getKey yields -1 for an instance not yet written in this pass. Otherwise only its existing
    // key is written, so a Custom reachable twice is stored once and read back as one object.
    int key = identityMap$$0.getKey(custom$Parcelable$$2);
    if (key != -1) {
      parcel$$1.writeInt(key);
    } 
    else {
      // put registers the instance and returns its new key. The key goes out before any field so
      // that read can tie the key to the object it builds.
      parcel$$1.writeInt(identityMap$$0.put(custom$Parcelable$$2));
      parcel$$1.writeString(custom$Parcelable$$2.path);
      dd.watchmaster.common.watchface.watchdata.Custom.Customize customize$$0 = custom$Parcelable$$2.custom;
      // The enum is stored by its name, and a null enum is written as a null string, which read
      // turns back into null.
      parcel$$1.writeString((customize$$0 == null)?null:customize$$0.name());
      if (custom$Parcelable$$2.extra == null) {
        // -1 marks a null map, which keeps it distinct from an empty map: an empty map writes 0
        // and no entries.
        parcel$$1.writeInt(-1);
      } 
      else {
        parcel$$1.writeInt(custom$Parcelable$$2.extra.size());
        // Each entry is written as its key followed by its value. read rebuilds a HashMap, so the
        // iteration order here does not matter.
        for (java.util.Map.Entry<java.lang.String, java.lang.String> param$$0 : custom$Parcelable$$2.extra.entrySet()) {
          parcel$$1.writeString(param$$0 .getKey());
          parcel$$1.writeString(param$$0 .getValue());
        }
      }

      parcel$$1.writeString(custom$Parcelable$$2.icon);
      parcel$$1.writeString(custom$Parcelable$$2.description);
      if (custom$Parcelable$$2.childList == null) {
        // -1 marks a null child list, and read restores it as null.
        parcel$$1.writeInt(-1);
      } 
      else {
        parcel$$1.writeInt(custom$Parcelable$$2.childList.size());
        for (dd.watchmaster.common.watchface.watchdata.Custom param$$0 : custom$Parcelable$$2.childList) {
          // Children share the same identity map, so a child that is already written elsewhere in
          // the tree is emitted as a key only.
          write(param$$0 , parcel$$1, flags, identityMap$$0);
        }
      }

      // These fields come after the whole child subtree, so read must finish every child before it
      // reads position.
      parcel$$1.writeInt(custom$Parcelable$$2.position);
      parcel$$1.writeString(custom$Parcelable$$2.title);
      parcel$$1.writeString(custom$Parcelable$$2.value);
      parcel$$1.writeString(custom$Parcelable$$2.key);
    }
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public dd.watchmaster.common.watchface.watchdata.Custom getParcel()
  {
    return custom$Parcelable;
  }

  public static dd.watchmaster.common.watchface.watchdata.Custom read(Parcel parcel$$3, IdentityCollection identityMap$$1)
  {
    // First value of every record, mirroring the key that write emits first.
    int key$$0 = parcel$$3.readInt();
    dd.watchmaster.common.watchface.watchdata.Custom param$$1;
    if (identityMap$$1.containsKey(key$$0)) {
      // A known key is either reserved, and reading stops with ParcelerRuntimeException, or it
      // holds an instance that is returned without reading any fields.
      if (identityMap$$1.isReserved(key$$0)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } 
      param$$1 = ((dd.watchmaster.common.watchface.watchdata.Custom) identityMap$$1.get(key$$0));
    } 
    else {
      // The new instance is registered under an id taken from reserve, not from key$$0, and this
      // happens before its fields and children are read.
      int localId = identityMap$$1.reserve();
      dd.watchmaster.common.watchface.watchdata.Custom custom$Parcelable$$0 = new dd.watchmaster.common.watchface.watchdata.Custom();
      identityMap$$1.put(localId, custom$Parcelable$$0);
      custom$Parcelable$$0.path = parcel$$3.readString();
      java.lang.String customizeName = parcel$$3.readString();
      // Enum.valueOf throws IllegalArgumentException if the stored name matches no Customize
      // constant.
      custom$Parcelable$$0.custom = ((customizeName == null)?null:java.lang.Enum.valueOf(dd.watchmaster.common.watchface.watchdata.Custom.Customize.class, customizeName));
      int size$$0 = parcel$$3.readInt();
      int size$$1 = size$$0;
      java.util.HashMap<java.lang.String, java.lang.String> map$$0;
      // A negative count is the -1 null marker, so the map stays null rather than empty.
      if (size$$1 < 0) {
        map$$0 = null;
      } 
      else {
        java.util.HashMap<java.lang.String, java.lang.String> map$$1 = new java.util.HashMap<java.lang.String, java.lang.String>(size$$1);
        for (int itemIndex = 0; itemIndex < size$$1; itemIndex++) {
          java.lang.String key$$1 = parcel$$3.readString();
          java.lang.String value = parcel$$3.readString();
          map$$1.put(key$$1, value);
        }

        map$$0 = map$$1;
      }

      custom$Parcelable$$0.extra = map$$0;
      custom$Parcelable$$0.icon = parcel$$3.readString();
      custom$Parcelable$$0.description = parcel$$3.readString();
      int size$$2 = parcel$$3.readInt();
      int size$$3 = size$$2;
      java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.Custom> arrayList$$0;
      if (size$$3 < 0) {
        arrayList$$0 = null;
      } 
      else {
        java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.Custom> arrayList$$1 = new java.util.ArrayList<dd.watchmaster.common.watchface.watchdata.Custom>(size$$3);
        for (int itemIndex$$0 = 0; itemIndex$$0 < size$$3; itemIndex$$0++) {
          // Recursive read with the shared identity map. This consumes each child's full record
          // before the loop reads the next one.
          dd.watchmaster.common.watchface.watchdata.Custom custom$$0 = read(parcel$$3, identityMap$$1);
          arrayList$$1.add(custom$$0);
        }

        arrayList$$0 = arrayList$$1;
      }

      custom$Parcelable$$0.childList = arrayList$$0;
      custom$Parcelable$$0.position = parcel$$3.readInt();
      custom$Parcelable$$0.title = parcel$$3.readString();
      custom$Parcelable$$0.value = parcel$$3.readString();
      custom$Parcelable$$0.key = parcel$$3.readString();
      param$$1 = custom$Parcelable$$0;
    }

    return param$$1;
  }

  /**
   * Static CREATOR field that the Android Parcelable contract uses to recreate the wrapper.
   */
  public static final Creator$$0 CREATOR = new Creator$$0();

  public static final class Creator$$0 implements Creator<dd.watchmaster.common.watchface.watchdata.Custom$$Parcelable>
  {

    @Override
    public dd.watchmaster.common.watchface.watchdata.Custom$$Parcelable createFromParcel(Parcel parcel$$2)
    {
      // Every top-level unparcel starts with an empty identity map, so keys are only meaningful
      // within one parcel.
      return new dd.watchmaster.common.watchface.watchdata.Custom$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    @Override
    public dd.watchmaster.common.watchface.watchdata.Custom$$Parcelable[] newArray(int size)
    {
      return new Custom$$Parcelable[size];
    }

  }

}
