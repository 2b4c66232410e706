/*
 * Backs the video-queue grids, drawing each cell from either a list of Video records or a list of
 * Downloading records, chosen by the constructor and the UserVideoType. getCount caps the
 * home-screen grids at ten cells, while the "more" screens show every item, and the upload grid
 * reserves position 0 for an upload launcher cell. getView fills each recycled cell, tags it with
 * a list code or a download id, and wires play, toggle, long-click and delete listeners.
 * Thumbnails come from a per-adapter ImageCache or from an asynchronous WebImageApi download that
 * is matched back to a cell by its URL tag. Deletes and edit-mode changes are pushed to whichever
 * host screen the static instance getters return, and that screen rebuilds its grids.
 */
package com.sina.videocompanion.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.videocompanion.R;
import com.sina.videocompanion.activity.MainActivity;
import com.sina.videocompanion.activity.PlayerActivity;
import com.sina.videocompanion.activity.QueneMoreActivity;
import com.sina.videocompanion.activity.QueueView;
import com.sina.videocompanion.model.Downloading;
import com.sina.videocompanion.model.Video;
import com.sina.videocompanion.util.Const;
import com.sina.videocompanion.util.DbUtil;
import com.sina.videocompanion.util.DownloadHelper;
import com.sina.videocompanion.util.ImageCache;
import com.sina.videocompanion.util.UserVideoType;
import com.sina.videocompanion.util.Utility;
import com.sina.videocompanion.util.WebImageApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的视频队列的GridView的Adapter
 */
public class GridQueneAdapter extends BaseAdapter {

	/**
	 * Backing list for the non-download types. Only the first constructor sets it, so it stays
	 * null in a download adapter.
	 */
	private ArrayList<Video> queneVideoList = null;
	/**
	 * Backing list for MYDOWNLOAD and MYMOREDOWNLOAD. Only the second constructor sets it.
	 */
	private ArrayList<Downloading> queneDownloadList = null;
	private LayoutInflater inflate = null;
	/**
	 * Per-adapter thumbnail cache with a status per URL: 1 means a download has been started, 2
	 * means a download finished.
	 */
	private ImageCache _imageCache = new ImageCache();
	/**
	 * Searched by URL tag when a thumbnail arrives, so the bitmap lands on whichever cell now
	 * shows that URL.
	 */
	private GridView gridView = null;

	private UserVideoType userType;
	private Context _context;
	/**
	 * Controls whether delete buttons show and play listeners are attached. The long-click handler
	 * overwrites it.
	 */
	private boolean _editable;

	
	/**
	 * Video-list constructor. It leaves queneDownloadList null, so with a download type getCount
	 * returns 0.
	 */
	public GridQueneAdapter(ArrayList<Video> arrayList, GridView view, Context context,
			UserVideoType type, boolean editable) {
		queneVideoList = arrayList;
		gridView = view;
		inflate = LayoutInflater.from(context);
		userType = type;
		_context = context;
		_editable = editable;
	}
	
