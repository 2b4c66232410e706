package com.sina.videocompanion.activity;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.videocompanion.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、底部"更多"的列表。
 * Pulling the header down past its own height and releasing calls OnRefreshListener.onRefresh;
 * onRefreshComplete hides it again. The footer asks the screen that holds the list for its next
 * page: ChannelView, SearchActivity or VideoInfoActivity (comments).
 */
public class MyListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	// 手指移动距离与头部位移之比
	private static final int RATIO = 2;

	private LinearLayout _headView;
	private ImageView _arrowImageView;
	private ProgressBar _progressBar;
	private TextView _tipsTextView;
	private TextView _lastUpdatedTextView;
	private View _footerView;
	private int _headContentHeight;
	private int _state = STATE_DONE;
	private boolean _isRecorded = false;
	private int _startY;
	private OnRefreshListener _refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		_headView = (LinearLayout) inflater.inflate(R.layout.head, null);
		_arrowImageView = (ImageView) _headView.findViewById(R.id.head_arrowImageView);
		_progressBar = (ProgressBar) _headView.findViewById(R.id.head_progressBar);
		_tipsTextView = (TextView) _headView.findViewById(R.id.head_tipsTextView);
		_lastUpdatedTextView = (TextView) _headView.findViewById(R.id.head_lastUpdatedTextView);
		_headView.measure(0, 0);
		_headContentHeight = _headView.getMeasuredHeight();
		_headView.setPadding(0, -_headContentHeight, 0, 0);
		addHeaderView(_headView, null, false);

		_footerView = inflater.inflate(R.layout.footer, null);
		_footerView.findViewById(R.id.footer_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(_footerView, null, false);
	}

	public View getFooterView() {
		return _footerView;
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		_refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		_state = STATE_DONE;
		_lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		changeHeaderView();
	}

	/**
	 * 通知持有列表的界面加载下一页
	 */
	private void loadMore() {
		for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof ChannelView) {
				((ChannelView) parent).MessageListener.sendEmptyMessage(ChannelView.MESSAGE_LOADMORE);
				return;
			}
		}
		Message msg = new Message();
		if (getContext() instanceof SearchActivity) {
			msg.arg1 = SearchActivity.MESSAGE_GETMORE;
			((SearchActivity) getContext()).MessageListener.sendMessage(msg);
		} else if (getContext() instanceof VideoInfoActivity) {
			msg.arg1 = VideoInfoActivity.MESSAGE_GETMORECOMMENT;
			((VideoInfoActivity) getContext()).getMessageListener().sendMessage(msg);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (_refreshListener != null && _state != STATE_REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					_isRecorded = true;
					_startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int distance = ((int) event.getY() - _startY) / RATIO;
				if (!_isRecorded && getFirstVisiblePosition() == 0) {
					_isRecorded = true;
					_startY = (int) event.getY();
					distance = 0;
				}
				if (_isRecorded && distance > 0) {
					int state = distance >= _headContentHeight ? STATE_RELEASE : STATE_PULL;
					if (state != _state) {
						_state = state;
						changeHeaderView();
					}
					_headView.setPadding(0, distance - _headContentHeight, 0, 0);
					setSelection(0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				_isRecorded = false;
				if (_state == STATE_RELEASE) {
					_state = STATE_REFRESHING;
					changeHeaderView();
					_refreshListener.onRefresh();
				} else if (_state == STATE_PULL) {
					_state = STATE_DONE;
					changeHeaderView();
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderView() {
		switch (_state) {
		case STATE_PULL:
			_arrowImageView.setVisibility(View.VISIBLE);
			_progressBar.setVisibility(View.GONE);
			_tipsTextView.setText("下拉刷新");
			break;
		case STATE_RELEASE:
			_arrowImageView.setVisibility(View.VISIBLE);
			_progressBar.setVisibility(View.GONE);
			_tipsTextView.setText("松开刷新");
			break;
		case STATE_REFRESHING:
			_headView.setPadding(0, 0, 0, 0);
			_arrowImageView.setVisibility(View.GONE);
			_progressBar.setVisibility(View.VISIBLE);
			_tipsTextView.setText("正在刷新...");
			break;
		default:
			_headView.setPadding(0, -_headContentHeight, 0, 0);
			_arrowImageView.setVisibility(View.VISIBLE);
			_progressBar.setVisibility(View.GONE);
			_tipsTextView.setText("下拉刷新");
			break;
		}
	}
}
