/*
 * Reports success with data, or failure with data, code and message.
 */
package applock.app.lock.photos.locker.privacy.protector.manager;

/**
 * 数据回调接口（带错误码和消息）
 */
public interface DataCallback<T> {
    void onSuccess(T data);
    void onError(T data, int code, String message);
}
