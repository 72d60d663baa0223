/*
 * Reports success with data, or failure with only a code and message.
 */
package applock.app.lock.photos.locker.privacy.protector.manager;

/**
 * 通用结果回调接口
 */
public interface ResultCallback<T> {
    void onSuccess(T data);
    void onError(int code, String message);
}
