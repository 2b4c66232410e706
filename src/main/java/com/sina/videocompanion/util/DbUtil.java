/*
 * Keeps the app's local SQLite data behind static helpers over three tables: a response cache
 * keyed by URL (CacheTable), channel filter options (ChannelFilterTable), and the user's video
 * lists (Video), where each row's Type column holds the ordinal of a UserVideoType. Every public
 * method obtains its own handle from getWritableDB or getReadableDB and closes it before returning
 * on its normal path, so no connection is shared between calls. Both getters return null when
 * DatabaseHelper has no instance or opening throws SQLiteException, and each caller then skips its
 * work and returns its empty, null or default result. Channel filters come from the table when it
 * has matching rows and otherwise from the hard-coded lists in getDefaultChannelFilter, whose
 * filter-type keys are the names getChannelFilterType returns for each channel.
 */
package com.sina.videocompanion.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.sina.videocompanion.model.ChannelFilter;
import com.sina.videocompanion.model.Video;

import java.util.ArrayList;

/**
 * 数据库访问类
 */
public class DbUtil {
    /**
     * Each call adds one row and never replaces an earlier row for the same url, so repeated calls
     * leave several rows for one key. The time column is stamped with wall-clock milliseconds so
     * checkCache can age the row out later.
     */
    public static void setCache(String url, byte[] jsonString) {
        SQLiteDatabase database = getWritableDB();

        if (database != null) {
            ContentValues cacheContent = new ContentValues();
            cacheContent.put("cacheUrl", url);
            cacheContent.put("cacheJsonString", jsonString);
            cacheContent.put("time", System.currentTimeMillis());
            // The byte array goes into cacheJsonString as a blob, and getCache reads it back with
            // getBlob. The insert result is not checked here.
            database.insert("CacheTable", null, cacheContent);

            // The handle is closed after every write, so each cache call opens the database again
            // through getWritableDB.
            database.close();
        }
    }

