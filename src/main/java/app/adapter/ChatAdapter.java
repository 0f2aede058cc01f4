/*
 * Binds a list of chat messages to a RecyclerView, turning each message's view-type code (0 to 10)
 * into a system, text, picture, voice or share row, with left rows showing the peer avatar and
 * right rows the user's own. onCreateViewHolder maps the code to a layout and holder class, and
 * onBindViewHolder dispatches on that holder class to fill in avatars through Glide, time labels,
 * send-state indicators, emoji text, pictures and share cards. Voice rows share one MediaPlayer,
 * playingPosition and the list of running animations across the whole adapter. A click on the
 * playing row pauses or resumes it, and a click on another row releases the player, stops the
 * tracked animation and starts the new clip. Clicks on avatars, pictures, share cards and fail
 * icons go to an ItemClickListener, which is attached only to rows bound after it was set.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.obleno.android.R;
import cn.obleno.android.utils.DensityUtil;
import cn.obleno.android.utils.EmoUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import chat.data.ChatMessage;
import androidx.core.content.res.ResourcesCompat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Uses the raw RecyclerView.Adapter type, so onBindViewHolder receives a plain ViewHolder and
 * tells the row kinds apart with instanceof checks against the nested holder classes.
 */
public class ChatAdapter extends RecyclerView.Adapter {

    /**
     * Never null: the constructor puts an empty list in place of a null argument. It is read by
     * position on every bind, so the caller must notify the adapter after each change.
     */
    private final List<ChatMessage> messages;
    private final Context context;
    private final String selfAvatarUrl;
    private final String peerAvatarUrl;
    /**
     * Animations started through trackAndStart. stopAnimations empties the whole list, so at most
     * the drawables started since the last stop are held here, and index 0 is the one a new
     * playback stops first.
     */
    private final List<AnimationDrawable> animatingDrawables;
    private final RequestOptions avatarOptions;
    /**
     * Day strings in yyyy-MM-dd form, computed once in the constructor, so the today and yesterday
     * labels follow the date on which the adapter was created.
     */
    private final String today, yesterday;

    /**
     * The single player for all voice rows. It is null when nothing is loaded, and releasePlayer
     * sets it back to null.
     */
    private MediaPlayer player;
    /**
     * Adapter position of the voice message that owns player, or -1 when there is none. A voice
     * click compares against it to choose between pause/resume and starting a new clip.
     */
    private int playingPosition = -1;
    /**
     * Read at bind time to decide whether click listeners are attached at all, and read again at
     * click time by MessageClickListener.
     */
    private ItemClickListener listener;

    public ChatAdapter(Context context, List<ChatMessage> messages, String selfAvatarUrl,
                       String peerAvatarUrl) {
        this.context = context;
        this.selfAvatarUrl = selfAvatarUrl;
        this.peerAvatarUrl = peerAvatarUrl;
        this.animatingDrawables = new ArrayList<>();
        // A null list becomes a private empty list, so getItemCount returns 0 and later binds
        // never dereference null.
        this.messages = messages != null ? messages : new ArrayList<>();
        this.avatarOptions = RequestOptions.circleCropTransform();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        today = sdf.format(new Date(System.currentTimeMillis()));
        // Yesterday is taken as exactly 86400000 ms (24 hours) before now, formatted to a day
        // string; setTimeText compares message days against these two strings.
        yesterday = sdf.format(new Date(System.currentTimeMillis() - 86400000L));
    }

    /**
     * Decides whether a row shows its time label. The first row always does, and a later row does
     * only when more than two minutes (120000 ms) have passed since the message before it.
     */
    private void showTimeIfNeeded(TextView tv, int pos) {
        // Hidden first so that a recycled holder which showed a time for its old message does not
        // keep it when the new message needs none.
        tv.setVisibility(View.GONE);
        long ts = messages.get(pos).getTime();
        if (pos == 0) {
            setTimeText(tv, ts);
        } else {
            long prev = messages.get(pos - 1).getTime();
            // Example: a previous message at 10:00:00 and this one at 10:02:01 differ by 121000
            // ms, so the label is shown; a gap of exactly 120000 ms is not greater, so it stays
            // hidden.
            if (ts - prev > 2 * 60 * 1000L) setTimeText(tv, ts);
        }
    }

