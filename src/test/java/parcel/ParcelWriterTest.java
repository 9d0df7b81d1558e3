/*
 * Checks the tagged layout that ParcelWriter writes. Each field begins with an int whose low 16
 * bits hold the field id and whose high 16 bits hold the size, and 0xFFFF there means a length int
 * follows.
 */
package parcel;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.os.Parcel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelWriterTest {
    private final Parcel parcel = Parcel.obtain();

    @After
    public void recycle() {
        parcel.recycle();
    }

    @Test
    public void fixedSizeFieldTagHoldsSizeInHigh16Bits() {
        ParcelWriter.writeLong(parcel, 3, 7L);

        parcel.setDataPosition(0);
        // Id 3 sits in the low half and the long's 8 bytes in the high half.
        assertEquals(0x00080003, parcel.readInt());
        assertEquals(7L, parcel.readLong());
    }

    @Test
    public void variableSizeFieldPatchesItsLengthAndEndsAtTheEnd() {
        ParcelWriter.writeIntArray(parcel, 5, new int[]{1, 2}, false);
        int end = parcel.dataPosition();
        ParcelWriter.writeInt(parcel, 6, 9);

        parcel.setDataPosition(0);
        // 0xFFFF marks a variable size, so the actual length follows as an int.
        assertEquals(0xFFFF0005, parcel.readInt());
        int length = parcel.readInt();
        // The length counts the bytes after the tag and length ints: a count plus two ints is 12,
        // and end is 20, so 20 - 8 = 12.
        assertEquals(end - 8, length);
        assertEquals(2, parcel.createIntArray().length);
        // The next field begins right after, which shows that patching the length left the
        // position at the end.
        assertEquals(0x00040006, parcel.readInt());
        assertEquals(9, parcel.readInt());
    }

    @Test
    public void nullIsSkippedOrWrittenAsAnEmptyTag() {
        ParcelWriter.writeString(parcel, 4, null, false);
        // With false, a null writes nothing at all.
        assertEquals(0, parcel.dataSize());

        ParcelWriter.writeString(parcel, 4, null, true);
        parcel.setDataPosition(0);
        // With true, a null writes only a tag of size 0, 4 bytes in all.
        assertEquals(0x00000004, parcel.readInt());
        assertEquals(4, parcel.dataSize());
    }

    @Test
    public void parcelableArrayWritesNullElementsAsZeroAndNestedLengths() {
        ParcelWriter.writeParcelableArray(parcel, 2, new Point[]{null, new Point(3, 4)}, 0, false);

        // Skips the array field's tag and length ints.
        parcel.setDataPosition(8);
        // The count is 2, then 0 for the null element, then length 8 for the Point's two ints, 3
        // and 4.
        assertEquals(2, parcel.readInt());
        assertEquals(0, parcel.readInt());
        assertEquals(8, parcel.readInt());
        assertEquals(3, parcel.readInt());
        assertEquals(4, parcel.readInt());
    }
}
