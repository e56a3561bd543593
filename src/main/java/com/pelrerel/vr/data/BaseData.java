/*
 * Base for Parcelable data objects that are rebuilt from their class name. writeToParcel writes
 * the concrete class name and then tag. CREATOR reads the name back, finds that class's
 * no-argument constructor by reflection, instantiates it and hands the rest of the parcel to
 * readFromParcel. The subclasses here extend both methods and call super first, so the base fields
 * come before theirs in the same order on both sides.
 */
package com.pelrerel.vr.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;

public abstract class BaseData implements Parcelable {
    public static final Creator<BaseData> CREATOR = new Creator<BaseData>() {

        public BaseData createFromParcel(Parcel parcel) {
            try {
                String className = parcel.readString();
                // asSubclass throws ClassCastException if the named class is not a BaseData; that
                // and any other RuntimeException propagate unchanged. Checked reflection errors,
                // such as ClassNotFoundException, are wrapped in a RuntimeException.
                Constructor<?>[] declaredConstructors = Class.forName(className).asSubclass(BaseData.class).getDeclaredConstructors();
                Constructor<?> constructor = null;
                int length = declaredConstructors.length;
                for (int i = 0; i < length; i++) {
                    if (declaredConstructors[i].getGenericParameterTypes().length == 0) {
                        constructor = declaredConstructors[i];
                        break;
                    }
                }
                if (constructor != null) {
                    // Lets a private or package-private no-argument constructor be used.
                    constructor.setAccessible(true);
                    BaseData baseData = (BaseData) constructor.newInstance(null);
                    baseData.readFromParcel(parcel);
                    return baseData;
                }
                // A subclass without a no-argument constructor cannot be unparcelled.
                throw new RuntimeException("Cannot find default constructor. " + className);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public BaseData[] newArray(int size) {
            return new BaseData[size];
        }
    };
    /**
     * Written and read right after the class name, before any subclass field.
     */
    private String tag;

    public void readFromParcel(Parcel parcel) {
        tag = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(getClass().getName());
        parcel.writeString(tag);
    }
}
