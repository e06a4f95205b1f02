package com.sj.baselibrary.remote.model;

/**
 * 登录 / 更新资料返回的用户（UserSPUtils 以 JSON 保存）
 */
public class UserBean {
    public String userId;
    public String email;
    public String name;
    public int sex;
    public int country;
    public String portrait;
}