	/**
	 * Download-list constructor. The trailing int keeps this signature distinct from the Video
	 * constructor, because both ArrayList parameters have the same erasure.
	 */
	public GridQueneAdapter(ArrayList<Downloading> arrayList, GridView view, Context context,
			UserVideoType type, boolean editable,int to) {
		queneDownloadList = arrayList;
		gridView = view;
		inflate = LayoutInflater.from(context);
		userType = type;
		_context = context;
		_editable = editable;
	}
	
	
	// GridView显示的总个数
	@Override
	public int getCount() {
		int count = 0;
		// Cap on the short home-screen grids.
		int c = 10;
		if (userType == UserVideoType.MYDOWNLOAD
				|| userType == UserVideoType.MYMOREDOWNLOAD) {
			if (queneDownloadList != null) {
				// The home download grid is capped; the "more" download screen shows every entry.
				if (userType == UserVideoType.MYDOWNLOAD) {
					if (queneDownloadList.size() > c) {
						count = c;
					} else {
						count = queneDownloadList.size();
					}
				}else if(userType == UserVideoType.MYMOREDOWNLOAD){
					count = queneDownloadList.size();
				}
			}
		}else{
			if (queneVideoList != null) {
				if (userType == UserVideoType.MYUPLOAD) {
					if (queneVideoList.size() > c) {
						// The upload grid adds one launcher cell. For example, 15 uploads give 11
						// cells and 3 uploads give 4.
						count = c + 1;
					} else {
						count = queneVideoList.size() + 1;
					}
				} else {
					// The "more" screens list every item without the cap.
					if (userType == UserVideoType.MYMOREDOWNLOAD
							|| userType == UserVideoType.MYMOREFAVORITES
							|| userType == UserVideoType.MYMOREWATCHLATER
							|| userType == UserVideoType.MYMOREUPLOAD) {
						count = queneVideoList.size();
					} else {
						if (queneVideoList.size() > c) {
							count = c;
						} else {
							count = queneVideoList.size();
						}
					}
				}
			}else{
				// With no upload list, the grid still shows the lone launcher cell.
				if (userType == UserVideoType.MYUPLOAD) {
					count = 1;
				}
			}
		}
		return count;
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself; getView reads its data from the lists directly.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Video videoInfo = null;
		Downloading downloading = null;
		if (userType == UserVideoType.MYDOWNLOAD
				|| userType == UserVideoType.MYMOREDOWNLOAD) {
			if (queneDownloadList == null) {
				return null;
			}
			downloading = queneDownloadList.get(position);
		} else {
			// A null list is tolerated for the upload types, because position 0 is the launcher
			// and needs no Video.
			if (queneVideoList == null
					&& (userType != UserVideoType.MYUPLOAD && userType != UserVideoType.MYMOREUPLOAD)) {
				return null;
			}

			if (position == 0 && userType == UserVideoType.MYUPLOAD) {
				videoInfo = null;
			} else {
				if (userType == UserVideoType.MYUPLOAD) {
					// Shifts past the launcher cell, so position 1 shows the first upload.
					videoInfo = queneVideoList.get(position - 1);
				} else {
					videoInfo = queneVideoList.get(position);
				}
			}
		}

		// The cell tag later tells deleteWishClickListener what to remove: a download id for
		// download rows, otherwise a list code from Const.
		int tag = 0;

		// A recycled cell is reused, so the text, visibility and listeners set below overwrite
		// what its previous position left.
		if (view == null) {
			view = inflate.inflate(R.layout.my_videolist_item, null);
		}

		// 获得显示图片的View对象
		LinearLayout main_layout = (LinearLayout) view
				.findViewById(R.id.layout_main);
		ImageView thumbnail = (ImageView) view
				.findViewById(R.id.video_imageView);
		TextView title = (TextView) view.findViewById(R.id.video_title);
		TextView duration = (TextView) view.findViewById(R.id.video_duration);
		Button deleteButton = (Button) view.findViewById(R.id.del_btn);
		ProgressBar download_progress = (ProgressBar) view.findViewById(R.id.download_progress);
		TextView progress_text = (TextView) view.findViewById(R.id.progress_text);
		if (userType == UserVideoType.MYDOWNLOAD
				|| userType == UserVideoType.MYMOREDOWNLOAD) {
			tag = downloading.id;
		} else {
			if (userType == UserVideoType.FAVORITES
					|| userType == UserVideoType.MYMOREFAVORITES) {
				tag = Const.MYFAVOURITE;
			} else if (userType == UserVideoType.MYUPLOAD
					|| userType == UserVideoType.MYMOREUPLOAD) {
				tag = Const.MYUPLOAD;
			} else if (userType == UserVideoType.WATCHLATER
					|| userType == UserVideoType.MYMOREWATCHLATER) {
				tag = Const.MYWATCHLATER;
			}
		}

		// Read back as an Integer by the delete listener created at the end of this method.
		view.setTag(tag);

		if (_editable) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}

