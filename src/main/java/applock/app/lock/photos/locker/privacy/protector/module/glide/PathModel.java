/*
 * Model wrapping a path string; PathModelLoader keys loads on it.
 */
package applock.app.lock.photos.locker.privacy.protector.module.glide;

public class PathModel {

	public String path;

	public PathModel(String path) {
		this.path = path;
	}
}
