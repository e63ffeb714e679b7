/*
 * Holds a recovered profile and a list of old token IDs parsed from a pipe-separated string.
 */
package br.com.dalmevio.android.dto;

import br.com.dalmevio.android.model.SessionMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ProfileRecoveryDTO {
    private List<Long> oldTokenIdList;
    private SessionMessage recoveredProfile;

    /**
     * Replaces any earlier list, and Pattern.quote is needed because a bare | means alternation in
     * a regex. For example, "12|34" gives [12, 34] and "12|" gives [12] because split drops
     * trailing empty pieces; an empty or non-numeric piece throws NumberFormatException.
     */
    public void createOldTokenIdList(String source) {
        this.oldTokenIdList = new ArrayList<Long>();
        for (String portion : source.split(Pattern.quote("|")))
            oldTokenIdList.add(Long.parseLong(portion));
    }

    /**
     * Null until createOldTokenIdList has been called.
     */
    public List<Long> getOldTokenIdList() {
        return this.oldTokenIdList;
    }

    public SessionMessage getRecoveredProfile() {
        return this.recoveredProfile;
    }

    public void setRecoveredProfile(SessionMessage recoveredProfile) {
        this.recoveredProfile = recoveredProfile;
    }
}
