package com.panoramagl.hotspots;

import com.panoramagl.PLIObject;
import com.panoramagl.PLTexture;
import com.panoramagl.enumeration.PLHotspotTouchStatus;
import com.panoramagl.enumeration.PLSceneElementType;
import com.panoramagl.structs.PLPosition;
import com.panoramagl.structs.PLRect;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for PanoramaGL's hotspot (the library is not available here). A hotspot sits at pitch
 * atv and yaw ath (degrees) on the sphere and has a width and height. This base keeps the
 * identifier, textures, alpha and z; placement, size, geometry, drawing and touch state are left
 * to the subclass (the app's THIPLHotspot). PLView calls touchDown/touchOut on it and hit-tests it
 * through getAtv, getAth, getWidth, getHeight and getZ.
 */
public abstract class PLHotspot implements PLIObject {

	protected List<PLTexture> textures = new ArrayList<PLTexture>();
	private long identifier;
	private float x;
	private float y;
	private float z;
	private float alpha;
	private float defaultAlpha;

	/** Calls initializeValues, then places the hotspot at atv/ath. */
	public PLHotspot(long identifier, float atv, float ath) {
		this.identifier = identifier;
		this.initializeValues();
		this.setAtv(atv);
		this.setAth(ath);
	}

	public PLHotspot(long identifier, PLTexture texture, float atv, float ath) {
		this(identifier, atv, ath);
		this.textures.add(texture);
	}

	public PLHotspot(long identifier, PLTexture texture, float atv, float ath, float width, float height) {
		this(identifier, texture, atv, ath);
		this.setSize(width, height);
	}

	protected void initializeValues() {
		this.z = 1.0f;
		this.alpha = 1.0f;
		this.defaultAlpha = 1.0f;
	}

	/** Restores the default alpha. */
	public void reset() {
		this.alpha = this.defaultAlpha;
	}

	/** Copies alpha, default alpha and z from another hotspot. */
	public void clonePropertiesOf(PLIObject object) {
		if (object instanceof PLHotspot) {
			PLHotspot hotspot = (PLHotspot) object;
			this.alpha = hotspot.alpha;
			this.defaultAlpha = hotspot.defaultAlpha;
			this.z = hotspot.z;
		}
	}

	public long getIdentifier() {
		return identifier;
	}

	/** Replaces the hotspot's textures by this one. */
	public void setTexture(PLTexture texture) {
		this.textures.clear();
		this.textures.add(texture);
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setDefaultAlpha(float defaultAlpha) {
		this.defaultAlpha = defaultAlpha;
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	/** Nothing is drawn, so the axis setting is not kept. */
	public void setYZAxisInverseRotation(boolean inverse) {
	}

	public abstract float getAtv();

	public abstract void setAtv(float atv);

	public abstract float getAth();

	public abstract void setAth(float ath);

	public abstract float getWidth();

	public abstract void setWidth(float width);

	public abstract float getHeight();

	public abstract void setHeight(float height);

	public abstract void setSize(float width, float height);

	public abstract void setLayout(float x, float y, float width, float height);

	public abstract float getOverAlpha();

	public abstract void setOverAlpha(float overAlpha);

	public abstract float getDefaultOverAlpha();

	public abstract void setDefaultOverAlpha(float defaultOverAlpha);

	public abstract PLHotspotTouchStatus getTouchStatus();

	protected abstract void setTouchStatus(PLHotspotTouchStatus touchStatus);

	public abstract PLSceneElementType getType();

	public abstract PLRect getRect();

	public abstract float[] getVertexs();

	protected abstract PLPosition convertPitchAndYawToPosition(float pitch, float yaw);

	protected abstract List<PLPosition> calculatePoints(GL10 gl);

	protected abstract void array(float[] result, int size, float... values);

	protected abstract void calculateCoords(GL10 gl);

	protected abstract void translate(GL10 gl);

	protected abstract void internalRender(GL10 gl);

	public abstract void touchBlock();

	public abstract void touchUnblock();

	public abstract void touchOver(Object sender);

	public abstract void touchMove(Object sender);

	public abstract void touchOut(Object sender);

	public abstract void touchDown(Object sender);
}
