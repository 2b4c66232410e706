/*
 * Binds a list of comments to rows of a ListView, showing each commenter's name, a relative post
 * time, the text and an avatar. Avatars come from a per-adapter image cache. On a miss, getView
 * marks the URL as downloading, clears the row's image and starts an asynchronous fetch. The
 * callback then caches the decoded bitmap and finds the row to update by its tag in the parent
 * ListView. Tapping a row posts that comment to the hosting VideoInfoActivity's handler, and
 * recycle drops the cache, list, context and parent references.
 */
package com.sina.videocompanion.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.activity.VideoInfoActivity;
import com.sina.videocompanion.model.Comment;
import com.sina.videocompanion.util.ImageCache;
import com.sina.videocompanion.util.WebImageApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommentListAdapter extends BaseAdapter {

	/**
	 * Keyed by avatar URL, holding both decoded bitmaps and a per-URL download status.
	 */
	private ImageCache _imageCache = new ImageCache();

	private ArrayList<Comment> _comments;
	private LayoutInflater _layoutInflater;
	private Context _context;
	private ListView _parentView;

	public CommentListAdapter(ArrayList<Comment> comments, Context context,
			ListView parentView) {
		_comments = comments;
		_context = context;

		_layoutInflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		_parentView = parentView;
	}

	/**
	 * _comments is the same list the caller passed in, so clear() empties the caller's list too;
	 * getCount then reports 0 through its null check.
	 */
	public void recycle() {
		_imageCache = null;
		_comments.clear();
		_comments = null;
		_parentView = null;
		_context = null;
	}

	@Override
	public int getCount() {
		int ret = 0;
		if (null != _comments) {
			ret = _comments.size();
		}
		return ret;
	}

	@Override
	public Object getItem(int pos) {
		// Returns the index rather than the Comment; getView reads _comments directly.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflate once per new row and keep its child views in a ViewHolder on the row's tag,
			// so recycled rows skip the findViewById lookups.
			convertView = _layoutInflater
					.inflate(R.layout.commentlist_item, null);
			holder = new ViewHolder();

			LinearLayout layout = (LinearLayout) convertView
					.findViewById(R.id.fullLayout);
			holder.fullLayout = layout;

			ImageView thumbnail = (ImageView) convertView
					.findViewById(R.id.commentThumbnail);
			holder.thumbnail = thumbnail;

			TextView name = (TextView) convertView
					.findViewById(R.id.commentName);
			holder.name = name;

			TextView time = (TextView) convertView
					.findViewById(R.id.commentTime);
			holder.time = time;

			TextView content = (TextView) convertView
					.findViewById(R.id.commentContent);
			holder.content = content;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Comment comment = _comments.get(position);
		Log.d("test", "userName=" + comment.userName);
		holder.name.setText(comment.userName);
		Log.d("test", "postTime=" + comment.postTime);
		holder.time.setText(getPostTime(comment.postTime));
		holder.content.setText(comment.content);
		// Tag the avatar view with its URL before any download starts; a recycled row gets its new
		// URL here, so a late result for the old URL no longer matches it.
		holder.thumbnail.setTag(comment.userAvatar);
		if (null != comment.userAvatar && 0 != comment.userAvatar.length()) {
			Bitmap bitmap = _imageCache.getImage(comment.userAvatar);
			if (bitmap != null) {
				holder.thumbnail.setImageBitmap(bitmap);
			} else {
				// status 1: download in progress, 2: downloaded
				if (_imageCache.getImageStatus(comment.userAvatar).intValue() != 1) {
					// Mark the URL as downloading first, so rows with the same avatar bound while
					// the fetch runs take the else branch instead of starting another download.
					_imageCache.setImageStatus(comment.userAvatar, 1);
					holder.thumbnail.setImageBitmap(null);
					WebImageApi.downloadImage(holder.thumbnail,
							comment.userAvatar,
							new WebImageApi.ImageCallback() {
								@Override
								public void imageLoaded(ImageView imageView,
										byte[] responseData, String tag) {
									try {
										Bitmap bitmap = BitmapFactory
												.decodeByteArray(responseData,
														0, responseData.length);
										_imageCache.setImageStatus(tag, 2);
										_imageCache.setImage(tag, bitmap);
										// The callback's imageView argument is replaced by a tag
										// lookup in the ListView; if the row scrolled away or was
										// rebound, nothing is set and the bitmap waits in the
										// cache for the next getView.
										imageView = (ImageView) _parentView
												.findViewWithTag(tag);
										if (null != imageView) {
											imageView.setImageBitmap(bitmap);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				} else {
					// A download for this URL is pending, so clear any bitmap left over from the
					// row's previous comment.
					holder.thumbnail.setImageBitmap(null);
				}
			}
		} else {
			holder.thumbnail.setImageBitmap(null);
		}

		// A fresh listener per bind, so a recycled row replies to the comment it now shows.
		holder.fullLayout.setOnClickListener(new ReplyCommentClickListener(
				comment));

		return convertView;
	}

	/**
	 * Formats the post time as a relative age (seconds, minutes, hours or days ago).
	 */
	private String getPostTime(String postTimeStr) {
		// Any input that fails to parse in this pattern is returned unchanged as the displayed
		// text.
		SimpleDateFormat dateformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date postdate = null;
		Date curDate = new Date(System.currentTimeMillis());

		try {
			postdate = dateformat.parse(postTimeStr);
		} catch (Exception e) {
			e.printStackTrace();
			return postTimeStr;
		}
		postdate.getTime();
		curDate.getTime();
		long diffSecond;
		diffSecond = (curDate.getTime() - postdate.getTime()) / 1000;
		// A post time in the future is shown by its absolute distance, so it still reads as ago.
		if (0 > diffSecond) {
			diffSecond = diffSecond * -1;
		}
		String s;
		if (60 > diffSecond) {
			s = diffSecond + "秒前";
		} else {
			// Each step truncates: 3700 s becomes 61 minutes, then 1 hour, giving 1小时前; 90000 s
			// becomes 1500 minutes, 25 hours, then 1 day.
			diffSecond = diffSecond / 60;
			if (60 > diffSecond) {
				s = diffSecond + "分钟前";
			} else {
				diffSecond = diffSecond / 60;
				if (24 > diffSecond) {
					s = diffSecond + "小时前";
				} else {
					diffSecond = diffSecond / 24;
					s = diffSecond + "天前";
				}
			}
		}
		return s;
	}

	/**
	 * 每一个item包含的组件
	 */
	class ViewHolder {
		LinearLayout fullLayout;
		ImageView thumbnail; // 用户头像
		TextView name; // 用户名
		TextView time; // 评论时间
		TextView content; // 评论内容
	}

	private class ReplyCommentClickListener implements View.OnClickListener {
		private Comment _comment;

		public ReplyCommentClickListener(Comment comment) {
			_comment = comment;
		}

		@Override
		public void onClick(View v) {

			if (null != _comment) {
				// The handler receives the Comment in obj with arg1 set to 10; the cast below
				// requires _context to be a VideoInfoActivity, otherwise it throws
				// ClassCastException.
				Message msg = new Message();
				msg.obj = _comment;
				msg.arg1 = 10;
				((VideoInfoActivity) _context).MessageListener
						.sendMessage(msg);
			} else {
				Toast.makeText(_context, "出现未知错误...", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
