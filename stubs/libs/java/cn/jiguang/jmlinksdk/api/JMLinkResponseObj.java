// Stand-in for the JiGuang JMLink SDK, which the registry does not serve: only the members this app calls.
package cn.jiguang.jmlinksdk.api;

import java.util.Map;

/** What a routed deep link carried: its query parameters by name. */
public class JMLinkResponseObj {
    public Map<String, String> paramMap;

    public JMLinkResponseObj(Map<String, String> paramMap) {
        this.paramMap = paramMap;
    }
}
