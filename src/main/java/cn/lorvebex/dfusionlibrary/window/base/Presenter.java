package cn.lorvebex.dfusionlibrary.window.base;

/**
 * Marker for the screens' presenters.
 */
public interface Presenter {
}
