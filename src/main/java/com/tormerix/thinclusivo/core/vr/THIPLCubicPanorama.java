package com.tormerix.thinclusivo.core.vr;

import android.app.Activity;

import com.panoramagl.PLCamera;
import com.panoramagl.PLIPanorama;
import com.panoramagl.PLImage;
import com.panoramagl.PLTexture;
import com.panoramagl.enumeration.PLCubeFaceOrientation;
import com.panoramagl.hotspots.PLHotspot;
import com.panoramagl.utils.PLUtils;
import com.tormerix.thinclusivo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Cubic panorama of the 360 room: the six face textures, the hotspots of the related POIs in the
 * order they were added, and the camera that looks at them.
 */
public class THIPLCubicPanorama implements PLIPanorama {

	private final PLCamera camera = new PLCamera();

	private final List<PLHotspot> hotspots = new ArrayList<PLHotspot>();

	/** Face textures, indexed by PLCubeFaceOrientation ordinal. */
	private final PLTexture[] faceTextures = new PLTexture[PLCubeFaceOrientation.values().length];

	@Override
	public PLCamera getCamera() {
		return camera;
	}

	@Override
	public void addHotspot(PLHotspot hotspot) {
		hotspots.add(hotspot);
	}

	@Override
	public List<PLHotspot> getHotspots() {
		return hotspots;
	}

	/**
	 * Gives textures[i] to face faces[i]. Null textures (the face images are missing) change
	 * nothing.
	 */
	public void changeFaceTextures(GL10 gl, PLTexture[] textures, PLCubeFaceOrientation... faces) {
		if (textures == null)
			return;
		for (int i = 0; i < faces.length; i++)
			faceTextures[faces[i].ordinal()] = textures[i];
	}

	/**
	 * Shows the hotspot at index (the order of addHotspot) with R.drawable.target_selected when
	 * selected, else R.drawable.target, at size x size. An index past the last hotspot (e.g. after
	 * removeAllElements) does nothing.
	 */
	public void changeHotspotImage(GL10 gl, Activity activity, boolean selected, int index, float size) {
		if (index >= hotspots.size())
			return;
		PLHotspot hotspot = hotspots.get(index);
		hotspot.setTexture(PLTexture.textureWithImage(PLImage.imageWithBitmap(
				PLUtils.getBitmap(activity, selected ? R.drawable.target_selected : R.drawable.target), false)));
		hotspot.setSize(size, size);
	}

	/**
	 * Gives every hotspot the size size x size.
	 */
	public void changeHotspotsSize(GL10 gl, Activity activity, float size) {
		for (PLHotspot hotspot : hotspots)
			hotspot.setSize(size, size);
	}

	/**
	 * Removes the hotspots and the face textures; the camera keeps its angles.
	 */
	public void removeAllElements(GL10 gl) {
		hotspots.clear();
		Arrays.fill(faceTextures, null);
	}
}
