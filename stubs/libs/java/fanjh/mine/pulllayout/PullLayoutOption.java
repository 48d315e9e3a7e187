// Stand-in for the fanjh PullLayout library, which the registry does not serve: only the members this app calls.
package fanjh.mine.pulllayout;

public class PullLayoutOption {
    /** Asked before a drag starts: may the content be pulled down (refresh) / up (load more)? */
    public interface OnCheckHandler {
        boolean canUpTpDown();
        boolean canDownToUp();
    }
}
