package com.solnevex.wccomic.util.login;

/**
 * 登录接口。登录结果回调
 */
public interface LoginActionListener {

  /**
   * 登录成功
   */
  void onSuccess();

  /**
   * 登录失败
   */
  void onFailure();

}
