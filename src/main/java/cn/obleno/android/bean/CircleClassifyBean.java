/*
 * Two-level category data. Each CircleClassifyBean is one left-hand label with an id, a name and a
 * more-area flag, and it holds the list of Communities shown for that label. Each Communities
 * entry has its own id, title, image, heat count and special-community flag.
 */
package cn.obleno.android.bean;

import java.util.List;

/**
 * 分类加载数据的实体类
 * */
public class CircleClassifyBean {
    private String leftId;//标签id
    private String name;//竖向标签中的名字
    private boolean isMore;//是否为更多区域
    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * through getCommunities. It stays null until set.
     */
    private List<Communities> communities;

    public void setCommunities(List<Communities> communities) { this.communities = communities; }
    public void setLeftId(String leftId) { this.leftId = leftId; }
    public void setName(String name) { this.name = name; }
    public void setMore(boolean more) { isMore = more; }
    public List<Communities> getCommunities() { return communities; }
    public String getLeftId() { return leftId; }
    public String getName() { return name; }
    public boolean isMore() { return isMore; }

    /**
     * Static nested class, so instances can be created without an enclosing CircleClassifyBean.
     */
    public static class Communities {
        private String rightId;//社区id
        private String title;//社区名字
        private String image;//图片
        private int hot;//热度
        private boolean isSpecialCommunity;// 是否有专属社区，决定是否在最前端显示"进入专属社区"


        public void setHot(int hot) {
            this.hot = hot;
        }
        public void setImage(String image) {
            this.image = image;
        }
        public void setRightId(String rightId) { this.rightId = rightId; }
        public void setSpecialCommunity(boolean specialCommunity) { isSpecialCommunity = specialCommunity; }
        public void setTitle(String title) { this.title = title; }
        public int getHot() {
            return hot;
        }
        public String getImage() {
            return image;
        }
        public String getRightId() { return rightId; }
        public String getTitle() { return title; }
        public boolean isSpecialCommunity() { return isSpecialCommunity; }
    }
}
