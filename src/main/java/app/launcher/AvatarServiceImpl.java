/*
 * Implements AvatarService by passing storage calls to the AvatarDataAccess singleton and adding
 * user choices from AvatarUserChoice: reads merge the don't-show rows into the loaded avatars,
 * full removal clears both tables, and subtype choices go only to the choice table.
 */
package app.launcher;

import android.content.Context;

import java.util.Date;
import java.util.List;

public class AvatarServiceImpl implements AvatarService {
	
	AvatarDataAccess dataAccess;

	public AvatarServiceImpl(Context context) {
		this.dataAccess = AvatarDataAccess.getInstance(context);
	}
	

	@Override
	public List<AvatarData> getAvatarsByPackage(String packageName) {
		
		List<AvatarData> avatars = dataAccess.getAvatarsByPackage(packageName);
        // The flags are set on the objects held in the data-access cache, so they stay set on
        // later reads of the package until its entry is invalidated or expires.
        AvatarUserChoice.applyUserChoices(packageName , avatars);
		return avatars;
	}

	@Override
	public void removeAvatars(String packageName) {
        AvatarUserChoice.deleteUserChoices(packageName);
		dataAccess.deleteAvatars(packageName);
	}

	@Override
	public void removeAvatars(String packageName, int type) {
		// Only that type's row goes; the package's other avatars and the user's choices stay.
		dataAccess.deleteAvatars(packageName, type);
	}

	@Override
	public long saveAvatarInfo(String packageName, int avatarType,
			String info) {
		return dataAccess.saveAvatarInfo(packageName, avatarType, info);
	}

    @Override
    public long saveSubTypeChoices(String packageName , int avatarType, List<Integer> subTypes, boolean dontShow) {
        if (subTypes != null && subTypes.size() > 0) {
            for (Integer subType : subTypes) {
                AvatarUserChoice.setUserChoice(packageName, avatarType, subType, dontShow);
            }
        } else {
            // With a null or empty list, one row is still written, with subtype -1, so the choice
            // is recorded for the type as a whole.
            AvatarUserChoice.setUserChoice(packageName, avatarType, -1, dontShow);
        }

        return 1;
    }

    @Override
    public List<AvatarData> getAvatarsByType(int type) {
        // Unlike getAvatarsByPackage, no user choices are applied to these results.
        return dataAccess.getAvatarsByType(type);
    }

    @Override
    public List<AvatarData> getAvatarsCreatedBefore(Date date) {
        return dataAccess.getAvatarsCreatedBefore(date);
    }

}
