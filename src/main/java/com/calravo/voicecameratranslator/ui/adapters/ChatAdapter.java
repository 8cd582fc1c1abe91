/*
 * Binds a list of ChatData messages into a RecyclerView and picks the "me" or "partner" row layout
 * from each item's type value. Both row kinds show the original and translated text. When a
 * ChatListener is set, each row also gets delete, speak and copy buttons, and delete reports the
 * bound position back to the listener. Speech runs on VolumeThread, which plays the translated
 * text in pieces of 120 characters; when a piece finishes, a new thread starts for the rest. Both
 * setData overloads replace the list, and while ChatActivity.isListen is true they can speak the
 * last message on their own.
 */
package com.calravo.voicecameratranslator.ui.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.calravo.voicecameratranslator.R;
import com.calravo.voicecameratranslator.model.ChatData;
import com.calravo.voicecameratranslator.speak.CustomClass;
import com.calravo.voicecameratranslator.trans.LangJsonParser;
import com.calravo.voicecameratranslator.ui.activities.ChatActivity;

import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference and swapped by setData. getItemCount reads its size, so it
     * must not be null.
     */
    private ArrayList<ChatData> data;
    Context context;
    private ChatListener chatListener;
    /**
     * Rows bound while the listener is null get no button handlers until they are bound again
     * after it is set.
     */
    public void setChatListener(ChatListener chatListener){
        this.chatListener = chatListener;
    }

    public ChatAdapter(Context context, ArrayList<ChatData> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Always tries to speak the last message when listening is on. For a list of 3 items, item 2's
     * translated text is spoken. showError is false, so a failed player gives no toast here.
     */
    public void setData(ArrayList<ChatData> data) {
        this.data = data;

        if (ChatActivity.isListen && data.size() > 0) {
            new VolumeThread(context, data.get(data.size() - 1).getLang(), data.get(data.size() - 1).getTransText(), 120, false).start();
        }
        notifyDataSetChanged();
    }

    /**
     * Same as the one-argument setData, but isPlay must also be true for speech. Passing false
     * refreshes the rows silently.
     */
    public void setData(ArrayList<ChatData> data, boolean isPlay) {
        this.data = data;

        if (ChatActivity.isListen && data.size() > 0 && isPlay) {
            new VolumeThread(context, data.get(data.size() - 1).getLang(), data.get(data.size() - 1).getTransText(), 120, false).start();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType comes from getItemViewType, which returns ChatType.value. Any value other than
        // ME's gets the partner layout.
        if (viewType == ChatData.ChatType.ME.value) {
            return new MyChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_me, parent, false));
        }
        return new PartnerChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_partner, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getType().value;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // This local shadows the data field, so the lambdas below capture this single message.
        final ChatData data = this.data.get(position);
        if (data.getType() == ChatData.ChatType.PARTNER) {

            final PartnerChatViewHolder pHolder = (PartnerChatViewHolder) holder;
            pHolder.text.setText(data.getText());
            pHolder.transText.setText(data.getTransText());

            if(chatListener != null){
                // The position is captured at bind time, so the listener receives the index the
                // row had when it was last bound.
                pHolder.delete.setOnClickListener(v -> chatListener.onChatRemoved(position));

                // showError is true here, so a tap on speak shows a toast when no player could be
                // made.
                pHolder.voice.setOnClickListener(v -> new VolumeThread(context, data.getLang(), data.getTransText(), 120, true).start());
                pHolder.copy.setOnClickListener(v -> copyToClipboard(data.getTransText()));
            }

        } else if (data.getType() == ChatData.ChatType.ME) {


            final MyChatViewHolder myHolder = (MyChatViewHolder) holder;
            myHolder.text.setText(data.getText());
            myHolder.transText.setText(data.getTransText());
            if(chatListener != null){
                myHolder.delete.setOnClickListener(v -> chatListener.onChatRemoved(position));
                myHolder.voice.setOnClickListener(v -> new VolumeThread(context, data.getLang(), data.getTransText(), 120, true).start());
                myHolder.copy.setOnClickListener(v -> copyToClipboard(data.getTransText()));
            }
        }
    }

    /**
     * Decodes Base64 bytes with commons-codec and builds a String using the platform default
     * charset.
     */
    private static String decodeBase64(byte[] bytes) {
        return new String(Base64.decodeBase64(bytes));
    }

    /**
     * Uses the platform default charset, matching decodeBase64.
     */
    private static byte[] toBytes(String txt) {
        return txt.getBytes();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The clip label comes from R.string.copy. The toast echoes the full copied text in the center
     * of the screen.
     */
    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(context.getResources().getString(R.string.copy), text);
        clipboard.setPrimaryClip(clip);
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Caches the "me" row's text and button views once per inflated row.
     */
    static class MyChatViewHolder extends RecyclerView.ViewHolder {
        TextView text, transText;
        ImageView delete, voice, copy;

        public MyChatViewHolder(View itemView) {
            super(itemView);

            text = itemView.findViewById(R.id.text);
            transText = itemView.findViewById(R.id.translatedText);
            delete = itemView.findViewById(R.id.delete);
            voice = itemView.findViewById(R.id.volume);
            copy = itemView.findViewById(R.id.copy);

        }
    }

    /**
     * Holds the frame that a native ad view would be placed into.
     */
    static class AdChatViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frameLayout;

        public AdChatViewHolder(View itemView) {
            super(itemView);

            frameLayout = itemView.findViewById(R.id.frameLayout);
        }
    }

    /**
     * Registers each asset view with the NativeAdView and fills only the assets the ad supplies.
     * Media is set only when the image list is non-empty. setNativeAd is called last, once all
     * asset views are registered.
     */
    private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Register the asset views.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setMediaView(adView.findViewById(R.id.contentad_media));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
        adView.setIconView(adView.findViewById(R.id.contentad_logo));

        // Set the ad assets.
        if (nativeAd.getHeadline() != null) {
            ((TextView) adView.findViewById(R.id.contentad_headline)).setText(nativeAd.getHeadline());
        }
        if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
            ((MediaView) adView.findViewById(R.id.contentad_media)).setMediaContent(nativeAd.getMediaContent());
        }
        if (nativeAd.getCallToAction() != null) {
            ((TextView) adView.findViewById(R.id.contentad_call_to_action)).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getBody() != null) {
            ((TextView) adView.findViewById(R.id.contentad_body)).setText(nativeAd.getBody());
        }
        if (nativeAd.getAdvertiser() != null) {
            ((TextView) adView.findViewById(R.id.contentad_advertiser)).setText(nativeAd.getAdvertiser());
        }
        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.findViewById(R.id.contentad_logo)).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * Same view set as MyChatViewHolder, found in the partner layout.
     */
    static class PartnerChatViewHolder extends RecyclerView.ViewHolder {
        TextView text, transText;
        ImageView delete, voice, copy;

        public PartnerChatViewHolder(View itemView) {
            super(itemView);

            text = itemView.findViewById(R.id.text);
            transText = itemView.findViewById(R.id.translatedText);
            delete = itemView.findViewById(R.id.delete);
            voice = itemView.findViewById(R.id.volume);
            copy = itemView.findViewById(R.id.copy);

        }
    }

    /**
     * Speaks text in pieces of at most chunk characters, one thread per piece. showError decides
     * whether a failed player is reported to the user.
     */
    static class VolumeThread extends Thread {
        Context context;
        String lang, text;
        int chunk;
        boolean showError;

        VolumeThread(Context context, String lang, String text, int chunk, boolean showError) {
            this.context = context;
            this.lang = lang;
            this.text = text;
            this.chunk = chunk;
            this.showError = showError;
        }

        @Override
        public void run() {
            startAgain();
        }

        // Plays the next chunk of text and continues with the rest once playback completes.
        private void startAgain() {
            CustomClass cc = CustomClass.getInstance(context);
            // Math.min keeps substring in range when the text is shorter than chunk. For 300
            // characters and chunk 120, this thread plays 0–120, the next plays 120 of the
            // remaining 180, and the last plays 60.
            MediaPlayer mp = cc.createPlayer(LangJsonParser.getSpeechSource(lang, text.substring(0, Math.min(text.length(), chunk))));
            if (mp != null) {
                // Each follow-up thread gets the unplayed remainder and showError false, so only
                // the first piece can raise a toast.
                mp.setOnCompletionListener(mediaPlayer -> new VolumeThread(context, lang, text.substring(Math.min(text.length(), chunk)), chunk, false).start());
            } else {
                // run executes off the main thread, so the toast is posted to the main looper.
                if (showError)
                    new Handler(Looper.getMainLooper()).post(()->
                            Toast.makeText(context, R.string.voice_translation_coming_soon, Toast.LENGTH_SHORT).show());
            }
        }
    }

    /**
     * Within this adapter only onChatRemoved is invoked, with the row index captured at bind.
     */
    public interface ChatListener {
        void onChatCopied();
        void onChatRemoved(int position);
        void onChatVolume();
    }
}
