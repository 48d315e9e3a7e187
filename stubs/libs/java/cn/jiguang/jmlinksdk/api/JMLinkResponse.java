// Stand-in for the JiGuang JMLink SDK, which the registry does not serve: only the members this app calls.
package cn.jiguang.jmlinksdk.api;

public interface JMLinkResponse {
    void response(JMLinkResponseObj obj);
}
