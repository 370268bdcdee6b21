/*
 * Wraps a single WatchData.Option so it can be parceled on its own, stored as its enum name behind
 * an identity key. write emits the existing key when the IdentityCollection already holds the
 * value; otherwise it emits a new key followed by the name, or a null string. read takes the key
 * and returns the known instance if the collection has it; otherwise it turns the name back into
 * the constant.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class WatchData$Option$$Parcelable
  implements Parcelable, ParcelWrapper<WatchData.Option>
{
  /**
   * Android looks this field up by name; every createFromParcel starts its own IdentityCollection.
   */
  public static final Creator$$5 CREATOR = new Creator$$5();
  private WatchData.Option option$$2;

  public WatchData$Option$$Parcelable(WatchData.Option option$$3)
  {
    option$$2 = option$$3;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel parcel$$0, int flags)
  {
    dd.watchmaster.common.watchface.watchdata.WatchData$Option$$Parcelable.write(option$$2, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(WatchData.Option option$$0, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0)
  {
    int identity$$0 = identityMap$$0.getKey(option$$0);
    if (identity$$0 != -1)
    {
      parcel$$1.writeInt(identity$$0);
    }
    else {
      parcel$$1.writeInt(identityMap$$0.put(option$$0));
      parcel$$1.writeString((option$$0 == null) ? null : option$$0.name());
    }
  }

  public WatchData.Option getParcel() {
    return option$$2;
  }

  /**
   * The identity int is always consumed first, so the parcel position stays aligned with what
   * write emitted before the name.
   */
  public static WatchData.Option read(Parcel parcel$$1, IdentityCollection identityMap$$1)
  {
    int identity$$1 = parcel$$1.readInt();
    if (identityMap$$1.containsKey(identity$$1))
    {
      if (identityMap$$1.isReserved(identity$$1))
      {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }return (WatchData.Option)identityMap$$1.get(identity$$1);
    }
    WatchData.Option option$$0 = null;
    String option$$1 = parcel$$1.readString();
    // A null name gives a null Option; an unknown name makes Enum.valueOf throw
    // IllegalArgumentException.
    option$$0 = (option$$1 == null) ? null : Enum.valueOf(WatchData.Option.class, option$$1);
    return option$$0;
  }

  public static final class Creator$$5 implements Parcelable.Creator<WatchData$Option$$Parcelable>
  {
    public WatchData$Option$$Parcelable createFromParcel(Parcel parcel$$2)
    {
      return new WatchData$Option$$Parcelable(dd.watchmaster.common.watchface.watchdata.WatchData$Option$$Parcelable.read(parcel$$2, new IdentityCollection()));
    }

    public WatchData$Option$$Parcelable[] newArray(int size)
    {
      return new WatchData$Option$$Parcelable[size];
    }
  }
}
