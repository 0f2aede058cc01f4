/*
 * Shows one conversation with the user given by the "toUserId" extra, loading stored messages page
 * by page from the local database and sending new ones through the bound chat service. A worker
 * thread reads page 1 and posts it to the main thread, where handleMessage builds the adapter;
 * until then sends are dropped. While bound, the activity wraps the service's existing listener so
 * that listener still gets every frame, and it adds this user's incoming frames to the list once
 * per id. The original listener is put back on destroy. Every change to the list runs on the main
 * thread, through the Handler that this class serves as.
 */
package cn.obleno.android.core.letter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.obleno.android.R;
import cn.obleno.android.base.BaseActivity;
import cn.obleno.android.bean.SocketBean;
import cn.obleno.android.db.AppDatabase;
import cn.obleno.android.service.GrayInnerService;
import cn.obleno.android.utils.RandomUUID;
import cn.obleno.android.utils.LogUtil;

import app.adapter.ChatAdapter;
import chat.data.ChatMessage;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页面
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    private ChatAdapter adapter;
    private String userId;
    private RecyclerView recyclerView;
    /**
     * Starts at 2 because onCreate loads page 1 itself; each pull-to-refresh reads this page, and
     * the msgLoadMore case moves it on by one once the rows are shown.
     */
    private int pageIndex = 2;
    private EditText inputEdit;
    private TextView sendButton;
    private ImageView moreButton, emojiButton, voiceButton;
    private LinearLayout albumLayout, photographLayout, gifLayout, locationLayout, tollLayout;
    private SwipeRefreshLayout refreshLayout;
    private List<ChatMessage> messages = new ArrayList<>();
    private Handler handler;
    /**
     * These codes travel in Message.arg1, not in what, because handleMessage switches on arg1;
     * msgNone and msgImage share one branch.
     */
    private final int msgNone = 0;
    private final int msgReceive = 1;
    private final int msgSend = 2;
    private final int msgImage = 3;
    private final int msgAdapterReady = 4;
    private final int msgLoadMore = 5;
    /**
     * Uptime of the last unconfirmed back press, 0 before the first one; onKeyDown compares
     * against it.
     */
    private long lastBackPressTime = 0;
    /**
     * Assigned on the loading thread before the adapter is created, so code that first checks that
     * the adapter is non-null can use it.
     */
    private AppDatabase database;
    /** The chat connection that ControllerActivity keeps open; a sent message goes out through it. */
    private GrayInnerService chatService;
    /** The listener that the main screen set (the Letter tab and its badge); it still hears every frame. */
    private GrayInnerService.LoginListener mainListener;
    /** Ids of the messages shown, so that a frame handed on again shows once. */
    private final Set<String> shownIds = Collections.synchronizedSet(new HashSet<>());
    /**
     * Handles binding to the chat service; the listener swap done here is undone in release.
     */
    private final ServiceConnection chatConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            chatService = ((GrayInnerService.ServiceBinder) service).getService();
            // The previous listener is captured before it is replaced, so the wrapper can pass
            // frames on to it and release can restore it.
            mainListener = chatService.loginListener;
            // A message from this chat's user shows as it arrives.
            chatService.setOnLoginListener((isSuccess, session, message, type, text, time) -> {
                mainListener.onLoginResult(isSuccess, session, message, type, text, time);
                // Only frames that carry a message, have type -1000 and come from this
                // conversation's user pass. shownIds.add returns false for an id already present,
                // so a repeated frame, or one already loaded from page 1, is dropped.
                if (message != null && type == -1000 && TextUtils.equals(message.getUserId(), userId) && shownIds.add(message.getUuid())) {
                    // Handing the text to the handler moves the list change onto the main thread,
                    // where initViews created the handler.
                    sendHandlerMessage(message.getMsg(), msgReceive);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Sends made after this point record a failed state; no listener is restored here.
            chatService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        //获取用户id
        userId = getIntent().getStringExtra("toUserId");
        LogUtil.e("CXC",userId);

        //初始化控件
        initViews();
        // Binding starts before the history load, so chatService may still be null when the first
        // send happens.
        bindService(new Intent(this, GrayInnerService.class), chatConnection, BIND_AUTO_CREATE);
        //初始化RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        //下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull before page 1 is loaded only stops the spinner.
                if (adapter == null) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The page query runs off the main thread; the rows are prepended inside
                        // post, so the list is changed only on the main thread.
                        List<ChatMessage> msg = database.userDao().getMsgPage(pageIndex, userId);
                        handler.post(() -> {
                            messages.addAll(0, msg);
                            // obj carries the number of prepended rows as text, and it becomes the
                            // scroll target. For example, with 20 older rows added, positions 0 to
                            // 19 are new and scrolling to 20 keeps the message that was on top
                            // before in view at the top.
                            handleMessage(Message.obtain(handler, 0, msgLoadMore, 0, "" + msg.size()));
                        });
                    }
                }).start();
            }
        });

        //编辑框监听
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit first resets to the non-send state; afterTextChanged then sets the
                // final state from the content, so typing "a" ends with only the send button
                // visible.
                moreButton.setVisibility(View.VISIBLE);
                emojiButton.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    moreButton.setVisibility(View.VISIBLE);
                    emojiButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                } else {
                    moreButton.setVisibility(View.GONE);
                    emojiButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                }
            }
        });

        //获取消息
        new Thread(new Runnable() {
            @Override
            public void run() {
                database = AppDatabase.getDatabase(getApplicationContext());
                List<ChatMessage> firstPage = database.userDao().getMsgPage(1, userId);
                // Page-1 ids are recorded before they are shown, so a live frame repeating one of
                // them is skipped by the listener.
                for (ChatMessage shown : firstPage) {
                    shownIds.add(shown.getUuid());
                }
                // The adapter is created only after page 1 is in messages. Until then adapter is
                // null, and sendMessage and the send and image cases need it.
                handler.post(() -> {
                    // Inserted at index 0 so that any frames received before the load stay after
                    // the history.
                    messages.addAll(0, firstPage);
                    handleMessage(Message.obtain(handler, 0, msgAdapterReady, 0, ""));
                });
            }
        }).start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();

    }

    /**
     * 释放对象
     */
    private void release() {
        if (chatService != null) {
            // The main screen's listener is restored before unbinding, so it keeps receiving
            // frames without this wrapper; if the service never connected, there is nothing to
            // restore.
            chatService.setOnLoginListener(mainListener);
        }
        unbindService(chatConnection);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_chat) {
            // The text is not trimmed, so input made only of spaces is sent.
            if (TextUtils.isEmpty(inputEdit.getText().toString())) {
                Toast.makeText(this, "消息不能为空", Toast.LENGTH_SHORT).show();
            } else {
                sendMessage(msgSend, inputEdit.getText().toString());
            }
        } else if (v.getId() == R.id.more_chat) {
            if (moreButton.isSelected()) {
                moreButton.setSelected(false);
                tollLayout.setVisibility(View.GONE);
            } else {
                moreButton.setSelected(true);
                tollLayout.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.emj_chat) {

        } else if (v.getId() == R.id.voice_chat) {

        } else if (v.getId() == R.id.album_chat) {
            // The album and photograph entries each send a fixed image address, with types 4 and
            // msgImage, and then close the tool panel.
            sendMessage(4, "https://img2.baidu.com/it/u=3574827082,3267311681&fm=253&fmt=auto&app=120&f=JPEG?w=1280&h=800");
            moreButton.setSelected(false);
            tollLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.photograph_chat) {
            sendMessage(msgImage, "https://img0.baidu.com/it/u=48066464,3069886617&fm=253&fmt=auto&app=120&f=JPEG?w=1280&h=800");
            moreButton.setSelected(false);
            tollLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.gif_chat) {
            // The gif and location entries only close the panel.
            moreButton.setSelected(false);
            tollLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.location_chat) {
            moreButton.setSelected(false);
            tollLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        recyclerView = findViewById(R.id.content_chat);
        inputEdit = findViewById(R.id.input_chat);
        sendButton = findViewById(R.id.send_chat);
        moreButton = findViewById(R.id.more_chat);
        emojiButton = findViewById(R.id.emj_chat);
        voiceButton = findViewById(R.id.voice_chat);
        albumLayout = findViewById(R.id.album_chat);
        photographLayout = findViewById(R.id.photograph_chat);
        gifLayout = findViewById(R.id.gif_chat);
        locationLayout = findViewById(R.id.location_chat);
        tollLayout = findViewById(R.id.toll_chat);
        refreshLayout = findViewById(R.id.swipeRefresh_chat);

        sendButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        gifLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        photographLayout.setOnClickListener(this);
        // Created here on the main thread with this class as its callback; it must exist before
        // the loading thread posts to it.
        handler = new Handler(this);
    }


    /**
     * 回退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long current = SystemClock.uptimeMillis();
            // Two presses within 1500 ms close the chat. For example, a press at 10000 followed by
            // one at 11200 (1200 ms apart) finishes; a second press at 12000 (2000 ms) shows the
            // toast again and becomes the new baseline.
            if (current - lastBackPressTime < 1500) {
                finish();
                return true;
            }
            lastBackPressTime = current;
            Toast.makeText(this, "再次点击退出聊天", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        ChatMessage message = new ChatMessage();
        switch (msg.arg1) {
            case msgReceive :
                // A received text shows as type 0. It is added even before the adapter exists, and
                // the adapter is later built over the same list, so it appears then.
                message.setTypeAndContent(0, (String) msg.obj);
                messages.add(message);
                if (adapter != null) {
                    adapter.notifyItemInserted(messages.size() - 1);
                    recyclerView.scrollToPosition(messages.size() - 1);
                }

                try {
                    JSONObject object = new JSONObject();
                    object.put("userId", "134");
                    object.toString();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                } catch (NullPointerException e) {
                    e.getMessage();
                }

                break;
            case msgSend :
                // A text arriving in this case shows as type 1 and is saved; unlike the receive
                // case, this needs the adapter to exist.
                message.setTypeAndContent(1, (String) msg.obj);
                messages.add(message);
                adapter.notifyItemInserted(messages.size() - 1);
                recyclerView.scrollToPosition(messages.size() - 1);
                saveMessage(message);
                break;
            case msgNone :
            case msgImage :
                message.setTypeAndContent(0, (String) msg.obj);
                messages.add(message);
                adapter.notifyItemInserted(messages.size() - 1);
                recyclerView.scrollToPosition(messages.size() - 1);
                break;
            case msgAdapterReady :
                // The adapter is given the messages list itself, so later adds followed by notify
                // calls show up. The avatars come from intent extras.
                adapter = new ChatAdapter(this, messages, getIntent().getStringExtra("avatar_mine"), getIntent().getStringExtra("avatar_other"));
                recyclerView.setAdapter(adapter);
                recyclerView.scrollToPosition(messages.size() - 1);
                break;
            case msgLoadMore :
                pageIndex = pageIndex + 1;
                refreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(Integer.parseInt((String) msg.obj));
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Offset 0 puts the first row that was on top before at the top edge after the
                // older rows are inserted above it.
                linearLayoutManager.scrollToPositionWithOffset(Integer.parseInt((String) msg.obj), 0);
                break;
        }
        return false;
    }

    /**
     * 保存本地聊天信息
     * @param message 消息
     */
    private void saveMessage(ChatMessage message) {
        // Each save starts its own thread, so the order of database writes across quick successive
        // sends is not fixed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                database.userDao().insertMsgs(message);
            }
        }).start();
    }

    /**
     * 发送消息
     * @param type 消息类型
     * @param content 消息内容
     */
    public void sendMessage(int type, String content) {
        // Before page 1 is loaded the send is dropped and the text stays in the input box.
        if (adapter == null) {
            return;
        }
        ChatMessage message = new ChatMessage();
        message.setTypeAndContent(type, content);
        message.setUserId(userId);
        // The frame gets a fresh id, and that id is also stored as the message's uuid, linking the
        // stored row to the frame.
        SocketBean frame = new SocketBean();
        frame.setId(RandomUUID.randomUUID());
        frame.setType(1);
        frame.setDestid(userId);
        frame.setMsg(content);
        message.setUuid(frame.getId());
        // The state shows a failed send (1) when the connection is not open.
        message.setState(chatService != null && chatService.sendMessage(JSON.toJSONString(frame)) ? 0 : 1);
        // State 0 is recorded only when the service exists and its sendMessage returned true.
        messages.add(message);
        adapter.notifyItemInserted(messages.size()-1);
        recyclerView.scrollToPosition(messages.size()-1);
        // Clearing the box fires the TextWatcher, which hides the send button again.
        inputEdit.setText("");

        saveMessage(message);
    }

    private void sendHandlerMessage(String text, int msg) {
        // The code goes in arg1 and what stays 0, matching the switch in handleMessage.
        Message message = new Message();
        message.arg1 = msg;
        message.obj = text;
        handler.sendMessage(message);
    }
}
