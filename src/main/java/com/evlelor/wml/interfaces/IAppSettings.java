/*
 * Declares string keys and named int values for stored user, login, server and navigation
 * settings, and the getter/setter pairs an implementing class provides. Callers read and write
 * these values only through the methods; the constants supply the key strings and the meaning of
 * the int flags.
 */
package com.evlelor.wml.interfaces;

public interface IAppSettings {
    public static final String USER_DATA = "user_data";
    public static final String name = "name";
    public static final String status = "status";
    public static final String version = "version";
    public static final String idMD = "id_md";
    public static final String email = "email";
    public static final String userName = "user_name";
    public static final String password = "password";
    public static final String serverAddress = "server_adress";
    public static final String portNo = "port_no";
    public static final String appSettings = "app_settings";
    public static final String isMute = "is_mute";

    public static final String current_version = "current_version";
    public static final String appParameter = "app_param";

    // PSR login
    public static final String psrNIK = "psr_nik";
    public static final String loginBy = "login_by";
    /**
     * LOGIN is 1 and LOGOUT is 0; int parameters such as setLoginStatus accept any value, so only
     * these constants give the states names.
     */
    public static final int LOGIN = 1;
    public static final int LOGOUT = 0;

    public static final String prodCatID = "prod_cat_id";
    public static final String prodCategory = "prod_category";
    public static final String prodPagePosition = "prod_page_position";
    public static final String jnlPagePosition = "jnl_page_position";
    public static final String jnlCategory = "jnl_category";
    public static final String matchNo = "match_no";
    public static final String goToLogin = "goto_login";
    /**
     * NEED_LOGIN_YES and NEED_LOGIN_NO repeat the 1 and 0 of LOGIN and LOGOUT; nothing in the
     * interface limits setGoToLogin to these two.
     */
    public static final int NEED_LOGIN_YES = 1;
    public static final int NEED_LOGIN_NO = 0;

    String getVersion();

    void setVersion(String s);

    String getIdMD();

    void setIdMD(String s);

    String getName();

    void setName(String s);

    String getEmail();

    void setEmail(String s);

    String getUsername();

    void setUsername(String s);

    String getPassword();

    void setPassword(String s);

    String getServerAddress();

    void setServerAddress(String s);

    /**
     * The port number is passed as a String, not an int, so parsing and range checks are left to
     * whoever uses it.
     */
    String getPortNumber();

    void setPortNumber(String s);

    int getIsMute();

    void setIsMute(int i);

    //PSR NIK get/set;
    String getPSRNIK();

    void setPSRNIK(String s);

    int getLoginBy();

    void setLoginBy(int i);

    int getLoginStatus();

    void setLoginStatus(int i);

    String getCurrentVersion();

    void setCurrentVersion(String s);

    String getProdCategory();

    void setProdCategory(String s);

    String getJnlCategory();

    void setJnlCategory(String s);

    String getProdPagePos();

    void setProdPagePos(String s);

    String getJnlPagePos();

    void setJnlPagePos(String s);

    int getMatchNo();

    void setMatchNo(int i);

    int getProdCatID();

    void setProdCatID(int i);

    void setGoToLogin(int i);

    int getGoToLogin();
}
