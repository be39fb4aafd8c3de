/*
 * Keeps a repeating report for the channel the player entered. enterChannel sends InTheChannel at
 * once, and each successful response whose data gives nextsec above zero schedules the same
 * Runnable again after that many seconds. Entering another channel or leaving cancels the pending
 * repeat and replaces current, so a response still in flight for the old channel schedules
 * nothing. A failed response, or one with no data or zero nextsec, ends the repeats. Level-ups and
 * name changes go out as UserData carrying a small JSON object. Every request other than
 * InTheChannel only logs its outcome through log.
 */
package com.dranoto.sdk.channel;

import android.os.Handler;
import android.os.Looper;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.InTheChannel;
import com.dranoto.sdk.network.vo.LeaveChannel;
import com.dranoto.sdk.network.vo.UserData;
import com.dranoto.sdk.util.Logger;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells the server which channel the player is in, again every nextsec seconds while the player
 * stays there, and sends user data.
 */
public final class ChannelManager {
    private static final String TAG = "ChannelManager";
    private static final ChannelManager INSTANCE = new ChannelManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The repeat of the current channel; a response of an older one schedules nothing.
     */
    private Runnable current;

    /**
     * Each request it logs is cast to PSRequest to read its result.
     */
    private final Request.OnRequestListener log = new Request.OnRequestListener() {
        @Override
        public void onSuccess(Request request) {
            Logger.debug(TAG, request.getClass().getSimpleName() + " result " + ((PSRequest) request).getResult());
        }

        @Override
        public void onFailure(Request request) {
            Logger.warn(TAG, request.getClass().getSimpleName() + " failed");
        }
    };

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    public void enterChannel(final String name) {
        handler.removeCallbacks(current);
        current = new Runnable() {
            @Override
            public void run() {
                // self holds this Runnable, because inside the listener "this" is the listener;
                // comparing self with current tells whether this channel is still the active one.
                final Runnable self = this;
                new InTheChannel(name).send(new Request.OnRequestListener<InTheChannel>() {
                    @Override
                    public void onSuccess(InTheChannel request) {
                        log.onSuccess(request);
                        if (self == current && request.isSuccess() && request.getData() != null
                                && request.getData().getNextSec() > 0) {
                            // Example: nextsec 30 reposts after 30 * 1000L = 30000 ms. The long
                            // literal makes the product long.
                            handler.postDelayed(self, request.getData().getNextSec() * 1000L);
                        }
                    }

                    @Override
                    public void onFailure(InTheChannel request) {
                        log.onFailure(request);
                    }
                });
            }
        };
        // The first report is sent on the caller's thread; only the repeats go through the main
        // looper.
        current.run();
    }

    public void leaveChannel() {
        handler.removeCallbacks(current);
        // With current cleared, an in-flight response from the channel just left fails the self ==
        // current test and schedules nothing.
        current = null;
        new LeaveChannel().send(log);
    }

    public void notifyLevelUp(int level) {
        Map<String, Object> values = new LinkedHashMap<>();
        // For level 5 this sends {"level":5}.
        values.put("level", level);
        new UserData(new JSONObject(values).toString()).send(log);
    }

    public void notifyChangedCharacterName(String characterId, String characterName) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("characterId", characterId);
        values.put("characterName", characterName);
        new UserData(new JSONObject(values).toString()).send(log);
    }
}
