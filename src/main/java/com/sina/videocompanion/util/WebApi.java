/*
 * Turns each kind of server request into a URL, registers it under a random integer key with its
 * expected response type, the caller's callback and the caller's token, then either replays cached
 * bytes or queues a network fetch with this class's single instance as the callback. Cached and
 * network responses both come back through RequestComplete. It picks a parser by the registered
 * JsonType, hands the parsed object to the caller, and stores the raw bytes in the cache only for
 * fresh, non-empty network results. RequestError forwards failures to the caller and may ask the
 * main screen to show a timeout notice or offer a retry. A shared progress dialog is created on
 * queuing when a context is set and is closed when any request finishes; all state lives in static
 * fields.
 */
package com.sina.videocompanion.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.sina.videocompanion.activity.MainActivity;
import com.sina.videocompanion.activity.PlayerActivity;
import com.sina.videocompanion.activity.VideoInfoActivity;
import com.sina.videocompanion.model.AdEntry;
import com.sina.videocompanion.model.ChannelFilter;
import com.sina.videocompanion.model.Comment;
import com.sina.videocompanion.model.EpgChannel;
import com.sina.videocompanion.model.Episodes;
import com.sina.videocompanion.model.LiveVideo;
import com.sina.videocompanion.model.PlayItem;
import com.sina.videocompanion.model.Video;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 介绍：包装成统一的接口服务客户端 概要：包装成统一的接口
 */
public class WebApi implements AsyncRequest {
    /**
     * Name handed to every WebRequest this class constructs, so all of its fetches share one queue
     * name.
     */
    private static final String QUEUENAME = "WEB";
    /**
     * Created lazily by getInstance; it is the callback object passed to every queued fetch and it
     * owns messageHandler.
     */
    private static WebApi _instance;
    /**
     * Maps each pending request key to its RequestContext. makeRequestContext adds entries and
     * RequestComplete or RequestError removes them, so a result whose key is absent (already
     * handled, never registered, or dropped by clear) is ignored.
     */
    private static HashMap<Integer, RequestContext> _contextMap =
        new HashMap<Integer, WebApi.RequestContext>();
    /**
     * Shared source for the request keys and for the rnd parameter appended to channel list URLs.
     */
    private static Random _random = new Random();
    /**
     * One dialog for all requests: getInstance creates it when a context is known and none exists,
     * and closeProgressBar destroys it and sets the field back to null, so finishing any request
     * closes it even while others are still pending.
     */
    private static BufferProgressDialog _bufferProgressDialog = null;
    /**
     * Context from the most recent public request method that sets it; the comment methods leave
     * it unchanged. getInstance builds the dialog with it and the error path passes it to
     * displayToast.
     */
    private static Context _context = null;
    public static final int REQUEST_ERROR = 1000;
    /**
     * Message what used to replay a cached response through messageHandler; arg1 carries the
     * request key.
     */
    public static final int REQUEST_FROMCACHE = 1001;// 来自缓存
    /**
     * Sent as arg1 to VideoInfoActivity and as what to PlayerActivity and MainActivity when
     * displayToast reports a timeout.
     */
    public static final int REQUEST_TIMEOUT = 1002;
    /**
     * what of the message that carries a retry click listener to MainActivity.openViewHandler.
     */
    public static final int REQUEST_RETRY = 1003;// 重试

    /**
     * Returns null whenever no dialog is open, because closeProgressBar clears the field after
     * each finished request.
     */
    public static BufferProgressDialog getBufferProgressDialog() {
        return _bufferProgressDialog;
    }

    /**
     * Private, so the only instance comes from getInstance.
     */
    private WebApi() {

    }

    /**
     * Creates the single instance lazily and, as a side effect, a progress dialog for the current
     * _context. Because closeProgressBar nulls the dialog, each call made after a request has
     * finished creates a fresh one; while _context is still null no dialog is made.
     */
    private static WebApi getInstance() {
        if (_instance == null) {
            _instance = new WebApi();
        }

        /**
         * 由这里来判断是否需要显示ProgressBar
         */
        if (_context != null && _bufferProgressDialog == null) {
            _bufferProgressDialog = new BufferProgressDialog(_context);
        }
        return _instance;
    }

    /**
     * Empties the key map, so any result or error still in flight finds no entry and is dropped
     * without reaching its caller; it does not close the progress dialog.
     */
    public static void clear() {
        _contextMap.clear();
    }

