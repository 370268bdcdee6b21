/*
 * Tests the Parceler-generated Parcelable wrappers of the watch data. The first test changes a
 * loaded face and fills its empty string fields. It writes the face to a Parcel, reads it back,
 * and compares both sides as Gson JSON trees. The second test writes one enum value twice with a
 * shared IdentityCollection and reads it twice with a fresh one. Both reads must give the same
 * constant.
 */
package dd.watchmaster.common.watchface.watchdata;

import static org.junit.Assert.*;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.parceler.IdentityCollection;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WatchDataParcelableTest {

    @Test
    public void watchDataWithNestedWrappersSurvivesAParcel() throws Exception {
        WatchData data = CustomTest.loadFace(RuntimeEnvironment.getApplication());
        // Fields set to values other than their defaults, so the round trip has to carry them.
        // Making height differ from width would show the two being swapped.
        data.option = new ArrayList<>();
        data.option.add(WatchData.Option.fastforward);
        data.customs.get(0).put("menu", "true");
        data.customs.get(0).getChildList().get(0).setValue("picked");
        data.height = data.width + 1;
        // Distinct values in every string field, so a field read in another's place shows.
        fillNullStrings(data);
        fillNullStrings(data.rawObjects.get(0));
        fillNullStrings(data.customs.get(0));

        Parcel parcel = Parcel.obtain();
        // The generated wrapper writes the object; the position is rewound to 0 before reading
        // back.
        new WatchData$$Parcelable(data).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WatchData back = WatchData$$Parcelable.CREATOR.createFromParcel(parcel).getParcel();
        parcel.recycle();

        // Every Gson field compares equal (maps regardless of order).
        Gson gson = new Gson();
        // Both sides become Gson trees; JsonObject equality compares members regardless of order.
        JsonObject expected = gson.toJsonTree(data).getAsJsonObject();
        JsonObject actual = gson.toJsonTree(back).getAsJsonObject();
        // Checks that the face really has 2 functions and more than 10 objects, so the comparison
        // covers nested lists.
        assertEquals(2, expected.getAsJsonArray("functions").size());
        assertTrue(expected.getAsJsonArray("objects").size() > 10);
        assertEquals(expected, actual);
    }

    @Test
    public void repeatedCustomizeIsReadBackFromItsId() {
        Parcel parcel = Parcel.obtain();
        // Records what has been written, so the second write of the same constant can refer back
        // to the first.
        IdentityCollection written = new IdentityCollection();
        Custom$Customize$$Parcelable.write(Custom.Customize.ambient, parcel, 0, written);
        Custom$Customize$$Parcelable.write(Custom.Customize.ambient, parcel, 0, written);
        parcel.setDataPosition(0);
        // A fresh collection, filled as reading proceeds, resolves the second entry from its id.
        IdentityCollection read = new IdentityCollection();
        assertEquals(Custom.Customize.ambient, Custom$Customize$$Parcelable.read(parcel, read));
        assertEquals(Custom.Customize.ambient, Custom$Customize$$Parcelable.read(parcel, read));
        parcel.recycle();
    }

    private static void fillNullStrings(Object object) throws Exception {
        // Looks only at fields declared by the object's own class, not inherited ones. It keeps
        // non-static, non-transient String fields, the ones Gson writes by default. A null field
        // gets its own field name, so every filled string differs; existing values are left alone.
        for (Field field : object.getClass().getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (field.getType() == String.class && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                field.setAccessible(true);
                if (field.get(object) == null) {
                    field.set(object, field.getName());
                }
            }
        }
    }
}
