/*
 * Stores one UserBean as Gson JSON under a single key in the private user_data preferences, taken
 * from the application instance, and checks email format. saveUserBean writes the bean,
 * getUserBean reads it back or gives null, and delete clears the key.
 */
package com.sj.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.remote.model.UserBean;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.util.regex.Pattern;

public class UserSPUtils {

    private static final String SP_NAME = "user_data";
    private final SharedPreferences sharedPreferences;
    private static final String BEAN_JSON = "bean_json";

    public UserSPUtils(){
        sharedPreferences= SJBaseApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public boolean saveUserBean(UserBean bean){
        String json = new Gson().toJson(bean);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(BEAN_JSON, json);
        // commit writes synchronously and reports whether the write succeeded.
        return editor.commit();
    }

    public UserBean getUserBean(){
        String json = sharedPreferences.getString(BEAN_JSON, null);
        // A missing or deleted key yields null.
        if(!ObjectUtils.isEmpty(json)){
            return new Gson().fromJson(json, UserBean.class);
        }
        return null;
    }

    public void delete(){
        // Putting null removes the key; apply writes in the background.
        sharedPreferences.edit().putString(BEAN_JSON,null).apply();
    }

    public static boolean isEmail(String email){
        if (email == null || email.length() <= 0) {
            return false;
        }
        String EMAIL_REGEX = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";
        Pattern pat = Pattern.compile(EMAIL_REGEX,Pattern.CASE_INSENSITIVE);
        return pat.matcher(email).find();
    }

}
