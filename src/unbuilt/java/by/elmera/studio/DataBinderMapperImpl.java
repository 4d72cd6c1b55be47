/*
 * Turns a layout resource id and its inflated view into the matching generated binding object,
 * first mapping the id to an index through the static table and then checking the view's tag; a()
 * supplies two further mapper instances.
 */
package by.elmera.studio;

import binding.CollectionBindingImpl;
import binding.StudioFeedBindingImpl;

import n3.b_2;

public class DataBinderMapperImpl extends n3.a_2 {

  // Maps layout resource ids to the internal binding indices used below.
  public static final android.util.SparseIntArray layoutIds = new android.util.SparseIntArray(2);

  static {
    layoutIds.put(by.elmera.apps.ixvivel.R.layout.collection, 1);
    layoutIds.put(by.elmera.apps.ixvivel.R.layout.studio_feed, 2);
  }

  @Override
  public java.util.List<n3.a_2> a() {
    // Capacity 2 matches the two mappers added below, which are returned in the order they are
    // added.
    java.util.ArrayList<n3.a_2> result = new java.util.ArrayList<n3.a_2>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new by.elmera.platform.DataBinderMapperImpl());
    return result;
  }

  @Override
  public androidx.databinding.ViewDataBinding b(b_2 bindingComponent, android.view.View view, int layoutId) {
    // SparseIntArray.get returns 0 for an id with no entry, so an unregistered layout skips the
    // block and yields null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The tag must equal this exact string; any other non-null tag throws rather than
          // returning null.
          if("layout/collection_0".equals(tag)) {
            return new CollectionBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for collection is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/studio_feed_0".equals(tag)) {
            return new StudioFeedBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for studio_feed is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }
}
