/*
 * Lets the user mark where a hockey event happened by touching an ice rink image. The event is
 * loaded through the content provider from the "EVENT_URI" intent extra. A one-time layout
 * listener measures the image and its offset within the frame. Touches move a crosshair
 * MarkerView; on release, the marker position is converted to image-relative coordinates, clamped
 * to the image and scaled to ice-sheet units. Those coordinates are stored in the event, which is
 * written back with update before the activity finishes.
 */
package com.dorranix.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorranix.android.provider.HockeyEvents;

public class EventCoordinatesCapture extends Activity {
	
	private FrameLayout mFrame;
	private ImageView mIceImage;
	private MarkerView mMarker;
	private int mIceImageWidth;
	private int mIceImageLength;
	private Uri mEventUri;
	private HockeyEvent mHockeyEvent;
	private float mXOffset;
	private float mYOffset;
	
	/**
	 * Pixels the finger must move on either axis before the marker is redrawn.
	 */
	private static final int MIN_DXDY = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.event_coordinates_capture);
		
		mFrame = (FrameLayout) findViewById(R.id.frame);
		mIceImage = (ImageView) findViewById(R.id.ice_image);
		// Placeholder coordinates, replaced on the first ACTION_DOWN before the marker is shown.
		mMarker = new MarkerView(this, -1, -1);
		
		Bundle args = getIntent().getExtras();
		mEventUri = (Uri) args.getParcelable("EVENT_URI");
		mHockeyEvent = HockeyEvents.retrieve(getContentResolver(), mEventUri);
		
		/*
		 * Initialize the ice image bounds
		 */
		ViewTreeObserver vto = mFrame.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		@Override 
		  public void onGlobalLayout() { 
		    // Removing the listener makes the measurement run only after the first layout pass.
		    mFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		    mIceImageWidth = mIceImage.getWidth();
	        mIceImageLength = mIceImage.getHeight();
	        // Integer division before the float assignment, assuming the image is centred: a frame
	        // 1080 wide with an image 1001 wide gives an offset of 39.
	        mXOffset = (mFrame.getWidth() - mIceImageWidth) / 2;
			mYOffset = (mFrame.getHeight() - mIceImageLength) / 2;
		  } 
		});
		
		/*
		 * Intercept touch events on the view frame
		 */
		mFrame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_UP:
					mFrame.removeView(mMarker);
					
					/*
					 * Calculate the adjusted x and y such that they equal their
					 * corresponding location on the ice image (with the origin at
					 * (0, 0). Normalize x and y for an 85x200 ft ice surface
					 */
					float x = mMarker.getXLoc() - mXOffset;
					float y = mMarker.getYLoc() - mYOffset;
					// Clamping keeps touches outside the image on its nearest edge, so the scaled
					// location stays within the ice sheet.
					if (x < 0) {
						x = 0;
					}
					else if (x > mIceImageWidth) {
						x = mIceImageWidth;
					}
					if (y < 0) {
						y = 0;
					}
					else if (y > mIceImageLength) {
						y = mIceImageLength;
					}
					// A point halfway across the image maps to half of ICE_SHEET_WIDTH, with the
					// fraction truncated toward zero.
					int intx = (int) ((x / mIceImageWidth) * HockeyEvent.ICE_SHEET_WIDTH);
					int inty = (int) ((y / mIceImageLength) * HockeyEvent.ICE_SHEET_LENGTH);
					mHockeyEvent.setLocX(intx);
					mHockeyEvent.setLocY(inty);
					// Null selection arguments update just the row addressed by mEventUri.
					getContentResolver().update(mEventUri, HockeyEvents.getContentValues(mHockeyEvent), null, null);
					finish();
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled touch captures nothing; the marker comes off so the next DOWN can
					// add it again.
					mFrame.removeView(mMarker);
					break;
				case MotionEvent.ACTION_DOWN:
					mMarker.setXLoc(event.getX(0));
					mMarker.setYLoc(event.getY(0));
					// Added on DOWN and removed on UP or CANCEL; adding a view that already has a
					// parent throws IllegalStateException.
					mFrame.addView(mMarker);
					break;
				case MotionEvent.ACTION_MOVE:
					// Small jitters of 2 px or less leave the marker in place and skip a redraw.
					if (Math.abs(mMarker.getXLoc() - event.getX(0)) > MIN_DXDY ||
							Math.abs(mMarker.getYLoc() - event.getY(0)) > MIN_DXDY) {
						mMarker.setXLoc(event.getX(0));
						mMarker.setYLoc(event.getY(0));
						mMarker.invalidate();
					}
					break;
				}
				// Consuming every event, including DOWN, is what makes the frame receive the later
				// MOVE and UP of the same gesture.
				return true;
			}
		});
	}
	
	private class MarkerView extends View {
		
		private static final int MARKER_SIZE = 150;
		private final Paint mPaint = new Paint();
		private float mX;
		private float mY;
		
		public MarkerView(Context context, float x, float y) {
			super(context);
			
			mX = x;
			mY = y;
			
			mPaint.setStrokeWidth(4F);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setARGB(255, 0, 0, 0);
		}
		
		float getXLoc() {
			return mX;
		}
		
		void setXLoc(float xLoc) {
			mX = xLoc;
		}
		
		float getYLoc() {
			return mY;
		}
		
		void setYLoc(float yLoc) {
			mY = yLoc;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// Draws a 150 px cross: horizontal and vertical strokes extend 75 px each side of the
			// stored point.
			canvas.drawLine(mX - (MARKER_SIZE / 2), mY, mX + (MARKER_SIZE / 2), mY, mPaint);
			canvas.drawLine(mX, mY - (MARKER_SIZE / 2), mX, mY + (MARKER_SIZE / 2), mPaint);
		}
	}
}
