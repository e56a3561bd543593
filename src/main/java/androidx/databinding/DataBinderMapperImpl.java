package androidx.databinding;

/**
 * The mapper the data binding compiler generates for the app and DataBindingUtil loads by this
 * name: it hands lookups to the app's com.pelrerel.vr.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.pelrerel.vr.DataBinderMapperImpl());
    }
}
