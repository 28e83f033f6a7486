// Stand-in for the spinnerwheel library's OnWheelChangedListener: told by WheelVerticalView each
// time its current item changes (a tap, the settle after a scroll or fling, setCurrentItem). The
// stand-in has no AbstractWheel, so the wheel is passed as a WheelVerticalView.
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
    void onChanged(WheelVerticalView wheel, int oldValue, int newValue);
}
