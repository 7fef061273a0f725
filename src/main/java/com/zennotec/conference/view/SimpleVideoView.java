/*
 * Arranges a conference's video tiles: one view fills the whole area while the local camera view
 * and up to five remote views sit as quarter-size tiles along the bottom rows. setLayoutInfos
 * matches incoming VideoInfo entries to remote views by participant id, picks the full-screen
 * person and assigns tile orders, then requests a layout. onLayout turns those orders into
 * rectangles, and dispatchDraw writes the full-screen person's label over the video. Two Handler
 * loops re-render the remote and local views every 33 ms until they are cancelled, and tapping a
 * tile swaps it with the full-screen view.
 */
package com.zennotec.conference.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ainemo.sdk.otf.NemoSDK;
import com.ainemo.sdk.otf.VideoInfo;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.Utils;
import com.zennotec.conference.fragment.VideoFragment;
import com.zennotec.meet.model.Participant;
import com.zennotec.yhy.bf.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class SimpleVideoView extends ViewGroup implements MeetingPersonLayout.Click{
	private final static String TAG=SimpleVideoView.class.getSimpleName();
	private MeetingPersonLayout localVideoView;
	private List<MeetingPersonLayout> mVideoViews=new ArrayList<MeetingPersonLayout>();
	
	private Handler handler=new Handler();
	
	/**
	 * Bounds of the whole video area, overwritten on every onLayout; the tile geometry methods and
	 * the full-screen rectangle are all computed from them.
	 */
	private float l=0.0f;
	private float t=0.0f;
	private float r=Utils.getWindowsHeight();
	private float b=Utils.getWindowsWidth();
	/**
	 * Four tiles per row; onLayout positions at most maxVideoNum remote views, so views at index 5
	 * and beyond in mVideoViews are never laid out.
	 */
	private int lineShowNum=4;
	private int maxVideoNum=5;
	private int titleWidth=160;
	private VideoFragment mFragement;
	
	public Paint textPaint=new Paint();
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	public SimpleVideoView(Context context) {
		super(context);
		init();
	} 
	public SimpleVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init()
	{
		textPaint.setStrokeWidth(3);
		textPaint.setTextSize(55);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.LEFT);
		// The local camera view exists only when the application has a participant; it starts full
		// screen and is added as the first child.
		Participant participant=YhyApplication.getSingleton().participant;
		if(participant!=null)
		{
			localVideoView=MeetingPersonLayout_.build(getContext());
			localVideoView.setSourceID(NemoSDK.getInstance().getLocalVideoStreamID());
			localVideoView.setContent(false);
			localVideoView.setRole(participant.getTitleGroup());
			localVideoView.setShowText(participant.getTitle()+" "+participant.getName());
			localVideoView.setPersonId(participant.getMark());
			localVideoView.setFullScrean(true);
			addView(localVideoView);
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		MeetingPersonLayout person=findFullScreenPerson();
		String label=person.getShowText();
		// Long labels keep their first and last six characters around "...", so a 15-character
		// "ABCDEFGHIJKLMNO" draws as "ABCDEF...JKLMNO".
		if(label.length()>12)
		{
			String prev=person.getShowText().substring(0,6);
			String next=person.getShowText().substring(label.length()-6, label.length());
			label=new StringBuffer(prev).append("...").append(next).toString();
		}
		final Rect bounds=new Rect();//位置、尺寸 
		textPaint.getTextBounds(label, 0, label.length(), bounds);//获取绘制这段字符串所需的长度
		Paint.FontMetricsInt fontMetrics=textPaint.getFontMetricsInt();
		// The ascent is negative, so subtracting it places the top of the text just below the
		// fragment's top bar.
		int baseline= mFragement.topLay.getMeasuredHeight() - fontMetrics.ascent;
		
		canvas.drawText(label,(getMeasuredWidth()/2-bounds.width()/2),baseline, textPaint);//绘制title
		// Hands the fragment the x of the label's right edge so the mic indicator can sit directly
		// after the centred text.
		mFragement.resetMicPosition(getMeasuredWidth()/2+bounds.width()/2);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		synchronized (this) {
			// Also stores the new bounds before any child is placed, because setViewFullScreen and
			// setViewSmallScreen read them.
			int size=Math.min(mVideoViews.size(), maxVideoNum);
			this.l=l;
			this.t=t;
			this.r=r;
			this.b=b;
			if(localVideoView.isFullScrean())
			{
				setViewFullScreen(localVideoView);
			}else {
				setViewSmallScreen(localVideoView);
			}
			for (int i=0;i<size; i++)
			{
				if(mVideoViews.get(i).isFullScrean())
				{
					setViewFullScreen(mVideoViews.get(i));
				}else {
					setViewSmallScreen(mVideoViews.get(i));
				}
			}
		}
	}

	public void setLayoutInfos(List<VideoInfo> videoInfos)
	{
		// First pass: refreshes mute, source and content state on every remote view whose
		// participant id is still present and removes the rest, both as a child and from
		// mVideoViews.
		List<MeetingPersonLayout> toDel=new ArrayList<MeetingPersonLayout>();
		boolean find=false;
		
		Iterator<MeetingPersonLayout> itor = mVideoViews.iterator();
		for(itor=mVideoViews.iterator();itor.hasNext();)
		{
			MeetingPersonLayout videoCellView = itor.next();
			find=false;
			for(VideoInfo mVideoInfo:videoInfos)
			{
				if(mVideoInfo.getParticipantId()==videoCellView.getParticipantId())
				{
					videoCellView.setMicMute(mVideoInfo.isAudioMute());
					videoCellView.setVideoMute(mVideoInfo.isVideoMute());
					videoCellView.setSourceID(mVideoInfo.getDataSourceID());
					videoCellView.setContent(mVideoInfo.isContent());
					videoCellView.resetVideoState();
					find=true;
					break;
				}
			}
			if(!find)
			{
				toDel.add(videoCellView);
				removeView(videoCellView);
			}
		}
		mVideoViews.removeAll(toDel);
		
	   	// Second pass: builds a view for every VideoInfo that has no matching view, looking up the
	   	// participant by remote name.
	   	for (int i=0;i<videoInfos.size();i++) {//循环视频信息
	   		find=false;
	   		for(MeetingPersonLayout videoCellView:mVideoViews)
	   		{
	   			if(videoCellView.getParticipantId()==videoInfos.get(i).getParticipantId())
	   			{
	   				find=true;
	   				break;
	   			}
	   		}
	   		
	   		if(!find)
	   		{
	   			if (videoInfos.size()-1<i) {//容错，防止循环的时候视频列表发生改变从而出现崩溃的情况
	   				return;
	   			}
	   			Participant participant=mFragement.lockingPersonByRole(videoInfos.get(i).getRemoteName());
	   			MeetingPersonLayout toAdd=initPersonLay(participant,videoInfos.get(i));
	   			addView(toAdd);
	   			// Insertion order decides who can go full screen: a shared screen goes to the
	   			// front, anything after an existing front shared screen is appended, a role-1
	   			// participant goes to the front, and everyone else is appended.
	   			if(mVideoViews.size()==0)
	   			{
	   				mVideoViews.add(toAdd);
	   			}
	   			else if(toAdd.isSharedScreen())
	   			{
	   				mVideoViews.add(0, toAdd);
	   			}else if(mVideoViews.get(0).isSharedScreen()){
	   				mVideoViews.add(toAdd);
	   			}else if(toAdd.getRole()==1) {
	   				mVideoViews.add(0, toAdd);
	   			}
	   			else {
	   				mVideoViews.add(toAdd);
	   			}
	   		}
	   	}
	   	// Re-derives full-screen and tile assignments from the new list, then lays out and starts
	   	// the remote render loop.
	   	MeetingPersonLayout person=findFirstPerson();
	   	resetOthersPosition(person);
	   	requestLayout();
	   	requestRender();
    }
	
	public void destroy()
	{
		destroyDrawingCache();
		for(MeetingPersonLayout view:mVideoViews)
		{
			removeView(view);
		}
		mVideoViews.clear();
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Three cases: no matching participant gives a device view labelled with the remote name and
	 * an empty person id; content gives a shared-screen view labelled with the name plus the
	 * shared-screen suffix; otherwise a normal view with role, title, name and mute state.
	 */
	private MeetingPersonLayout initPersonLay(Participant participant,VideoInfo info)
	{
		MeetingPersonLayout returnLay=MeetingPersonLayout_.build(getContext());
		if(participant==null)
		{
			returnLay.setPersonId("");
			returnLay.setShowText(info.getRemoteName());
			returnLay.setParticipantId(info.getParticipantId());
			returnLay.setSourceID(info.getDataSourceID());
			returnLay.setMicMute(info.isAudioMute());
			returnLay.setVideoMute(info.isVideoMute());
			returnLay.setXyDevice(true);
		}else if(info.isContent()){
			returnLay.setPersonId(participant.getMark());
			returnLay.setShowText(participant.getName()
					+getContext().getString(R.string.shared_screen));
			returnLay.setParticipantId(info.getParticipantId());
			returnLay.setSourceID(info.getDataSourceID());
			returnLay.setSharedScreen(true);
		}else {
			returnLay.setRole(participant.getTitleGroup());
			returnLay.setPersonId(participant.getMark());
			returnLay.setShowText(participant.getTitle()+" "+participant.getName());
			returnLay.setParticipantId(info.getParticipantId());
			returnLay.setSourceID(info.getDataSourceID());
			returnLay.setMicMute(info.isAudioMute());
			returnLay.setVideoMute(info.isVideoMute());
		}
		return returnLay;
	}
	
	private void setViewFullScreen(MeetingPersonLayout view)
	{
		view.setFullScrean(true);
		// The fragment's single mic indicator reflects only the full-screen view; it is hidden for
		// device and shared-screen views.
		if(view.isXyDevice()||view.isSharedScreen())
		{
			mFragement.micState.setVisibility(View.GONE);
		}else {
			mFragement.micState.setVisibility(View.VISIBLE);
		}
		if(view.isMicMute)
		{
			mFragement.micState.setBackgroundResource(R.mipmap.mic_mute);
		}else {
			mFragement.micState.setBackgroundResource(R.mipmap.mic_normal);
		}
        // The full-screen view takes exactly the stored bounds.
        view.setMovingAreaX((int)r);
        view.setMovingAreaY((int)b);
        view.layout((int)l, (int)t, (int)r,(int) b);
	
        view.setClick(this);
	}
	private void setViewSmallScreen(MeetingPersonLayout view)
	{
		view.setFullScrean(false);
		view.setMovingAreaX((int)r);
        view.setMovingAreaY((int)b);
		// A tile is re-placed from its order when its rectangle is empty or inverted, extends past
		// the bounds, or still equals the full-screen rectangle; otherwise a rectangle set
		// earlier, for example by changePosition, is kept.
		if(view.left>=view.right||view.top>=view.bottom)
		{
			reSetPosition(view, view.getOrder());
		}else if(view.bottom>b||view.right>r)
		{
			reSetPosition(view, view.getOrder());
		} else if(view.left==l&&view.top==t&&view.right==r&&view.bottom==b)
		{
			reSetPosition(view, view.getOrder());
		}
		
		view.layout((int)view.left, (int)view.top, (int)view.right,(int) view.bottom);
		// Raised above the full-screen view so the tile stays visible on top of it.
		view.bringToFront();
		
		view.setClick(this);
	}
	
	/**
	 * Order 2 maps to tile 0, so orders 0 and 1 go negative and are clamped to tile 0 by the
	 * geometry methods.
	 */
	private void reSetPosition(MeetingPersonLayout view,int position)
	{
		 view.left = left(position-2);
         view.right = right(position-2);
         view.bottom = bottom(position-2);
         view.top = top(position-2);
	}
	
	public void stopRender()
	{
		handler.removeCallbacks(drawVideoFrameRunnable);
		for(MeetingPersonLayout view:mVideoViews)
		{
			removeView(view);
		}
		mVideoViews.clear();
		localVideoView.setFullScrean(true);
		requestLayout();
	}
	
	/**
	 * Each run asks every remote view to render while the application's isFresh flag is set, then
	 * posts itself again, so the loop lasts until stopRender or destroy removes it.
	 */
	private Runnable drawVideoFrameRunnable=new Runnable() {
		@Override
		public void run() {
			for(MeetingPersonLayout videoCellView:mVideoViews)
			{
				if (YhyApplication.getSingleton().isFresh) {
					videoCellView.requestRender();
				}
			}
			requestRender();
		}
	};
	private void requestRender()
	{
		// 33 ms between frames gives roughly 30 renders per second.
		handler.postDelayed(drawVideoFrameRunnable, 33);
	}
	public void requestLocalFrame()
	{
		// Removing any pending run first leaves only one local loop posted.
		handler.removeCallbacks(drawLocalVideoFrameRunnable);
		requestLocalVideoRender();
	}
	public void stopLocalFrameRender()
	{
		handler.removeCallbacks(drawLocalVideoFrameRunnable);
	}
	private Runnable drawLocalVideoFrameRunnable=new Runnable() {
		@Override
		public void run() {
			if (YhyApplication.getSingleton().isFresh) {
				localVideoView.requestRender();
			}
			requestLocalVideoRender();
		}
	};
	private void requestLocalVideoRender()
	{
		handler.postDelayed(drawLocalVideoFrameRunnable, 33);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The local view and then every child, the local view included, are measured exactly at
		// tile size, a quarter of the current bounds in each direction.
		int widthPX=(int)width();
		int heightPX=(int)height();
		if(localVideoView!=null)
		{
			localVideoView.measure(MeasureSpec.makeMeasureSpec(widthPX, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightPX, MeasureSpec.EXACTLY));
			for (int childIndex = 0; childIndex < getChildCount(); ++childIndex) {
		           final View child = getChildAt(childIndex); 
		           child.measure(MeasureSpec.makeMeasureSpec(widthPX, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightPX, MeasureSpec.EXACTLY));
		    }
			
		}
	}

	public void setmFragement(VideoFragment mFragement) {
		this.mFragement = mFragement;
	}

	private float width()
	{
		// With bounds 0,0,1920,1080 a tile is 480 wide and 270 high.
		float w=(r-l)/4;
		return w;
	}
	
	private float height()
	{
		float h=b*1.0f/4-t/4;
		return h;
	}
	
	/**
	 * Column is order mod 4 and row is order div 4, with rows stacked upward from the bottom edge;
	 * with a 480x270 tile in a 1080-high area, order 5 lies at left 480, right 960, top 540,
	 * bottom 810.
	 */
	private float left(int order)
	{
		if(order<0) order=0;
		final int position=order%lineShowNum;
		return width()*position;
	}
	
	private float top(int order)
	{
		if(order<0) order=0;
		final int line=order/lineShowNum;
		return b-height()*(line+1);
	}
	
	private float right(int order)
	{
		if(order<0) order=0;
		final int position=order%lineShowNum;
		return width()*(position+1);
	}
	
	private float bottom(int order)
	{
		if(order<0) order=0;
		final int line=order/lineShowNum;
		return b-height()*(line);
	}

	private synchronized void resetOthersPosition(MeetingPersonLayout person)
	{
		// findFirstPerson returns either the local view or the first remote view, so this branch
		// means remote index 0 goes full screen, the local view takes tile 0 and remote index i
		// takes tile i.
		if(mVideoViews.contains(person))
		{
			for(int i=0;i<mVideoViews.size();i++)
			{
				if(i==0)
				{
					mVideoViews.get(i).setFullScrean(true);
					mVideoViews.get(i).setOrder(i);
				}else {
					mVideoViews.get(i).setFullScrean(false);
					mVideoViews.get(i).setOrder(i+2);
					reSetPosition(mVideoViews.get(i), (i+2));
				}
			}
			localVideoView.setFullScrean(false);
			localVideoView.setOrder(2);
			reSetPosition(localVideoView, (2));
		}else {
			// The local view is full screen, and remote index i takes order i+2, so remote 0 is in
			// tile 0.
			for(int i=0;i<mVideoViews.size();i++)
			{
				mVideoViews.get(i).setFullScrean(false);
				mVideoViews.get(i).setOrder(i+2);
				reSetPosition(mVideoViews.get(i), (i+2));
			}
			localVideoView.setOrder(0);
			localVideoView.setFullScrean(true);
		}
	}
	
	private synchronized MeetingPersonLayout findFirstPerson()
	{
		// Full-screen priority: a shared screen at the front, then a visible local view with role
		// 1, then the first remote view; with no remote views the local view is chosen.
		if(mVideoViews.size()==0)
		{
			return localVideoView;
		}else {
			if(mVideoViews.get(0).isSharedScreen()){
				return mVideoViews.get(0);
			}else if(localVideoView.getRole()==1
					&&localVideoView.getVisibility()==View.VISIBLE) {
				return localVideoView;				
			}
			return mVideoViews.get(0);
		}
	}

	public synchronized MeetingPersonLayout findFullScreenPerson()
	{
		// The first remote view flagged full screen wins; otherwise the local view is assumed full
		// screen.
		for(MeetingPersonLayout layout:mVideoViews)
		{
			if(layout.isFullScrean())
			{
				return layout;
			}
		}
		return localVideoView;
	}
	
	private MeetingPersonLayout findPersonById(String personId)
	{
		// Shared-screen views are skipped because they carry the same person id as that
		// participant's camera view; returns null when nothing matches.
		if(!localVideoView.getPersonId().equals(personId))
		{
			for(MeetingPersonLayout layout:mVideoViews)
			{
				if(!layout.isSharedScreen()&&layout.getPersonId().equals(personId))
				{
					return layout;
				}
			}
		}else {
			return localVideoView;
		}
		return null;
	}
	
	public synchronized boolean isMineFullScreen()
	{
		return localVideoView.isFullScrean();
	}
	public synchronized void mineMuteCancel()
	{
		if(localVideoView!=null)
		{
			localVideoView.setMicMute(false);
			localVideoView.resetVideoState();
		}
	}
	
	public synchronized void mineMute()
	{
		if(localVideoView!=null)
		{
			localVideoView.setMicMute(true);
			localVideoView.resetVideoState();
		}
	}
	
	public MeetingPersonLayout getLocalVideoView() {
		return localVideoView;
	}
	public synchronized boolean videoMute(List<String> list)
	{
		boolean isFullScrean=false;
		MeetingPersonLayout person;
		for(String muteStr:list)
		{
			if((person=findPersonById(muteStr))!=null)
			{
				person.setVideoMute(true);
				person.resetVideoState();
				// Returns true if any affected view is the full-screen one.
				if(!isFullScrean)
				{
					isFullScrean=person.isFullScrean();
				}
			}
		}
		return isFullScrean;
	}
	public synchronized boolean videoMuteCancel(List<String> list)
	{
		boolean isFullScrean=false;
		MeetingPersonLayout person;
		for(String muteStr:list)
		{
			if((person=findPersonById(muteStr))!=null)
			{
				person.setVideoMute(false);
				person.resetVideoState();
				if(!isFullScrean)
				{
					isFullScrean=person.isFullScrean();
				}
			}
		}
		return isFullScrean;
	}
	
	protected void changePosition(MeetingPersonLayout fullScreen,final MeetingPersonLayout smallScreen)
	{
		synchronized (this) {
			// The full-screen view takes over the tapped tile's rectangle and the flags are
			// swapped; on the next onLayout the tapped view fills the bounds and the old one keeps
			// the copied rectangle.
			fullScreen.left=smallScreen.left;
			fullScreen.top=smallScreen.top;
			fullScreen.right=smallScreen.right;
			fullScreen.bottom=smallScreen.bottom;
			fullScreen.setFullScrean(false);
			smallScreen.setFullScrean(true);
			
		}
	}
	
	@Override
	public void onClick(final MeetingPersonLayout view) {
		synchronized (this) {
			// Tapping the full-screen view is passed to the fragment; tapping a tile swaps it into
			// full screen.
			if(view.isFullScrean())
			{
				mFragement.clickConferenceFatherView();
			}else {
				MeetingPersonLayout fullPerson=findFullScreenPerson();
				changePosition(fullPerson, view);
				requestLayout();
				requestRender();
			}
		}
	}

}
