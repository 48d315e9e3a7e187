// Stand-in for the fanjh PullLayout library, which the registry does not serve: only the members this app calls.
package fanjh.mine.pulllayout;

public interface IRefreshListener {
    void onBeforeRefresh();
    void onCanRefresh();
    void onRefreshBegin();
    void onUIPositionChanged(int id, int oldValue, int newValue);
    void onRefreshComplete();
}
