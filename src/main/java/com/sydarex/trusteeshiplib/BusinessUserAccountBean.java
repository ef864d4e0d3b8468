/*
 * Plain data holder for one account entry from the user-account endpoint, which Gson fills field
 * by field from JSON. It also holds a nested LaunchGameBean with the values used to start the
 * game. No accessor validates anything, so values arrive exactly as the JSON carries them. Fields
 * the response leaves out keep Java defaults: 0, false or null.
 */
package com.sydarex.trusteeshiplib;

import java.util.List;

public class BusinessUserAccountBean {

    private String accountNo;
    /**
     * The int flags, manageStatus, giveToUser, operator, refreshToken and online, are passed
     * through as received. A missing key leaves 0, which looks the same as an explicit 0.
     */
    private int manageStatus;
    private String exceptionMsg;
    private String loginSign;
    private LaunchGameBean launchGame;
    /**
     * Null when the response has no role list, so callers must check before iterating.
     */
    private List<RoleDataBean> role;
    /**
     * Gson matches this field by its own name, isSelected, not by the isSelected/setSelected
     * accessors, so a JSON key "selected" would not fill it.
     */
    private boolean isSelected;
    private int giveToUser;
    private int operator;
    private int refreshToken;

    private int online;

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public int getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(int refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getGiveToUser() {
        return giveToUser;
    }

    public void setGiveToUser(int giveToUser) {
        this.giveToUser = giveToUser;
    }

    public String getLoginSign() {
        return loginSign;
    }

    public void setLoginSign(String loginSign) {
        this.loginSign = loginSign;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getManageStatus() {
        return manageStatus;
    }

    public void setManageStatus(int manageStatus) {
        this.manageStatus = manageStatus;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    public LaunchGameBean getLaunchGame() {
        return launchGame;
    }

    public void setLaunchGame(LaunchGameBean launchGame) {
        this.launchGame = launchGame;
    }

    public List<RoleDataBean> getRole() {
        return role;
    }

    public void setRole(List<RoleDataBean> role) {
        this.role = role;
    }

    /**
     * The token fields are typed Object, so Gson stores whatever JSON shape arrives: a String for
     * a string, a Double for a number, or a map for an object. Callers must cast to match.
     */
    public static class LaunchGameBean {

        private Object atoken;
        private Object ptoken;
        private Object openid;
        private Object currentUin;
        private String packageName;

        public Object getAtoken() {
            return atoken;
        }

        public void setAtoken(Object atoken) {
            this.atoken = atoken;
        }

        public Object getPtoken() {
            return ptoken;
        }

        public void setPtoken(Object ptoken) {
            this.ptoken = ptoken;
        }

        public Object getOpenid() {
            return openid;
        }

        public void setOpenid(Object openid) {
            this.openid = openid;
        }

        public Object getCurrentUin() {
            return currentUin;
        }

        public void setCurrentUin(Object currentUin) {
            this.currentUin = currentUin;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }
}
