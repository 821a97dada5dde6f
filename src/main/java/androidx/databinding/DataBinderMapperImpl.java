package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name, generated per app by the data binding compiler:
 * it joins the app's BandPixDataBinderMapper, whose dependencies are added with it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.peldatia.bandpix.BandPixDataBinderMapper());
    }
}
