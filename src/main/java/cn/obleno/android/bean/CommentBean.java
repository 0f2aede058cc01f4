/*
 * Wrapper for a page of comments. The outer object holds one Content, which carries a name string,
 * a total count and the list of CommentDetailBean entries.
 */
package cn.obleno.android.bean;

import java.util.List;

/**
 * 评论区
 * */
public class CommentBean {
    private Content content;

    /**
     * These accessors are named data but read and write the content field.
     */
    public void setData(Content data) {
        this.content = data;
    }

    public Content getData() {
        return content;
    }

    public static class Content{
        private String name;//name的位置是代表上一页按钮有无的，还有列表的位置
        private int total;//总数，不够10不显示上一页和下一页按钮,加载更多按钮总是在底部
        /**
         * Stored by reference and null until setData is called.
         */
        private List<CommentDetailBean> data;

        public void setData(List<CommentDetailBean> data) {
            this.data = data;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getTotal() {
            return total;
        }

        public List<CommentDetailBean> getData() {
            return data;
        }

        public String getName() {
            return name;
        }
    }

}
