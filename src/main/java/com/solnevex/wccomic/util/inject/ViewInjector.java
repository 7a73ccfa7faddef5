/*
 * Binds fields annotated with ViewInject to views by reflection, either from an Activity's own
 * layout (inject) or from a given root View (injectView). Each method walks the fields of the
 * target's runtime class, writes findViewById(id) into each annotated field, and, when needClick
 * is true, sets the target itself as that view's click listener. Any failure is logged and
 * rethrown as UiException, whether it comes from reflection, a missing view or the listener cast.
 */
package com.solnevex.wccomic.util.inject;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.solnevex.wccomic.ui.base.UiException;

import java.lang.reflect.Field;

/**
 * 通过反射为带 {@link ViewInject} 注解的字段绑定控件
 */
public class ViewInjector {

  public static void inject(Activity activity) {
    try {
      Class<?> clazz = activity.getClass();
      // getDeclaredFields returns only fields declared on this exact class, so annotated fields in
      // a superclass are not bound.
      Field[] fields = clazz.getDeclaredFields();
      if (fields != null && fields.length > 0) {
        for (Field field : fields) {
          ViewInject viewInject = field.getAnnotation(ViewInject.class);
          if (viewInject != null) {
            int viewId = viewInject.id();
            field.setAccessible(true);
            field.set(activity, activity.findViewById(viewId));
            if (viewInject.needClick()) {
              // The activity must implement View.OnClickListener, or the cast throws. An id absent
              // from the layout leaves the field null, and the call here then throws; both cases
              // end as UiException below.
              activity.findViewById(viewId).setOnClickListener((View.OnClickListener) activity);
            }
          }
        }
      }
    } catch (Exception e) {
      Log.e("注解", "失败"+".e="+e.toString());
      throw new UiException("反射注解失败");
    }
  }

  /**
   * 注入view
   */
  public static void injectView(Object target,View view){
    try {
      Class<?> clazz = target.getClass();
      Field[] fields = clazz.getDeclaredFields();
      if (fields != null && fields.length > 0) {
        for (Field field : fields) {
          ViewInject viewInject = field.getAnnotation(ViewInject.class);
          if (viewInject != null) {
            int viewId = viewInject.id();
            field.setAccessible(true);
            // Lookup is limited to the given view's subtree, so ids must belong to that layout,
            // not to the hosting screen.
            field.set(target, view.findViewById(viewId));
            if (viewInject.needClick()) {
              view.findViewById(viewId).setOnClickListener((View.OnClickListener) target);
            }
          }
        }
      }
    }catch (Exception e){
      Log.e("注解", "失败");
      throw new UiException("反射注解失败");
    }
  }
}