		if (userType == UserVideoType.MYDOWNLOAD
				|| userType == UserVideoType.MYMOREDOWNLOAD) {
			title.setText(downloading.name);
			// The URL tag is what lets the image callback find this ImageView later through
			// findViewWithTag.
			thumbnail.setTag(downloading.thumbnailUrl);
			// Each download state sets the visibility of the progress bar and its text. Only
			// FAILED and STOPPED restore the saved progress value.
			if(downloading.status == Downloading.DOWNLOADSTATUS.DOWNLOADED){
				download_progress.setVisibility(View.GONE);
				progress_text.setVisibility(View.GONE);
				if(downloading.duration != 0){
					// The stored duration is divided by 1000 before formatting, so 95000 is passed
					// as 95. A zero duration leaves the text unset.
					duration.setText(Utility.getUploadTimeString(downloading.duration / 1000));
				}
			}else if(downloading.status == Downloading.DOWNLOADSTATUS.DOWNLOADING){
				download_progress.setVisibility(View.VISIBLE);
				progress_text.setVisibility(View.VISIBLE);
			}else if(downloading.status == Downloading.DOWNLOADSTATUS.FAILED){
				download_progress.setVisibility(View.VISIBLE);
				progress_text.setVisibility(View.GONE);
				duration.setText("下载失败");
				download_progress.setProgress(downloading.progress);
			}else if(downloading.status == Downloading.DOWNLOADSTATUS.PENDING){
				download_progress.setVisibility(View.VISIBLE);
				progress_text.setVisibility(View.GONE);
				duration.setText("正在处理...");
			}else if(downloading.status == Downloading.DOWNLOADSTATUS.STOPPED){
				download_progress.setVisibility(View.VISIBLE);
				progress_text.setVisibility(View.GONE);
				duration.setText("暂停");
				download_progress.setProgress(downloading.progress);
			}
			downloadDownloadImage(thumbnail, downloading);
		} else {
			if (videoInfo != null) {
				title.setText(videoInfo.title);
				// Only upload lists show a duration. The string must hold an integer for
				// Integer.parseInt.
				if (videoInfo.duration != null
						&& (userType == UserVideoType.MYUPLOAD || userType == UserVideoType.MYMOREUPLOAD)) {
					duration.setText(Utility.getUploadTimeString(Integer
							.parseInt(videoInfo.duration)));
				}
				thumbnail.setTag(videoInfo.thumbnailUrl);
				downloadVideoImage(thumbnail, videoInfo);
			}
		}