    // 请求完成回调
    @Override
    public void RequestComplete(Object httpContext, Object httpResult) {
        // Keys come from makeRequestContext. A missing key, such as the fixed key 0 that
        // getCommonUrl uses without a callback, makes the whole call a no-op, and the dialog is
        // not closed either.
        if (_contextMap.containsKey(httpContext)) {
            RequestContext requestContext = _contextMap.get(httpContext);

            // Set in each branch and read after the dispatch. Branches that never set it (focus
            // images, generic JSON, live lists, m3u8, EPG, keywords, ads, manual list) are never
            // written to the cache.
            boolean isNeedToSetCache = false;

            // 换缓存数据的处理
            boolean isRequestFromNet = false;
            // messageHandler marks cache replays with setFromCache(true). Only fresh network
            // results may refresh the cache, so a replay never rewrites its own entry.
            if (!requestContext.getFromCache()) {
                isRequestFromNet = true;
            }

            // A context registered without a callback is simply removed; the dialog is left open
            // in this case.
            AsyncRequest asyncRequest = requestContext.getSource();
            if (asyncRequest == null) {
                _contextMap.remove(httpContext);
            } else {

                // The type registered with the key decides both the parser and the class of object
                // handed to the caller: a Bitmap, an Episodes, a list or a String.
                JsonType jsonType = requestContext.getType();
                try {
                    // Each branch casts httpResult to byte[]; a result of another type raises
                    // ClassCastException, which the catch below turns into an error callback.
                    if (jsonType == JsonType.IMAGE) {
                        // 图片
                        byte[] byteRet = (byte[])httpResult;
                        // decodeByteArray yields null for bytes that are not an image; the null
                        // bitmap is still passed to the caller but is not cached.
                        Bitmap bitmap =
                            BitmapFactory.decodeByteArray(byteRet, 0, byteRet.length);
                        // 网络返回内容不为空时才设置到缓存
                        if (isRequestFromNet && bitmap != null && byteRet.length > 0) {
                            isNeedToSetCache = true;
                        } else {
                            isNeedToSetCache = false;
                        }

                        asyncRequest.RequestComplete(
                            requestContext.getContext(),
                            bitmap);

                    } else if (jsonType == JsonType.VIDEOINFO) {
                        // Json - 分集视频集数
                        Episodes episodes = JsonParser.parseDapianDetailInfo(
                            WebApi.bytesToString((byte[])httpResult)
                            );

                        if (isRequestFromNet && episodes != null) {
                            isNeedToSetCache = true;
                        } else {
                            isNeedToSetCache = false;
                        }

                        asyncRequest.RequestComplete(
                            requestContext.getContext(),
                            episodes);

                    } else if (jsonType == JsonType.COMMONVIDEOINFO) {
                        // Json - 资讯信息
                        String result = WebApi.bytesToString((byte[])httpResult);
                        Episodes episodes = null;
                        // A body that is exactly {"result":0} counts as no data: episodes stays
                        // null, the caller receives null and nothing is cached.
                        if (result != null && !result.equals("{\"result\":0}")) {
                            episodes =
                                JsonParser.parseCommonVideoInfo(
                                    WebApi.bytesToString((byte[])httpResult)
                                    );
                        }

                        if (isRequestFromNet && episodes != null) {
                            isNeedToSetCache = true;
                        } else {
                            isNeedToSetCache = false;
                        }

                        asyncRequest.RequestComplete(
                            requestContext.getContext(),
                            episodes);

                    } else if (jsonType == JsonType.VIDEOURL) {
                        // 视频地址
                        String result = WebApi.bytesToString((byte[])httpResult);
                        // Unlike the info branch, a {"result":0} reply for a video URL is reported
                        // to the caller as a failure rather than as a null result.
                        if (result != null && !result.equals("{\"result\":0}")) {
                            String url =
                                Video.parseVideoUrl(WebApi.bytesToString((byte[])httpResult));
                            if (isRequestFromNet && !Utility.stringIsEmpty(url)) {
                                isNeedToSetCache = true;
                            } else {
                                isNeedToSetCache = false;
                            }

                            asyncRequest.RequestComplete(
                                requestContext.getContext(),
                                url);
                        } else {
                            // Calls the caller's RequestError directly with code 0, not this
                            // class's RequestError, so no retry offer or timeout notice follows;
                            // the dialog is still closed and the key removed below.
                            asyncRequest.RequestError(requestContext.getContext(), 0, null);
                        }

                    } else if (jsonType == JsonType.CHANNEL_DAPIAN) {

                        // 大片信息
                        ArrayList<Video> videoList =
                            JsonParser.parseDapianInfo(WebApi.bytesToString((byte[])httpResult)
                                );

                        // Caching needs a fresh network result with at least one parsed video. An
                        // empty list still goes to the caller but is not stored, so the next
                        // request fetches again.
                        if (isRequestFromNet && videoList != null && videoList.size() > 0) {
                            isNeedToSetCache = true;
                        } else {
                            isNeedToSetCache = false;
                        }

                        asyncRequest.RequestComplete(
                            requestContext.getContext(),
                            videoList);

                    } else if (jsonType == JsonType.COMMENDFOCUSIMAGE) {
                        // 首页焦点图

                        ArrayList<Video> videoList =
                            JsonParser.parseCommendFocusImageInfo(
                                WebApi.bytesToString((byte[])httpResult)
                                );
                        // This branch never sets isNeedToSetCache, so focus-image responses are
                        // never written to the cache.
                        asyncRequest.RequestComplete(
                            requestContext.getContext(),
                            videoList);

                    } else if (jsonType == JsonType.COMMENDITEMINFO) {
                        // 首页普通影片列表

                        ArrayList<Video> videoList =
                            JsonParser.parseCommendFocusItemInfo(
                                WebApi.bytesToString((byte[])httpResult)
                                );

                        if (isRequestFromNet && videoList != null && videoList.size() > 0) {
                            isNeedToSetCache = true;
                        } else {
                            isNeedToSetCache = false;
                        }

                        asyncRequest.RequestComplete(
                            requestContext.getContext(),
                            videoList);

                    } else if (jsonType == JsonType.CHANNEL_DUANPIAN) {

                        // 短片列表
                        ArrayList<Video> videoList =
                            JsonParser.parsePublicProgramInfo(WebApi.bytesToString((byte[])httpResult)
                                );

                        if (isRequestFromNet && videoList != null && videoList.size() > 0) {
                            isNeedToSetCache = true;
                        } else {
                            isNeedToSetCache = false;
                        }

                        asyncRequest.RequestComplete(
                            requestContext.getContext(),
                            videoList);

                    } else if (jsonType == JsonType.CHANNEL_MUSIC) {

                        // 音乐列表

                        ArrayList<Video> videoList =
                            JsonParser.parseMusicProgramInfo(WebApi.bytesToString((byte[])httpResult)
                                );

                        if (isRequestFromNet && videoList != null && videoList.size() > 0) {
                            isNeedToSetCache = true;
                        } else {
                            isNeedToSetCache = false;
                        }

                        asyncRequest.RequestComplete(
                            requestContext.getContext(),
                            videoList);

                    } else if (jsonType == JsonType.COMMON) {
                        // Json - 通用数据
                        asyncRequest.RequestComplete(
                            requestContext.getContext(),
                            JsonParser.parseJSONObject(WebApi.bytesToString((byte[])httpResult)));

                    } else if (jsonType == JsonType.COMMONTRELEVAN) {
                        // Json - 相关视频

                        ArrayList<Video> list =
                            JsonParser.parseCommonVideoInfoRelation(
                                bytesToString((byte[])httpResult)
                                );

                        if (isRequestFromNet && list != null && list.size() > 0) {
                            isNeedToSetCache = true;
                        } else {
                            isNeedToSetCache = false;
                        }

                        asyncRequest.RequestComplete(
                            requestContext.getContext(),
                            list);

                    } else if (jsonType == JsonType.COMMENTINFO) {
                        // 评论信息

                        ArrayList<Comment> list =
                            JsonParser.parseCommentInfo(bytesToString((byte[])httpResult));

                        if (isRequestFromNet && list != null && list.size() > 0) {
                            isNeedToSetCache = true;
                        } else {
                            isNeedToSetCache = false;
                        }

                        asyncRequest.RequestComplete(requestContext.getContext(), list);
                    } else if (jsonType == JsonType.COMMENT_NUM) {
                        // 评论数量
                        String num =
                            JsonParser.parseCommentNum(bytesToString((byte[])httpResult));
                        // The count is cached when it is not the empty string; a null num also
                        // passes this test and is passed on and cached.
                        if (isRequestFromNet && !"".equals(num)) {
                            isNeedToSetCache = true;
                        } else {
                            isNeedToSetCache = false;
                        }

                        asyncRequest.RequestComplete(requestContext.getContext(), num);
                    } else if (jsonType == JsonType.SENDANDREPLYCOMMRNT) {
                        // 发布与回复评论
                        String result =
                            JsonParser.parseCommentReture(bytesToString((byte[])httpResult));
                        // The reply to a posted or replied comment is cached when
                        // Utility.stringIsEmpty reports it non-empty.
                        if (isRequestFromNet && !Utility.stringIsEmpty(result)) {
                            isNeedToSetCache = true;
                        } else {
                            isNeedToSetCache = false;
                        }

                        asyncRequest.RequestComplete(requestContext.getContext(), result);

                    } else if (jsonType == JsonType.BLOCKBUSTERRELEVAN) {

                        ArrayList<Video> list =
                            JsonParser.parseBlockBusterVideoInfoRelation(
                                bytesToString((byte[])httpResult)
                                );

                        if (isRequestFromNet && list != null && list.size() > 0) {
                            isNeedToSetCache = true;
                        } else {
                            isNeedToSetCache = false;
                        }

                        asyncRequest.RequestComplete(
                            requestContext.getContext(),
                            list);

                    } else if (jsonType == JsonType.BLOCKBUSTERTHUMBURL) {

                        String result =
                            JsonParser.parseBlockBusterVideoInfoUrl(
                                bytesToString((byte[])httpResult)
                                );

                        if (isRequestFromNet && !Utility.stringIsEmpty(result)) {
                            isNeedToSetCache = true;
                        } else {
                            isNeedToSetCache = false;
                        }

                        asyncRequest.RequestComplete(
                            requestContext.getContext(),
                            result);

                    } else if (jsonType == JsonType.SEARCH) {

                        // 搜索结果
                        ArrayList<Episodes> result =
                            JsonParser.parseSearchResult(bytesToString((byte[])httpResult));

                        if (isRequestFromNet && result != null && result.size() > 0) {
                            isNeedToSetCache = true;
                        } else {
                            isNeedToSetCache = false;
                        }

                        asyncRequest.RequestComplete(
                            requestContext.getContext(),
                            result);
                    } else if (jsonType == JsonType.TOP) {

                        // 排行榜
                        ArrayList<Video> list = JsonParser.parseTopVideo(
                            bytesToString((byte[])httpResult)
                            );
                        if (isRequestFromNet && list != null && list.size() > 0) {
                            isNeedToSetCache = true;
                        } else {
                            isNeedToSetCache = false;
                        }

                        asyncRequest.RequestComplete(requestContext.getContext(), list);

                    } else if (jsonType == JsonType.LIVE_1) {

                        // 直播
                        ArrayList<LiveVideo> list = JsonParser.parseLiveVideo(
                            bytesToString((byte[])httpResult)
                            );
                        // Live lists, m3u8 addresses, EPG channels, search keywords and ads below
                        // are handed over without any caching decision, so they are never stored.
                        asyncRequest.RequestComplete(requestContext.getContext(), list);

                    } else if (jsonType == JsonType.LIVE_GETM3U8) {

                        // 直播
                        String m3u8 =
                            Video.parseLiveVideoM3u8(bytesToString((byte[])httpResult));
                        asyncRequest.RequestComplete(requestContext.getContext(), m3u8);

                    } else if (jsonType == JsonType.EPG) {

                        // epg 频道
                        ArrayList<EpgChannel> channel = JsonParser.parseEpgChannel(
                            bytesToString((byte[])httpResult)
                            );
                        asyncRequest.RequestComplete(requestContext.getContext(), channel);

                    } else if (jsonType == JsonType.SEARCHKEYWORDS) {

                        // 搜索关键字
                        ArrayList<String> keyword =
                            JsonParser.parseSearchKeywords(bytesToString((byte[])httpResult));
                        asyncRequest.RequestComplete(
                            requestContext.getContext(),
                            keyword);

                    } else if (jsonType == JsonType.PLAYHLV) {

                        // 播放列表

                        ArrayList<PlayItem> playList =
                            XmlParser.parsePlayList(bytesToString((byte[])httpResult));

                        if (isRequestFromNet && playList != null && playList.size() > 0) {
                            isNeedToSetCache = true;
                        } else {
                            isNeedToSetCache = false;
                        }

                        asyncRequest.RequestComplete(requestContext.getContext(), playList);

                    } else if (jsonType == JsonType.AD) {

                        // 广告

                        AdEntry adEntry =
                            XmlParser.parseAdEntry(bytesToString((byte[])httpResult));
                        asyncRequest.RequestComplete(requestContext.getContext(), adEntry);

                    } else if (jsonType == JsonType.MANUALCOMMENT) {

                        // 获取手动评论列表

                        ArrayList<Video> videoList =
                            XmlParser.parseManualVideos(bytesToString((byte[])httpResult,
                                "gb2312"));

                        // The manual list is decoded as gb2312 rather than with the platform
                        // charset; an unsupported charset makes bytesToString return null before
                        // parsing.
                        asyncRequest.RequestComplete(requestContext.getContext(), videoList);

                    } else if (jsonType == JsonType.UPLOAD) {

                        ArrayList<Video> videoList =
                            JsonParser.parseVideoUploadList(
                                bytesToString((byte[])httpResult)
                                );

                        if (isRequestFromNet && videoList != null && videoList.size() > 0) {
                            isNeedToSetCache = true;
                        } else {
                            isNeedToSetCache = false;
                        }

                        asyncRequest.RequestComplete(requestContext.getContext(), videoList);

                    } else if (jsonType == JsonType.UPLOAD_VIDEO) {

                        String result =
                            JsonParser.parseVideoUpload(
                                bytesToString((byte[])httpResult)
                                );

                        // Only null rules out caching here, so an empty string from a network
                        // fetch is still stored.
                        if (isRequestFromNet && result != null) {
                            isNeedToSetCache = true;
                        } else {
                            isNeedToSetCache = false;
                        }

                        asyncRequest.RequestComplete(requestContext.getContext(), result);

                    }

                    // 需要缓存到本地，并且是右网络加载的数据
                    if (isNeedToSetCache) {
                        // Stores the raw response bytes, not the parsed object, keyed by the URL
                        // kept in the RequestContext. A later queue call with the same URL replays
                        // them through this same parsing path.
                        DbUtil.setCache(requestContext.getUrl(), (byte[])httpResult);
                    }
                } catch (Exception e) {
                    // Any exception from parsing, a cast or the caller's own RequestComplete
                    // becomes an error callback with code 0 and an empty message. Afterwards the
                    // dialog is closed and the key removed either way.
                    asyncRequest.RequestError(requestContext.getContext(), 0, "");
                }

                // 关闭菊花
                closeProgressBar(httpContext);

                // 移除字典
                _contextMap.remove(httpContext);
            }

        }
    }

