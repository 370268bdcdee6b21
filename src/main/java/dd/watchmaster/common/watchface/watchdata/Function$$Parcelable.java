/*
 * Wraps a Function so it can travel in an Android Parcel, using Parceler's IdentityCollection to
 * number instances. writeToParcel starts a fresh identity map and calls write. write emits an
 * identity index and, only the first time an instance is seen, its five string fields. CREATOR
 * reverses this through read, with its own fresh map. write and read must handle the fields in the
 * same order (key, changeCustom, packageName, className, action), or each value lands in the wrong
 * field.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Function$$Parcelable implements Parcelable, ParcelWrapper<Function> {

    /**
     * The wrapped instance. getParcel returns it as given, and createFromParcel sets it to the
     * result of read.
     */
    private Function function;

    public Function$$Parcelable(Function function) {
        this.function = function;
    }

    @Override
    public void writeToParcel(Parcel parcel$$1, int flags) {
        // A new IdentityCollection for each top-level write means identity numbering starts over
        // in every parcel.
        write(function, parcel$$1, flags, new IdentityCollection());
    }

    /**
     * Writes an identity index. The first time an instance is seen, put assigns it a new index and
     * its fields follow. A repeat inside the same write gets only its earlier index.
     */
    public static void write(Function function$$1, Parcel parcel$$2, int flags, IdentityCollection identityMap$$1) {
        int identity$$1 = identityMap$$1.getKey(function$$1);
        if (identity$$1 != -1) {
            parcel$$2.writeInt(identity$$1);
        } else {
            parcel$$2.writeInt(identityMap$$1.put(function$$1));
            parcel$$2.writeString(function$$1.key);
            parcel$$2.writeString(function$$1.changeCustom);
            parcel$$2.writeString(function$$1.packageName);
            parcel$$2.writeString(function$$1.className);
            parcel$$2.writeString(function$$1.action);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Function getParcel() {
        return function;
    }

    public static final Creator$$2 CREATOR = new Creator$$2();
    /**
     * Reads the index that write put first. A known index returns the instance already built
     * during this read. An unknown one reserves a slot, registers the new object before reading
     * its fields, then fills them in the written order.
     */
    public static Function read(Parcel parcel$$4, IdentityCollection identityMap$$2) {
        Function function$$4;
        int identity$$2 = parcel$$4.readInt();
        if (identityMap$$2.containsKey(identity$$2)) {
            // A reserved slot has no finished object yet, so reaching it means the data points
            // back into an instance that is still being built.
            if (identityMap$$2.isReserved(identity$$2)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            function$$4 = (Function) identityMap$$2.get(identity$$2);
        } else {
            int key$$0 = identityMap$$2.reserve();
            function$$4 = new Function();
            identityMap$$2.put(key$$0,function$$4);
            function$$4.key = parcel$$4.readString();
            function$$4.changeCustom = parcel$$4.readString();
            function$$4.packageName = parcel$$4.readString();
            function$$4.className = parcel$$4.readString();
            function$$4.action = parcel$$4.readString();
        }
        return function$$4;
    }
    public static final class Creator$$2
            implements android.os.Parcelable.Creator<Function$$Parcelable> {
        @Override public Function$$Parcelable createFromParcel(Parcel parcel$$1) {
            return new Function$$Parcelable(Function$$Parcelable.read(parcel$$1, new IdentityCollection()));
        }

        @Override public Function$$Parcelable[] newArray(int size) {
            return new Function$$Parcelable[size];
        }
    }

}
