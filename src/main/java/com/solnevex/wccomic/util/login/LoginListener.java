package com.solnevex.wccomic.util.login;

/**
 * 登录接口。用于google、facebook、line、twitter等第三方登录及分享的结果回调。
 */
public interface LoginListener {

  /**
   * 成功
   * @param infoBean 结果数据
   */
  void onSuccess(Object infoBean);

  /**
   * 失败
   */
  void onFailure();
}
