/*
 * Keeps the is_exist flag in this class's own field, overriding the HLUser accessors to read and
 * write it.
 */
package com.solraren.tibetandroid.frame.pojo;

public class HLUserExt extends HLUser {

    private static final long serialVersionUID = 1L;

    /** 是否已存在此用户 */
    private boolean is_exist;

    @Override
    public boolean isIs_exist() {
        return is_exist;
    }

    @Override
    public void setIs_exist(boolean is_exist) {
        this.is_exist = is_exist;
    }

}
