/*
 * Parcels a single Custom.Customize enum value by its name, using the same identity-key scheme as
 * the Custom wrapper. write sends a key and, only on the first occurrence, the constant's name.
 * read takes the key and either returns the value already recorded for it or reads the name and
 * resolves it with Enum.valueOf. CREATOR starts each top-level read with a new IdentityCollection.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Custom$Customize$$Parcelable implements Parcelable, ParcelWrapper<dd.watchmaster.common.watchface.watchdata.Custom.Customize>
{

  private dd.watchmaster.common.watchface.watchdata.Custom.Customize customize$Parcelable;

  public Custom$Customize$$Parcelable(dd.watchmaster.common.watchface.watchdata.Custom.Customize customize$Parcelable$$1)
  {
    customize$Parcelable = customize$Parcelable$$1;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags)
  {
    write(customize$Parcelable, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(dd.watchmaster.common.watchface.watchdata.Custom.Customize customize$Parcelable$$2, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0)
  {
    // A -1 key means this value has not yet been written in this pass. A repeat writes only its
    // existing key.
    int key = identityMap$$0.getKey(customize$Parcelable$$2);
    if (key != -1) {
      parcel$$1.writeInt(key);
    } 
    else {
      parcel$$1.writeInt(identityMap$$0.put(customize$Parcelable$$2));
      dd.watchmaster.common.watchface.watchdata.Custom.Customize $value = customize$Parcelable$$2;
      // A null value is written as a null string, and read maps that back to null.
      parcel$$1.writeString((($value == null)?null:$value.name()));
    }
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public dd.watchmaster.common.watchface.watchdata.Custom.Customize getParcel()
  {
    return customize$Parcelable;
  }

  public static dd.watchmaster.common.watchface.watchdata.Custom.Customize read(Parcel parcel$$3, IdentityCollection identityMap$$1)
  {
    int key$$0 = parcel$$3.readInt();
    dd.watchmaster.common.watchface.watchdata.Custom.Customize param$$1;
    if (identityMap$$1.containsKey(key$$0)) {
      // A reserved key stops reading with ParcelerRuntimeException instead of returning a value.
      if (identityMap$$1.isReserved(key$$0)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } 
      param$$1 = ((dd.watchmaster.common.watchface.watchdata.Custom.Customize) identityMap$$1.get(key$$0));
    } 
    else {
      java.lang.String customizeName = parcel$$3.readString();
      // Enum.valueOf throws IllegalArgumentException for a name that is not a Customize constant.
      param$$1 = ((customizeName == null)?null:java.lang.Enum.valueOf(dd.watchmaster.common.watchface.watchdata.Custom.Customize.class, customizeName));
      // The result is stored under the key read from the parcel, even when it is null, so later
      // repeats of that key return it directly.
      identityMap$$1.put(key$$0, param$$1);
    }

    return param$$1;
  }

  public static final Creator$$1 CREATOR = new Creator$$1();

  public static final class Creator$$1 implements Creator<dd.watchmaster.common.watchface.watchdata.Custom$Customize$$Parcelable>
  {

    @Override
    public dd.watchmaster.common.watchface.watchdata.Custom$Customize$$Parcelable createFromParcel(Parcel parcel$$2)
    {
      return new dd.watchmaster.common.watchface.watchdata.Custom$Customize$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    @Override
    public dd.watchmaster.common.watchface.watchdata.Custom$Customize$$Parcelable[] newArray(int size)
    {
      return new Custom$Customize$$Parcelable[size];
    }

  }

}
