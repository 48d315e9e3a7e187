/*
 * Mirrors the user query answer: code and msg at the top, with the user's fields in the nested
 * DataBean. A missing data object leaves getData null.
 */
package rensato.com.runtai.view.mine.child.bean;

/** Answer of /mall/user/queryUser. */
public class UserInfoDataBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Nickname and icon are typed as Object, so callers must check for null and convert them
         * to text themselves.
         */
        private Object nickname;
        private Object icon;
        /**
         * A primitive int, so an absent integration reads as 0. memberLevelId below is an Integer
         * and stays null instead.
         */
        private int integration;
        private Integer memberLevelId;

        public Object getNickname() {
            return nickname;
        }

        public void setNickname(Object nickname) {
            this.nickname = nickname;
        }

        public Object getIcon() {
            return icon;
        }

        public void setIcon(Object icon) {
            this.icon = icon;
        }

        public int getIntegration() {
            return integration;
        }

        public void setIntegration(int integration) {
            this.integration = integration;
        }

        public Integer getMemberLevelId() {
            return memberLevelId;
        }

        public void setMemberLevelId(Integer memberLevelId) {
            this.memberLevelId = memberLevelId;
        }
    }
}
