/*
 * Declares the avatar operations used elsewhere in the launcher, together with a SingletonFactory
 * constant whose createInstance builds an AvatarServiceImpl from a Context, so callers get the
 * implementation through FACTORY.
 */
package app.launcher;

import android.content.Context;

import java.util.Date;
import java.util.List;

public interface AvatarService {
	static final SingletonFactory<AvatarService> FACTORY = new SingletonFactory<AvatarService>() {

		@Override
		protected AvatarService createInstance(Context context) {
			return build(context);
		}
		
		protected AvatarServiceImpl build(Context context) {
			return new AvatarServiceImpl(context);
		}
	};
	
	List<AvatarData> getAvatarsByPackage(String packageName);

	void removeAvatars(String packageName);

	void removeAvatars(String packageName, int type);

	long saveAvatarInfo(String packageName , int type , String info);

    long saveSubTypeChoices(String packageName , int type, List<Integer> subTypes, boolean dontShow);

    List<AvatarData> getAvatarsByType(int type);

	List<AvatarData> getAvatarsCreatedBefore(Date date);
}
