/*
 * Forwards drawing, sizing, state, level, tint and other drawable calls to one wrapped Drawable,
 * so a subclass can change selected behaviour while the rest passes through. The wrapper registers
 * itself as the wrapped drawable's callback, so invalidation and scheduling requests from the
 * inner drawable are raised again as the wrapper's own and reach whatever host holds the wrapper.
 * Tint, hotspot and auto-mirror calls go through CommonUtil helpers rather than straight to the
 * wrapped drawable. Most methods dereference wrapped without a check, so it must be non-null
 * before the wrapper is drawn or configured.
 */
package app.epg;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public class DrawableWrapper
	extends Drawable
	implements Drawable.Callback {

	public Drawable wrapped;

	public DrawableWrapper(Drawable wrapped) {
		if (this.wrapped != null) {
			this.wrapped.setCallback(null);
		}
		this.wrapped = wrapped;
		if (wrapped != null) {
			// Setting this wrapper as the callback is what lets invalidateDrawable and
			// scheduleDrawable below receive the inner drawable's requests.
			wrapped.setCallback(this);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		this.wrapped.draw(canvas);
	}

	@Override
	public int getChangingConfigurations() {
		return this.wrapped.getChangingConfigurations();
	}

	@Override
	public Drawable getCurrent() {
		return this.wrapped.getCurrent();
	}

	@Override
	public int getIntrinsicHeight() {
		return this.wrapped.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return this.wrapped.getIntrinsicWidth();
	}

	@Override
	public int getMinimumHeight() {
		return this.wrapped.getMinimumHeight();
	}

	@Override
	public int getMinimumWidth() {
		return this.wrapped.getMinimumWidth();
	}

	@Override
	public int getOpacity() {
		return this.wrapped.getOpacity();
	}

	@Override
	public boolean getPadding(Rect padding) {
		return this.wrapped.getPadding(padding);
	}

	@Override
	public int[] getState() {
		return this.wrapped.getState();
	}

	@Override
	public Region getTransparentRegion() {
		return this.wrapped.getTransparentRegion();
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		// The who argument is ignored; any inner invalidation redraws the whole wrapper through
		// its own callback.
		invalidateSelf();
	}

	@Override
	public boolean isAutoMirrored() {
		return CommonUtil.isAutoMirrored(this.wrapped);
	}

	@Override
	public boolean isStateful() {
		return this.wrapped.isStateful();
	}

	@Override
	public void jumpToCurrentState() {
		this.wrapped.jumpToCurrentState();
	}

	@Override
	public void onBoundsChange(Rect bounds) {
		// Keeps the wrapped drawable's bounds equal to the wrapper's whenever setBounds changes
		// them.
		this.wrapped.setBounds(bounds);
	}

	@Override
	public boolean onLevelChange(int level) {
		return this.wrapped.setLevel(level);
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		// Scheduling is issued again on the wrapper's callback, so the inner drawable's animation
		// frames are run by the host.
		scheduleSelf(what, when);
	}

	@Override
	public void setAlpha(int alpha) {
		this.wrapped.setAlpha(alpha);
	}

	@Override
	public void setAutoMirrored(boolean mirrored) {
		CommonUtil.setAutoMirrored(this.wrapped, mirrored);
	}

	@Override
	public void setChangingConfigurations(int configs) {
		this.wrapped.setChangingConfigurations(configs);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		this.wrapped.setColorFilter(colorFilter);
	}

	@Override
	public void setDither(boolean dither) {
		this.wrapped.setDither(dither);
	}

	@Override
	public void setFilterBitmap(boolean filter) {
		this.wrapped.setFilterBitmap(filter);
	}

	@Override
	public void setHotspot(float x, float y) {
		CommonUtil.setHotspot(this.wrapped, x, y);
	}

	@Override
	public void setHotspotBounds(int left, int top, int right, int bottom) {
		CommonUtil.setHotspotBounds(this.wrapped, left, top, right, bottom);
	}

	@Override
	public boolean setState(int[] stateSet) {
		return this.wrapped.setState(stateSet);
	}

	@Override
	public void setTint(int tintColor) {
		CommonUtil.setTint(this.wrapped, tintColor);
	}

	@Override
	public void setTintList(ColorStateList tint) {
		CommonUtil.setTintList(this.wrapped, tint);
	}

	@Override
	public void setTintMode(PorterDuff.Mode tintMode) {
		CommonUtil.setTintMode(this.wrapped, tintMode);
	}

	/**
	 * Both the wrapper and the wrapped drawable are told; the result is true if either changed.
	 */
	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		// The non-short-circuit | makes sure the wrapped drawable is updated even when super
		// already reports a change.
		return super.setVisible(visible, restart) | this.wrapped.setVisible(visible, restart);
	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		unscheduleSelf(what);
	}
}
