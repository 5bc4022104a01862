/*
 * Shared constants: Hawk keys for the logged-in user's data, a scanner broadcast action with its
 * extra key, order category codes, and screen-size fields.
 */
package com.calrinia.anfu.tool;

public final class AppConfig {

    /**
     * spHawk文件的name 标签
     */
    public static final String HAWK_TOKEN = "token";
    public static final String HAWK_ROLELIST = "roleList";
    public static final String HAWK_MOBILE = "user_mobile";
    public static final String HAWK_USER_REALNAME = "realname";

    /**
     * UpdateNickNamePopup reads and writes this key, and MyStringCallback's Hawk.deleteAll clears
     * it along with every other key.
     */
    public static final String HAWK_NICKNAME = "user_nickName";
    public static final String HAWK_ADMINFLAG = "user_adminFlag";
    public static final String HAWK_AVATARURL = "user_avatarUrl";
    public static final String HAWK_OPTFLAG = "optFlag";
    public static final String HAWK_USERID = "user_id";

    public static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    public static final String DATA = "data";

    public static final String TL_ORDERCATEGORY = "13";//提领
    public static final String XSCK_ORDERCATEGORY = "24";//销售出库
    public static final String CGTH_ORDERCATEGORY = "22";//采购退货
    public static final String XSTH_ORDERCATEGORY = "14";//销售退货
    /**
     * Unlike the other codes, this holds two codes separated by a comma, so it cannot be parsed as
     * a single number.
     */
    public static final String KCDB_ORDERCATEGORY = "31,32";//库存调拨

    /**
     * Not final; these start at 0 and keep that value until other code assigns them.
     */
    public static int EXACT_SCREEN_WIDTH = 0;

    public static int EXACT_SCREEN_HEIGHT = 0;
}
