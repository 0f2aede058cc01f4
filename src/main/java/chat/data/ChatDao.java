/*
 * Declares the chat's storage calls: messages are found and updated by uuid, conversations by id,
 * and getMsgPage and getLatestMsg read the messages kept for one userId.
 */
package chat.data;

import java.util.List;

/** The chat's local storage: messages and conversations (see ChatDaoImpl for the SQL). */
public interface ChatDao {
    void insertMsgs(ChatMessage... msg);

    void deleteMsg(ChatMessage msg);

    void insertLists(UserListBean... list);

    /**
     * sort takes the same form that ChatMessage keeps, its time in milliseconds as text, and state
     * takes ChatMessage's send-state codes.
     */
    void updateMsgSortState(String uuid, String sort, int state);

    void updateMsgState(String uuid, int state);

    void updateListInfo(String id, String msg, int type, String time, long millis, int reads, boolean pinned);

    void updateListReads(String id, int reads);

    void updateListMsgTime(String id, String msg, String time);

    void updateListNameAvatar(String id, String name, String avatar);

    UserListBean getUserList(String id);

    List getAllLists();

    ChatMessage getMsgByUuid(String uuid);

    List getMsgPage(int page, String userId);

    ChatMessage getLatestMsg(String userId);
}
