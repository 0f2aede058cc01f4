/*
 * Data holder for one message. It holds ids for the message and for its jump target, a title,
 * content, an image, an int type that selects how it is shown, and a read flag.
 */
package cn.obleno.android.bean;

//消息
public class MessageBean {
    private String messageId;//消息id
    private String title;//标题、留言标题
    private String content;//主要内容、留言
    private String skipId;//跳转id
    private String image;//头像、图片
    /**
     * An unset type reads as 0, which matches none of the listed codes.
     */
    private int type;//分类判断参数，12为Portrait，3视频，4为图片，
    /**
     * Primitive boolean, so a new message starts as unread until setRead(true) is called.
     */
    private boolean read;//false未读，true为已读

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSkipId() {
        return skipId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isRead() {
        return read;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setSkipId(String skipId) {
        this.skipId = skipId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
