/*
 * Locks the activity to the exact variant of its current orientation while the video plays, and
 * restores the saved requested orientation on dismiss. The source depends on useSingleApk: either
 * a raw-resource URI or ZipFileContentProvider's content URI for the entry. Pause saves the
 * position that resume seeks to, so the two calls go in pairs.
 */
package com.my.evolution;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import global.utility.ZipFileContentProvider;

/**
 * A full-screen dialog playing a video of the expansion files (in single-APK mode a raw resource
 * of that name, less its extension), the activity held in the rotation it had. The end, an error
 * the error listener leaves unhandled, or a cancel calls the completion listener.
 */
public class VideoDialog extends Dialog
{
	private final Activity mActivity;
	private final int mOrientation;
	private final VideoView mVideoView;
	/**
	 * Zero until the first pause, so a resume without a pause starts from the beginning.
	 */
	private int mPosition;

	public VideoDialog(Activity activity, final MediaPlayer.OnCompletionListener completion, boolean useSingleApk,
			String videoId, MediaPlayer.OnErrorListener error, int rotation)
	{
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mActivity = activity;
		// Read before setRequestedOrientation below, so dismiss restores what the activity had
		// asked for, not the lock.
		mOrientation = activity.getRequestedOrientation();

		boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Example: in landscape, ROTATION_270 gives REVERSE_LANDSCAPE and ROTATION_90 gives
		// LANDSCAPE; in portrait, ROTATION_90 or ROTATION_180 gives REVERSE_PORTRAIT.
		boolean reverse = rotation == Surface.ROTATION_180 || rotation == (portrait ? Surface.ROTATION_90 : Surface.ROTATION_270);
		activity.setRequestedOrientation(portrait
				? (reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				: (reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));

		mVideoView = new VideoView(activity);
		setContentView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mVideoView.setOnCompletionListener(completion);
		mVideoView.setOnErrorListener(error);
		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// The completion listener gets a null MediaPlayer here, so it must not use its
				// argument.
				completion.onCompletion(null);
			}
		});

		// The regex drops only the last extension: "intro.mp4" gives raw/intro and "a.b.mp4" gives
		// raw/a.b; a name without a dot is kept whole.
		mVideoView.setVideoURI(useSingleApk
				? Uri.parse("android.resource://" + activity.getPackageName() + "/raw/" + videoId.replaceFirst("\\.[^.]*$", ""))
				: ZipFileContentProvider.getUri(videoId));
		mVideoView.start();
	}

	public void pauseVideoPlayback()
	{
		mPosition = mVideoView.getCurrentPosition();
		mVideoView.pause();
	}

	/** Goes on from where pauseVideoPlayback left, though the player was released meanwhile. */
	public void resumeVideoPlayback()
	{
		mVideoView.seekTo(mPosition);
		mVideoView.start();
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		mActivity.setRequestedOrientation(mOrientation);
	}
}
