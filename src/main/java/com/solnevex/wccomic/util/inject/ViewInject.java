package com.solnevex.wccomic.util.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面注解，运行时注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
  /**
   * @return view id
   */
  int id();

  /**
   * 需要点击时添加
   */
  boolean needClick() default false;
}
