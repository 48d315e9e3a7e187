// Stand-in for the fanjh PullLayout library, which the registry does not serve: only the members this app calls.
package fanjh.mine.pulllayout;

public interface ILoadMoreListener {
    void onBeforeLoad();
    void onCanLoadMore();
    void onLoadMoreBegin();
    void onUIPositionChanged(int id, int oldValue, int newValue);
    void onLoadMoreComplete();
}