    /** 关闭ProgressBar */
    public void closeProgressBar(Object httpContext) {
        // The argument is not consulted: the single shared dialog is destroyed whichever request
        // finished. An exception from destroyProgressDialog is printed, and the field is still
        // cleared.
        if (_bufferProgressDialog != null) {
            try {
                _bufferProgressDialog.destroyProgressDialog(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clearing the field lets the next getInstance call create a new dialog.
            _bufferProgressDialog = null;
        }
    }

    // 请求失败回调
    @Override
    public void RequestError(Object httpContext, int errorCode, String errorMessage) {

        // 请求结束的话，关闭ProgressBar
        closeProgressBar(httpContext);

        // The dialog is closed before this lookup, so it closes even for unknown keys; any
        // exception below is caught and ignored.
        try {
            if (_contextMap.containsKey(httpContext)) {
                final RequestContext requestContext = _contextMap.get(httpContext);

                AsyncRequest asyncRequest = requestContext.getSource();
                if (asyncRequest == null) {
                    _contextMap.remove(httpContext);
                } else {

                    // The caller hears about the error first, and the key is removed before any
                    // notice is shown, so a retry has to register a new key.
                    asyncRequest.RequestError(requestContext.getContext(), errorCode, errorMessage);
                    _contextMap.remove(httpContext);

                    // 播放界面存在时不再显示后续提示
                    if (PlayerActivity.getInstance() != null) {
                        return;
                    }

                    // 根据不用错误，显示不同的消息。
                    if (errorCode == 3) {

                        // Error code 3 leads to a timeout notice, routed by displayToast using the
                        // last stored _context rather than the request's own token.
                        displayToast(_context);

                    } else {

                        JsonType jsonType = requestContext.getType();
                        // Only list requests shown on the main screen (recommended items, channel
                        // lists, top charts, search) get a retry offer; other types end with the
                        // caller's callback.
                        if (jsonType == JsonType.COMMENDITEMINFO ||
                            jsonType == JsonType.CHANNEL_DAPIAN ||
                            jsonType == JsonType.CHANNEL_DUANPIAN ||
                            jsonType == JsonType.CHANNEL_MUSIC ||
                            jsonType == JsonType.TOP ||
                            jsonType == JsonType.SEARCH) {

                            // Without a live main screen no retry is offered.
                            MainActivity m =
                                MainActivity.getCurrentInstance();
                            if (m != null) {
                                // what is REQUEST_RETRY and obj is the click listener; the main
                                // screen's handler decides where the listener is attached.
                                Message msg = new Message();
                                msg.what = REQUEST_RETRY;
                                msg.obj = new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        // On click, _context is reset to the current main screen,
                                        // so the new request's dialog is created with it.
                                        _context =
                                            MainActivity.getCurrentInstance();

                                        String url = requestContext.getUrl();

                                        // Re-registers the same URL, type, callback and token
                                        // under a new key, because the old key was removed; the
                                        // new request goes through queue and may be served from
                                        // cache.
                                        Integer context =
                                            makeRequestContext(url, requestContext.getType(),
                                                requestContext.getSource(),
                                                requestContext.getContext());
                                        queue(url, context);
                                    }
                                };
                                m.openViewHandler.sendMessage(msg);
                            }

                        }
                    }

                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * 显示Toast消息
     */
    private void displayToast(Context context) {
        // Routes a timeout notice by the kind of context. A non-Activity context asks the main
        // screen to refresh, a VideoInfoActivity or PlayerActivity gets the notice on its own
        // handler, and any other Activity gets it on the main screen's handler. Nothing happens
        // when no main screen exists or it is finishing.
        MainActivity m = MainActivity.getCurrentInstance();
        if (m != null && !m.isFinishing()) {
            if (context != null) {

                if (!(context instanceof Activity)) {
                    // A non-Activity context makes the main screen reload its index.
                    m.openViewHandler.sendEmptyMessage(MainActivity.MESSAGE_REFRESH_MAIN);
                } else if (context instanceof VideoInfoActivity) {

                    VideoInfoActivity videoInfoActivity = (VideoInfoActivity)context;
                    if (!videoInfoActivity.isFinishing()) {
                        // 请求超时
                        Message msg = new Message();
                        // VideoInfoActivity reads the code from arg1, while what stays 0.
                        msg.arg1 = REQUEST_TIMEOUT;
                        videoInfoActivity.getMessageListener().sendMessage(msg);
                    }
                } else if (context instanceof PlayerActivity) {

                    PlayerActivity playerActivity = (PlayerActivity)context;
                    if (!playerActivity.isFinishing()) {
                        // 请求超时
                        playerActivity.MessageListener.sendEmptyMessage(REQUEST_TIMEOUT);
                    }

                } else {

                    // 其他界面由主界面展示提示
                    m.openViewHandler.sendEmptyMessage(REQUEST_TIMEOUT);
                }
            } else {
                // With no context, calls itself with the main screen, which is non-null here, so
                // the recursion goes one level deep and lands in one of the Activity branches.
                displayToast(m);
            }
        }
    }

    /**
     * Draws random ints until one is not a current key, so each key is unique among pending
     * requests; a key may be negative or zero. Registers the context under that key and returns
     * it. Callers must queue with this same key, because results are matched only by it.
     */
    public static Integer makeRequestContext(
        String url,
        JsonType jsonType,
        AsyncRequest asyncRequest,
        Object context) {

        Integer httpContext = 0;

        do {
            httpContext = _random.nextInt();

        } while (_contextMap.containsKey(httpContext));

        RequestContext requestContext =
            new RequestContext(
                url,
                jsonType,
                asyncRequest,
                context);

        // The entry stays until RequestComplete or RequestError handles the key, or until clear()
        // empties the map.
        _contextMap.put(httpContext, requestContext);

        return httpContext;
    }

    /**
     * Each request method follows the same order: store the context for the dialog, build the URL,
     * register a key with the response type, then queue. This way the key exists before any result
     * can come back.
     */
    public static void getCommendImageList(
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {

        _context = context;

        // 获取首页焦点图
        String url =
            String.format(
                Setting.getCommendFocusImageUrl()
                );

        // Registering before queue matters because a cached reply is delivered by key through
        // messageHandler.
        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.COMMENDFOCUSIMAGE,
                asyncRequest,
                obj);

        queue(url, httpContext);
    }

    /**
     * Same pattern as getCommendImageList. These list responses are cached when non-empty and, on
     * failure, are among the types offered a retry.
     */
    public static void getCommendItemList(
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {

        _context = context;

        // 获取首页普通影片列表
        String url =
            String.format(
                Setting.getCommendFocusItemUrl()
                );

        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.COMMENDITEMINFO,
                asyncRequest,
                obj);

        queue(url, httpContext);

    }

    // 获取手动评论列表
    public static void getManualCommentItemList(
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {

        _context = context;

        // The URL from Setting is used as given, without String.format.
        String url =
            Setting.getManualCommendItemListUrl();

        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.MANUALCOMMENT,
                asyncRequest,
                obj);

        queue(url, httpContext);

    }

    public static void getLiveVideoList(
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {

        _context = context;

        // Live lists are parsed as LiveVideo items and never cached.
        String url = Setting.getLiveUrl();

        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.LIVE_1,
                asyncRequest,
                obj);

        queue(url, httpContext);

    }

    // 直播节目m3u8地址
    public static void getLiveVideoM3u8(
        int id,
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {
        _context = context;

        // Setting turns the numeric id into the URL; responses of this type are never cached.
        String url = Setting.getLiveVideoM3u8(id);

        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.LIVE_GETM3U8,
                asyncRequest,
                obj);

        queue(url, httpContext);
    }

    // 获取EPG频道
    public static void getEpgChannelList(
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {
        _context = context;

        // EPG channel lists are parsed into EpgChannel items and never cached.
        String url = Setting.getEpgUrl();

        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.EPG,
                asyncRequest,
                obj);

        queue(url, httpContext);
    }

    public static void getChannelMusicList(
        ChannelFilter styledFilter,
        ChannelFilter areaFilter,
        ChannelFilter ageFilter,
        ChannelFilter musicTypeFilter,
        ChannelFilter musicianFilter,
        SortType sortType,
        int start,
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {

        _context = context;
        // Setting builds the template from the five filters and the sort type, and start is the
        // only format argument; for example, start 0 asks for the list from its first item.
        String url =
            String.format(
                Setting.getChannelMusicUrl(styledFilter,
                    areaFilter,
                    ageFilter,
                    musicTypeFilter,
                    musicianFilter,
                    sortType),

                start
                );

        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.CHANNEL_MUSIC,
                asyncRequest,
                obj);

        queue(url, httpContext);

    }

    /**
     * Builds a list URL by channel. The movie, teleplay, arts, cartoon and JLP channels get a
     * leftid parameter and the CHANNEL_DAPIAN parser. News, sports, playgame, funny, paike,
     * softvideo, fashion, childcare, GKK and economic use their own argument lists and
     * CHANNEL_DUANPIAN.
     */
    public static void getChannelCategoryList(
        int channelId,
        ChannelFilter channelFilter,
        SortType sortType,
        int start,
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {
        _context = context;

        Integer httpContext = 0;

        String url = "";

        // Sort code for the templates in the first five branches: 1 for SortType.TIME, 2 for
        // anything else, including null.
        int sort = 0;
        if (sortType == SortType.TIME) {

            sort = 1;

        } else {

            sort = 2;
        }

        // Each of the next five branches formats the template with the converted channel name,
        // start and sort. Without a filter, leftid names the channel's index; with one, it is
        // parameterName-parameterValue, so a filter with name a and value b on MOVIE appends
        // &leftid=a-b.
        if (channelId == ChannelType.MOVIE) {

            if (channelFilter == null) {

                url =
                    String.format(
                        Setting.getChannelURL(channelId, channelFilter)
                            + "&leftid=movie-index",
                        ChannelType.convert(channelId),
                        start,
                        sort
                        );
            } else {

                // 添加leftid参数
                url =
                    String.format(
                        Setting.getChannelURL(channelId, channelFilter)
                            + "&leftid=" + channelFilter.getParameterName()
                            + "-" + channelFilter.getParameterValue(),
                        ChannelType.convert(channelId),
                        start,
                        sort
                        );

            }

            httpContext =
                makeRequestContext(
                    url,
                    JsonType.CHANNEL_DAPIAN,
                    asyncRequest,
                    obj);

        } else if (channelId == ChannelType.TELEPLAY) {

            if (channelFilter == null) {

                url =
                    String.format(
                        Setting.getChannelURL(channelId, channelFilter)
                            + "&leftid=teleplay-index",
                        ChannelType.convert(channelId),
                        start,
                        sort
                        );
            } else {

                // 添加leftid参数
                url =
                    String.format(
                        Setting.getChannelURL(channelId, channelFilter)
                            + "&leftid=" + channelFilter.getParameterName()
                            + "-" + channelFilter.getParameterValue(),
                        ChannelType.convert(channelId),
                        start,
                        sort
                        );

            }

            httpContext =
                makeRequestContext(
                    url,
                    JsonType.CHANNEL_DAPIAN,
                    asyncRequest,
                    obj);

        } else if (channelId == ChannelType.ARTS) {

            if (channelFilter == null) {

                url =
                    String.format(
                        Setting.getChannelURL(channelId, channelFilter)
                            + "&leftid=arts-index",
                        ChannelType.convert(channelId),
                        start,
                        sort
                        );
            } else {

                // 添加leftid参数
                url =
                    String.format(
                        Setting.getChannelURL(channelId, channelFilter)
                            + "&leftid=" + channelFilter.getParameterName()
                            + "-" + channelFilter.getParameterValue(),
                        ChannelType.convert(channelId),
                        start,
                        sort
                        );

            }

            httpContext =
                makeRequestContext(
                    url,
                    JsonType.CHANNEL_DAPIAN,
                    asyncRequest,
                    obj);

        }

        else if (channelId == ChannelType.CARTOON) {

            if (channelFilter == null) {

                url =
                    String.format(
                        Setting.getChannelURL(channelId, channelFilter)
                            + "&leftid=cartoon-index",
                        ChannelType.convert(channelId),
                        start,
                        sort
                        );
            } else {

                // 添加leftid参数
                url =
                    String.format(Setting.getChannelURL(channelId, channelFilter)
                        + "&leftid=" + channelFilter.getParameterName()
                        + "-" + channelFilter.getParameterValue(),
                        ChannelType.convert(channelId)
                        ,
                        start,
                        sort
                        );

            }

            httpContext =
                makeRequestContext(
                    url,
                    JsonType.CHANNEL_DAPIAN,
                    asyncRequest,
                    obj);

        }

        else if (channelId == ChannelType.JLP) {

            if (channelFilter == null) {

                url =
                    String.format(
                        Setting.getChannelURL(channelId, channelFilter)
                            + "&leftid=documentary-index",
                        ChannelType.convert(channelId),
                        start,
                        sort
                        );

            } else {

                // 添加leftid参数
                url =
                    String.format(
                        Setting.getChannelURL(channelId, channelFilter)
                            + "&leftid=" + channelFilter.getParameterName()
                            + "-" + channelFilter.getParameterValue(),
                        ChannelType.convert(channelId),
                        start,
                        sort
                        );

            }

            httpContext =
                makeRequestContext(
                    url,
                    JsonType.CHANNEL_DAPIAN,
                    asyncRequest,
                    obj);

        } else if (channelId == ChannelType.NEWS ||
            channelId == ChannelType.SPORTS ||
            channelId == ChannelType.PLAYGAME ||
            channelId == ChannelType.FUNNY ||
            channelId == ChannelType.PAIKE ||
            channelId == ChannelType.SOFTVIDEO) {

            // Templates here take different arguments. NEWS without a filter gets a fixed category
            // and an empty value before start. SPORTS and PLAYGAME without a filter get an empty
            // value and start, and the other channels without a filter get only start. NEWS with a
            // filter gets name, value and start, and the rest get value and start. The sort code
            // is not passed in this branch.
            if (channelFilter == null && channelId == ChannelType.NEWS) {

                url =
                    String.format(
                        Setting.getChannelURL(channelId, channelFilter)
                        ,
                        "xwzx",
                        "",
                        start
                        );

            } else if (channelFilter == null) {

                if (channelId == ChannelType.SPORTS ||
                    channelId == ChannelType.PLAYGAME) {
                    url =
                        String.format(
                            Setting.getChannelURL(channelId, channelFilter)
                            , "", start
                            );
                } else {
                    url =
                        String.format(
                            Setting.getChannelURL(channelId, channelFilter)
                            , start
                            );
                }

            } else if (channelId == ChannelType.NEWS) {

                url =
                    String.format(
                        Setting.getChannelURL(channelId, channelFilter)
                        , channelFilter.getParameterName()
                        , channelFilter.getParameterValue()
                        , start
                        );

            } else {
                url =
                    String.format(
                        Setting.getChannelURL(channelId, channelFilter),
                        channelFilter.getParameterValue(),
                        start
                        );

            }

            httpContext =
                makeRequestContext(
                    url,
                    JsonType.CHANNEL_DUANPIAN,
                    asyncRequest,
                    obj);

        } else if (channelId == ChannelType.FASHION || channelId == ChannelType.CHILDCARE ||
            channelId == ChannelType.GKK || channelId == ChannelType.ECONOMIC) {

            // These channels format with the filter value, or an empty string when there is no
            // filter, followed by start; channelFilter may be null here.
            url =
                String.format(
                    Setting.getChannelURL(channelId, channelFilter),
                    channelFilter == null ? ""
                        : channelFilter.getParameterValue(),
                    start
                    );

            httpContext =
                makeRequestContext(
                    url,
                    JsonType.CHANNEL_DUANPIAN,
                    asyncRequest,
                    obj);

        }

        // The random suffix is added after the key was registered. The RequestContext, and with it
        // the retry URL and the cache write, keeps the URL without the suffix, while queue
        // receives the suffixed one. If no channel matched, url is still empty, no key was
        // registered and queue receives key 0.
        if (url.length() > 0) {
            url = url + "&rnd=" + _random.nextFloat();
        }

        queue(url, httpContext);

    }

    /** 评论视频信息 */
    public static void getCommentVideoInfo(
        String url,
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {

        // The caller supplies the URL. The reply is parsed as generic JSON, which is never cached.
        _context = context;

        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.COMMON,
                asyncRequest,
                obj);

        queue(url, httpContext);
    }

    /** 获取评论信息 */
    public static void getCommentInfo(
        String channel,
        String newsId,
        int page,
        AsyncRequest asyncRequest,
        Object obj) {

        // Does not set _context, so the dialog and any notice use the context of the last request
        // that did. The template takes channel, news id and page, in that order.
        String url =
            String.format(
                Setting.getCommentUrl(),
                channel,
                newsId,
                page
                );
        // Logs the full URL at debug level under the tag test.
        Log.d("test", "url = " + url);

        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.COMMENTINFO,
                asyncRequest,
                obj);

        queue(url, httpContext);
    }

    /** 获取评论数量 */
    public static void getCommentNum(
        String chennel,
        String newsId,
        int page,
        AsyncRequest asyncRequest,
        Object obj) {

        // Uses the same template and arguments as getCommentInfo; only the registered type
        // differs, so the reply is parsed for a count instead of a list.
        String url =
            String.format(
                Setting.getCommentUrl(),
                chennel,
                newsId,
                page
                );
        Log.d("test", "url = " + url);
        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.COMMENT_NUM,
                asyncRequest,
                obj);

        queue(url, httpContext);
    }

    /** 发表评论 */
    public static void sendComment(
        String channel,
        String newId,
        String content,
        String ticket,
        AsyncRequest asyncRequest,
        Object obj) {
        // The arguments are formatted into the URL as given, with no URL encoding in this method,
        // in the order channel, news id, content, last parameter.
        String url =
            String.format(
                Setting.getSendCommentUrl(),
                channel,
                newId,
                content,
                ticket
                );
        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.SENDANDREPLYCOMMRNT,
                asyncRequest,
                obj);
        queue(url, httpContext);
    }

    /** 回复他人评论 */
    public static void replyComment(
        String channel,
        String newId,
        String content,
        String ticket,
        String pid,
        AsyncRequest asyncRequest,
        Object obj) {
        // Unlike sendComment, pid comes before the final parameter in the format arguments.
        String url =
            String.format(
                Setting.getReplyCommentUrl(),
                channel,
                newId,
                content,
                pid,
                ticket
                );
        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.SENDANDREPLYCOMMRNT,
                asyncRequest,
                obj);
        queue(url, httpContext);
    }

    // 获取视频信息（大片 / 短片）
    public static void getVideoInfo(
        Boolean isDaPian,
        String url,
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {

        _context = context;
        // isDaPian chooses the parser: VIDEOINFO for true, and COMMONVIDEOINFO for false, which
        // treats a {"result":0} body as null. A null Boolean fails on unboxing.
        if (isDaPian) {
            Integer httpContext =
                makeRequestContext(
                    url,
                    JsonType.VIDEOINFO,
                    asyncRequest,
                    obj);

            queue(url, httpContext);
        } else {
            Integer httpContext =
                makeRequestContext(
                    url,
                    JsonType.COMMONVIDEOINFO,
                    asyncRequest,
                    obj);

            queue(url, httpContext);
        }
    }

    // 获取视频信息（大片 / 短片） - 相关推荐列表
    public static void getVideoInfo_relevan(
        String alias,
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {

        _context = context;

        // Setting.getCommontUrl turns the alias into the URL; the related list is cached when
        // non-empty.
        String url = Setting.getCommontUrl(alias);

        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.COMMONTRELEVAN,
                asyncRequest,
                obj);

        queue(url, httpContext);
    }

    // 获取视频信息（大片 / 短片）- 相关推荐
    public static void getVideoInfo_blockbuste(
        String keyword,
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {

        _context = context;

        String url = Setting.getBlockbusteUrl(keyword);

        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.BLOCKBUSTERRELEVAN,
                asyncRequest,
                obj);

        queue(url, httpContext);
    }

    // 获取视频信息（大片 / 短片）- 相关推荐缩略图
    public static void getVideoInfo_blockbusteThumbUrl(
        String url,
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {

        _context = context;

        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.BLOCKBUSTERTHUMBURL,
                asyncRequest,
                obj);

        queue(url, httpContext);
    }

    /**
     * The caller receives a URL string parsed by Video.parseVideoUrl, cached when non-empty; an
     * empty server reply reaches the caller as an error.
     */
    public static void getVideoUrl(
        String url,
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {

        _context = context;

        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.VIDEOURL,
                asyncRequest,
                obj);

        queue(url, httpContext);
    }

    /** 通用请求，不经过缓存 */
    public static void getCommonUrl(
        String url,
        Context context,
        AsyncRequest asyncRequest,
        Object obj,
        int connectTimout,
        int readTimout) {

        _context = context;

        // Fetches go straight to WebRequest with the given timeouts, skipping the cache lookup in
        // queue.
        WebRequest webRequest = new WebRequest(QUEUENAME);

        // Without a callback, nothing is registered and key 0 is queued with no callback. With
        // one, the reply goes through RequestComplete as generic JSON.
        if (asyncRequest != null) {

            Integer httpContext =
                makeRequestContext(
                    url,
                    JsonType.COMMON,
                    asyncRequest,
                    obj);
            webRequest.queue(url,
                getInstance(),
                httpContext,
                connectTimout,
                readTimout);
        } else {
            webRequest.queue(url,
                null,
                Integer.valueOf(0),
                connectTimout,
                readTimout);
        }

    }

    // 搜索
    public static void searchVideo(
        String keyword,
        int page,
        SearchFilterType filterType,
        SearchSortType sortType,
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {

        _context = context;

        // The offset is results-per-page times page: if getResultCount returned 20, page 2 would
        // give 40. The one-argument URLEncoder.encode uses the platform default charset.
        String url =
            String.format(
                Setting.getSearchUrl(filterType, sortType),
                URLEncoder.encode(keyword),
                Setting.getResultCount() * page
                );
        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.SEARCH,
                asyncRequest,
                obj);

        queue(url, httpContext);

    }

    // 获取搜索关键字
    public static void getSearchKeywords(
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {

        _context = context;

        // Keyword lists are parsed as strings and never cached.
        String url = Setting.getSearchKeywordsUrl();
        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.SEARCHKEYWORDS,
                asyncRequest,
                obj);
        queue(url, httpContext);
    }

    // 获取排行榜数据
    public static void getTopVideo(
        int channelId,
        TopType type,
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {

        _context = context;

        String url =
            String.format(
                Setting.getTopUrl(channelId, type),
                Setting.getResultCount()
                );

        // If Setting has no URL for this channel and type, the caller is told at once with a null
        // result and nothing is registered or queued; asyncRequest must be non-null here.
        if (Utility.stringIsEmpty(url)) {
            asyncRequest.RequestComplete(obj, null);
        } else {

            Integer httpContext =
                makeRequestContext(
                    url,
                    JsonType.TOP,
                    asyncRequest,
                    obj);

            queue(url, httpContext);
        }
    }

    // 获取播放列表
    public static void getPlayList(
        int id,
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {
        _context = context;
        // The playlist reply is parsed as XML and cached when it has at least one item.
        String url = Setting.getPlayListUrl(id);
        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.PLAYHLV,
                asyncRequest,
                obj);
        queue(url, httpContext);
    }

    // 获取广告
    public static void getAdEntry(
        String url,
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {
        _context = context;

        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.AD,
                asyncRequest,
                obj);
        WebRequest webRequest = new WebRequest(QUEUENAME);
        // Skips the cache and passes 5000 for both the connect and read timeouts.
        webRequest.queue(url, getInstance(), httpContext, 5000, 5000);
    }

    // 获取上传的视频列表
    public static void getUploadVideoList(
        int pageIndex,
        int limit,
        String uuid,
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {
        _context = context;

        String url = Setting.getUploadUrl(pageIndex, limit, uuid);

        // An empty URL completes at once with null instead of registering and queuing.
        if (Utility.stringIsEmpty(url)) {
            asyncRequest.RequestComplete(obj, null);
        } else {

            Integer httpContext =
                makeRequestContext(
                    url,
                    JsonType.UPLOAD,
                    asyncRequest,
                    obj);

            queue(url, httpContext);
        }
    }

    // 获取上传的视频
    public static void getUploadVideo(
        String url,
        Context context,
        AsyncRequest asyncRequest,
        Object obj) {
        _context = context;
        // The parsed string is cached whenever it is non-null.
        Integer httpContext =
            makeRequestContext(
                url,
                JsonType.UPLOAD_VIDEO,
                asyncRequest,
                obj);
        queue(url, httpContext);
    }

    /**
     * Every cached request path goes through here, and fetching the instance first also creates
     * the progress dialog if needed. Comment-page URLs always go to the network. Other URLs with a
     * cache entry are replayed with REQUEST_FROMCACHE after 10 ms, so the calling method returns
     * before its callback runs, as it does for network results.
     */
    private static void queue(String url, Object httpContext) {
        WebApi service = getInstance();

        // Looked up before the comment check, even for URLs that then skip the cache.
        byte[] cacheBytes = DbUtil.getCache(url);


        /**
         * 评论总是从网络获取最新的数据
         */
        if (url.contains("comment5.news.sina.com.cn/page/info")) {
            WebRequest webRequest = new WebRequest(QUEUENAME);
            webRequest.queue(url, service, httpContext);
        } else {
            // On a cache hit, no network request is made for this key.
            if (cacheBytes != null) {

                Message msg = new Message();
                msg.what = WebApi.REQUEST_FROMCACHE;
                // httpContext must be the Integer key from makeRequestContext; the cast fails for
                // anything else.
                msg.arg1 = (Integer)httpContext;
                Bundle data = new Bundle();
                data.putByteArray("data", cacheBytes);
                msg.setData(data);

                // The cached bytes travel in the Bundle, so the handler needs only the key to find
                // the RequestContext.
                service.messageHandler.sendMessageDelayed(msg, 10);
            } else {
                WebRequest webRequest = new WebRequest(QUEUENAME);
                webRequest.queue(url, service, httpContext);
            }
        }
    }

    /**
     * Created with the default Handler constructor, so it runs on the looper of the thread that
     * first built the instance; it handles only REQUEST_FROMCACHE.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case REQUEST_FROMCACHE:
                    // A key removed in the meantime, for example by clear, finds no context, and
                    // the cached bytes are dropped.
                    RequestContext requestContext = _contextMap.get(msg.arg1);
                    if (requestContext != null) {

                        // Marking the replay stops RequestComplete from writing the same bytes
                        // back to the cache.
                        requestContext.setFromCache(true);

                        Bundle bundle = msg.getData();
                        final byte[] cacheBytes = bundle.getByteArray("data");
                        // Uses the same completion path as a network result, with the stored key.
                        RequestComplete(msg.arg1, cacheBytes);

                    }

                    break;
            }

        }
    };

    /**
     * Per-request record kept in the key map: the URL used for cache writes and retries, the
     * response type, the caller's callback and the caller's token. Only _fromCache changes after
     * construction.
     */
    private static class RequestContext {
        private String _url;
        private Object _context;
        private AsyncRequest _source;
        private JsonType _type;
        /**
         * False for network results; messageHandler sets it before a cache replay.
         */
        private boolean _fromCache = false;

        public RequestContext(
            String url,
            JsonType jsonType,
            AsyncRequest asyncRequest,
            Object context) {

            _url = url;
            _type = jsonType;
            _context = context;
            _source = asyncRequest;
        }

        public String getUrl() {
            return _url;
        }

        /**
         * The caller's token, handed back unchanged as the first argument of every callback.
         */
        public Object getContext() {
            return _context;
        }

        public AsyncRequest getSource() {
            return _source;
        }

        public JsonType getType() {
            return _type;
        }

        public boolean getFromCache() {
            return _fromCache;
        }

        /**
         * 设置是否为从本地缓存取得的数据
         */
        public void setFromCache(boolean value) {
            _fromCache = value;
        }
    }

    /**
     * Decodes with the platform default charset; null input gives null.
     */
    public static String bytesToString(byte[] bytes) {
        String result = null;
        if (bytes == null) {
            result = null;
        } else {
            result = new String(bytes, 0, bytes.length);
        }

        return result;
    }

    /**
     * Returns null both for null bytes and for an unsupported charset name, whose exception is
     * only printed.
     */
    public static String bytesToString(byte[] bytes, String charset) {
        String result = null;
        if (bytes == null) {
            result = null;
        } else {
            try {
                result = new String(bytes, 0, bytes.length, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
