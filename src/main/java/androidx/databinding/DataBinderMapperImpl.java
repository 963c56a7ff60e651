package androidx.databinding;

/**
 * The app-level mapper DataBindingUtil instantiates (generated per app by the data-binding
 * compiler): it joins the app's own mapper, which in turn lists the adapters library's.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.prinoro.kaidu.DataBinderMapperImpl());
    }
}
