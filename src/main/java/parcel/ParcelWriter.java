/*
 * Writes fields into a Parcel in a tagged layout, where each field begins with an int whose low 16
 * bits hold the field id and whose high 16 bits hold the payload size. Fixed-size values (boolean,
 * int and float at 4 bytes, long and double at 8) put their size straight into that int.
 * Variable-size values write 0xFFFF in the high bits, then an int length slot that
 * fillHeaderLength back-fills once the payload is written. A null value is either skipped or
 * written as a header of size 0 when writeNull is set. Callers wrap an object between
 * startObjectHeader and finishObjectHeader, passing the returned position back.
 */
package parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelWriter
{
	/**
	 * Opens an object using the fixed id 20293 and returns the payload start; finishObjectHeader
	 * needs that value after all fields are written.
	 */
	public static int startObjectHeader(Parcel parcel)
	{
		return writeHeaderPlaceholder(parcel, 20293);
	}
	
	public static void finishObjectHeader(Parcel parcel, int start)
	{
		fillHeaderLength(parcel, start);
	}
	
	public static void writeBoolean(Parcel parcel, int fieldId, boolean val)
	{
		writeTag(parcel, fieldId, 4);
	    // A boolean is stored as a 4-byte int, 1 or 0.
	    parcel.writeInt(val ? 1 : 0);
	}
	
	public static void writeBooleanArray(Parcel parcel, int fieldId, boolean[] values, boolean writeNull)
	{
		if (values == null) 
		{
			if (writeNull) 
			{
				writeTag(parcel, fieldId, 0);
			}
			return;
		}
		// fieldId is reused to hold the payload start position returned by the placeholder, which
		// fillHeaderLength then reads.
		fieldId = writeHeaderPlaceholder(parcel, fieldId);
		parcel.writeBooleanArray(values);
		fillHeaderLength(parcel, fieldId);
	}
	
	public static void writeBundle(Parcel parcel, int fieldId, Bundle bundle, boolean writeNull)
	{
		if (bundle == null) 
		{
			if (writeNull) 
			{
				writeTag(parcel, fieldId, 0);
			}
			return;
		}
		fieldId = writeHeaderPlaceholder(parcel, fieldId);
		parcel.writeBundle(bundle);
		fillHeaderLength(parcel, fieldId);
	}
	
	public static void writeByteArray(Parcel parcel, int fieldId, byte[] bytes, boolean writeNull)
	{
		if (bytes == null) 
		{
			if (writeNull) 
		    {
				writeTag(parcel, fieldId, 0);
			}
			return;
		}
		fieldId = writeHeaderPlaceholder(parcel, fieldId);
		parcel.writeByteArray(bytes);
		fillHeaderLength(parcel, fieldId);
	}
	
	public static void writeDouble(Parcel parcel, int fieldId, double value)
	{
		writeTag(parcel, fieldId, 8);
		parcel.writeDouble(value);
	}
	
	public static void writeFloat(Parcel parcel, int fieldId, float value)
	{
		writeTag(parcel, fieldId, 4);
		parcel.writeFloat(value);
	}
	
	public static void writeStrongBinder(Parcel parcel, int fieldId, IBinder binder, boolean writeNull)
	{
		if (binder == null) 
		{
			if (writeNull) 
			{
				writeTag(parcel, fieldId, 0);
		    }
			return;
		}
		fieldId = writeHeaderPlaceholder(parcel, fieldId);
		parcel.writeStrongBinder(binder);
		fillHeaderLength(parcel, fieldId);
	}
	
	public static void writeInt(Parcel parcel, int fieldId, int value)
	{
		writeTag(parcel, fieldId, 4);
		parcel.writeInt(value);
	}
	
	public static void writeIntArray(Parcel parcel, int fieldId, int[] values, boolean writeNull)
	{
		if (values == null) 
		{
			if (writeNull) 
			{
				writeTag(parcel, fieldId, 0);
			}
			return;
		}
		fieldId = writeHeaderPlaceholder(parcel, fieldId);
		parcel.writeIntArray(values);
		fillHeaderLength(parcel, fieldId);
	}
	
	public static void writeLong(Parcel parcel, int fieldId, long value)
	{
		writeTag(parcel, fieldId, 8);
		parcel.writeLong(value);
	}
	
	/**
	 * Unlike the other nullable writers, a non-null Long uses the fixed 8-byte tag with no length
	 * slot.
	 */
	public static void writeLongObject(Parcel parcel, int fieldId, Long value, boolean writeNull)
	{
		if (value == null) {
			if (writeNull) {
				writeTag(parcel, fieldId, 0);
			}
			return;
		}
		writeTag(parcel, fieldId, 8);
		parcel.writeLong(value.longValue());
	}
	
	public static void writeParcelable(Parcel parcel, int fieldId, Parcelable parcelable, int flags, boolean writeNull)
	{
		if (parcelable == null) {
			if (writeNull) {
				writeTag(parcel, fieldId, 0);
			}
			return;
		}
		fieldId = writeHeaderPlaceholder(parcel, fieldId);
		parcelable.writeToParcel(parcel, flags);
		fillHeaderLength(parcel, fieldId);
	}
	
	public static void writeString(Parcel parcel, int fieldId, String value, boolean writeNull)
	{
		if (value == null) 
		{
			if (writeNull) 
			{
				writeTag(parcel, fieldId, 0);
			}
			return;
		}
		fieldId = writeHeaderPlaceholder(parcel, fieldId);
		parcel.writeString(value);
		fillHeaderLength(parcel, fieldId);
	}
	
	public static void writeStringArray(Parcel parcel, int fieldId, String[] values, boolean writeNull)
	{
		if (values == null) 
		{
			if (writeNull) 
			{
				writeTag(parcel, fieldId, 0);
			}
			return;
		}
		fieldId = writeHeaderPlaceholder(parcel, fieldId);
		parcel.writeStringArray(values);
		fillHeaderLength(parcel, fieldId);
	}
	
	public static void writeStringList(Parcel parcel, int fieldId, List<String> values, boolean writeNull)
	{
		if (values == null) 
		{
			if (writeNull) 
			{
				writeTag(parcel, fieldId, 0);
			}
			return;
		}
		fieldId = writeHeaderPlaceholder(parcel, fieldId);
		parcel.writeStringList(values);
		fillHeaderLength(parcel, fieldId);
	}
	
	public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int fieldId, T[] items, int flags, boolean writeNull)
	{
		if (items == null) 
		{
			if (writeNull) 
			{
				writeTag(parcel, fieldId, 0);
			}
			return;
		}
		// Layout is the item count followed, for each item, by either an int 0 for null or a
		// length-prefixed nested object written with the given flags.
		fieldId = writeHeaderPlaceholder(parcel, fieldId);
		int count = items.length;
		parcel.writeInt(count);
		for (int i = 0; i < count; i++)
		{
			Parcelable item = items[i];
			if (item == null) 
			{
				parcel.writeInt(0);
			}
			else 
			{
				writeNestedParcelable(parcel, item, flags);
			}
		}
		fillHeaderLength(parcel, fieldId);
	}
	
	public static <T extends Parcelable> void writeParcelableList(Parcel parcel, int fieldId, List<T> items, boolean writeNull)
	{
		if (items == null)
		{
			if (writeNull) 
			{
				writeTag(parcel, fieldId, 0);
			}
			return;
		}
		fieldId = writeHeaderPlaceholder(parcel, fieldId);
		int count = items.size();
		parcel.writeInt(count);
		for (int i = 0; i < count; i++)
		{
			Parcelable item = items.get(i);
			if (item == null)
			{
				parcel.writeInt(0);
			}
			else 
			{
				// Nested list items are always written with flags 0.
				writeNestedParcelable(parcel, item, 0);
			}
		}
		fillHeaderLength(parcel, fieldId);
	}
	
	// Writes the field header with a zero length and returns the position where the payload starts.
	private static int writeHeaderPlaceholder(Parcel parcel, int fieldId)
	{
	    // Field ids must fit in 16 bits; a larger id would be ORed into the size half of the
	    // header.
	    parcel.writeInt(fieldId | 0xFFFF0000);
	    parcel.writeInt(0);
	    return parcel.dataPosition();
	}
	
	// Goes back to the length slot before the payload and writes the payload size.
	private static void fillHeaderLength(Parcel parcel, int start)
	{
		int end = parcel.dataPosition();
		// start points just past the length slot, so the slot sits 4 bytes earlier. For example,
		// header at 100, slot at 104, start 108 and end 120 gives length 120 - 104 - 4 = 12,
		// written at 104, and the position is restored to 120.
		start -= 4;
		int length = end - start - 4;
		parcel.setDataPosition(start);
		parcel.writeInt(length);
		parcel.setDataPosition(end);
	}
	
	private static void writeTag(Parcel parcel, int fieldId, int size)
	{
		// As in writeHeaderPlaceholder, a fieldId over 0xFFFF would corrupt the size bits.
		parcel.writeInt(size << 16 | fieldId);
	}
	
	private static void writeNestedParcelable(Parcel parcel, Parcelable parcelable, int flags)
	{
		int lengthPosition = parcel.dataPosition();
		// This 1 is a placeholder. It is overwritten below with the byte length of the nested
		// object, measured from start.
		parcel.writeInt(1);
		int start = parcel.dataPosition();
		parcelable.writeToParcel(parcel, flags);
		int end = parcel.dataPosition();
		parcel.setDataPosition(lengthPosition);
		parcel.writeInt(end - start);
		parcel.setDataPosition(end);
	}
}
