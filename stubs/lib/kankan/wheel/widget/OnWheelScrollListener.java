/* Stand-in for android-wheel's kankan.wheel.widget.OnWheelScrollListener (com.isanwenyu.android-wheel:wheel:2.1,
 * an AAR no registry serves here): told when a wheel starts and stops moving its selection. */
package kankan.wheel.widget;

/**
 * Callbacks a WheelView calls when its selection starts and stops moving.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
