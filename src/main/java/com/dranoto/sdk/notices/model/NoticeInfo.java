/*
 * Carries one notice's four texts from the game information into NoticesActivity through an
 * Intent, as a Parcelable whose write and read orders must match.
 */
package com.dranoto.sdk.notices.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dranoto.sdk.network.vo.GetGameInformation;

/**
 * A notice of the game information, handed to NoticesActivity. The display type is "url" (the
 * content is a page to load) or text; the button action is "Confirm" or "Exit".
 */
public final class NoticeInfo implements Parcelable {

    /**
     * Any of the four may be null; writeString and readString carry null through.
     */
    private final String title;
    private final String content;
    private final String displayType;
    private final String buttonAction;

    private NoticeInfo(String title, String content, String displayType, String buttonAction) {
        this.title = title;
        this.content = content;
        this.displayType = displayType;
        this.buttonAction = buttonAction;
    }

    /**
     * Null when there is no notice.
     */
    public static NoticeInfo from(GetGameInformation.Data.NoticeObject notice) {
        // Maps desc to the content, format to the display type and type to the button action.
        return notice == null ? null : new NoticeInfo(notice.getTitle(), notice.getDesc(), notice.getFormat(), notice.getType());
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDisplayType() {
        return displayType;
    }

    public String getButtonAction() {
        return buttonAction;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in constructor order, and createFromParcel reads them back by position, so
        // reordering one side alone swaps fields, for example putting the title into the content.
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(displayType);
        dest.writeString(buttonAction);
    }

    public static final Creator<NoticeInfo> CREATOR = new Creator<NoticeInfo>() {
        @Override
        public NoticeInfo createFromParcel(Parcel in) {
            return new NoticeInfo(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public NoticeInfo[] newArray(int size) {
            return new NoticeInfo[size];
        }
    };
}
