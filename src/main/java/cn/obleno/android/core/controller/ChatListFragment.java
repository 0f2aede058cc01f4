package cn.obleno.android.core.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.data.UserListBean;

import cn.obleno.android.R;
import cn.obleno.android.core.letter.ChatActivity;
import cn.obleno.android.core.mine.message.MessageActivity;
import cn.obleno.android.db.AppDatabase;

import app.adapter.ChatListAdapter;

import java.util.ArrayList;
import java.util.List;

import base.BaseFragment;
import config.ApiConfig;

/**
 * The Letter tab: the four message categories (comments and mentions, likes and collects, gifts,
 * system), each opening MessageActivity with its type, and the chat conversations kept in the
 * local database. Opening a conversation clears its unread count.
 */
public class ChatListFragment extends BaseFragment implements View.OnClickListener, Handler.Callback,
        ChatListAdapter.OnItemClickListener {
    public final static String TAG = "CXC_" + ChatListFragment.class.getSimpleName();
    public Handler handler;
    public ChatListAdapter adapter;
    public List<UserListBean> conversations = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.page_letter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler(this);
        rootView.findViewById(R.id.comment_letter).setOnClickListener(this);
        rootView.findViewById(R.id.like_letter).setOnClickListener(this);
        rootView.findViewById(R.id.gift_letter).setOnClickListener(this);
        rootView.findViewById(R.id.system_letter).setOnClickListener(this);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView_letter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new ChatListAdapter(requireContext(), new ArrayList<>());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /** The conversations are read again each time the tab shows. */
    @Override
    @SuppressWarnings("unchecked")
    public void onReload() {
        new Thread(() -> {
            List<UserListBean> list = AppDatabase.getDatabase(requireContext()).userDao().getAllLists();
            handler.obtainMessage(0, list).sendToTarget();
        }).start();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == 0) {
            conversations = (List<UserListBean>) msg.obj;
            adapter.setItems(new ArrayList<>(conversations));
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int type = id == R.id.comment_letter ? 1 : id == R.id.like_letter ? 2 : id == R.id.gift_letter ? 3 : 4;
        Intent intent = new Intent(requireActivity(), MessageActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void onItemClick(View view, int position, String chatId, String chatName, String chatType, String image) {
        AppDatabase.getDatabase(requireContext()).userDao().updateListReads(chatId, 0);
        // The tab badge on ControllerActivity counts unread messages again.
        requireActivity().sendBroadcast(new Intent(ApiConfig.refreshMessageAction));
        Intent intent = new Intent(requireActivity(), ChatActivity.class);
        intent.putExtra("toUserId", chatId);
        intent.putExtra("toUserName", chatName);
        intent.putExtra("avatar_mine", ApiConfig.userHead);
        intent.putExtra("avatar_other", image);
        startActivity(intent);
    }
}
