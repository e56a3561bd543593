/*
 * Parcelable base for data objects whose concrete class is restored by name. writeToParcel records
 * the runtime class name and then the payload string; CREATOR reads the name back, finds that
 * class's zero-parameter constructor by reflection, builds the object and hands the rest of the
 * parcel to readFromParcel. Subclasses therefore need a no-argument constructor, and any override
 * of readFromParcel must read fields in the same order writeToParcel writes them after the name.
 */
package com.pelrerel.vr.youtube.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;

public abstract class BaseData implements Parcelable {
    private String payload;

    public BaseData() {

    }


    public static final Creator<BaseData> CREATOR = new Creator<BaseData>() {
        @Override
        public BaseData createFromParcel(Parcel parcel) {
            try {
                String classname = parcel.readString();
                // asSubclass throws ClassCastException if the named class does not extend
                // BaseData, so a wrong name fails here rather than at the cast below.
                Class<? extends BaseData> msgClass = Class.forName(classname)
                        .asSubclass(BaseData.class);
                Constructor<?>[] cons = msgClass.getDeclaredConstructors();
                Constructor<?> constructor = null;
                for (int i = 0; i < cons.length; i++) {
                    // No arg constructor
                    Type type[] = cons[i].getGenericParameterTypes();
                    if (type.length == 0) {
                        constructor = cons[i];
                        break;
                    }
                }

                if (constructor == null) {
                    throw new RuntimeException(
                            "Cannot find default constructor. "
                                    + classname);
                }
                constructor.setAccessible(true);
                BaseData com = (BaseData) constructor.newInstance(null);
                com.readFromParcel(parcel);
                return com;

            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public BaseData[] newArray(int i) {
            return new BaseData[i];
        }
    };

    public void readFromParcel(Parcel in) {
        payload = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(this.getClass().getName());
        parcel.writeString(payload);
    }
}