    /**
     * Loads a circle-cropped avatar. A null or empty URL, which TextUtils.isEmpty treats alike,
     * falls back to the bundled default head image, so the view never keeps a recycled avatar.
     */
    private void loadAvatar(ImageView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).applyDefaultRequestOptions(avatarOptions).load(url).into(view);
        } else {
            Glide.with(context).applyDefaultRequestOptions(avatarOptions).load(R.mipmap.head_defalts).into(view);
        }
    }

    /**
     * Loads a picture message with 10 dp rounded corners, converted to pixels by DensityUtil,
     * centre-cropped and showing the loading image until it arrives. An empty URL hides the view.
     */
    private void loadPicture(ImageView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            // Made visible again explicitly, because a recycled holder may have been hidden by an
            // earlier bind with an empty URL.
            view.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .applyDefaultRequestOptions(RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dip2px(10.0F))))
                    .load(url)
                    .placeholder(R.mipmap.loading)
                    .centerCrop()
                    .into(view);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Share thumbnails are centre-cropped with no placeholder or default; the caller shows the
     * view only when the content holds an image part.
     */
    private void loadShareImage(ImageView view, String url) {
        Glide.with(context).load(url).centerCrop().into(view);
    }

    /**
     * Formats a timestamp for the time label and makes the label visible. Today's messages show
     * HH:mm, yesterday's show the fixed prefix plus HH:mm, and older ones show the full yyyy-MM-dd
     * HH:mm. For example, a message from three days back at 09:05 reads as its date followed by
     * 09:05.
     */
    private void setTimeText(TextView tv, long ts) {
        tv.setVisibility(View.VISIBLE);
        SimpleDateFormat dayFmt = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(ts);
        String day = dayFmt.format(date);
        SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm");
        // The day is compared as a formatted string against today and yesterday, so the check uses
        // calendar days in the default time zone, not a 24-hour window.
        if (day.equals(today)) {
            tv.setText(timeFmt.format(date));
        } else if (day.equals(yesterday)) {
            tv.setText("昨天 " + timeFmt.format(date));
        } else {
            tv.setText(day + " " + timeFmt.format(date));
        }
    }

    /**
     * Records the drawable so that a later stopAnimations or a click on another voice row can stop
     * it, then starts it unless it is already running.
     */
    private void trackAndStart(AnimationDrawable dr) {
        // Added before the null check, so the list also records a null argument; stopAnimations
        // tolerates a null entry.
        animatingDrawables.add(dr);
        if (dr != null && !dr.isRunning()) dr.start();
    }

    /**
     * Fills a holder for the message at position, dispatching on the holder class that
     * onCreateViewHolder built for its view type. Each branch sets every view it uses on each
     * call, because holders are reused across messages.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SystemViewHolder) {
            ((SystemViewHolder) holder).getTextView().setText(messages.get(position).getContent());
        } else if (holder instanceof LeftTextViewHolder) {
            // Listeners are created only when an ItemClickListener is present at bind time. Each
            // one captures the position, sender and content as they are now, so a click reports
            // the values from the last bind.
            if (listener != null) {
                ((LeftTextViewHolder) holder).getAvatar().setOnClickListener(
                        new MessageClickListener(position, messages.get(position).getSenderId(), messages.get(position).getSenderName(), messages.get(position).getContent()));
            }
            LeftTextViewHolder h = (LeftTextViewHolder) holder;
            showTimeIfNeeded(h.getTime(), position);
            loadAvatar(h.getAvatar(), peerAvatarUrl);
            // Content made up only of emoji goes to the separate emoji text view and plain text
            // goes to the normal one. The other view is hidden so that a recycled row shows just
            // one of them.
            if (EmoUtils.isOnlyEmo(messages.get(position).getContent())) {
                h.getMessage().setVisibility(View.GONE);
                h.getEmoMessage().setVisibility(View.VISIBLE);
                h.getEmoMessage().setText(EmoUtils.parseEmoJiText(1, context, messages.get(position).getContent()));
            } else {
                h.getMessage().setVisibility(View.VISIBLE);
                h.getEmoMessage().setVisibility(View.GONE);
                h.getMessage().setText(EmoUtils.parseEmoJiText(1, context, messages.get(position).getContent()));
            }
        } else if (holder instanceof RightTextViewHolder) {
            if (listener != null) {
                ((RightTextViewHolder) holder).getAvatar().setOnClickListener(
                        new MessageClickListener(position, messages.get(position).getSenderId(), messages.get(position).getSenderName(), messages.get(position).getContent()));
                ((RightTextViewHolder) holder).getFailIcon().setOnClickListener(
                        new MessageClickListener(position, messages.get(position).getSenderId(), messages.get(position).getSenderName(), messages.get(position).getContent()));
            }
            RightTextViewHolder h = (RightTextViewHolder) holder;
            showTimeIfNeeded(h.getTime(), position);
            loadAvatar(h.getAvatar(), selfAvatarUrl);
            // send state: 0 shows neither, 2 shows the progress bar, 1 shows the fail icon
            if (messages.get(position).getSendState() == 0) {
                h.getProgress().setVisibility(View.GONE);
                h.getFailIcon().setVisibility(View.GONE);
            } else if (messages.get(position).getSendState() == 2) {
                h.getProgress().setVisibility(View.VISIBLE);
                h.getFailIcon().setVisibility(View.GONE);
            } else if (messages.get(position).getSendState() == 1) {
                h.getProgress().setVisibility(View.GONE);
                h.getFailIcon().setVisibility(View.VISIBLE);
            }
            if (EmoUtils.isOnlyEmo(messages.get(position).getContent())) {
                h.getMessage().setVisibility(View.GONE);
                h.getEmoMessage().setVisibility(View.VISIBLE);
                h.getEmoMessage().setText(EmoUtils.parseEmoJiText(1, context, messages.get(position).getContent()));
            } else {
                h.getMessage().setVisibility(View.VISIBLE);
                h.getEmoMessage().setVisibility(View.GONE);
                h.getMessage().setText(EmoUtils.parseEmoJiText(1, context, messages.get(position).getContent()));
            }
        } else if (holder instanceof LeftPictureViewHolder) {
            // Picture rows send clicks on both the avatar and the picture itself to the listener,
            // and unlike text rows they show no time label.
            if (listener != null) {
                ((LeftPictureViewHolder) holder).getAvatar().setOnClickListener(
                        new MessageClickListener(position, messages.get(position).getSenderId(), messages.get(position).getSenderName(), messages.get(position).getContent()));
                ((LeftPictureViewHolder) holder).getPicture().setOnClickListener(
                        new MessageClickListener(position, messages.get(position).getSenderId(), messages.get(position).getSenderName(), messages.get(position).getContent()));
            }
            LeftPictureViewHolder h = (LeftPictureViewHolder) holder;
            loadAvatar(h.getAvatar(), peerAvatarUrl);
            loadPicture(h.getPicture(), messages.get(position).getContent());
        } else if (holder instanceof RightPictureViewHolder) {
            if (listener != null) {
                ((RightPictureViewHolder) holder).getAvatar().setOnClickListener(
                        new MessageClickListener(position, messages.get(position).getSenderId(), messages.get(position).getSenderName(), messages.get(position).getContent()));
                ((RightPictureViewHolder) holder).getPicture().setOnClickListener(
                        new MessageClickListener(position, messages.get(position).getSenderId(), messages.get(position).getSenderName(), messages.get(position).getContent()));
                ((RightPictureViewHolder) holder).getFailIcon().setOnClickListener(
                        new MessageClickListener(position, messages.get(position).getSenderId(), messages.get(position).getSenderName(), messages.get(position).getContent()));
            }
            // Same send-state mapping as the text rows. A state other than 0, 1 or 2 changes
            // neither view, leaving them as the previous bind set them.
            if (messages.get(position).getSendState() == 0) {
                ((RightPictureViewHolder) holder).getProgress().setVisibility(View.GONE);
                ((RightPictureViewHolder) holder).getFailIcon().setVisibility(View.GONE);
            } else if (messages.get(position).getSendState() == 2) {
                ((RightPictureViewHolder) holder).getProgress().setVisibility(View.VISIBLE);
                ((RightPictureViewHolder) holder).getFailIcon().setVisibility(View.GONE);
            } else if (messages.get(position).getSendState() == 1) {
                ((RightPictureViewHolder) holder).getProgress().setVisibility(View.GONE);
                ((RightPictureViewHolder) holder).getFailIcon().setVisibility(View.VISIBLE);
            }
            RightPictureViewHolder h = (RightPictureViewHolder) holder;
            loadAvatar(h.getAvatar(), selfAvatarUrl);
            loadPicture(h.getPicture(), messages.get(position).getContent());
        } else if (holder instanceof LeftVoiceViewHolder) {
            if (listener != null) {
                ((LeftVoiceViewHolder) holder).getAvatar().setOnClickListener(
                        new MessageClickListener(position, messages.get(position).getSenderId(), messages.get(position).getSenderName(), messages.get(position).getContent()));
            }
            LeftVoiceViewHolder h = (LeftVoiceViewHolder) holder;
            loadAvatar(h.getAvatar(), peerAvatarUrl);
            // A fresh two-frame looping animation is built on every bind, each frame shown for 200
            // ms, so one cycle lasts 400 ms. It starts stopped on its first frame until playback
            // begins.
            AnimationDrawable dr = new AnimationDrawable();
            dr.addFrame(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.voice_left_one, null), 200);
            dr.addFrame(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.voice_left_two, null), 200);
            dr.setOneShot(false);
            h.getGif().setImageDrawable(dr);
            // Stored on the holder so that the click handler and onViewRecycled reach the drawable
            // that is currently displayed.
            h.setDrawable(dr);
            // The click handler reads the drawable from the holder when the click happens, but
            // uses the position captured at bind time to match playingPosition and to pick the
            // message content.
            h.getVoiceLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationDrawable dr = ((LeftVoiceViewHolder) holder).getDrawable();
                    // Clicking the row that already owns the player toggles pause and resume
                    // instead of restarting the clip.
                    if (position == playingPosition) {
                        pauseOrResume(dr);
                    } else {
                        // Releases the current clip first so that only one MediaPlayer exists,
                        // then stops the first tracked animation, which is the one the previous
                        // playback started, and plays this message using its content as the data
                        // source.
                        releasePlayer();
                        if (animatingDrawables.size() > 0) stopAnimations(animatingDrawables.get(0));
                        playVoice(position, messages.get(position).getContent(), dr);
                    }
                }
            });
        } else if (holder instanceof RightVoiceViewHolder) {
            if (listener != null) {
                ((RightVoiceViewHolder) holder).getAvatar().setOnClickListener(
                        new MessageClickListener(position, messages.get(position).getSenderId(), messages.get(position).getSenderName(), messages.get(position).getContent()));
                ((RightVoiceViewHolder) holder).getFailIcon().setOnClickListener(
                        new MessageClickListener(position, messages.get(position).getSenderId(), messages.get(position).getSenderName(), messages.get(position).getContent()));
            }
            if (messages.get(position).getSendState() == 0) {
                ((RightVoiceViewHolder) holder).getProgress().setVisibility(View.GONE);
                ((RightVoiceViewHolder) holder).getFailIcon().setVisibility(View.GONE);
            } else if (messages.get(position).getSendState() == 2) {
                ((RightVoiceViewHolder) holder).getProgress().setVisibility(View.VISIBLE);
                ((RightVoiceViewHolder) holder).getFailIcon().setVisibility(View.GONE);
            } else if (messages.get(position).getSendState() == 1) {
                ((RightVoiceViewHolder) holder).getProgress().setVisibility(View.GONE);
                ((RightVoiceViewHolder) holder).getFailIcon().setVisibility(View.VISIBLE);
            }
            RightVoiceViewHolder h = (RightVoiceViewHolder) holder;
            loadAvatar(h.getAvatar(), selfAvatarUrl);
            AnimationDrawable dr = new AnimationDrawable();
            dr.addFrame(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.voice_right_one, null), 200);
            dr.addFrame(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.voice_right_two, null), 200);
            dr.setOneShot(false);
            h.getGif().setImageDrawable(dr);
            h.setDrawable(dr);
            // Mirrors the left voice row: the same toggle when this row is playing, and release,
            // stop and play for any other row.
            h.getVoiceLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationDrawable dr = ((RightVoiceViewHolder) holder).getDrawable();
                    if (position == playingPosition) {
                        pauseOrResume(dr);
                    } else {
                        releasePlayer();
                        if (animatingDrawables.size() > 0) stopAnimations(animatingDrawables.get(0));
                        playVoice(position, messages.get(position).getContent(), dr);
                    }
                }
            });
        } else if (holder instanceof RightShareViewHolder) {
            if (listener != null) {
                ((RightShareViewHolder) holder).getAvatar().setOnClickListener(
                        new MessageClickListener(position, messages.get(position).getSenderId(), messages.get(position).getSenderName(), messages.get(position).getContent()));
                ((RightShareViewHolder) holder).getShareLayout().setOnClickListener(
                        new MessageClickListener(position, messages.get(position).getSenderId(), messages.get(position).getSenderName(), messages.get(position).getContent()));
                ((RightShareViewHolder) holder).getFailIcon().setOnClickListener(
                        new MessageClickListener(position, messages.get(position).getSenderId(), messages.get(position).getSenderName(), messages.get(position).getContent()));
            }
            if (messages.get(position).getSendState() == 0) {
                ((RightShareViewHolder) holder).getProgress().setVisibility(View.GONE);
                ((RightShareViewHolder) holder).getFailIcon().setVisibility(View.GONE);
            } else if (messages.get(position).getSendState() == 2) {
                ((RightShareViewHolder) holder).getProgress().setVisibility(View.VISIBLE);
                ((RightShareViewHolder) holder).getFailIcon().setVisibility(View.GONE);
            } else if (messages.get(position).getSendState() == 1) {
                ((RightShareViewHolder) holder).getProgress().setVisibility(View.GONE);
                ((RightShareViewHolder) holder).getFailIcon().setVisibility(View.VISIBLE);
            }
            RightShareViewHolder h = (RightShareViewHolder) holder;
            loadAvatar(h.getAvatar(), selfAvatarUrl);
            // Share content is a comma-separated string. The number of parts after splitting
            // decides whether the card gets an image and how the title is cut out.
            String content = messages.get(position).getContent();
            // comma-separated share content; with more than two parts the last one is the image URL
            String[] arr = content.split(",");
            if (arr.length > 2) {
                // Both trailing parts are removed from the original string to leave the title.
                // Example: "T,a,b" splits into three parts, removing ",b" gives "T,a", removing
                // ",a" gives "T", and "b" is loaded as the image.
                String title = content.replace("," + arr[arr.length - 1], "").replace("," + arr[arr.length - 2], "");
                h.getImage().setVisibility(View.VISIBLE);
                loadShareImage(h.getImage(), arr[arr.length - 1]);
                h.getTitle().setText(title);
            } else {
                // With two parts or fewer, the last part is removed and then one more trailing
                // character is dropped. Example: "Title,a," splits into ["Title","a"] because
                // split discards trailing empty strings, removing ",a" leaves "Title," and the
                // substring leaves "Title".
                String title = content.replace("," + arr[arr.length - 1], "");
                title = title.substring(0, title.length() - 1);
                h.getImage().setVisibility(View.GONE);
                h.getTitle().setText(title);
            }
        } else if (holder instanceof LeftShareViewHolder) {
            if (listener != null) {
                ((LeftShareViewHolder) holder).getAvatar().setOnClickListener(
                        new MessageClickListener(position, messages.get(position).getSenderId(), messages.get(position).getSenderName(), messages.get(position).getContent()));
                ((LeftShareViewHolder) holder).getShareLayout().setOnClickListener(
                        new MessageClickListener(position, messages.get(position).getSenderId(), messages.get(position).getSenderName(), messages.get(position).getContent()));
            }
            LeftShareViewHolder h = (LeftShareViewHolder) holder;
            loadAvatar(h.getAvatar(), peerAvatarUrl);
            String content = messages.get(position).getContent();
            // Parses the share string exactly as the right-side card does, but this row has no
            // send state to show.
            String[] arr = content.split(",");
            if (arr.length > 2) {
                String title = content.replace("," + arr[arr.length - 1], "").replace("," + arr[arr.length - 2], "");
                h.getImage().setVisibility(View.VISIBLE);
                loadShareImage(h.getImage(), arr[arr.length - 1]);
                h.getTitle().setText(title);
            } else {
                String title = content.replace("," + arr[arr.length - 1], "");
                title = title.substring(0, title.length() - 1);
                h.getImage().setVisibility(View.GONE);
                h.getTitle().setText(title);
            }
        }
    }

    /**
     * Maps a view-type code from getItemViewType to a layout and holder: 0 system, 1/2 text, 3/4
     * and 5/6 picture, 7/8 voice, 9/10 share, with odd codes left and even codes right above 0.
     * Any unknown code falls back to the system row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(context).inflate(R.layout.chat_msg_system, parent, false);
            return new SystemViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.chat_msg_left, parent, false);
            return new LeftTextViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(context).inflate(R.layout.chat_msg_right, parent, false);
            return new RightTextViewHolder(v);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(context).inflate(R.layout.chat_picture_left, parent, false);
            return new LeftPictureViewHolder(v);
        } else if (viewType == 4) {
            View v = LayoutInflater.from(context).inflate(R.layout.chat_picture_right, parent, false);
            return new RightPictureViewHolder(v);
        } else if (viewType == 5) {
            View v = LayoutInflater.from(context).inflate(R.layout.chat_picture_left, parent, false);
            return new LeftPictureViewHolder(v);
        } else if (viewType == 6) {
            View v = LayoutInflater.from(context).inflate(R.layout.chat_picture_right, parent, false);
            return new RightPictureViewHolder(v);
        } else if (viewType == 7) {
            View v = LayoutInflater.from(context).inflate(R.layout.chat_voice_left, parent, false);
            return new LeftVoiceViewHolder(v);
        } else if (viewType == 8) {
            View v = LayoutInflater.from(context).inflate(R.layout.chat_voice_right, parent, false);
            return new RightVoiceViewHolder(v);
        } else if (viewType == 9) {
            View v = LayoutInflater.from(context).inflate(R.layout.chat_share_left, parent, false);
            return new LeftShareViewHolder(v);
        } else if (viewType == 10) {
            View v = LayoutInflater.from(context).inflate(R.layout.chat_share_right, parent, false);
            return new RightShareViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.chat_msg_system, parent, false);
            return new SystemViewHolder(v);
        }
    }

    /**
     * Resets the voice animation when a holder leaves the screen so that a reused holder does not
     * show a frame from the middle of the loop. The shared MediaPlayer is left alone, so audio
     * keeps playing.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof RightVoiceViewHolder) {
            // Only a running animation is stopped, and it is put back on frame 0 to match the idle
            // look of a new bind.
            if (((RightVoiceViewHolder) holder).getDrawable() != null && ((RightVoiceViewHolder) holder).getDrawable().isRunning()) {
                ((RightVoiceViewHolder) holder).getDrawable().stop();
                ((RightVoiceViewHolder) holder).getDrawable().selectDrawable(0);
            }
        } else if (holder instanceof LeftVoiceViewHolder) {
            if (((LeftVoiceViewHolder) holder).getDrawable() != null && ((LeftVoiceViewHolder) holder).getDrawable().isRunning()) {
                ((LeftVoiceViewHolder) holder).getDrawable().stop();
                ((LeftVoiceViewHolder) holder).getDrawable().selectDrawable(0);
            }
        }
    }

    private void playVoice(int position, String path, final AnimationDrawable dr) {
        // The position and the animation are set before the data source is prepared. If
        // IOException is thrown, the player is released and the animation is stopped.
        playingPosition = position;
        // Starts the wave animation before loading the audio, so it is already running while
        // prepare runs.
        trackAndStart(dr);
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare() is the synchronous MediaPlayer call, so loading the data source blocks the
            // calling thread until it is ready.
            player.prepare();
            player.start();
            // When the clip ends on its own, the player is released, which clears playingPosition,
            // and the animation is reset, so the next click on the same row starts a new playback.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releasePlayer();
                    stopAnimations(dr);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            releasePlayer();
            stopAnimations(dr);
        }
    }

    /**
     * Public so that the screen hosting the list can free the player. It only clears
     * playingPosition when a player exists and does not touch the animations.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            playingPosition = -1;
        }
    }

    /**
     * Toggles the current clip: pausing stops and resets the animation, and resuming restarts it
     * and tracks it again. It does nothing when no player exists, for example after the clip has
     * finished and been released.
     */
    private void pauseOrResume(AnimationDrawable dr) {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                stopAnimations(dr);
            } else {
                player.start();
                trackAndStart(dr);
            }
        }
    }

    private void stopAnimations(AnimationDrawable dr) {
        // Empties the whole tracking list, not just the entry for dr, so after a stop the next
        // playback starts from an empty list.
        animatingDrawables.clear();
        if (dr != null && dr.isRunning()) {
            dr.stop();
            dr.selectDrawable(0);
        }
    }

    /**
     * messages is non-null after construction, so this is the list size.
     */
    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Each message carries its own view-type code, which must be one that onCreateViewHolder maps;
     * any other code is shown as a system row.
     */
    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getViewType();
    }

    /**
     * Only rows bound after this call get click listeners, so set it before the first layout pass
     * or notify the adapter after setting it.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the clicked view together with the position, sender id, sender name and content
     * captured when the row was bound.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position, String senderId, String senderName, String content);
    }

    /**
     * Holds a snapshot of one message's fields from bind time and forwards it, with the clicked
     * view, to the adapter's listener.
     */
    private class MessageClickListener implements View.OnClickListener {
        private final int position;
        private final String senderId, senderName, content;

        public MessageClickListener(int position, String senderId, String senderName, String content) {
            this.position = position;
            this.senderId = senderId;
            this.senderName = senderName;
            this.content = content;
        }

        /**
         * Reads the adapter's listener field when the click happens, not when this object was
         * built.
         */
        @Override
        public void onClick(View v) {
            listener.onItemClick(v, position, senderId, senderName, content);
        }
    }

    /**
     * Holder for system rows; onBindViewHolder puts the raw message content in its single text
     * view.
     */
    public static class SystemViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView textView;

        public SystemViewHolder(View v) {
            super(v);
            this.textView = v.findViewById(R.id.system_system_chat);
        }

        public AppCompatTextView getTextView() {
            return textView;
        }
    }

    /**
     * Holder for left text rows, caching the avatar, time label and the two message views that
     * onBindViewHolder switches between for emoji-only content.
     */
    public static class LeftTextViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView time, message, emoMessage;
        private final AppCompatImageView avatar;

        public LeftTextViewHolder(View v) {
            super(v);
            this.avatar = v.findViewById(R.id.head_msgLeft_chat);
            this.time = v.findViewById(R.id.time_msgLeft_chat);
            this.message = v.findViewById(R.id.msg_msgLeft_chat);
            this.emoMessage = v.findViewById(R.id.msgEmo_msgLeft_chat);
        }

        public AppCompatImageView getAvatar() {
            return avatar;
        }

        public AppCompatTextView getTime() {
            return time;
        }

        public AppCompatTextView getMessage() {
            return message;
        }

        public AppCompatTextView getEmoMessage() {
            return emoMessage;
        }
    }

    /**
     * Holder for right text rows; on top of the left row's views it caches the fail icon and
     * progress bar used for the send state.
     */
    public static class RightTextViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView time, message, emoMessage;
        private final AppCompatImageView avatar, failIcon;
        private final ProgressBar progress;

        public RightTextViewHolder(View v) {
            super(v);
            this.avatar = v.findViewById(R.id.head_msgRight_chat);
            this.time = v.findViewById(R.id.time_msgRight_chat);
            this.message = v.findViewById(R.id.msg_msgRight_chat);
            this.emoMessage = v.findViewById(R.id.msgEmo_msgRight_chat);
            this.failIcon = v.findViewById(R.id.fail_msgRight_chat);
            this.progress = v.findViewById(R.id.load_msgRight_chat);
        }

        public AppCompatImageView getAvatar() {
            return avatar;
        }

        public AppCompatImageView getFailIcon() {
            return failIcon;
        }

        public AppCompatTextView getTime() {
            return time;
        }

        public ProgressBar getProgress() {
            return progress;
        }

        public AppCompatTextView getMessage() {
            return message;
        }

        public AppCompatTextView getEmoMessage() {
            return emoMessage;
        }
    }

    /**
     * Holder for left picture rows, used for view types 3 and 5.
     */
    public static class LeftPictureViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView avatar, picture;

        public LeftPictureViewHolder(View v) {
            super(v);
            this.avatar = v.findViewById(R.id.head_picLeft_chat);
            this.picture = v.findViewById(R.id.pic_picLeft_chat);
        }

        public AppCompatImageView getAvatar() {
            return avatar;
        }

        public AppCompatImageView getPicture() {
            return picture;
        }
    }

    /**
     * Holder for right picture rows, used for view types 4 and 6, with the send-state fail icon
     * and progress bar.
     */
    public static class RightPictureViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView avatar, picture, failIcon;
        private final ProgressBar progress;

        public RightPictureViewHolder(View v) {
            super(v);
            this.avatar = v.findViewById(R.id.head_picRight_chat);
            this.picture = v.findViewById(R.id.pic_picRight_chat);
            this.failIcon = v.findViewById(R.id.fail_picRight_chat);
            this.progress = v.findViewById(R.id.load_picRight_chat);
        }

        public AppCompatImageView getAvatar() {
            return avatar;
        }

        public AppCompatImageView getPicture() {
            return picture;
        }

        public AppCompatImageView getFailIcon() {
            return failIcon;
        }

        public ProgressBar getProgress() {
            return progress;
        }
    }

    /**
     * Holder for left voice rows. Unlike the other holders it carries mutable state, the animation
     * assigned on each bind.
     */
    public static class LeftVoiceViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView avatar, gif;
        /**
         * Replaced on every bind and read by the click handler and onViewRecycled; null until the
         * first bind.
         */
        private AnimationDrawable drawable;
        private final LinearLayout voiceLayout;

        public LeftVoiceViewHolder(View v) {
            super(v);
            this.avatar = v.findViewById(R.id.head_voiceLeft_chat);
            this.voiceLayout = v.findViewById(R.id.voice_voiceLeft_chat);
            this.gif = v.findViewById(R.id.gif_voiceLeft_chat);
        }

        public AppCompatImageView getAvatar() {
            return avatar;
        }

        public AppCompatImageView getGif() {
            return gif;
        }

        public AnimationDrawable getDrawable() {
            return drawable;
        }

        public void setDrawable(AnimationDrawable drawable) {
            this.drawable = drawable;
        }

        public LinearLayout getVoiceLayout() {
            return voiceLayout;
        }
    }

    /**
     * Holder for right voice rows: the left voice holder's views plus the send-state fail icon and
     * progress bar.
     */
    public static class RightVoiceViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView avatar, gif, failIcon;
        private AnimationDrawable drawable;
        private final LinearLayout voiceLayout;
        private final ProgressBar progress;

        public RightVoiceViewHolder(View v) {
            super(v);
            this.avatar = v.findViewById(R.id.head_voiceRight_chat);
            this.voiceLayout = v.findViewById(R.id.voice_voiceRight_chat);
            this.gif = v.findViewById(R.id.gif_voiceRight_chat);
            this.failIcon = v.findViewById(R.id.fail_voiceRight_chat);
            this.progress = v.findViewById(R.id.load_voiceRight_chat);
        }

        public AppCompatImageView getAvatar() {
            return avatar;
        }

        public AppCompatImageView getFailIcon() {
            return failIcon;
        }

        public ProgressBar getProgress() {
            return progress;
        }

        public AppCompatImageView getGif() {
            return gif;
        }

        public AnimationDrawable getDrawable() {
            return drawable;
        }

        public void setDrawable(AnimationDrawable drawable) {
            this.drawable = drawable;
        }

        public LinearLayout getVoiceLayout() {
            return voiceLayout;
        }
    }

    /**
     * Holder for left share cards, caching the clickable card layout, its title and the optional
     * thumbnail.
     */
    public static class LeftShareViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView avatar, image;
        private final LinearLayout shareLayout;
        private final AppCompatTextView title;

        public LeftShareViewHolder(View v) {
            super(v);
            this.avatar = v.findViewById(R.id.head_shareLeft_chat);
            this.shareLayout = v.findViewById(R.id.share_shareLeft_chat);
            this.title = v.findViewById(R.id.title_shareLeft_chat);
            this.image = v.findViewById(R.id.image_shareLeft_chat);
        }

        public AppCompatImageView getAvatar() {
            return avatar;
        }

        public LinearLayout getShareLayout() {
            return shareLayout;
        }

        public AppCompatImageView getImage() {
            return image;
        }

        public AppCompatTextView getTitle() {
            return title;
        }
    }

    /**
     * Holder for right share cards: the left card's views plus the send-state fail icon and
     * progress bar.
     */
    public static class RightShareViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView avatar, image, failIcon;
        private final LinearLayout shareLayout;
        private final AppCompatTextView title;
        private final ProgressBar progress;

        public RightShareViewHolder(View v) {
            super(v);
            this.avatar = v.findViewById(R.id.head_shareRight_chat);
            this.shareLayout = v.findViewById(R.id.share_shareRight_chat);
            this.title = v.findViewById(R.id.title_shareRight_chat);
            this.image = v.findViewById(R.id.image_shareRight_chat);
            this.failIcon = v.findViewById(R.id.fail_shareRight_chat);
            this.progress = v.findViewById(R.id.load_shareRight_chat);
        }

        public AppCompatImageView getAvatar() {
            return avatar;
        }

        public LinearLayout getShareLayout() {
            return shareLayout;
        }

        public AppCompatImageView getFailIcon() {
            return failIcon;
        }

        public ProgressBar getProgress() {
            return progress;
        }

        public AppCompatImageView getImage() {
            return image;
        }

        public AppCompatTextView getTitle() {
            return title;
        }
    }
}