		// Position 0 of the upload grid becomes the launcher cell: a centred title with a top
		// margin, the upload icon, and a click that hands the current MainActivity to
		// showUploadPaike.
		if (position == 0 && userType == UserVideoType.MYUPLOAD) {
			LinearLayout.LayoutParams mll = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mll.gravity = Gravity.CENTER_HORIZONTAL;
			mll.topMargin = 10;
			title.setLayoutParams(mll);
			title.setText("上传");
			duration.setText("");
			thumbnail.setBackgroundResource(R.drawable.icon_upload);
			main_layout.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MainActivity mainActivity = MainActivity
							.getCurrentInstance();
					if (mainActivity != null) {
						showUploadPaike(mainActivity);
					}
				}
			});
		} else {
			main_layout.setBackgroundColor(_context.getResources().getColor(R.color.color_black));

			// Play and toggle listeners are attached only outside edit mode, that is, while the
			// delete button is hidden.
			if (deleteButton.getVisibility() == View.GONE) {
				if (downloading != null) {
					// An unfinished download switches between running and paused on a thumbnail
					// tap. A finished one plays its local copy.
					if(downloading.status != Downloading.DOWNLOADSTATUS.DOWNLOADED){
						thumbnail.setOnClickListener(new toggleStatusOnclickListener(downloading));
					}else {
						// Builds a Video that points at the local playlist file for this download
						// id and resumes from the saved play position.
						Video info = new Video();
						info.videoId = downloading.id;
						info.title = downloading.name;
						info.m3u8 = Downloading.getM3u8FilePath(downloading.id);
						info.position = 0;
						Log.d("test", "info = "+info.videoId + "  " + info.title + "  " +info.m3u8);
						info.position = downloading.playPosition;
						main_layout.setOnClickListener(new PlayVideoClickListener(
								info, queneVideoList, userType));
						thumbnail.setOnClickListener(new PlayVideoClickListener(
								info, queneVideoList, userType));
					}
				}else{
					// A plain queue cell opens the player for its own Video.
					main_layout
					.setOnClickListener(new PlayVideoClickListener(
							videoInfo, queneVideoList, userType));
				}
				
			}

			// Upload lists get no long-click edit toggle.
			if (userType != UserVideoType.MYUPLOAD
					&& userType != UserVideoType.MYMOREUPLOAD) {
				thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Flips edit mode based on the delete button's current visibility, then
						// asks the host screen to rebuild its grids with the new mode.
						if (deleteButton.getVisibility() == View.GONE) {
							_editable = true;
						} else {
							_editable = false;
						}

						// 更多的页面
						QueneMoreActivity queneMoreActivity = QueneMoreActivity
								.getInstance();
						if (queneMoreActivity != null) {
							// On the "more" screen, that screen's own state decides which list to
							// redraw.
							int myState = queneMoreActivity.getMyState();
							queneMoreActivity.showScrollView(myState,
									_editable);
						} else {
							// 主页
							MainActivity mainActivity = MainActivity
									.getCurrentInstance();
							if (mainActivity != null) {
								View mainView = mainActivity.getCurrentView();
								// On the home queue view, the three list grids are each rebuilt so
								// that the new mode applies to all of them.
								if (mainView instanceof QueueView) {
									GridView gv = (GridView) mainView
											.findViewById(R.id.gridview1);
									GridView gv_fav = (GridView) mainView
											.findViewById(R.id.gridview2);
									GridView gv_later = (GridView) mainView
											.findViewById(R.id.gridview4);
									((QueueView) mainView).showScrollView(gv,
											1, _editable);
									((QueueView) mainView).showScrollView(
											gv_fav, Const.MYFAVOURITE, _editable);
									((QueueView) mainView).showScrollView(
											gv_later, Const.MYWATCHLATER, _editable);
								}
							}
						}

						// Returning true consumes the long press, so no click is dispatched after
						// it.
						return true;
					}
				});
			}

			// The tag passed here is the Integer set earlier in this method; the listener unboxes
			// it.
			deleteButton.setOnClickListener(new deleteWishClickListener(
					videoInfo, downloading, view.getTag()));
		}
		
		return view;
	}

	// 上传按钮触发拍客
	private void showUploadPaike(Context context) {
		if (context != null) {
			// Targets one fixed activity in an external app by explicit component name.
			ComponentName componetName = new ComponentName(
					"com.yixia.videoeditor.sina",
					"com.yixia.videoeditor.SplashActivity");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setComponent(componetName);

			// The package manager is queried first, so startActivity runs only when that activity
			// resolves. Otherwise the host screen shows its download prompt.
			List<ResolveInfo> pList = context.getPackageManager()
					.queryIntentActivities(intent, 0);
			if (pList.size() > 0) {
				context.startActivity(intent);
			} else {
				if (context instanceof MainActivity) {
					((MainActivity) context).showDownloadPaikeDialog();
				} else if (context instanceof QueneMoreActivity) {
					((QueneMoreActivity) context).showDownloadPaikeDialog();
				}
			}
		}
	}

	// 显示稍后观看的列表的个数
	private void showMenuLaterCount() {
		// Recounts the watch-later rows from the database and updates the side-menu badge. The
		// badge is hidden when the result is null or empty.
		ArrayList<Video> laterList = DbUtil
				.queryAllUserVideo(UserVideoType.WATCHLATER);
		MainActivity mainActivity = MainActivity.getCurrentInstance();
		if (mainActivity != null) {
			View laterView = mainActivity.getMenuView();
			TextView tvLaterCount = (TextView) laterView
					.findViewById(R.id.later_count);
			if (laterList != null && laterList.size() > 0) {
				tvLaterCount.setVisibility(View.VISIBLE);
				tvLaterCount.setText(String.valueOf(laterList.size()));
			} else {
				tvLaterCount.setVisibility(View.GONE);
			}
		}
	}

	private void downloadVideoImage(ImageView holder, Video video) {
		// Three cases: a cached bitmap is shown at once. Status 1 means a download was already
		// started, so the cell is only blanked. Otherwise the URL is marked 1 and a download
		// starts.
		if (video.thumbnailUrl != null && video.thumbnailUrl.length() != 0) {
			Bitmap bitmap = _imageCache.getImage(video.thumbnailUrl);
			if (bitmap != null) {
				holder.setImageBitmap(bitmap);
			} else {
				Integer status = _imageCache.getImageStatus(video.thumbnailUrl);
				if (status.intValue() == 1) {
					holder.setImageBitmap(null);
				} else {
					_imageCache.setImageStatus(video.thumbnailUrl, 1);
					// The cell is blanked so that a recycled view does not keep the previous
					// video's picture while this one loads.
					holder.setImageBitmap(null);
					WebImageApi.downloadImage(holder, video.thumbnailUrl,
							new WebImageApi.ImageCallback() {

								@Override
								public void imageLoaded(ImageView imageView,
										byte[] buffer, String url) {
									// The callback's exceptions are caught and dropped. A throw
									// before setImageStatus leaves the URL at status 1, so later
									// calls for it only blank the cell.
									try {
										Bitmap bitmap = BitmapFactory
												.decodeByteArray(buffer, 0,
														buffer.length);
										_imageCache.setImageStatus(url, 2);
										_imageCache.setImage(url, bitmap);
										// Looks the cell up by URL tag instead of using the
										// ImageView passed to the callback, since that recycled
										// view may now show another video.
										ImageView matched = (ImageView) gridView
												.findViewWithTag(url);
										if (matched != null) {
											matched.setImageBitmap(bitmap);
										}
									} catch (Exception e) {

									}

								}
							});
				}
			}
		} else {
			holder.setImageBitmap(null);
		}
	}

	/**
	 * Same cache-then-download flow as downloadVideoImage, keyed on the thumbnail URL of a
	 * Downloading record.
	 */
	private void downloadDownloadImage(ImageView holder, Downloading video) {
		if (video.thumbnailUrl != null && video.thumbnailUrl.length() != 0) {
			Bitmap bitmap = _imageCache.getImage(video.thumbnailUrl);
			if (bitmap != null) {
				holder.setImageBitmap(bitmap);
			} else {
				Integer status = _imageCache.getImageStatus(video.thumbnailUrl);
				if (status.intValue() == 1) {
					holder.setImageBitmap(null);
				} else {
					_imageCache.setImageStatus(video.thumbnailUrl, 1);
					holder.setImageBitmap(null);
					WebImageApi.downloadImage(holder, video.thumbnailUrl,
							new WebImageApi.ImageCallback() {

								@Override
								public void imageLoaded(ImageView imageView,
										byte[] buffer, String url) {
									try {
										Bitmap bitmap = BitmapFactory
												.decodeByteArray(buffer, 0,
														buffer.length);
										_imageCache.setImageStatus(url, 2);
										_imageCache.setImage(url, bitmap);
										ImageView matched = (ImageView) gridView
												.findViewWithTag(url);
										if (matched != null) {
											matched.setImageBitmap(bitmap);
										}
									} catch (Exception e) {

									}

								}
							});
				}
			}
		} else {
			holder.setImageBitmap(null);
		}
	}

	// 跳转到播放界面的事件类
	private class PlayVideoClickListener implements View.OnClickListener {

		/**
		 * For a finished download this is the synthetic Video built in getView, and the list stays
		 * null there.
		 */
		private Video _video;
		private ArrayList<Video> _queneVideoList;
		private UserVideoType _userType;

		public PlayVideoClickListener(Video video,
				ArrayList<Video> queneVideoList, UserVideoType userType) {
			_video = video;
			_queneVideoList = queneVideoList;
			_userType = userType;
		}

		@Override
		public void onClick(View arg0) {
			// A local playlist (a path ending in /1.m3u8) needs the SD card, so playback is
			// refused with a toast when the card is not usable. Any other source opens the player
			// directly.
			if (_video.m3u8 != null && _video.m3u8.endsWith("/1.m3u8")) {
				if (Utility.isSDCardOK()) {
					Intent intent = new Intent(_context, PlayerActivity.class);

					Bundle data = new Bundle();
					data.putSerializable("video", _video);
					// Only the upload list sends the whole list along as the playlist.
					if (_userType == UserVideoType.MYUPLOAD) {
						data.putSerializable("playList", _queneVideoList);
					}
					intent.putExtras(data);
					_context.startActivity(intent);

				} else {
					// The toast goes to whichever host is active: the "more" screen first, then
					// the home queue view.
					QueneMoreActivity queneMoreActivity = QueneMoreActivity
							.getInstance();
					if (queneMoreActivity != null) {
						Toast.makeText(queneMoreActivity, "sd卡出现问题,不能播放...",
								Toast.LENGTH_SHORT).show();
					} else {
						MainActivity mainActivity = MainActivity
								.getCurrentInstance();
						if (mainActivity != null) {
							View mainView = mainActivity.getCurrentView();
							if (mainView instanceof QueueView) {
								Toast.makeText(mainActivity, "sd卡出现问题,不能播放...",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			} else {
				Intent intent = new Intent(_context, PlayerActivity.class);

				Bundle data = new Bundle();
				data.putSerializable("video", _video);
				if (_userType == UserVideoType.MYUPLOAD) {
					data.putSerializable("playList", _queneVideoList);
				}
				intent.putExtras(data);
				_context.startActivity(intent);
			}

		}

	}

	// 删除事件点击类
	private class deleteWishClickListener implements
			android.view.View.OnClickListener {

		private Video video;
		private Downloading downloading;
		private int tag;

		public deleteWishClickListener(Video info,Downloading dd, Object obj) {
			this.video = info;
			this.downloading = dd;
			// The tag arrives as an Object and is unboxed to int, so it must be an Integer.
			tag = (Integer) obj;
		}

		@Override
		public void onClick(View arg0) {
			String toast = "";
			// Default list type; the branches below replace it for each list code.
			UserVideoType userType = UserVideoType.FAVORITES;
			// 500, 501 and 502 are user-video lists. A download row carries its download id, and
			// that download is cancelled.
			if(downloading == null && (tag == Const.MYFAVOURITE || tag == Const.MYWATCHLATER || tag == Const.MYUPLOAD)){
				if (tag == Const.MYFAVOURITE) {
					userType = UserVideoType.FAVORITES;
					toast = "取消收藏";
				} else if (tag == Const.MYUPLOAD) {
					userType = UserVideoType.MYUPLOAD;
					toast = "删除上传";
				} else if (tag == Const.MYWATCHLATER) {
					toast = "取消以后观看";
					userType = UserVideoType.WATCHLATER;
				}

				// Removes the row by video id and info URL from the list that matches the tag.
				DbUtil.deleteUserVideo(video.videoId, video.videoInfoUrl,
						userType);
				
				// Only watch-later deletions change the side-menu badge.
				if (tag == Const.MYWATCHLATER) {
					showMenuLaterCount();
				}
			}else{
				if(downloading != null){
					// Download rows carry their id as the tag, and the download is cancelled
					// through the shared DownloadHelper.
					DownloadHelper.getInstance().cancel(downloading.id);
				}
				toast = "删除下载";
			}

			// The grids are redrawn with editable set to true, so the delete buttons stay visible
			// after a removal.
			boolean editable = true;

			QueneMoreActivity queneMoreActivity = QueneMoreActivity
					.getInstance();
			if (queneMoreActivity != null) {
				int myState = queneMoreActivity.getMyState();
				queneMoreActivity.showScrollView(myState, editable);
				// refreshMyVideoList runs on both paths, so the home queue grid is redrawn even
				// while the "more" screen is showing.
				refreshMyVideoList(tag, editable);
			} else {
				refreshMyVideoList(tag, editable);
			}

			Toast.makeText(_context, toast, Toast.LENGTH_SHORT).show();

		}

	}

	private class toggleStatusOnclickListener implements
	android.view.View.OnClickListener {

		private Downloading downloading;
		public toggleStatusOnclickListener(Downloading dd){
		this.downloading = dd;
		}
		
		@Override
		public void onClick(View arg0) {
			// A toggle requires a writable SD card. Otherwise a toast is shown on the active host
			// and the download state is left unchanged.
			if(Utility.isSDCardCanWrite() == false){
					// 更多的页面
					QueneMoreActivity queneMoreActivity = QueneMoreActivity
							.getInstance();
					if (queneMoreActivity != null) {
						Toast.makeText(queneMoreActivity, "sd卡出现问题",
								Toast.LENGTH_SHORT).show();
					} else {
						// 主页
						MainActivity mainActivity = MainActivity
								.getCurrentInstance();
						if (mainActivity != null) {
							View mainView = mainActivity.getCurrentView();
							if (mainView instanceof QueueView) {
								Toast.makeText(mainActivity, "sd卡出现问题",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				
			}else{		
				// DownloadHelper switches the download with this id between running and paused.
				DownloadHelper.getInstance().toggleStatus(downloading.id);
		}
		}
	}
	
	// 刷新视频队列列表
	private void refreshMyVideoList(int tag, boolean editable) {
		// 主页
		MainActivity mainActivity = MainActivity.getCurrentInstance();
		// Picks the grid by tag: favourites, watch-later, or gridview1 for any other tag,
		// including uploads and download ids. That grid is then rebuilt with the given edit mode.
		if (mainActivity != null) {
			View mainView = mainActivity.getCurrentView();
			if (mainView instanceof QueueView) {
				GridView gv = null;
				if (tag == Const.MYFAVOURITE) {
					gv = (GridView) mainView.findViewById(R.id.gridview2);
				} else if (tag == Const.MYWATCHLATER) {
					gv = (GridView) mainView.findViewById(R.id.gridview4);
				} else {
					gv = (GridView) mainView.findViewById(R.id.gridview1);
				}
				((QueueView) mainView).showScrollView(gv, tag, editable);
			}
		}
	}
}