    /**
     * Returns the first stored blob whose cacheUrl equals url, or null when nothing matches or the
     * database cannot be opened. Age is not checked here: a row stays readable until checkCache or
     * a delete removes it.
     */
    public static byte[] getCache(String url) {
        byte[] cacheContentByte = null;
        SQLiteDatabase database = getReadableDB();
        if (database != null) {
            // Loads the whole table with no selection and no ordering, and the URL match is done
            // in Java by the loop below rather than in SQL.
            Cursor cursor = database.query("CacheTable", null, null, null, null, null, null);

            int count = cursor.getCount();
            // Walks rows by index using the count taken before the loop; with three rows it tries
            // positions 0, 1 and 2 and stops early at the first match.
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                String cacheUrl = cursor.getString(cursor.getColumnIndex("cacheUrl"));
                // Rows with a null cacheUrl are skipped. A null url argument matches nothing,
                // because String.equals(null) is false, so the method then returns null.
                if (cacheUrl != null && cacheUrl.equals(url)) {
                    cacheContentByte = cursor.getBlob(cursor.getColumnIndex("cacheJsonString"));
                    break;
                }
            }

            // The cursor is released before the database so the handle is not closed while the
            // cursor still reads from it.
            cursor.close();
            database.close();
        }
        return cacheContentByte;
    }

    /**
     * Removes every row whose cacheUrl equals url exactly, so duplicates left by setCache all go
     * at once.
     */
    public static void deleteCacheByUrl(String url) {
        SQLiteDatabase database = getWritableDB();

        if (database != null) {
            database.delete("CacheTable", "cacheUrl=?", new String[] {
                url
            });

            database.close();
        }
    }

    /**
     * Prunes the cache by age in a single DELETE. Only checkCache removes stale rows; getCache
     * itself never looks at the time column.
     */
    public static void checkCache() {
        SQLiteDatabase database = getWritableDB();
        if (database != null) {
            // The cutoff is in milliseconds. For example, with getCacheSeconds() at 3600 the
            // cutoff is now minus 3,600,000 ms, and every row whose time is at or before it is
            // deleted. Stored times come from System.currentTimeMillis() in setCache, so both
            // sides use the same clock.
            long time = System.currentTimeMillis() - Setting.getCacheSeconds() * 1000;
            // Rows whose time is strictly after the cutoff survive, so an entry written one
            // millisecond after the cutoff stays for another full period.
            database.delete("CacheTable", "time<=?", new String[] {
                Long.toString(time)
            });
            database.close();
        }
    }

    /**
     * Empties CacheTable. Unlike the other cache methods, any exception from opening or deleting
     * is caught and dropped here, so the call returns normally and the table may be left as it
     * was.
     */
    public static void deleteAllCache() {
        try {
            SQLiteDatabase database = getWritableDB();
            if (database != null) {
                database.delete("CacheTable", null, null);
                database.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 查询频道筛选条件
     */
    public static ArrayList<ChannelFilter> queryChannelFilter(int channelType, String filterType) {
        // Stays null when the database cannot be opened, and that null sends control to the
        // default list below.
        ArrayList<ChannelFilter> filterList = null;

        SQLiteDatabase database = getReadableDB();
        if (database != null) {
            filterList = new ArrayList<ChannelFilter>();

            // Matches channelType, bound as its decimal string, and filterType exactly. Rows come
            // back in table order because no ORDER BY is given.
            Cursor cursor = database.query("ChannelFilterTable", null, "channelType=? and filterType=?", new String[] {
                    Integer.toString(channelType), filterType
            }, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ChannelFilter channelFilter = new ChannelFilter();
                    // channelType comes from the argument, not from a column. The WHERE clause
                    // already limited the rows to this channel.
                    channelFilter.setChannelType(channelType);
                    channelFilter
                            .setFilterName(cursor.getString(cursor.getColumnIndex("filterName")));
                    channelFilter
                            .setFilterType(cursor.getString(cursor.getColumnIndex("filterType")));
                    channelFilter
                            .setParameterName(cursor.getString(cursor.getColumnIndex("parameterName")));
                    channelFilter
                            .setParameterValue(cursor.getString(cursor.getColumnIndex("parameterValue")));
                    filterList.add(channelFilter);
                }
            }

            database.close();
        }

        // 如果数据库中没有记录，则返回默认的频道筛选记录
        if (filterList == null || filterList.size() == 0) {
            // Both an unopenable database and an empty result land here, and
            // getDefaultChannelFilter never returns null, so this method always returns a non-null
            // list. That list can still be empty for combinations that have no defaults.
            filterList = getDefaultChannelFilter(channelType, filterType);
        }

        return filterList;
    }

    /**
     * 根据频道类型，返回频道对应的筛选类型
     */
    public static String[] getChannelFilterType(int channelType) {
        String[] array = null;
        // Maps a channel to the ordered filter-type names shown for it. These names are the keys
        // that queryChannelFilter and getDefaultChannelFilter match on; for example, MOVIE yields
        // 类型, 地区 and 年份, and getDefaultChannelFilter has a branch for each of them.
        switch (channelType) {
            case ChannelType.NEWS: // 新闻
                array = new String[] {
                        "新闻"
                };
                break;

            // MUSIC is the only channel here with five filter types, and getDefaultChannelFilter
            // has one music branch for each of the five names.
            case ChannelType.MUSIC: // 音乐
                array = new String[] {
                        "风格", "地区", "年代", "类别", "版本"
                };
                break;
            case ChannelType.CARTOON: // 动漫
                array = new String[] {
                        "类型", "地区", "年份"
                };
                break;

            case ChannelType.MOVIE: // 电影
                array = new String[] {
                        "类型", "地区", "年份"
                };
                break;

            case ChannelType.TELEPLAY: // 电视剧
                array = new String[] {
                        "类型", "地区", "年份"
                };
                break;

            case ChannelType.ARTS: // 综艺
                array = new String[] {
                        "类型", "地区", "年份"
                };
                break;

            case ChannelType.SPORTS: // 体育
                array = new String[] {
                    "体育"
                };
                break;

            case ChannelType.PLAYGAME: // 娱乐
                array = new String[] {
                    "娱乐"
                };
                break;

            // JLP offers only 类型, which matches the single JLP branch in getDefaultChannelFilter.
            case ChannelType.JLP: // 纪录片
                array = new String[] {
                    "类型"
                };
                break;

            case ChannelType.FUNNY: // 搞笑
                array = new String[] {
                    "搞笑"
                };
                break;

            case ChannelType.FASHION: // 时尚
                array = new String[] {
                    "时尚"
                };
                break;

            case ChannelType.PAIKE: // 拍客
                array = new String[] {
                    "拍客"
                };
                break;

            case ChannelType.SOFTVIDEO: // 微视频
                array = new String[] {
                    "微视频"
                };
                break;

            default:
                break;
        }
        // Unknown channel types get an empty array instead of null, so callers can loop over the
        // result without checking it first.
        if (array == null) {
            array = new String[] {};
        }
        return array;
    }

    /**
     * 获取默认的频道筛选记录
     */
    public static ArrayList<ChannelFilter> getDefaultChannelFilter(int channelType, String type) {
        // Builds a new list on every call, so callers may change it freely. A channel or type with
        // no branch below gives an empty list. In every non-empty list the first entry is named
        // 全部, so index 0 is always the unfiltered choice.
        ArrayList<ChannelFilter> array = new ArrayList<ChannelFilter>();
        if (channelType == ChannelType.MOVIE) { // 电影
            // In the movie and teleplay lists the 全部 entry carries its own parameter pair, the
            // channel word plus index. The remaining entries all share the name type and take
            // ascending numeric values from 1 to 25.
            if (type == "类型") {
                array.add(new ChannelFilter(12, "类型", "全部", "movie", "index"));
                array.add(new ChannelFilter(12, "类型", "剧情", "type", "1"));
                array.add(new ChannelFilter(12, "类型", "喜剧", "type", "2"));
                array.add(new ChannelFilter(12, "类型", "爱情", "type", "3"));
                array.add(new ChannelFilter(12, "类型", "动作", "type", "4"));
                array.add(new ChannelFilter(12, "类型", "惊悚", "type", "5"));
                array.add(new ChannelFilter(12, "类型", "犯罪", "type", "6"));
                array.add(new ChannelFilter(12, "类型", "恐怖", "type", "7"));
                array.add(new ChannelFilter(12, "类型", "冒险", "type", "8"));
                array.add(new ChannelFilter(12, "类型", "家庭", "type", "9"));
                array.add(new ChannelFilter(12, "类型", "伦理", "type", "10"));
                array.add(new ChannelFilter(12, "类型", "动画 ", "type", "11"));
                array.add(new ChannelFilter(12, "类型", "悬疑", "type", "12"));
                array.add(new ChannelFilter(12, "类型", "短片", "type", "13"));
                array.add(new ChannelFilter(12, "类型", "战争", "type", "14"));
                array.add(new ChannelFilter(12, "类型", "歌舞 ", "type", "15"));
                array.add(new ChannelFilter(12, "类型", "传记", "type", "16"));
                array.add(new ChannelFilter(12, "类型", "历史", "type", "17"));
                array.add(new ChannelFilter(12, "类型", "古装", "type", "18"));
                array.add(new ChannelFilter(12, "类型", "运动", "type", "19"));
                array.add(new ChannelFilter(12, "类型", "武侠", "type", "20"));
                array.add(new ChannelFilter(12, "类型", "儿童", "type", "21"));
                array.add(new ChannelFilter(12, "类型", "青春", "type", "22"));
                array.add(new ChannelFilter(12, "类型", "纪实", "type", "23"));
                array.add(new ChannelFilter(12, "类型", "科幻魔幻", "type", "24"));
                array.add(new ChannelFilter(12, "类型", "黑色幽默", "type", "25"));
            } else if (type == "地区") {
                // Area values are the same across channels: 韩国 is 5 here and also in the teleplay
                // list, even though teleplay shows it after 日本. List order is the display order,
                // and the value is what identifies the area.
                array.add(new ChannelFilter(12, "地区", "全部", "movie", "index"));
                array.add(new ChannelFilter(12, "地区", "大陆", "area", "1"));
                array.add(new ChannelFilter(12, "地区", "香港", "area", "2"));
                array.add(new ChannelFilter(12, "地区", "台湾", "area", "3"));
                array.add(new ChannelFilter(12, "地区", "美国", "area", "4"));
                array.add(new ChannelFilter(12, "地区", "韩国", "area", "5"));
                array.add(new ChannelFilter(12, "地区", "欧洲", "area", "6"));
                array.add(new ChannelFilter(12, "地区", "日本", "area", "7"));
                array.add(new ChannelFilter(12, "地区", "其他", "area", "8"));
            } else if (type == "年份") {
                // The year options are fixed literals plus an earlier bucket. They are not
                // computed from the current date, so adding a newer year means editing each
                // channel's year list.
                array.add(new ChannelFilter(12, "年份", "全部", "movie", "index"));
                array.add(new ChannelFilter(12, "年份", "2011", "year", "2011"));
                array.add(new ChannelFilter(12, "年份", "2010", "year", "2010"));
                array.add(new ChannelFilter(12, "年份", "2009", "year", "2009"));
                array.add(new ChannelFilter(12, "年份", "2008", "year", "2008"));
                array.add(new ChannelFilter(12, "年份", "更早", "year", "earlier"));
            }
        } else if (channelType == ChannelType.TELEPLAY) { // 电视剧
            if (type == "类型") {
                array.add(new ChannelFilter(11, "类型", "全部", "teleplay", "index"));
                array.add(new ChannelFilter(11, "类型", "剧情", "type", "1"));
                array.add(new ChannelFilter(11, "类型", "喜剧", "type", "2"));
                array.add(new ChannelFilter(11, "类型", "爱情", "type", "3"));
                array.add(new ChannelFilter(11, "类型", "动作", "type", "4"));
                array.add(new ChannelFilter(11, "类型", "惊悚", "type", "5"));
                array.add(new ChannelFilter(11, "类型", "犯罪", "type", "6"));
                array.add(new ChannelFilter(11, "类型", "恐怖", "type", "7"));
                array.add(new ChannelFilter(11, "类型", "冒险", "type", "8"));
                array.add(new ChannelFilter(11, "类型", "家庭", "type", "9"));
                array.add(new ChannelFilter(11, "类型", "伦理", "type", "10"));
                array.add(new ChannelFilter(11, "类型", "动画 ", "type", "11"));
                array.add(new ChannelFilter(11, "类型", "悬疑", "type", "12"));
                array.add(new ChannelFilter(11, "类型", "短片", "type", "13"));
                array.add(new ChannelFilter(11, "类型", "战争", "type", "14"));
                array.add(new ChannelFilter(11, "类型", "歌舞 ", "type", "15"));
                array.add(new ChannelFilter(11, "类型", "传记", "type", "16"));
                array.add(new ChannelFilter(11, "类型", "历史", "type", "17"));
                array.add(new ChannelFilter(11, "类型", "古装", "type", "18"));
                array.add(new ChannelFilter(11, "类型", "运动", "type", "19"));
                array.add(new ChannelFilter(11, "类型", "武侠", "type", "20"));
                array.add(new ChannelFilter(11, "类型", "儿童", "type", "21"));
                array.add(new ChannelFilter(11, "类型", "青春", "type", "22"));
                array.add(new ChannelFilter(11, "类型", "纪实", "type", "23"));
                array.add(new ChannelFilter(11, "类型", "科幻魔幻", "type", "24"));
                array.add(new ChannelFilter(11, "类型", "黑色幽默", "type", "25"));
            } else if (type == "地区") {
                // The teleplay area order differs from the movie order (欧洲 and 日本 come before 韩国),
                // while each value stays the same as in the movie list.
                array.add(new ChannelFilter(11, "地区", "全部", "teleplay", "index"));
                array.add(new ChannelFilter(11, "地区", "大陆", "area", "1"));
                array.add(new ChannelFilter(11, "地区", "香港", "area", "2"));
                array.add(new ChannelFilter(11, "地区", "台湾", "area", "3"));
                array.add(new ChannelFilter(11, "地区", "美国", "area", "4"));
                array.add(new ChannelFilter(11, "地区", "欧洲", "area", "6"));
                array.add(new ChannelFilter(11, "地区", "日本", "area", "7"));
                array.add(new ChannelFilter(11, "地区", "韩国", "area", "5"));
                array.add(new ChannelFilter(11, "地区", "其他", "area", "8"));
            } else if (type == "年份") {
                array.add(new ChannelFilter(11, "年份", "全部", "teleplay", "index"));
                array.add(new ChannelFilter(11, "年份", "2011", "year", "2011"));
                array.add(new ChannelFilter(11, "年份", "2010", "year", "2010"));
                array.add(new ChannelFilter(11, "年份", "2009", "year", "2009"));
                array.add(new ChannelFilter(11, "年份", "2008", "year", "2008"));
                array.add(new ChannelFilter(11, "年份", "更早", "year", "earlier"));
            }
        } else if (channelType == ChannelType.ARTS) { // 综艺
            if (type == "类型") {
                array.add(new ChannelFilter(14, "类型", "全部", "arts", "index"));
                array.add(new ChannelFilter(14, "类型", "真人秀", "type", "1"));
                array.add(new ChannelFilter(14, "类型", "访谈", "type", "2"));
                array.add(new ChannelFilter(14, "类型", "搞笑", "type", "3"));
                array.add(new ChannelFilter(14, "类型", "游戏", "type", "4"));
                array.add(new ChannelFilter(14, "类型", "选秀", "type", "5"));
                array.add(new ChannelFilter(14, "类型", "时尚", "type", "6"));
                array.add(new ChannelFilter(14, "类型", "杂谈", "type", "7"));
                array.add(new ChannelFilter(14, "类型", "情感", "type", "8"));
                array.add(new ChannelFilter(14, "类型", "盛会", "type", "9"));
            } else if (type == "地区") {
                // Arts offers only two areas, and they reuse the shared area codes 1 and 3.
                array.add(new ChannelFilter(14, "地区", "全部", "arts", "index"));
                array.add(new ChannelFilter(14, "地区", "大陆", "area", "1"));
                array.add(new ChannelFilter(14, "地区", "台湾", "area", "3"));
            } else if (type == "年份") {
                array.add(new ChannelFilter(14, "年份", "全部", "arts", "index"));
                array.add(new ChannelFilter(14, "年份", "2011", "year", "2011"));
                array.add(new ChannelFilter(14, "年份", "2010", "year", "2010"));
                array.add(new ChannelFilter(14, "年份", "2009", "year", "2009"));
                array.add(new ChannelFilter(14, "年份", "2008", "year", "2008"));
                array.add(new ChannelFilter(14, "年份", "更早", "year", "earlier"));
            }
        } else if (channelType == ChannelType.JLP) { // 纪录片
            // Documentaries have only a type list; asking for 地区 or 年份 here returns an empty list.
            if (type == "类型") {
                array.add(new ChannelFilter(17, "类型", "全部", "documentary",
                        "index"));
                array.add(new ChannelFilter(17, "类型", "人文纪实", "type", "1"));
                array.add(new ChannelFilter(17, "类型", "探索发现", "type", "2"));
            }
        } else if (channelType == ChannelType.CARTOON) { // 动漫
            if (type == "类型") {
                array.add(new ChannelFilter(14, "类型", "全部", "cartoon", "index"));
                array.add(new ChannelFilter(14, "类型", "搞笑", "type", "1"));
                array.add(new ChannelFilter(14, "类型", "剧情", "type", "2"));
                array.add(new ChannelFilter(14, "类型", "冒险", "type", "3"));
                array.add(new ChannelFilter(14, "类型", "魔幻", "type", "4"));
                array.add(new ChannelFilter(14, "类型", "励志", "type", "5"));
                array.add(new ChannelFilter(14, "类型", "体育", "type", "6"));
                array.add(new ChannelFilter(14, "类型", "益智", "type", "7"));
                array.add(new ChannelFilter(14, "类型", "神话", "type", "8"));
                array.add(new ChannelFilter(14, "类型", "童话", "type", "9"));
                array.add(new ChannelFilter(14, "类型", "真人", "type", "10"));
            } else if (type == "地区") {
                array.add(new ChannelFilter(11, "地区", "全部", "cartoon", "index"));
                array.add(new ChannelFilter(11, "地区", "大陆", "area", "1"));
                array.add(new ChannelFilter(11, "地区", "香港", "area", "2"));
                array.add(new ChannelFilter(11, "地区", "台湾", "area", "3"));
                array.add(new ChannelFilter(11, "地区", "美国", "area", "4"));
                array.add(new ChannelFilter(11, "地区", "韩国", "area", "5"));
                array.add(new ChannelFilter(11, "地区", "欧洲", "area", "6"));
                array.add(new ChannelFilter(11, "地区", "日本", "area", "7"));
                array.add(new ChannelFilter(11, "地区", "其他", "area", "8"));
            } else if (type == "年份") {
                array.add(new ChannelFilter(14, "年份", "全部", "cartoon", "index"));
                array.add(new ChannelFilter(14, "年份", "2011", "year", "2011"));
                array.add(new ChannelFilter(14, "年份", "2010", "year", "2010"));
                array.add(new ChannelFilter(14, "年份", "2009", "year", "2009"));
                array.add(new ChannelFilter(14, "年份", "2008", "year", "2008"));
                array.add(new ChannelFilter(14, "年份", "更早", "year", "earlier"));
            }
        } else if (channelType == ChannelType.MUSIC) { // 音乐
            // The music branches pass the type argument through instead of a literal name. Each
            // music 全部 entry has empty parameter strings, unlike the movie-style lists.
            if (type == "风格") {
                array.add(new ChannelFilter(16, type, "全部", "", ""));
                array.add(new ChannelFilter(16, type, "摇滚", "st", "rock"));
                array.add(new ChannelFilter(16, type, "流行", "st", "pop"));
                array.add(new ChannelFilter(16, type, "民谣", "st", "folk"));
                array.add(new ChannelFilter(16, type, "乡村", "st", "country"));
                array.add(new ChannelFilter(16, type, "世界音乐", "st", "world"));
                array.add(new ChannelFilter(16, type, "轻音乐", "st", "light"));
                array.add(new ChannelFilter(16, type, "古典", "st", "classic"));
                array.add(new ChannelFilter(16, type, "Hip-Hop", "st", "Hip-Hop"));
                array.add(new ChannelFilter(16, type, "R&B", "st", "R&B"));
                array.add(new ChannelFilter(16, type, "舞曲", "st", "dance"));
                array.add(new ChannelFilter(16, type, "电子", "st", "electronic"));
                array.add(new ChannelFilter(16, type, "民族", "st", "national"));
                array.add(new ChannelFilter(16, type, "Indie", "st", "indie"));
                array.add(new ChannelFilter(16, type, "其他", "st", "other"));
            } else if (type == "地区") {
                array.add(new ChannelFilter(16, type, "全部", "", ""));
                array.add(new ChannelFilter(16, type, "华语", "ar", "cn"));
                array.add(new ChannelFilter(16, type, "欧美", "ar", "eu"));
                array.add(new ChannelFilter(16, type, "日韩", "ar", "jk"));
                array.add(new ChannelFilter(16, type, "其他", "ar", "other"));
            } else if (type == "年代") {
                array.add(new ChannelFilter(16, type, "全部", "", ""));
                array.add(new ChannelFilter(16, type, "80年代", "ag", "198"));
                array.add(new ChannelFilter(16, type, "90年代", "ag", "199"));
                array.add(new ChannelFilter(16, type, "00年代", "ag", "200"));
                array.add(new ChannelFilter(16, type, "2011", "ag", "2011"));
            } else if (type == "类别") {
                array.add(new ChannelFilter(16, type, "全部", "", ""));
                array.add(new ChannelFilter(16, type, "男歌手", "ty", "M"));
                array.add(new ChannelFilter(16, type, "女歌手", "ty", "F"));
                array.add(new ChannelFilter(16, type, "乐队/组合", "ty", "G"));
            } else if (type == "版本") {
                array.add(new ChannelFilter(16, type, "全部", "", ""));
                array.add(new ChannelFilter(16, type, "MV", "ve", "MV"));
                array.add(new ChannelFilter(16, type, "现场版", "ve", "live"));
                array.add(new ChannelFilter(16, type, "网友翻唱", "ve", "cover"));
            }
        } else if (channelType == 17) { // 新闻
            if (type == "新闻") {
                // Within the news list the parameter name changes per entry: the first four share
                // one name with different values, and the last two use their own names with empty
                // values.
                array.add(new ChannelFilter(17, type, "全部", "xwzx", ""));
                array.add(new ChannelFilter(17, type, "国内新闻", "xwzx", "gnxw"));
                array.add(new ChannelFilter(17, type, "国际新闻", "xwzx", "gjxw"));
                array.add(new ChannelFilter(17, type, "社会新闻", "xwzx", "shxw"));
                array.add(new ChannelFilter(17, type, "财经新闻", "cj3", ""));
                array.add(new ChannelFilter(17, type, "科技新闻", "kjsd", ""));
            }
        } else if (channelType == 18) { // 体育
            // The sports, entertainment, funny, paike, micro-video and fashion lists leave the
            // parameter name empty and put the whole selector in the value. Their 全部 entries
            // differ: sports, entertainment and fashion use an empty value, while the other three
            // use a non-empty one.
            if (type == "体育") {
                array.add(new ChannelFilter(18, type, "全部", "", ""));
                array.add(new ChannelFilter(18, type, "NBA", "", "lq-NBA"));
                array.add(new ChannelFilter(18, type, "CBA", "", "lq-CBA"));
                array.add(new ChannelFilter(18, type, "英超", "", "gjzt-ygl"));
                array.add(new ChannelFilter(18, type, "意甲", "", "gjzt-ydl"));
                array.add(new ChannelFilter(18, type, "西甲", "", "gjzt-xby"));
                array.add(new ChannelFilter(18, type, "中超", "", "gnzt-jA"));
                array.add(new ChannelFilter(18, type, "综合", "", "zhty"));
            }
        } else if (channelType == 19) { // 娱乐
            if (type == "娱乐") {
                array.add(new ChannelFilter(17, type, "全部", "", ""));
                array.add(new ChannelFilter(19, type, "娱乐快报", "", "xlylkb"));
                array.add(new ChannelFilter(19, type, "明星", "", "mxqjc"));
                array.add(new ChannelFilter(19, type, "电影", "", "dybk"));
                array.add(new ChannelFilter(19, type, "电视", "", "dsqy"));
            }
        } else if (channelType == 24) { // 搞笑
            if (type == "搞笑") {
                // Here the 全部 entry has a value of its own, so selecting it still sends a selector
                // and does not clear the filter.
                array.add(new ChannelFilter(24, type, "全部", "", "gx1"));
                array.add(new ChannelFilter(24, type, "爆笑宠物", "", "gx--dwyfk"));
                array.add(new ChannelFilter(24, type, "哈哈趣闻", "", "gx--xdncj"));
                array.add(new ChannelFilter(24, type, "整蛊恶搞", "", "gx--egwjx"));
                array.add(new ChannelFilter(24, type, "相声二人转", "", "gx--xserz"));
            }
        } else if (channelType == 22) { // 拍客
            if (type == "拍客") {
                array.add(new ChannelFilter(22, type, "全部", "", "pk"));
                array.add(new ChannelFilter(22, type, "重磅推荐", "", "pk--zbtj"));
                array.add(new ChannelFilter(22, type, "微博爆料", "", "pk--wbbl"));
                array.add(new ChannelFilter(22, type, "新闻快爆", "", "pk--xwbl"));
                array.add(new ChannelFilter(22, type, "囧人囧事", "", "pk--shsp"));
                array.add(new ChannelFilter(22, type, "伊人风采", "", "pk--ssnx"));
                array.add(new ChannelFilter(22, type, "天下奇闻", "", "pk--pbtx"));
            }
        } else if (channelType == 23) { // 微视频
            if (type == "微视频") {
                array.add(new ChannelFilter(23, type, "全部", "", "yc3"));
                array.add(new ChannelFilter(23, type, "搞笑动画", "", "yc--gxdh"));
                array.add(new ChannelFilter(23, type, "公益短片", "", "yc--gydp"));
                array.add(new ChannelFilter(23, type, "动画游戏", "", "yc--dhyx"));
                array.add(new ChannelFilter(23, type, "校园DV", "", "yc--xyDV"));
            }
        } else if (channelType == 20) { // 时尚
            if (type == "时尚") {
                array.add(new ChannelFilter(23, type, "全部", "", ""));
                array.add(new ChannelFilter(23, type, "服饰潮流", "", "lxfs"));
                array.add(new ChannelFilter(23, type, "美容护肤", "", "mr"));
                array.add(new ChannelFilter(23, type, "健康养生", "", "jkzc"));
                array.add(new ChannelFilter(23, type, "情感话题", "", "xqal"));
                array.add(new ChannelFilter(23, type, "综艺八卦", "", "sn"));
                array.add(new ChannelFilter(23, type, "生活方式", "", "sp"));
            }
        }
        return array;
    }

    /**
     * 获取指定类别的视频记录
     * 
     * @param userType
     *            类别类型（稍后观看、收藏、播放历史）
     * @param startIndex
     *            起始记录下标
     * @param count
     *            记录集合大小
     */
    public static ArrayList<Video> getUserVideos(UserVideoType userType, int startIndex, int count) {
        ArrayList<Video> videoArray = new ArrayList<Video>();
        SQLiteDatabase db = getReadableDB();
        if (db != null) {
            // Pages through one user list. Rows are kept where Type equals the enum ordinal,
            // sorted by Id in ascending order, and limited with SQLite's offset,count form; for
            // example, startIndex 20 and count 10 returns the 21st to the 30th matching rows.
            Cursor cursor = db.query("Video", null, "Type=?",
                    new String[] {
                        String.valueOf(userType.ordinal())
                    }, null, null, "Id", String.format("%d,%d", startIndex, count));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Position, M3u8, ScidString and videoType are not read here, so those Video
                    // fields keep their defaults. queryAllUserVideo is the reader that fills them.
                    Video video = new Video();
                    video.videoId = cursor.getInt(cursor.getColumnIndex("VideoId"));
                    video.title = cursor.getString(cursor.getColumnIndex("Title"));
                    video.description = cursor.getString(cursor.getColumnIndex("Description"));
                    video.videoUrl = cursor.getString(cursor.getColumnIndex("VideoUrl"));
                    video.viewTimes = cursor.getInt(cursor.getColumnIndex("ViewTimes"));
                    video.commentCount = cursor.getInt(cursor.getColumnIndex("CommentCount"));
                    video.thumbnailUrl = cursor.getString(cursor.getColumnIndex("ThumbnailUrl"));
                    video.duration = cursor.getString(cursor.getColumnIndex("Duration"));
                    video.channelType = cursor.getString(cursor.getColumnIndex("ChannelType"));
                    // SourceType holds the text insertUserVideo wrote with String.valueOf, and
                    // JsonType.valueOf turns it back into the enum. A NULL column leaves
                    // sourceType unset, and text that names no current constant makes valueOf
                    // throw IllegalArgumentException.
                    if (cursor.getString(cursor.getColumnIndex("SourceType")) != null)
                        video.sourceType = JsonType.valueOf(cursor.getString(cursor.getColumnIndex("SourceType")));
                    video.videoCount = cursor.getString(cursor.getColumnIndex("VideoCount"));
                    video.shareUrl = cursor.getString(cursor.getColumnIndex("ShareUrl"));
                    video.videoInfoUrl = cursor.getString(cursor.getColumnIndex("VideoInfoUrl"));
                    video.commentId = cursor.getString(cursor.getColumnIndex("CommentId"));
                    video.name_fl = cursor.getString(cursor.getColumnIndex("Name_fl"));
                    video.videoUid = cursor.getString(cursor.getColumnIndex("VideoUid"));
                    videoArray.add(video);
                }
                cursor.close();
            }
            db.close();
        }
        // The list is empty, not null, when the database cannot be opened or no row matches.
        return videoArray;
    }

    /**
     * 更新视频m3u8地址
     * 
     * @param videoId
     *            视频编号
     * @param m3u8
     *            视频m3u8地址
     */
    public static void updateUserVideoM3u8(int videoId, String m3u8) {
        SQLiteDatabase db = getWritableDB();
        if (db != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("M3u8", m3u8);
            // Matches the table's own Id column, not VideoId, so the argument must be a row id.
            // The update applies whatever the row's Type is.
            db.update("Video", contentValues, "Id=?", new String[] {
                String.valueOf(videoId)
            });
            db.close();
        }
    }

    /**
     * 根据视频ScidString，查询视频信息
     * 
     * @param scidString
     *            视频唯一标识
     * @param userType
     *            类别类型（稍后观看、收藏、播放历史）
     */
    public static Video getVideoByScidString(String scidString, UserVideoType userType) {
        Video video = null;
        SQLiteDatabase db = getReadableDB();
        if (db != null) {
            // Looks up by the scid within one list. Only Position is copied into the returned
            // Video, and all other fields keep their defaults. When several rows match, the first
            // in table order is used.
            Cursor cursor = db.query("Video", null, "Type=? and ScidString=?",
                    new String[] {
                            String.valueOf(userType.ordinal()), scidString
                    }, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                video = new Video();
                video.position = cursor.getInt(cursor.getColumnIndex("Position"));
                cursor.close();
                db.close();
            } else {
                db.close();
            }
        }

        // Null when the database cannot be opened or no row matches.
        return video;
    }

    /**
     * 查询视频信息
     * 
     * @param videoId
     *            视频编号
     * @param videoInfoUrl
     *            视频INFOURL
     * @param userType
     *            类别类型（稍后观看、收藏、播放历史）
     */
    public static Video getVideoByVideoIdOrInfoUrl(int videoId, String videoInfoUrl,
            UserVideoType userType) {
        Video video = null;

        SQLiteDatabase db = getReadableDB();
        if (db != null) {
            Cursor cursor = null;
            // A positive videoId takes priority. The info URL is used only when videoId is 0 or
            // negative and Utility.stringIsEmpty reports it non-empty; with neither, cursor stays
            // null and the method returns null.
            if (videoId > 0) {
                cursor = db.query("Video", null, "Type=? and VideoId=?",
                        new String[] {
                                String.valueOf(userType.ordinal()), String.valueOf(videoId)
                        }, null, null, null);
            } else if (!Utility.stringIsEmpty(videoInfoUrl)) {
                cursor = db.query("Video", null, "Type=? and VideoInfoUrl=?",
                        new String[] {
                                String.valueOf(userType.ordinal()), videoInfoUrl
                        }, null, null, null);
            }
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only videoId and videoInfoUrl are filled, the same two keys the lookup used.
                video = new Video();
                video.videoId = cursor.getInt(cursor.getColumnIndex("VideoId"));
                video.videoInfoUrl = cursor.getString(cursor.getColumnIndex("VideoInfoUrl"));
                cursor.close();
                db.close();
            } else {
                db.close();
            }
        }

        return video;
    }

    /**
     * 新增视频信息
     * 
     * @param video
     *            视频实体数据
     * @param userType
     *            类别类型（稍后观看、收藏、播放历史）
     */
    public static void insertUserVideo(Video video, UserVideoType userType) {
        // Always adds a new row. Nothing here checks for an existing one, and checkUserVideo is
        // the method that reports whether a matching row is already in the list.
        SQLiteDatabase db = getWritableDB();
        if (db != null) {
            try {
                ContentValues contentValues = new ContentValues();
                // A null string field is written as an empty string, not SQL NULL, so later reads
                // return "" instead of null. For the numeric fields, both branches store the same
                // value.
                if (video.videoType != null) {
                    contentValues.put("videoType", video.videoType);
                } else {
                    contentValues.put("videoType", "");
                }
                if (video.m3u8 != null) {
                    contentValues.put("M3u8", video.m3u8);
                } else {
                    contentValues.put("M3u8", "");
                }
                if (video.position != 0) {
                    contentValues.put("Position", video.position);
                } else {
                    contentValues.put("Position", 0);
                }
                if (video.videoId != 0) {
                    contentValues.put("VideoId", video.videoId);
                } else {
                    contentValues.put("VideoId", 0);
                }
                Log.d("test", "video.m3u8 = " + video.m3u8);
                Log.d("test", "Position = " + video.position);
                Log.d("test", "VideoId = " + video.videoId);
                if (video.title != null) {
                    contentValues.put("Title", video.title);
                } else {
                    contentValues.put("Title", "");
                }
                if (video.description != null) {
                    contentValues.put("Description", video.description);
                } else {
                    contentValues.put("Description", "");
                }
                if (video.videoUrl != null) {
                    contentValues.put("VideoUrl", video.videoUrl);
                } else {
                    contentValues.put("VideoUrl", "");
                }
                if (video.viewTimes != 0) {
                    contentValues.put("ViewTimes", video.viewTimes);
                } else {
                    contentValues.put("ViewTimes", 0);
                }
                if (video.commentCount != 0) {
                    contentValues.put("CommentCount", video.commentCount);
                } else {
                    contentValues.put("CommentCount", 0);
                }
                if (video.thumbnailUrl != null) {
                    contentValues.put("ThumbnailUrl", video.thumbnailUrl);
                } else {
                    contentValues.put("ThumbnailUrl", "");
                }
                if (video.duration != null) {
                    contentValues.put("Duration", video.duration);
                } else {
                    contentValues.put("Duration", "");
                }
                if (video.channelType != null) {
                    contentValues.put("ChannelType", video.channelType);
                } else {
                    contentValues.put("ChannelType", "");
                }
                // SourceType is the one field left out of the row when null, which is why both
                // readers check for null before calling JsonType.valueOf.
                if (video.sourceType != null) {
                    contentValues.put("SourceType", String.valueOf(video.sourceType));
                }
                if (video.videoCount != null) {
                    contentValues.put("VideoCount", video.videoCount);
                } else {
                    // A null videoCount is stored as the integer 0 instead of an empty string, so
                    // readers that use getString receive the text 0 for it.
                    contentValues.put("VideoCount", 0);
                }
                if (video.shareUrl != null) {
                    contentValues.put("ShareUrl", video.shareUrl);
                } else {
                    contentValues.put("ShareUrl", "");
                }
                if (video.videoInfoUrl != null) {
                    contentValues.put("VideoInfoUrl", video.videoInfoUrl);
                } else {
                    contentValues.put("VideoInfoUrl", "");
                }
                if (video.commentId != null) {
                    contentValues.put("CommentId", video.commentId);
                } else {
                    contentValues.put("CommentId", "");
                }
                if (video.name_fl != null) {
                    contentValues.put("Name_fl", video.name_fl);
                } else {
                    contentValues.put("Name_fl", "");
                }
                if (video.videoUid != null) {
                    contentValues.put("VideoUid", video.videoUid);
                } else {
                    contentValues.put("VideoUid", "");
                }

                // Type stores the enum ordinal, so reordering UserVideoType constants would move
                // existing rows into other lists when they are read back.
                contentValues.put("Type", userType.ordinal());

                if (video.scidString != null) {
                    contentValues.put("ScidString", video.scidString);
                } else {
                    contentValues.put("ScidString", "");
                }
                db.insert("Video", null, contentValues);
            } catch (Exception ex) {
                // An exception while building or inserting the row is printed and dropped, and the
                // handle is still closed after the try block.
                ex.printStackTrace();
            }
            db.close();
        }
    }

    /**
     * 删除单条记录
     * 
     * @param videoId
     *            视频编号
     * @param videoInfoUrl
     *            视频INFOURL
     * @param userType
     *            类别类型（稍后观看、收藏、播放历史）
     */
    public static void deleteUserVideo(int videoId, String videoInfoUrl, UserVideoType userType) {
        SQLiteDatabase db = getWritableDB();
        if (db != null) {
            try {
                // Uses the same key rule as the lookups: a positive videoId deletes by VideoId,
                // otherwise VideoInfoUrl is matched exactly within this Type. Because
                // insertUserVideo stores a null URL as "", a call with videoId 0 and an empty URL
                // removes every such row in the list.
                if (videoId > 0) {
                    db.delete("Video", "Type=? and VideoId=?",
                            new String[] {
                                    String.valueOf(userType.ordinal()), String.valueOf(videoId)
                            });
                } else {
                    db.delete("Video", "Type=? and VideoInfoUrl=?",
                            new String[] {
                                    String.valueOf(userType.ordinal()), videoInfoUrl
                            });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            db.close();
        }
    }

    /**
     * 删除该类别的全部记录
     * 
     * @param userType
     *            类别类型（稍后观看、收藏、播放历史）
     */
    public static void deleteUserVideo(UserVideoType userType) {
        SQLiteDatabase db = getWritableDB();
        if (db != null) {
            try {
                // Clears one list only; rows of other types, even for the same videos, are
                // untouched.
                db.delete("Video", "Type=?",
                        new String[] {
                            String.valueOf(userType.ordinal())
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            db.close();
        }
    }

    /**
     * 验证视频在指定类别中是否存在
     * 
     * @param videoId
     *            视频编号
     * @param videoInfoUrl
     *            视频INFOURL
     * @param userType
     *            类别类型（稍后观看、收藏、播放历史）
     * 
     * @return 验证结果，true：存在，false：不存在
     */
    public static boolean checkUserVideo(int videoId, String videoInfoUrl, UserVideoType userType) {
        boolean exists = false;
        SQLiteDatabase db = getReadableDB();
        if (db != null) {
            Cursor cursor = null;
            // Returns false without running a query when videoId is not positive and the URL is
            // empty, since cursor then stays null.
            if (videoId > 0) {
                cursor = db.query("Video", null, "Type=? and VideoId=?",
                        new String[] {
                                String.valueOf(userType.ordinal()), String.valueOf(videoId)
                        }, null, null, null);
            } else if (!Utility.stringIsEmpty(videoInfoUrl)) {
                cursor = db.query("Video", null, "Type=? and VideoInfoUrl=?",
                        new String[] {
                                String.valueOf(userType.ordinal()), videoInfoUrl
                        }, null, null, null);
            }
            if (cursor != null) {
                // moveToFirst succeeds only when at least one row matched, so a single matching
                // row is enough to return true.
                if (cursor.moveToFirst()) {
                    exists = true;
                }
                cursor.close();
            }
            db.close();
        }

        return exists;
    }

    /**
     * 获取收藏、稍后观看、播放历史
     * 
     * @param type
     *            类别类型
     * @return 返回一个视频列表。
     */
    public static ArrayList<Video> queryAllUserVideo(UserVideoType type) {
        SQLiteDatabase database = getReadableDB();
        ArrayList<Video> videoList = new ArrayList<Video>();

        if (database != null) {
            // Reads every row of all types, newest Id first, and filters by Type in Java further
            // down. Rows of other lists are fully loaded and then discarded.
            Cursor cursor = database.query("Video", null, null, null, null, null, "Id desc");

            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    Video info = new Video();

                    info.videoId = cursor.getInt(cursor.getColumnIndex("VideoId"));
                    info.position = cursor.getInt(cursor.getColumnIndex("Position"));
                    info.m3u8 = cursor.getString(cursor.getColumnIndex("M3u8"));
                    info.title = cursor.getString(cursor.getColumnIndex("Title"));
                    info.description = cursor.getString(cursor.getColumnIndex("Description"));
                    info.videoUrl = cursor.getString(cursor.getColumnIndex("VideoUrl"));
                    info.viewTimes = cursor.getInt(cursor.getColumnIndex("ViewTimes"));
                    info.duration = cursor.getString(cursor.getColumnIndex("Duration"));
                    info.commentCount = cursor.getInt(cursor.getColumnIndex("CommentCount"));
                    info.thumbnailUrl = cursor.getString(cursor.getColumnIndex("ThumbnailUrl"));
                    info.videoInfoUrl = cursor.getString(cursor.getColumnIndex("VideoInfoUrl"));
                    info.channelType = cursor.getString(cursor.getColumnIndex("ChannelType"));
                    info.videoCount = cursor.getString(cursor.getColumnIndex("VideoCount"));
                    info.shareUrl = cursor.getString(cursor.getColumnIndex("ShareUrl"));
                    info.name_fl = cursor.getString(cursor.getColumnIndex("Name_fl"));
                    info.videoUid = cursor.getString(cursor.getColumnIndex("VideoUid"));
                    info.scidString = cursor.getString(cursor.getColumnIndex("ScidString"));
                    if (cursor.getString(cursor.getColumnIndex("SourceType")) != null) {
                        info.sourceType = JsonType.valueOf(cursor.getString(cursor
                                .getColumnIndex("SourceType")));
                    }
                    // Leaves the Video's default videoType in place when the column is NULL.
                    if (cursor.getString(cursor.getColumnIndex("videoType")) != null) {
                        info.videoType = cursor.getString(cursor.getColumnIndex("videoType"));
                    }

                    // 存储的类别：0 稍后观看，1 收藏，2 播放历史
                    int userVideoType = cursor.getInt(cursor.getColumnIndex("Type"));
                    // A type other than these three adds nothing, so the method returns an empty
                    // list for it.
                    if (type == UserVideoType.WATCHLATER && userVideoType == 0) {
                        videoList.add(info);
                    } else if (type == UserVideoType.FAVORITES && userVideoType == 1) {
                        videoList.add(info);
                    } else if (type == UserVideoType.HISTORY && userVideoType == 2) {
                        videoList.add(info);
                    }
                }
                cursor.close();
                database.close();
            } else {
                database.close();
                // Null is returned only when the query gives no cursor; an unopenable database
                // instead yields the empty list created above.
                return null;
            }
        }
        return videoList;
    }

    /**
     * Hands out a writable handle or null. Null means either that DatabaseHelper.getInstance()
     * returned nothing or that opening threw SQLiteException, which is logged and printed instead
     * of rethrown. Each caller closes the handle it gets.
     */
    private static SQLiteDatabase getWritableDB() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        if (databaseHelper == null) {
            return null;
        }

        SQLiteDatabase db = null;
        boolean opened = false;
        try {
            db = databaseHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            if (!opened) {
                Utility.LogD("SQLiteDatabase", "数据库打开失败");
            }
            ex.printStackTrace();
        }
        return db;
    }

    /**
     * Same contract as getWritableDB but opens through getReadableDatabase. The read-only methods
     * above use it, and a null result makes them return their empty, null or default values.
     */
    private static SQLiteDatabase getReadableDB() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        if (databaseHelper == null) {
            return null;
        }

        SQLiteDatabase db = null;
        boolean opened = false;
        try {
            db = databaseHelper.getReadableDatabase();
        } catch (SQLiteException ex) {
            if (!opened) {
                Utility.LogD("SQLiteDatabase", "数据库打开失败");
            }
            ex.printStackTrace();
        }
        return db;
    }
}
